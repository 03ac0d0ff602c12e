// Stand-in for the Samsung Health SDK (not served): the device's health data store, held in
// memory; tests add readings with addReading and choose a connection error with setConnectionError.
package com.samsung.android.sdk.healthdata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HealthDataStore {

    public interface ConnectionListener {
        void onConnected();

        void onConnectionFailed(HealthConnectionErrorResult error);

        void onDisconnected();
    }

    static final Map<String, List<Map<String, Object>>> readings = new HashMap<>();
    static final Set<HealthPermissionManager.PermissionKey> granted = new HashSet<>();
    static final Map<String, List<HealthDataObserver>> observers = new HashMap<>();
    private static HealthConnectionErrorResult connectionError;

    private final ConnectionListener listener;
    boolean connected;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public HealthDataStore(Context context, ConnectionListener listener) {
        this.listener = listener;
    }

    public void connectService() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionError == null) {
                    connected = true;
                    listener.onConnected();
                } else {
                    listener.onConnectionFailed(connectionError);
                }
            }
        });
    }

    public void disconnectService() {
        connected = false;
        listener.onDisconnected();
    }

    /** Stores one reading (property name to value) of a data type and tells its observers. */
    public static void addReading(String dataType, Map<String, Object> values) {
        List<Map<String, Object>> list = readings.get(dataType);
        if (list == null) {
            list = new ArrayList<>();
            readings.put(dataType, list);
        }
        list.add(values);
        List<HealthDataObserver> watching = observers.get(dataType);
        if (watching != null) {
            for (HealthDataObserver observer : watching) {
                observer.dispatch(dataType);
            }
        }
    }

    public static void setConnectionError(HealthConnectionErrorResult error) {
        connectionError = error;
    }

    /** Forgets readings, granted permissions, observers and the connection error. */
    public static void reset() {
        readings.clear();
        granted.clear();
        observers.clear();
        connectionError = null;
    }
}
