/*
 * Stand-in for the Facebook SDK 4.x dialogs: show starts the Facebook screen for result with the
 * content as extras; its result comes back through the CallbackManager: RESULT_OK is a success
 * (with the screen's extras), an extra "error" is an error, anything else is a cancel.
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareContent;

public abstract class FacebookDialogBase<CONTENT extends ShareContent, RESULT> {
    private final Activity activity;
    private final int requestCode;
    private final String action;

    protected FacebookDialogBase(Activity activity, int requestCode, String action) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.action = action;
    }

    public void show(CONTENT content) {
        activity.startActivityForResult(new Intent(action)
                .putExtra("app_id", FacebookSdk.getApplicationId()).putExtras(content.params), requestCode);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(result(data == null || data.getExtras() == null ? new Bundle() : data.getExtras()));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    protected abstract RESULT result(Bundle extras);
}
