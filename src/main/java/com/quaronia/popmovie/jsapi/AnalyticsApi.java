/*
 * A state service named analyticsService that puts nothing, so its init JSON is
 * {"path":"analyticsService","update":{}}.
 */
package com.quaronia.popmovie.jsapi;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AnalyticsApi extends StateApiService {

    @Inject
    public AnalyticsApi() {
    }

    @Override
    public String getName() {
        return "analyticsService";
    }
}
