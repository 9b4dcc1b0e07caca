// Stand-in for the Facebook SDK's com.facebook.AccessToken: the token a signed-in Facebook app
// would give. A test or run sets the current one (optionally with the profile name/email that
// GraphRequest.newMeRequest answers with); without one, a login is cancelled.
package com.facebook;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String name;
    private final String email;

    public AccessToken(String token) {
        this(token, null, null);
    }

    /** A token whose profile has this name and email (either may be null). */
    public AccessToken(String token, String name, String email) {
        this.token = token;
        this.name = name;
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    String getName() {
        return name;
    }

    String getEmail() {
        return email;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
