/*
 * A settings fragment that loads preferences from XML and wires handlers for language, rating and
 * output folder, showing the current folder as a summary. It reads and writes the
 * SharedPreferences file "pref" directly under the keys "view", "language" and "path".
 * NotificationCancelReceiver reads the same "path" key to decide whether deletion is allowed.
 * Choosing a folder round-trips through list_filemanag, which is started for a result, and
 * onActivityResult stores the name it returns.
 */
package com.caldanor.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.caldanor.videotomp3.R;

public class PrefActivity extends PreferenceFragment {
    SharedPreferences mPrefs;
    Preference lang, rate, path, facebook, feedback;
    private String prefValue = null;
    private String prefLang = null;
    private String selectedFileName;
    private static final int REQUEST_PATH = 1;
    ProgressDialog pDialog;
    private String model;
    private String product;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilsone.langInit(getActivity());
        addPreferencesFromResource(R.xml.pref);

        lang = findPreference("language");
        rate = findPreference("Rate");
        path = findPreference("path");

        String manufacture = android.os.Build.MANUFACTURER;
        System.out.println("Manufacturer of the product : " + manufacture);

        model = android.os.Build.MODEL;
        System.out.println("Product Name : " + model);

        product = android.os.Build.PRODUCT;
        System.out.println("Model Number of the product : "+product);

        SharedPreferences sh = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // These cached values let the listeners tell a real change from a repeat of the stored
        // value.
        prefValue = sh.getString("view", "list");
        prefLang = sh.getString("language", "Default");
        lang.setOnPreferenceChangeListener(listenerlang);
        rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {

                    Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                    // The market: URI opens the store page for this package. If no activity
                    // handles it, startActivity throws, and the catch shows a toast instead.
                    rateIntent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                    startActivity(rateIntent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Please Install Playstore", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        // The default "Vid2Mp3" matches the one NotificationCancelReceiver uses. The summary is
        // the external storage path, "/", and the folder name, for example
        // /storage/emulated/0/Vid2Mp3.
        String prePath = sh.getString("path", "Vid2Mp3");
        path.setSummary(Environment.getExternalStorageDirectory().getPath() + "/" + prePath);
        path.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent change_loc = new Intent(getActivity(), list_filemanag.class);
                // The chosen folder arrives in onActivityResult under REQUEST_PATH.
                startActivityForResult(change_loc, REQUEST_PATH);
                return true;
            }
        });
    }

    public Preference.OnPreferenceChangeListener listenerView = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String newValue1 = newValue.toString();
            // A value that differs only in case keeps the old spelling. For example, a stored
            // "list" with a new "List" is saved as "list".
            if (!newValue1.equalsIgnoreCase(prefValue)) {
                prefValue = newValue1;
            }
            SharedPreferences sh = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sh.edit();
            editor.putString("view", prefValue);
            // commit() writes synchronously, so the value is on disk before the listener returns.
            editor.commit();
            return true;
        }
    };


    public Preference.OnPreferenceChangeListener listenerlang = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String newValue1 = newValue.toString();
            // The reload runs only when the language really changes, ignoring case. A change in
            // case alone rewrites the old spelling.
            if (!newValue1.equalsIgnoreCase(prefLang)) {
                Utilsone.reload(getActivity());
                prefLang = newValue1;
            }
            SharedPreferences sh = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sh.edit();
            editor.putString("language", prefLang);
            editor.commit();
            return true;
        }
    };

    public static Intent getOpenFacebookIntent(Context context) {
        Intent intent;
        // getPackageInfo throws when the native app package is not installed, so the catch chooses
        // the web URL instead.
        try {
            context.getPackageManager()
                    .getPackageInfo("com.facebook.katana", 0);
            System.out.println("device have native facebook app");
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/100000000000001"));
        } catch (Exception e) {
            System.out.println("device dont have native facebook app");
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/100000000000001"));
        }
        return intent;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the presence of data and the request code decide whether to store a folder. A
        // picker that returns no intent changes nothing.
        if (data != null) {
            if (requestCode == REQUEST_PATH) {
                selectedFileName = data.getStringExtra("GetFileName");
                path.setSummary(Environment.getExternalStorageDirectory().getPath() + "/" + selectedFileName);
                SharedPreferences sh = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sh.edit();
                // The stored name is what NotificationCancelReceiver trims and resolves under
                // external storage for its deletion check.
                editor.putString("path", selectedFileName);
                editor.commit();
            }
        }
    }

}
