// Stand-in for the Samsung Health SDK (not served): a pending result, delivered on the main thread
// (a read's result only while its store is still connected).
package com.samsung.android.sdk.healthdata;

import android.os.Handler;
import android.os.Looper;

public class HealthResultHolder<T> {

    public interface ResultListener<T> {
        void onResult(T result);
    }

    private final T result;
    private final Handler handler;
    private HealthDataStore store;

    HealthResultHolder(T result, Handler handler, HealthDataStore store) {
        this(result, handler);
        this.store = store;
    }

    HealthResultHolder(T result, Handler handler) {
        this.result = result;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public void setResultListener(final ResultListener<T> listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (store == null || store.connected) {
                    listener.onResult(result);
                }
            }
        });
    }
}
