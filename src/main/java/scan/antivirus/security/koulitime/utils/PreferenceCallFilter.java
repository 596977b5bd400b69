/*
 * Persists a list of strings, such as phone numbers, as one Gson JSON array under "locked_call" in
 * the "share_preference_data" file. Add and remove each read the list, change it and write it
 * back. The file is the same one PreferencesUtil uses, so its keys share one namespace.
 */
package scan.antivirus.security.koulitime.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreferenceCallFilter {
    public void saveLockedCalls(Context context, List<String> locked) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences("share_preference_data", Context.MODE_PRIVATE);
        editor = settings.edit();
        Gson gson = new Gson();
        String jsonLockedCalls = gson.toJson(locked);
        editor.putString("locked_call", jsonLockedCalls);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public void addLockedCall(Context context, String number) {
        List<String> locked = getLockedCalls(context);
        if (locked == null)
            locked = new ArrayList<String>();
        // No contains check is made, so adding a number twice stores it twice.
        locked.add(number);
        saveLockedCalls(context, locked);
    }

    public void removeLockedCall(Context context, String number) {
        ArrayList<String> locked;
        locked = getLockedCalls(context);
        if (locked != null) {
            // Removes only the first equal entry, and a number that is absent leaves the list
            // unchanged.
            locked.remove(number);
            saveLockedCalls(context, locked);
        }
    }

    public  ArrayList<String> getLockedCalls(Context context) {
        SharedPreferences settings;
        List<String> locked;
        settings = context.getSharedPreferences("share_preference_data", Context.MODE_PRIVATE);
        if (settings.contains("locked_call")) {
            String jsonLockedCalls = settings.getString("locked_call", null);
            Gson gson = new Gson();
            String[] lockedCalls = gson.fromJson(jsonLockedCalls, String[].class);
            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList to allow
            // add and remove.
            locked = Arrays.asList(lockedCalls);
            locked = new ArrayList<String>(locked);
        } else
            return new ArrayList<String>();
        return (ArrayList<String>) locked;
    }
}
