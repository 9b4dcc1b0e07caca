// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService: a plain Service (not
// bindable); nothing delivers pushes here, so a test or run calls onMessageReceived/onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
