// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: there is no Facebook service here;
// initializing only remembers the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }
}
