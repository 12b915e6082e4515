/*
 * A state-changing operation owned by the library model. It checks that the store's response is a
 * completed purchase, then adds one new subscription, starting at the purchase time, through the
 * model under the operation's key.
 */
package com.quaronia.popmovie.library.operation;

import com.quaronia.popmovie.library.model.LibraryModel;
import com.quaronia.popmovie.model.Subscription;
import com.quaronia.popmovie.purchasing.PurchasingService;
import com.quaronia.popmovie.utils.ModificationKey;

import java.util.Collections;
import java.util.Date;

/**
 * Adds the active subscription that a purchased response pays for.
 */
public class Subscribe extends Operation<Void> {

    private final LibraryModel _libraryModel;
    private final String _subscriptionId;
    private final PurchasingService.PurchaseResponse _response;

    Subscribe(LibraryModel libraryModel, String subscriptionId, PurchasingService.PurchaseResponse response) {
        super(libraryModel, true);
        _libraryModel = libraryModel;
        _subscriptionId = subscriptionId;
        _response = response;
    }

    @Override
    protected void work() throws Exception {
        // A null response and one with purchased false both fail the operation with the same
        // message.
        if (_response == null || !_response.purchased) {
            throw new Exception("Subscription " + _subscriptionId + " was not purchased");
        }
        // purchaseTime is used as epoch milliseconds for the Date; the new subscription gets a
        // fresh key of its own, so only a holder of that key can later set its end date.
        _libraryModel.addSubscriptions(getKey(), Collections.singletonList(
                new Subscription(new ModificationKey(), _subscriptionId, new Date(_response.purchaseTime))));
    }
}
