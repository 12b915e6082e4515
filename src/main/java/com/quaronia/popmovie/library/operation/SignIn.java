/*
 * A state-changing operation whose work is one call to the entitlement service with the stored
 * credentials; whatever signIn throws becomes the operation's throwable.
 */
package com.quaronia.popmovie.library.operation;

import com.quaronia.popmovie.entitlement.EntitlementService;

public class SignIn extends Operation<Void> {

    private final EntitlementService _entitlementService;
    private final String _username;
    private final String _password;

    SignIn(OperationOwner owner, EntitlementService entitlementService, String username, String password) {
        super(owner, true);
        _entitlementService = entitlementService;
        _username = username;
        _password = password;
    }

    @Override
    protected void work() throws Exception {
        _entitlementService.signIn(_username, _password);
    }
}
