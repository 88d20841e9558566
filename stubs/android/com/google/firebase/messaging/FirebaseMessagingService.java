// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Firebase is not served here and there is no
// push service): a Service base class. A new push token reaches onNewToken when the service is started with the
// manifest's action com.google.firebase.MESSAGING_EVENT and a "token" extra (as a run or a test does); deliverNewToken
// does that for the run, as Firebase hands a device's app a new token at any time.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onNewToken(String token) {
    }

    /** For the run and the tests: Firebase starts the app's messaging service (the manifest's) with a new push token. */
    public static void deliverNewToken(String token) throws ReflectiveOperationException {
        Application app = ActivityThread.currentApplication();
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()).putExtra("token", token);
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        System.out.println("[Firebase] new token " + token + " to " + (info == null ? "no messaging service" : info.serviceInfo.name));
        if (info == null) return;
        FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(info.serviceInfo.name).getDeclaredConstructor().newInstance();
        service.attachBaseContext(app);
        service.onCreate();
        service.onStartCommand(intent, 0, 1);
        service.onDestroy();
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
