/*
 * A GridView subclass that adds nothing beyond one code-only constructor.
 */
package com.quaronia.popmovie.library;

import android.content.Context;
import android.widget.GridView;

public class CoverGridView extends GridView {

    public CoverGridView(Context context) {
        super(context);
    }
}
