/*
 * A list whose item clicks first hide the drawer's left-gravity child, then run the normal click
 * dispatch to the item click listener.
 */
package com.quaronia.popmovie.folioview.toc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.quaronia.popmovie.folioview.view.FolioDrawerLayout;

/**
 * The table of contents in the folio's drawer: picking a row closes the drawer.
 */
public class TocListView extends ListView {

    private FolioDrawerLayout _drawerLayout;

    public TocListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerLayout(FolioDrawerLayout drawerLayout) {
        _drawerLayout = drawerLayout;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // Without a drawer layout set, clicks work as in a plain list; with one set, it must have
        // a left-gravity child, since closeDrawer uses that child directly.
        if (_drawerLayout != null) {
            _drawerLayout.closeDrawer(Gravity.LEFT);
        }
        return super.performItemClick(view, position, id);
    }
}
