/*
 * Builds a service's init JSON as {"path": its name, "update": the fields added by putState}; the
 * default putState adds nothing. A JSONException is logged and gives null instead of being thrown.
 */
package com.quaronia.popmovie.jsapi;

import com.quaronia.popmovie.debug.log.DpsLog;
import com.quaronia.popmovie.debug.log.DpsLogCategory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service whose initial state, put by putState, is all it tells the page.
 */
public abstract class StateApiService extends JsApiService {

    protected void putState(JSONObject update) throws JSONException {
    }

    @Override
    protected JSONObject getInitJson() {
        try {
            JSONObject update = new JSONObject();
            putState(update);
            return new JSONObject().put("path", getName()).put("update", update);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            return null;
        }
    }
}
