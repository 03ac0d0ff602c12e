/*
 * Creates one RKSyncAdapter per process, guarded by a static lock in onCreate, and gives every
 * bind its sync binder.
 */
package com.teltevia.android.web2rk.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the binder of the one RKSyncAdapter, built on first create.
 */
public class RKSyncService extends Service {
    private static final Object sSyncAdapterLock = new Object();
    private static RKSyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new RKSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having run first, as it does for a service before onBind.
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
