/*
 * Builds and posts the review-request notification: defaultOptions supplies the icon and title
 * bundle that show reads, and show posts one notification under the caller's id with the issue id
 * and source in its extras. On Android 8 and later it first registers a channel named after the
 * title and gives the notification a timeout.
 */
package com.helpshift.support.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.helpshift.R;

/** Shows the support module's notifications. */
public final class NotificationUtil {
    private static final String CHANNEL = "helpshift_support";

    /** The app's icon and name. */
    public static Bundle defaultOptions(Context context) {
        Bundle options = new Bundle();
        int icon = context.getApplicationInfo().icon;
        // An app without an icon gets the platform's chat icon instead, because a notification
        // cannot be posted without a small icon.
        options.putInt("icon", icon != 0 ? icon : android.R.drawable.sym_action_chat);
        options.putCharSequence("title", context.getApplicationInfo().loadLabel(context.getPackageManager()));
        return options;
    }

    /** Shows the accepted review request issueId as notification id for duration seconds. */
    public static void show(Context context, String issueId, int id, int duration, String source, Bundle options) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every call, since on Android 8 and later a notification needs its channel to
            // exist before it is posted.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, options.getCharSequence("title"), NotificationManager.IMPORTANCE_DEFAULT));
            // Seconds become milliseconds in long arithmetic so a large duration cannot overflow:
            // 30 becomes 30000. Earlier versions get no timeout.
            builder = new Notification.Builder(context, CHANNEL).setTimeoutAfter(duration * 1000L);
        } else {
            builder = new Notification.Builder(context);
        }
        Bundle extras = new Bundle();
        extras.putString("issueId", issueId);
        extras.putString("source", source);
        builder.setSmallIcon(options.getInt("icon"))
                .setContentTitle(options.getCharSequence("title"))
                .setContentText(context.getString(R.string.hs__rfr_accepted))
                .setAutoCancel(true)
                .setExtras(extras);
        // A later call with the same id replaces this notification.
        manager.notify(id, builder.build());
    }
}
