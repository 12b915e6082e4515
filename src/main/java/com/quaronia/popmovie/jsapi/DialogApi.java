/*
 * A state service named dialogService that puts nothing, so its init JSON is
 * {"path":"dialogService","update":{}}.
 */
package com.quaronia.popmovie.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DialogApi extends StateApiService {

    @Inject
    public DialogApi() {
    }

    @Override
    public String getName() {
        return "dialogService";
    }
}
