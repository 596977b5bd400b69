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
        String jsonLockedApps = gson.toJson(locked);
        editor.putString("locked_call", jsonLockedApps);
        editor.apply();
    }

    public void addLockedCall(Context context, String uri) {
        List<String> favorites = getLockedCalls(context);
        if (favorites == null)
            favorites = new ArrayList<String>();
        favorites.add(uri);
        saveLockedCalls(context, favorites);
    }

    public void removeLockedCall(Context context, String app) {
        ArrayList<String> locked;
        locked = getLockedCalls(context);
        if (locked != null) {
            locked.remove(app);
            saveLockedCalls(context, locked);
        }
    }

    public  ArrayList<String> getLockedCalls(Context context) {
        SharedPreferences settings;
        List<String> locked;
        settings = context.getSharedPreferences("share_preference_data", Context.MODE_PRIVATE);
        if (settings.contains("locked_call")) {
            String jsonLockedApps = settings.getString("locked_call", null);
            Gson gson = new Gson();
            String[] lockedApps = gson.fromJson(jsonLockedApps, String[].class);
            locked = Arrays.asList(lockedApps);
            locked = new ArrayList<String>(locked);
        } else
            return new ArrayList<String>();
        return (ArrayList<String>) locked;
    }
}
