/*
 * Shows a toolbar and one switch that mirrors the "notification" flag in the private "meditation"
 * preferences, which reads as on when the key has never been written. Each toggle writes the new
 * state back and passes it to OneSignal.setSubscription, so the stored flag and the push
 * subscription always change together.
 */
package com.milanex.calmmeditationmusic;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.onesignal.OneSignal;

/**
 * Settings screen opened from the main screen's toolbar. Its one switch turns push notifications
 * on and off and keeps that choice in the "meditation" preferences, on until the user turns it off.
 */
public class SettingAct extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final SharedPreferences prefs = getSharedPreferences("meditation", MODE_PRIVATE);
        Switch notification = findViewById(R.id.switch_notification);
        notification.setChecked(prefs.getBoolean("notification", true));
        notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() updates the in-memory preferences at once and writes to disk later, so a
                // SettingAct created right after this already reads the new state, which
                // SettingActTest relies on.
                prefs.edit().putBoolean("notification", isChecked).apply();
                OneSignal.setSubscription(isChecked);
            }
        });
    }
}
