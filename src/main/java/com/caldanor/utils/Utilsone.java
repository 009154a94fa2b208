/*
 * langInit writes the saved language into the app resources' configuration, so it has to run
 * before a screen inflates its layout, as list_filemanag does before setContentView. reload
 * finishes the current screen and starts it again with the same intent, so its onCreate applies
 * the language anew.
 */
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
        // "Default" puts back the phone's locale, which an earlier choice may have replaced.
        Locale locale = lang.equals("Default") ? Resources.getSystem().getConfiguration().locale : new Locale(lang);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static void reload(Activity activity) {
        Intent intent = activity.getIntent();
        // finish comes first, so only the new instance stays on the back stack.
        activity.finish();
        activity.startActivity(intent);
    }
}
