// Stand-in for the Samsung Health SDK (not served): told when readings of a data type are added.
package com.samsung.android.sdk.healthdata;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class HealthDataObserver {

    private final Handler handler;

    public HealthDataObserver(Handler handler) {
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public abstract void onChange(String dataTypeName);

    /**
     * The store argument is ignored. Observers go into one static list per data type, shared by
     * every store.
     */
    public static void addObserver(HealthDataStore store, String dataTypeName, HealthDataObserver observer) {
        List<HealthDataObserver> list = HealthDataStore.observers.get(dataTypeName);
        if (list == null) {
            list = new ArrayList<>();
            HealthDataStore.observers.put(dataTypeName, list);
        }
        list.add(observer);
    }

    void dispatch(final String dataTypeName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onChange(dataTypeName);
            }
        });
    }
}
