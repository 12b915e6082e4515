/*
 * Holds the app-wide objects reached statically: the Application instance, the Dagger graph built
 * from ApplicationModule at start-up, and the activity last registered through setCurrentActivity.
 * Start-up stores the instance, builds the graph and runs the viewer upgrade before anything else
 * uses them.
 */
package com.quaronia.popmovie;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.quaronia.popmovie.persistence.UpgradeHelper;
import com.quaronia.popmovie.utils.Version;

import dagger.ObjectGraph;

public class MainApplication extends Application {

    public static final Version VIEWER_VERSION = new Version(31, 4, 0);

    private static MainApplication _application;
    private static Activity _currentActivity;

    private ObjectGraph _applicationGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the graph is built so that objects it creates, such as SettingsService
        // reading assets through getAppContext, can reach the context during the upgrade below;
        // getAppContext throws a NullPointerException if called before this line.
        _application = this;
        _applicationGraph = ObjectGraph.create(new ApplicationModule());
        // Runs on the main thread during application start-up, before any activity is created.
        _applicationGraph.get(UpgradeHelper.class).upgradeViewer();
    }

    public static MainApplication getApplication() {
        return _application;
    }

    public ObjectGraph getApplicationGraph() {
        return _applicationGraph;
    }

    public static Context getAppContext() {
        return _application.getApplicationContext();
    }

    /**
     * Null until setCurrentActivity is first called; after that it holds whatever was last passed,
     * null included.
     */
    public static Activity getCurrentActivity() {
        return _currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        _currentActivity = activity;
    }
}
