/*
 * Callback pair the shown services hand to APIRequests; the request code lets one implementer tell
 * its own calls apart.
 */
package com.teltevia.android.web2rk.NetworkCall;

import com.android.volley.VolleyError;

public interface NetworkInterface {

    void getNetworkResponse(String response, int requestCode);
    void getNetworkError(VolleyError error, int requestCode);

}
