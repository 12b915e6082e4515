/*
 * Lets a single child larger than the view be dragged in both directions, clamped to the child's
 * edges.
 */
package com.quaronia.popmovie.folioview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Scrolls its child, measured at its own size, in both directions by dragging.
 */
public class ScrollView2D extends FrameLayout {

    private float _lastX;
    private float _lastY;

    public ScrollView2D(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // UNSPECIFIED lets the child take whatever size it wants, even beyond this view's size,
        // which gives it room to scroll.
        child.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentWidthMeasureSpec), MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentHeightMeasureSpec), MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // FrameLayout measures children through this method; routing it here applies the same
        // unbounded measurement and ignores margins.
        measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && getChildCount() > 0) {
            View child = getChildAt(0);
            // Example: scrollX 100 and a finger moving from 300 to 280 give 120; with a child 1000
            // wide and a view 800 wide the cap is 200. A child narrower than the view gives a
            // negative cap, which max turns into 0.
            int x = Math.max(0, Math.min(getScrollX() + Math.round(_lastX - event.getX()), child.getWidth() - getWidth()));
            int y = Math.max(0, Math.min(getScrollY() + Math.round(_lastY - event.getY()), child.getHeight() - getHeight()));
            scrollTo(x, y);
        }
        // Updated on every event, including the first touch, so the next move is measured from
        // here.
        _lastX = event.getX();
        _lastY = event.getY();
        return true;
    }
}
