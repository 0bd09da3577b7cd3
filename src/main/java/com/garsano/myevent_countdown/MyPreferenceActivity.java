package com.garsano.myevent_countdown;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.countdown.SettingsFragment;

/**
 * Hosts SettingsFragment. Its colour preferences open their picker through this activity's
 * fragment manager, so it is an AppCompatActivity.
 */
public class MyPreferenceActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
