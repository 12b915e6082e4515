/*
 * Reads the action and destination strings from one bridge message; optString gives an empty
 * string, never null, for a missing key.
 */
package com.quaronia.popmovie.jsapi;

import org.json.JSONObject;

/**
 * An action the page sends over the bridge: {"action": "add"|"call"|…, "destination": service name}.
 */
public class JsApiAction {

    public final String action;
    private final String _destination;

    public JsApiAction(JSONObject json) {
        action = json.optString("action");
        _destination = json.optString("destination");
    }

    public String getDestination() {
        return _destination;
    }
}
