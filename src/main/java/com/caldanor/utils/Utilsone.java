package com.caldanor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language chosen in settings (the "language" value of the "pref" file; "Default"
 * keeps the phone's) and restarts a screen so that a new choice shows.
 */
public class Utilsone {
    public static void langInit(Context context) {
        String lang = context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("language", "Default");
        if (!lang.equals("Default")) {
            Resources res = context.getResources();
            Configuration config = res.getConfiguration();
            config.setLocale(new Locale(lang));
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    public static void reload(Activity activity) {
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }
}
