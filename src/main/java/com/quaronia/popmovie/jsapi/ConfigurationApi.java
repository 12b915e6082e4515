/*
 * A state service named configurationService whose update holds viewerVersion, the string form of
 * MainApplication.VIEWER_VERSION.
 */
package com.quaronia.popmovie.jsapi;

import com.quaronia.popmovie.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class ConfigurationApi extends StateApiService {

    @Inject
    public ConfigurationApi() {
    }

    @Override
    public String getName() {
        return "configurationService";
    }

    @Override
    protected void putState(JSONObject update) throws JSONException {
        // toString gives the page a string whatever type VIEWER_VERSION is.
        update.put("viewerVersion", MainApplication.VIEWER_VERSION.toString());
    }
}
