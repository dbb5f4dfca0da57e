/* Stand-in for the Facebook SDK 4.x: the callbacks of one CallbackManager, by request code. */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        // Returns true whenever a callback is registered; the SDK's callback returns a boolean,
        // the manager passes that on, and it also falls back to static callbacks.
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
