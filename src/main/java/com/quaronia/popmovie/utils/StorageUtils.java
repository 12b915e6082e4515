/*
 * Resolves volume ids to storage roots and turns Android media broadcasts into a signal. The
 * constructor registers a receiver on the application context for mount, unmount, removal and bad
 * removal. Each broadcast dispatches the signal with null, so handlers learn only that something
 * changed and must call getLocation again.
 */
package com.quaronia.popmovie.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.quaronia.popmovie.MainApplication;
import com.quaronia.popmovie.signal.Signal;
import com.quaronia.popmovie.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The volumes folios are stored on: "internal", the app's files, and "external", the app's
 * external files while external storage is mounted.
 */
@Singleton
public class StorageUtils {

    private final SignalFactory.SignalImpl<Void> _storageChangedSignal;

    @Inject
    public StorageUtils(SignalFactory signalFactory) {
        _storageChangedSignal = signalFactory.createSignal();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry a file: data URI, and a filter without a data scheme would not
        // match them.
        filter.addDataScheme("file");
        MainApplication.getAppContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                _storageChangedSignal.dispatch(null);
            }
        }, filter);
    }

    /**
     * Null for an unknown volume or one that is not there.
     */
    public StorageLocation getLocation(String volumeId) {
        Context context = MainApplication.getAppContext();
        if ("internal".equals(volumeId)) {
            // Each call makes a new StorageLocation. Internal is always returned; external is
            // returned only while its state is MEDIA_MOUNTED, so a read-only mount gives null.
            return new StorageLocation(context.getFilesDir());
        }
        if ("external".equals(volumeId) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new StorageLocation(context.getExternalFilesDir(null));
        }
        return null;
    }

    /**
     * Dispatched when external storage is mounted or removed.
     */
    public Signal<Void> getStorageChangedSignal() {
        return _storageChangedSignal;
    }
}
