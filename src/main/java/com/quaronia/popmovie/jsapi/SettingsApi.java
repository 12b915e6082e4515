/*
 * A state service named settingsService that puts nothing, so its init JSON is
 * {"path":"settingsService","update":{}}.
 */
package com.quaronia.popmovie.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SettingsApi extends StateApiService {

    @Inject
    public SettingsApi() {
    }

    @Override
    public String getName() {
        return "settingsService";
    }
}
