// Plain Facebook SDK stand-in: only the members the app calls.
package com.facebook;

public abstract class AccessTokenTracker {
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken);
}
