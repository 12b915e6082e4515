/*
 * Publishes subscription state to the library page's script under the name "transactionService";
 * putState writes one flag, read live from the library model, into the update object it is given.
 */
package com.quaronia.popmovie.jsapi;

import com.quaronia.popmovie.library.model.LibraryModel;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class TransactionApi extends StateApiService {

    @Inject LibraryModel _libraryModel;

    @Inject
    public TransactionApi() {
    }

    @Override
    public String getName() {
        return "transactionService";
    }

    @Override
    protected void putState(JSONObject update) throws JSONException {
        update.put("isCurrentlySubscribed", _libraryModel.isCurrentlySubscribed());
    }
}
