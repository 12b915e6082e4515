/*
 * Hooks into Activity's touch dispatch and its resume and pause callbacks, keeping
 * MainApplication's current-activity reference in step with the screen in front.
 */
package com.quaronia.popmovie.utils;

import android.app.Activity;
import android.view.MotionEvent;

import com.quaronia.popmovie.MainApplication;

/**
 * Base of the app's screens: records itself as the current activity while resumed, and hands
 * every touch to onTouchEvent too, so a screen sees the gestures on views that handle them.
 */
public class DpsActivity extends Activity {

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onUserInteraction();
        }
        boolean handled = getWindow().superDispatchTouchEvent(event);
        // The window gets the event first, then onTouchEvent always runs. The event counts as
        // handled if either of them handled it.
        return onTouchEvent(event) || handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        // Clears the reference only if it still points here, so an activity that has already
        // registered itself is left in place.
        if (MainApplication.getCurrentActivity() == this) {
            MainApplication.setCurrentActivity(null);
        }
        super.onPause();
    }
}
