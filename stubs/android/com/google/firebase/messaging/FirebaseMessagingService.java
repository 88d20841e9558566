// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Firebase is not served here and there is no
// push service): a Service base class. A new push token reaches onNewToken when the service is started with the
// manifest's action com.google.firebase.MESSAGING_EVENT and a "token" extra (as a run or a test does).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction()) && intent.hasExtra("token")) {
            onNewToken(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
