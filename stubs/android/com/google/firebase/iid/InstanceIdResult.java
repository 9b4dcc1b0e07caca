// Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult: this install's id and push
// token as made by the stand-in FirebaseInstanceId.
package com.google.firebase.iid;

public final class InstanceIdResult {
    private final String id;
    private final String token;

    InstanceIdResult(String id, String token) {
        this.id = id;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
