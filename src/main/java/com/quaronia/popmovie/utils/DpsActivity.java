package com.quaronia.popmovie.utils;

import android.app.Activity;

import com.quaronia.popmovie.MainApplication;

/**
 * Base of the app's screens: records itself as the current activity while resumed.
 */
public class DpsActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        if (MainApplication.getCurrentActivity() == this) {
            MainApplication.setCurrentActivity(null);
        }
        super.onPause();
    }
}
