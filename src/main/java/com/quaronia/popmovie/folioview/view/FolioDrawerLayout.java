/*
 * A frame layout that treats the first child with a given horizontal gravity as a drawer, opening
 * and closing it by switching its visibility between VISIBLE and GONE.
 */
package com.quaronia.popmovie.folioview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The reading content with a drawer over it: the child whose layout gravity is the drawer's
 * shows when the drawer is open.
 */
public class FolioDrawerLayout extends FrameLayout {

    public FolioDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the layout take focus in touch mode, which the requestFocus in onAttachedToWindow
        // needs.
        setFocusableInTouchMode(true);
    }

    /**
     * Takes the focus when shown, so the screen has a focus to clear when it is tapped.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestFocus();
    }

    private View findDrawer(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Vertical bits are masked out, so a child with LEFT|TOP gravity counts as the LEFT
            // drawer.
            if ((((LayoutParams) child.getLayoutParams()).gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == gravity) {
                return child;
            }
        }
        return null;
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    public void openDrawer(int gravity) {
        // Opening and closing assume the drawer exists; isDrawerOpen is the only method that
        // allows a missing child.
        findDrawer(gravity).setVisibility(VISIBLE);
    }

    public void closeDrawer(int gravity) {
        findDrawer(gravity).setVisibility(GONE);
    }
}
