/*
 * Sets up the bridge for the reading service: it adds that service to the inherited service map
 * under its own name and names the ready and actions events.
 */
package com.quaronia.popmovie.jsapi;

import android.webkit.WebView;

import javax.inject.Inject;

/**
 * Handles mediating a trusted HTML page's communication with the Reading Screen over the JS-API
 * bridge.
 */
public class ReadingApiMediator extends JsApiMediator {

    @Inject ReadingApi _readingApi;

    public ReadingApiMediator(WebView webView) {
        super(webView);

        _services.put(_readingApi.getName(), _readingApi);
    }

    @Override
    protected String getJsApiReadyEventType() {
        return "ReadingAPIReady";
    }

    @Override
    protected String getJsApiActionsEventType() {
        return "ReadingAPIActions";
    }
}
