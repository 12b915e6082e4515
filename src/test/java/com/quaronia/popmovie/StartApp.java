package com.quaronia.popmovie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric and prints what it shows: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainApplication application = MainApplication.getApplication();
        application.getApplicationGraph().validate();
        System.out.println("popmovie " + MainApplication.VIEWER_VERSION + " started, graph built");
    }
}
