/*
 * Injectable singleton that builds views for a Context. It inflates ScrollView2D and
 * FolioDrawerLayout from XML layouts and constructs ArticleView directly. The drawer layout comes
 * back already linked to its table-of-contents list.
 */
package com.quaronia.popmovie.utils.factories;

import android.content.Context;
import android.view.LayoutInflater;

import com.quaronia.popmovie.R;
import com.quaronia.popmovie.folioview.toc.TocListView;
import com.quaronia.popmovie.folioview.view.ArticleView;
import com.quaronia.popmovie.folioview.view.FolioDrawerLayout;
import com.quaronia.popmovie.folioview.view.ScrollView2D;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ViewFactory {

	@Inject
	public ViewFactory() {

	}

    public ScrollView2D createScrollView(Context context) {
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with a null parent means the root's layout parameters are not applied until
        // the caller attaches the view. The cast throws ClassCastException if the layout root is
        // not a ScrollView2D.
        return (ScrollView2D)li.inflate(R.layout.scroll_view_2d, null);
    }
	
	public ArticleView createArticleView(Context context) {
        return new ArticleView(context);
	}

	public FolioDrawerLayout createFolioView(Context context) {

	    LayoutInflater li = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    FolioDrawerLayout view = (FolioDrawerLayout)li.inflate(R.layout.folio_view, null);
	    
	    // Hands the inflated drawer to its toc_list child, so callers get the two already linked.
	    // findViewById returns null if the layout has no view with that id.
	    TocListView tocList =
	        view.findViewById(R.id.toc_list);
	    tocList.setDrawerLayout(view);
	    
	    return view;
	    
	}
}
