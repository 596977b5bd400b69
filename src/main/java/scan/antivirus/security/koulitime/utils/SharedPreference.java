/*
 * Stores locked app entries and the PIN in the "MyPreferences" file. Entries are kept as one Gson
 * JSON array under "locked_app", each formatted as package name, "<--->", then flag. The PIN is a
 * plain string under "password". PinLockDialog reads the PIN through getPassword and writes it
 * through savePassword.
 */
package scan.antivirus.security.koulitime.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedPreference {

    public void saveLockedApps(Context context, List<String> locked) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonLockedApps = gson.toJson(locked);

        editor.putString("locked_app", jsonLockedApps);
        editor.apply();
    }

    public void addLockedApp(Context context, String packageName, String flag) {
        List<String> locked = getLockedApps(context);
        if (locked == null)
            locked = new ArrayList<String>();
        // For example, package "a.b" with flag "1" is stored as "a.b<--->1". The list is not
        // checked for duplicates.
        locked.add(packageName + "<--->" + flag);

        saveLockedApps(context, locked);
    }

    public void removeLockedApp(Context context, String packageName, String flag) {
        ArrayList<String> locked;
        locked = getLockedApps(context);
        if (locked != null) {
            // Only an entry with the same package and the same flag is removed, and only its first
            // occurrence.
            locked.remove(packageName + "<--->" + flag);
            saveLockedApps(context, locked);
        }
    }

    public ArrayList<String> getLockedApps(Context context) {
        SharedPreferences settings;
        List<String> locked;

        settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        if (settings.contains("locked_app")) {
            String jsonLockedApps = settings.getString("locked_app", null);
            Gson gson = new Gson();
            String[] lockedApps = gson.fromJson(jsonLockedApps, String[].class);

            // The fixed-size Arrays.asList result is copied so callers can add and remove entries.
            locked = Arrays.asList(lockedApps);
            locked = new ArrayList<String>(locked);
        } else
            return null;

        return (ArrayList<String>) locked;
    }

    public String getPassword(Context context) {
        SharedPreferences settings;


        settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // Returns "" when no PIN has been saved.
        String password = "";

        if (settings.contains("password")) {
            password = settings.getString("password", "");
        }

        return password;

    }

    public void savePassword(Context context, String password) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        editor = settings.edit();

        // The PIN is written as given, and apply defers the disk write.
        editor.putString("password", password);
        editor.apply();
    }


}
