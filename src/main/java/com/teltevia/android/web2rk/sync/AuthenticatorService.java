/*
 * A bound Android service that builds one MyAccountAuthenticator in onCreate and returns that
 * object's getIBinder result to each client that binds.
 */
package com.teltevia.android.web2rk.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {
    private MyAccountAuthenticator authenticator;
    @Override
    public void onCreate() {
        authenticator = new MyAccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

}
