// Plain Facebook SDK stand-in: only the members the app calls.
package com.facebook;

import android.content.Context;
import org.json.JSONObject;

public final class FacebookSdk {
    private static JSONObject profile;

    /**
     * Does nothing here, unlike the SDK, which initializes itself.
     */
    public static void sdkInitialize(Context context) {
    }

    public static void setProfile(JSONObject p) {
        profile = p;
    }

    public static JSONObject getProfile() {
        return profile;
    }
}
