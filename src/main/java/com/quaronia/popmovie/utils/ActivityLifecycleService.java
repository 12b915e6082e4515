/*
 * An injectable singleton that holds no state and defines no behavior.
 */
package com.quaronia.popmovie.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ActivityLifecycleService {

    @Inject
    public ActivityLifecycleService() {
    }
}
