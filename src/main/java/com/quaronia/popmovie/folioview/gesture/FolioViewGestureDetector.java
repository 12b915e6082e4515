/*
 * Feeds touch events to an Android GestureDetector that reports to the injected listener.
 */
package com.quaronia.popmovie.folioview.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.quaronia.popmovie.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Detects the reading screen's gestures for its gesture listener.
 */
@Singleton
public class FolioViewGestureDetector {

    @Inject FolioViewGestureListener _listener;

    private GestureDetector _detector;

    @Inject
    public FolioViewGestureDetector() {
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Built on first use because the listener field is injected after the constructor runs.
        if (_detector == null) {
            _detector = new GestureDetector(MainApplication.getAppContext(), _listener);
        }
        return _detector.onTouchEvent(event);
    }
}
