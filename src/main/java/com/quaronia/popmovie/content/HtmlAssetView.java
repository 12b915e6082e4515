/*
 * A WebView that loads one HTML asset, reporting LOADING from construction and READY_TO_DISPLAY
 * once a page finishes loading. JavaScript and file access are on. When the trusted argument is
 * set, a ReadingApiMediator for this view is exposed to the page's scripts under
 * LibraryActivity.BRIDGE_NAME.
 */
package com.quaronia.popmovie.content;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaronia.popmovie.content.delegates.ContentLifecycle;
import com.quaronia.popmovie.content.delegates.IContentLifecycle;
import com.quaronia.popmovie.foliomodel.HtmlAsset;
import com.quaronia.popmovie.jsapi.ReadingApiMediator;
import com.quaronia.popmovie.library.LibraryActivity;
import com.quaronia.popmovie.signal.SignalFactory;
import com.quaronia.popmovie.utils.ActivityLifecycleService;

/**
 * Loads the HTML asset, at the named anchor when given; ready to display when the page has loaded.
 * Trusted content gets the reading bridge.
 */
public class HtmlAssetView extends WebView implements IContent {

    private final ContentLifecycle _lifecycle;

    public HtmlAssetView(Context context, HtmlAsset asset, LoadPriority.ContentType contentType, String namedAnchor,
                         boolean trusted, SignalFactory signalFactory, ActivityLifecycleService activityLifecycleService) {
        super(context);
        _lifecycle = new ContentLifecycle(this, signalFactory);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        if (trusted) {
            // Added before loadUrl, because WebView makes an added interface visible to scripts
            // only from the next page load.
            addJavascriptInterface(new ReadingApiMediator(this), LibraryActivity.BRIDGE_NAME);
        }
        // Setting a WebViewClient keeps link loads inside this view. onPageFinished can run more
        // than once, for example after a navigation, but only the first change to READY_TO_DISPLAY
        // dispatches.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                _lifecycle.setReadyState(IContentLifecycle.ReadyState.READY_TO_DISPLAY);
            }
        });
        // Runs inside the constructor, before any handler can be added, so no one hears this
        // change; watchers must read getReadyState.
        _lifecycle.setReadyState(IContentLifecycle.ReadyState.LOADING);
        // An anchor replaces any fragment already in the URI: page.html with the anchor "intro"
        // loads page.html#intro.
        loadUrl(namedAnchor == null ? asset.uri.toString() : asset.uri.buildUpon().fragment(namedAnchor).build().toString());
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycle;
    }
}
