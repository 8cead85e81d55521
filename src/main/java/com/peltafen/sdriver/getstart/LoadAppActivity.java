/*
 * Starts the activity class registered for SCREEN_LOAD, then finishes itself. Pressing back from
 * the loading screen therefore does not return to this activity.
 */
package com.peltafen.sdriver.getstart;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.peltafen.sdriver.general.NavigationTarget;

/**
 * Forwards to the {@code SCREEN_LOAD} screen and closes itself.
 */
public class LoadAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, NavigationTarget.SCREEN_LOAD.getActivityClass()));
        finish();
    }

}
