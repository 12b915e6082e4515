/*
 * Shows the library as a WebView running the bundled page, gives the page's script a bridge object
 * to call, and then asks the library model to update once the view is in place.
 */
package com.quaronia.popmovie.library;

import android.os.Bundle;
import android.webkit.WebView;

import com.quaronia.popmovie.MainApplication;
import com.quaronia.popmovie.jsapi.LibraryApiMediator;
import com.quaronia.popmovie.library.model.LibraryModel;
import com.quaronia.popmovie.utils.DpsActivity;

import javax.inject.Inject;

/**
 * The library screen: the library page shipped in assets/library, speaking the JS-API bridge.
 */
public class LibraryActivity extends DpsActivity {

    public static final String BRIDGE_NAME = "jsApiBridge";

    @Inject LibraryModel _libraryModel;

    public LibraryActivity() {
        super();
        // Injection runs in the constructor, so _libraryModel is set before onCreate uses it.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The interface is registered before loadUrl because WebView exposes added objects only to
        // pages loaded after the call; scripts reach it as the global jsApiBridge.
        webView.addJavascriptInterface(new LibraryApiMediator(webView), BRIDGE_NAME);
        webView.loadUrl("file:///android_asset/library/index.html");
        setContentView(webView);
        _libraryModel.update();
    }
}
