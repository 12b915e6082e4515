/*
 * Tells whether a user is signed in and signals each change of that state.
 */
package com.quaronia.popmovie.auth;

import com.quaronia.popmovie.signal.Signal;

public interface AuthenticationProvider {

    boolean isAuthenticated();

    /**
     * Dispatches the new authentication state when it changes.
     */
    Signal<Boolean> getAuthenticationChangedSignal();
}
