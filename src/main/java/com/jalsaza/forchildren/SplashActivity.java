/*
 * Routes app launch: when a "pref_server" preference has been saved it opens MainActivity,
 * otherwise LandingActivity. It then finishes itself, so pressing back from the next screen does
 * not return here.
 */
package com.jalsaza.forchildren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalsaza.forchildren.ui.landing.LandingActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = getSharedPreferences("forchildren_preferences", Context.MODE_PRIVATE);
        String server = preferences.getString("pref_server", null);
        Class nextActivity = LandingActivity.class;
        if (server != null) {
            nextActivity = MainActivity.class;
        }

        startActivity(new Intent(this, nextActivity));

        finish();
    }
}
