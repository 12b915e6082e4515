package com.quaronia.popmovie.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.quaronia.popmovie.MainApplication;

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
            return null;
        }
    }

    /**
     * A random id made on first use and kept for the life of the install.
     */
    public synchronized String getDeviceId() {
        SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("DevicePrefs", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }
}
