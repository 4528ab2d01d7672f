// Plain Facebook SDK stand-in: only the members the app calls.
package com.facebook;

/**
 * Never calls onCurrentAccessTokenChanged, unlike the SDK.
 */
public abstract class AccessTokenTracker {
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken);

    // The stand-in tracks no token, so there is nothing to stop
    public void stopTracking() {
    }
}
