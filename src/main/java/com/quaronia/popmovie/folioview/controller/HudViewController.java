/*
 * Shows and hides the activity's action bar, with an optional delayed hide. A single Runnable is
 * posted and removed through ThreadUtils, so any show or hide cancels a pending timed hide.
 */
package com.quaronia.popmovie.folioview.controller;

import android.app.ActionBar;
import android.app.Activity;

import com.quaronia.popmovie.utils.concurrent.ThreadUtils;

/**
 * The heads-up display over the reading screen: its action bar.
 */
public class HudViewController {

    /**
     * Passed to postOnUiThread as the delay before the timed hide.
     */
    private static final long HUD_TIMEOUT = 3000;

    private final ActionBar _actionBar;
    private final ThreadUtils _threadUtils;
    private final Runnable _hideHud = new Runnable() {
        @Override
        public void run() {
            hideHud();
        }
    };

    HudViewController(Activity activity, ThreadUtils threadUtils) {
        _actionBar = activity.getActionBar();
        _threadUtils = threadUtils;
    }

    public void showHud() {
        // Cancels a pending timed hide so a bar shown on purpose is not hidden by an earlier
        // timer.
        _threadUtils.removeUiThreadRunnable(_hideHud);
        _actionBar.show();
    }

    public void hideHud() {
        _threadUtils.removeUiThreadRunnable(_hideHud);
        _actionBar.hide();
    }

    public boolean hudIsVisible() {
        return _actionBar.isShowing();
    }

    /**
     * Shows the HUD, then hides it after a while.
     */
    public void startHudTimer() {
        // Showing first clears any earlier timer, so repeated calls restart the countdown.
        showHud();
        _threadUtils.postOnUiThread(_hideHud, HUD_TIMEOUT, true);
    }
}
