// Plain Facebook SDK stand-in: only the members the app calls.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Always returns false and dispatches nothing, unlike the SDK.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
