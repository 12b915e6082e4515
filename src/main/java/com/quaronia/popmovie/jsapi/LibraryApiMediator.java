/*
 * Sets up the mediator for the library screen. It registers eight injected services keyed by their
 * names and supplies LibraryAPIReady and LibraryAPIActions as the event types the base class
 * listens for.
 */
package com.quaronia.popmovie.jsapi;

import android.webkit.WebView;

import javax.inject.Inject;

/**
 * Handles mediating the Library Screen's communication over the JS-API bridge.
 */
public class LibraryApiMediator extends JsApiMediator {
    //region Fields
    @Inject AuthenticationApi _authenticationApi;
    @Inject LibraryApi _libraryApi;
    @Inject TransactionApi _transactionApi;
    @Inject DialogApi _dialogApi;
    @Inject DeviceApi _deviceApi;
    @Inject SettingsApi _settingsApi;
    @Inject ConfigurationApi _configurationApi;
    @Inject AnalyticsApi _analyticsApi;
    //endregion

    //region Constructor
    public LibraryApiMediator(WebView webView) {
        super(webView);

        // The fields are already injected by the superclass constructor. Insertion order sets the
        // order of entries in the _initialize message, and incoming action destinations are
        // matched against these name keys. Two services with the same name would leave only the
        // last one registered.
        _services.put(_authenticationApi.getName(), _authenticationApi);
        _services.put(_libraryApi.getName(), _libraryApi);
        _services.put(_transactionApi.getName(), _transactionApi);
        _services.put(_dialogApi.getName(), _dialogApi);
        _services.put(_deviceApi.getName(), _deviceApi);
        _services.put(_configurationApi.getName(), _configurationApi);
        _services.put(_analyticsApi.getName(), _analyticsApi);
        _services.put(_settingsApi.getName(), _settingsApi);
    }
    //endregion

    //region Properties - Protected
    /**
     * The event type indicating the bridge API is ready.
     */
    @Override
    protected String getJsApiReadyEventType(){
        return "LibraryAPIReady";
    }

    /**
     * Gets the event type containing a list of actions.
     */
    @Override
    protected String getJsApiActionsEventType(){
        return "LibraryAPIActions";
    }

    //endregion
}
