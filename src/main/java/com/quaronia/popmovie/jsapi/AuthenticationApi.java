/*
 * A state service named authenticationService whose update holds isSignedIn, read from the
 * injected provider each time the init JSON is built.
 */
package com.quaronia.popmovie.jsapi;

import com.quaronia.popmovie.auth.AuthenticationProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AuthenticationApi extends StateApiService {

    @Inject AuthenticationProvider _authenticationProvider;

    @Inject
    public AuthenticationApi() {
    }

    @Override
    public String getName() {
        return "authenticationService";
    }

    @Override
    protected void putState(JSONObject update) throws JSONException {
        // Reflects the sign-in state at the moment the init JSON is built.
        update.put("isSignedIn", _authenticationProvider.isAuthenticated());
    }
}
