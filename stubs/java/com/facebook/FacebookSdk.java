/*
 * Stand-in for the Facebook SDK 4.x: reads the app id, client token and app name from the
 * manifest's meta-data (com.facebook.sdk.ApplicationId, ClientToken, ApplicationName).
 */
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class FacebookSdk {
    public interface InitializeCallback {
        void onInitialized();
    }

    private static Context context;
    private static Bundle metaData = new Bundle();

    /**
     * Re-reads the manifest on every call; the SDK returns at once when it is already initialized.
     */
    public static synchronized void sdkInitialize(Context applicationContext, InitializeCallback callback) {
        // Keeps the context as given, whereas the SDK keeps
        // applicationContext.getApplicationContext().
        context = applicationContext;
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            metaData = data == null ? new Bundle() : data;
        } catch (PackageManager.NameNotFoundException e) {
            throw new FacebookException(e.toString());
        }
        if (callback != null) {
            callback.onInitialized();
        }
    }

    public static Context getApplicationContext() {
        return context;
    }

    public static String getApplicationId() {
        return metaData.getString("com.facebook.sdk.ApplicationId");
    }

    public static String getClientToken() {
        return metaData.getString("com.facebook.sdk.ClientToken");
    }

    public static String getApplicationName() {
        return metaData.getString("com.facebook.sdk.ApplicationName");
    }
}
