package com.teltevia.android.web2rk.NetworkCall;

import com.android.volley.VolleyError;

/**
 * Callback for APIRequests' String-tagged callServer. requestCode echoes the tag passed to it.
 */
public interface VolleyInterface {

    void getVolleyResponse(String response, String requestCode);
    void getVolleyError(VolleyError error, String requestCode);

}
