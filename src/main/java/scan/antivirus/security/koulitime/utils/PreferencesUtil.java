/*
 * Wraps typed reads and writes of single values in the "share_preference_data" file, which
 * PreferenceCallFilter also uses for "locked_call". Each call fetches the preferences by name, and
 * every put uses apply, so the new value is visible at once while the disk write happens later.
 */
package scan.antivirus.security.koulitime.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesUtil {

    public static void putLong(Context context, String name, long value) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences("share_preference_data", Context.MODE_PRIVATE);
        editor = settings.edit();

        editor.putLong(name, value);
        editor.apply();
    }

    /**
     * The int default is widened to long. A stored value of another type under the same name makes
     * getLong throw ClassCastException.
     */
    public static long getLong(Context context, String name, int defaultValue) {
        SharedPreferences settings;
        settings = context.getSharedPreferences("share_preference_data", Context.MODE_PRIVATE);
        return settings.getLong(name, defaultValue);

    }

    public static String getString(Context context, String name, String defaultValue) {
        SharedPreferences settings;
        settings = context.getSharedPreferences("share_preference_data", Context.MODE_PRIVATE);
        return settings.getString(name, defaultValue);

    }

    /**
     * apply is used rather than commit, so the call returns before the value reaches disk.
     */
    public static void putBoolean(Context context, String name, boolean value) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences("share_preference_data", Context.MODE_PRIVATE);
        editor = settings.edit();

        editor.putBoolean(name, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String name, boolean defaultValue) {
        SharedPreferences settings;
        settings = context.getSharedPreferences("share_preference_data", Context.MODE_PRIVATE);
        return settings.getBoolean(name, defaultValue);

    }
}
