// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService, which was removed from
// firebase-iid after 17.x; no served version has it. fcm/MyInstanceIDListenerService extends it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service told of a new instance id token: each start calls onTokenRefresh, then stops.
 */
public abstract class FirebaseInstanceIdService extends Service {

    /**
     * Called when the token has changed; read the new one with FirebaseInstanceId.getToken().
     */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called for any start intent, while the library calls it only when the token changes.
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
