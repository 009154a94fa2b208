/*
 * Places PrefActivity in android.R.id.content, the activity's root container, so no layout file is
 * needed. replace drops any fragment already in that container, so a recreated screen still shows
 * only one.
 */
package com.caldanor.videotomp3;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.caldanor.utils.PrefActivity;

/**
 * The settings screen: it shows PrefActivity.
 */
public class SetPreferenceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefActivity()).commit();
    }
}
