/*
 * Reads facts about the app and device from the application context: the package name, the version
 * name, the current orientation and a persisted random id. setRequestedOrientation maps
 * SupportedOrientations to Android's screen orientation constants. getDeviceId keeps its id in the
 * DevicePrefs preferences, obtained through the injected SharedPreferencesFactory.
 */
package com.quaronia.popmovie.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.quaronia.popmovie.MainApplication;
import com.quaronia.popmovie.foliomodel.SupportedOrientations;
import com.quaronia.popmovie.model.Orientation;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DeviceUtils {

    @Inject SharedPreferencesFactory _sharedPreferencesFactory;

    @Inject
    public DeviceUtils() {
    }

    public String getApplicationId() {
        return MainApplication.getAppContext().getPackageName();
    }

    public String getMarketingVersion() {
        Context context = MainApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns null when the package manager cannot find this package.
            return null;
        }
    }

    public Orientation getCurrentOrientation() {
        // Only ORIENTATION_LANDSCAPE counts as landscape; square or undefined configurations
        // report PORTRAIT.
        return MainApplication.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    /**
     * Locks the activity to the orientations, following the sensor within them when asked.
     */
    public void setRequestedOrientation(Activity activity, SupportedOrientations orientations, boolean useSensor) {
        // With useSensor the screen may turn within the allowed orientations, as SENSOR_PORTRAIT
        // also allows upside-down portrait; without it the orientation is fixed. Any value other
        // than the two _ONLY cases, null included, allows both orientations, and UNSPECIFIED
        // leaves the choice to the system.
        if (orientations == SupportedOrientations.PORTRAIT_ONLY) {
            activity.setRequestedOrientation(useSensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientations == SupportedOrientations.LANDSCAPE_ONLY) {
            activity.setRequestedOrientation(useSensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(useSensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * A random id made on first use and kept for the life of the install.
     */
    public synchronized String getDeviceId() {
        SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("DevicePrefs", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("deviceId", null);
        // The method is synchronized, so two first calls cannot each make and store a different
        // id. apply updates the in-memory preferences at once and writes to disk in the
        // background, so the next call reads the same id.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }
}
