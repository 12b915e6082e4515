/*
 * A state-changing operation whose work is a single signOut call on the entitlement service; it
 * takes no input besides its owner.
 */
package com.quaronia.popmovie.library.operation;

import com.quaronia.popmovie.entitlement.EntitlementService;

public class SignOut extends Operation<Void> {

    private final EntitlementService _entitlementService;

    SignOut(OperationOwner owner, EntitlementService entitlementService) {
        super(owner, true);
        _entitlementService = entitlementService;
    }

    @Override
    protected void work() {
        _entitlementService.signOut();
    }
}
