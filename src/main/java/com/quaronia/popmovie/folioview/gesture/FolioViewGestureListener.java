/*
 * Passes single and double taps on to a settable listener unless a visible clickable view under
 * the touch, searched from the root, would take them. Root and listener are set from outside; with
 * no listener every tap returns false.
 */
package com.quaronia.popmovie.folioview.gesture;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands the taps that no clickable view under them in the root handles to the unhandled
 * listener.
 */
@Singleton
public class FolioViewGestureListener extends GestureDetector.SimpleOnGestureListener {

    private View _root;
    private GestureDetector.OnDoubleTapListener _unhandledOnDoubleTapListener;

    @Inject
    public FolioViewGestureListener() {
    }

    public void setRoot(View root) {
        _root = root;
    }

    public void setUnhandledOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        _unhandledOnDoubleTapListener = listener;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Returning true on down makes the detector accept the gesture, which it needs in order to
        // report taps later.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return !isClickableAt(_root, event) && _unhandledOnDoubleTapListener != null
                && _unhandledOnDoubleTapListener.onSingleTapConfirmed(event);
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return !isClickableAt(_root, event) && _unhandledOnDoubleTapListener != null
                && _unhandledOnDoubleTapListener.onDoubleTap(event);
    }

    private static boolean isClickableAt(View view, MotionEvent event) {
        Rect bounds = new Rect();
        // Hits are tested in screen coordinates, the raw touch point against each view's global
        // visible rectangle; a null, hidden or off-screen view, or one the touch misses, ends that
        // branch.
        if (view == null || view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(bounds)
                || !bounds.contains((int) event.getRawX(), (int) event.getRawY())) {
            return false;
        }
        if (view.isClickable()) {
            return true;
        }
        // A non-clickable group is searched depth first; a tap on a clickable button inside a
        // plain layout returns true.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (isClickableAt(((ViewGroup) view).getChildAt(i), event)) {
                    return true;
                }
            }
        }
        return false;
    }
}
