// Stand-in for the Facebook SDK's com.facebook.GraphRequest: only the "me" request. No Graph API
// is reached: the answer is the profile the access token carries (name/email), cut down to the
// fields asked for in the "fields" parameter, or null when the token carries no profile.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
    private static final String TAG = "GraphRequest";

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
            GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    /** Answers on the main looper. */
    public void executeAsync() {
        final JSONObject profile = profile();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(profile, new GraphResponse());
                }
            }
        });
    }

    /**
     * The token's name/email limited to the comma-separated "fields" parameter (all of them when
     * it is absent); fields the profile lacks are left out. Null for a token without a profile.
     */
    private JSONObject profile() {
        if (accessToken == null
                || (accessToken.getName() == null && accessToken.getEmail() == null)) {
            return null;
        }
        String fields = parameters.getString("fields");
        boolean wantName = fields == null;
        boolean wantEmail = fields == null;
        if (fields != null) {
            for (String field : fields.split(",")) {
                String wanted = field.trim();
                if ("name".equals(wanted)) {
                    wantName = true;
                } else if ("email".equals(wanted)) {
                    wantEmail = true;
                }
            }
        }
        JSONObject object = new JSONObject();
        try {
            if (wantName && accessToken.getName() != null) {
                object.put("name", accessToken.getName());
            }
            if (wantEmail && accessToken.getEmail() != null) {
                object.put("email", accessToken.getEmail());
            }
        } catch (JSONException e) {
            Log.w(TAG, "could not build the profile", e);
        }
        return object;
    }
}
