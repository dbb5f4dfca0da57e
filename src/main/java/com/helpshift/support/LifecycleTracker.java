/*
 * Tracks whether the application's activities are in the foreground by counting starts and stops.
 * It runs session start-up work on each move from background to foreground. The first counted
 * start builds a shared SupportCore and keeps its storage. Start-up work initializes the core, may
 * open the review screen, loads the remote config through SessionInitHandler, starts the retry
 * service when online, starts polling, checks the session and may send a daily request. A stop
 * caused by a configuration change is not counted, and the start that follows it is skipped.
 */
package com.helpshift.support;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;

import com.helpshift.support.constants.RequestType;
import com.helpshift.support.storage.DailyCheck;
import com.helpshift.util.ConnectivityUtil;
import com.helpshift.util.TimeUtil;

import org.json.JSONException;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
final class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static LifecycleTracker instance = null;
    /**
     * Both counters only grow. The app counts as in the foreground until stops catch up with
     * starts; for example, 2 starts and 2 stops clear the flag.
     */
    private static int startedActivities;
    private static int stoppedActivities;
    private static boolean inForeground;
    /**
     * These fields are static so that SessionInitHandler can read the core and storage after the
     * tracker creates them.
     */
    static SupportCore core = null;
    static SessionStorage storage = null;

    private LifecycleTracker() {
    }

    /**
     * Returns the shared tracker of the application's activity life cycle.
     */
    public static LifecycleTracker getInstance() {
        if (instance == null) {
            instance = new LifecycleTracker();
        }
        return instance;
    }

    /**
     * Returns whether an activity from this application is in the foreground.
     */
    public static boolean isInForeground() {
        return inForeground;
    }

    @Override
    public final void onActivityCreated(final Activity activity,
                                        final Bundle savedInstanceState) {
    }

    /**
     * Set when an activity stops for a configuration change. The start of the recreated instance
     * is then neither counted nor treated as a new session.
     */
    private static boolean changingConfigurations= false;

    @Override
    public final void onActivityStarted(final Activity activity) {
        // A skipped start is not counted either, which matches the uncounted stop before it.
        if (!changingConfigurations) {
            if (core == null) {
                core = new SupportCore(activity.getApplication());
                storage = core.storage;
            }

            startedActivities++;

            // Start-up work runs only on the first counted start after the app went to the
            // background.
            if (!inForeground) {
                core.initialize();

                Context context = activity.getApplicationContext();

                if (core.shouldShowReview()) {
                    Intent hsReviewIntent = new Intent(context, HSReview.class);
                    hsReviewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(hsReviewIntent);
                }

                try {
                    core.loadConfig(new SessionInitHandler(this), new Handler());
                } catch (JSONException e) {
                    HSLogger.log("HelpShiftDebug", e.toString(), e);
                }
                if(ConnectivityUtil.isOnline(context)) {
                    context.startService(new Intent(context, HSRetryService.class));
                }
                core.startPolling();
                core.checkSession();
                // Synchronized on the singleton, so the read and the update of the last daily
                // check happen together with respect to other code that locks the tracker.
                synchronized (this) {
                    if (DailyCheck.isEnabled()) {
                        long lastDailyCheck = storage.getLastDailyCheck();
                        long lastAppLaunchTime = TimeUtil.toMillis(storage.getLastUpdatedTime());
                        // at most once a day
                        // Uses the last update time, not the clock. For example, a last check at 0
                        // and a launch time of 90000000 ms exceeds 86400000 and sends DAILY.
                        if (lastAppLaunchTime - lastDailyCheck > DateUtils.DAY_IN_MILLIS) {
                            storage.setLastDailyCheck(lastAppLaunchTime);
                            core.startRequest(RequestType.DAILY);
                        }
                    }
                }
            }
            inForeground = true;
        }
        // Reset on every start, so one configuration-change stop skips only a single start.
        changingConfigurations = false;
    }

    @Override
    public final void onActivityResumed(final Activity activity) {
    }

    @Override
    public final void onActivityPaused(final Activity activity) {
    }

    @Override
    public final void onActivityStopped(final Activity activity) {
        if (activity != null && activity.isChangingConfigurations()) {
            changingConfigurations = true;
        } else {
            changingConfigurations = false;
            stoppedActivities++;
            // Equal counts mean every counted start has been matched by a stop. The next counted
            // start then begins a new session.
            if (startedActivities == stoppedActivities) {
                inForeground = false;
            }
        }
    }

    @Override
    public final void onActivityDestroyed(final Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(final Activity activity,
                                                  final Bundle outState) {
    }
}
