// Stand-in for the Samsung Health SDK (not served): the service entry point.
package com.samsung.android.sdk.healthdata;

import android.content.Context;

public class HealthDataService {

    public void initialize(Context context) {
    }
}
