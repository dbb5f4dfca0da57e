/* Stand-in for the Facebook SDK 4.x app-event logger: an activation is only logged here. */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
        Log.d("FacebookSdk", "activateApp " + applicationId + " " + context.getPackageName());
    }
}
