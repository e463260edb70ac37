/*
 * Stand-in for the Facebook SDK's AccessToken (the SDK is not served here, and Facebook sign-in
 * needs Facebook's servers). No sign-in ever completes on this machine, so there is no current
 * token.
 */
package com.facebook;

public final class AccessToken {
    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    /** Nobody is signed in with Facebook here. */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
