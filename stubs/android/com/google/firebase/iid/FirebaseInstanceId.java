// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: no messaging service issues
// ids here, so a random id and token are made once per process and handed out from then on.
package com.google.firebase.iid;

import android.util.Base64;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.security.SecureRandom;

public final class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final InstanceIdResult result;

    private FirebaseInstanceId() {
        SecureRandom random = new SecureRandom();
        String id = randomText(random, 16);
        result = new InstanceIdResult(id, id + ":" + randomText(random, 96));
    }

    private static String randomText(SecureRandom random, int bytes) {
        byte[] buffer = new byte[bytes];
        random.nextBytes(buffer);
        return Base64.encodeToString(buffer, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(result);
    }
}
