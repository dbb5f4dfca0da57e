/*
 * Checks the support module's screen gate, activity lifecycle tracking, session start, event log,
 * review prompt, and config and conversation syncing under Robolectric against a local HTTP
 * server. setUp resets the static state of SupportGate, LifecycleTracker, SupportCore and
 * ReviewDialogFragment by reflection, applies a config with contact us enabled and drains the
 * event log. Some tests go through SupportGate.init and started activities, as an app would.
 * Others build a SupportCore directly and pass it the reply handler, whose messages collect in
 * replies. await polls a condition while running main-looper work.
 */
package com.helpshift.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;

import com.helpshift.support.constants.SyncStatus;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubHttpServer;
import stubs.server.SupportApi;

@RunWith(RobolectricTestRunner.class)
public class SupportModuleTest {
    private StubHttpServer server;
    private SupportApi api;
    private Application app;
    private SharedPreferences prefs;
    /**
     * Each message is copied with Message.obtain because the looper recycles a message once
     * handleMessage returns, which would wipe what replies holds.
     */
    private final List<Message> replies = new ArrayList<>();
    private final Handler reply = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StubHttpServer().useAsProxy();
        api = SupportApi.register(server);
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("HSSessionData", Context.MODE_PRIVATE);
        // Every static field that is not final is reset, so no test sees state left by an earlier
        // one: ints to 0, booleans to false and everything else to null.
        for (Class<?> c : new Class<?>[] {SupportGate.class, LifecycleTracker.class, SupportCore.class, ReviewDialogFragment.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == int.class ? (Object) 0 : f.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
        // Tests start with contact us enabled, and drainEvents empties anything logged before.
        SupportGate.applyConfig(map(ContactUsState.ENABLED));
        EventLog.drainEvents();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static HashMap<String, Object> map(Object contactUs) {
        HashMap<String, Object> config = new HashMap<>();
        config.put("enableContactUs", contactUs);
        return config;
    }

    /**
     * Up to 1000 checks 10 ms apart, about ten seconds, each followed by running pending
     * main-looper work; the test fails if the condition never holds.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Encodes SupportGate.isEnabled for screens 1 to 5 as digits, so 01111 means screen 1 is off
     * and screens 2 to 5 are on.
     */
    private String screens() {
        StringBuilder s = new StringBuilder();
        for (int screen = 1; screen <= 5; screen++) {
            s.append(SupportGate.isEnabled(screen) ? 1 : 0);
        }
        return s.toString();
    }

    private SupportCore core() {
        SupportCore core = new SupportCore(app);
        core.initialize();
        return core;
    }

    @Test
    public void gateIsEnabledForEveryStateAndScreen() {
        SupportGate.init(app);
        Robolectric.buildActivity(Activity.class).setup();
        // ENABLED and true give the same screens, while false and a null config turn every screen
        // off; FORM_ENABLED then turns off screen 5, and FORM_DISABLED leaves only screen 3.
        assertEquals("01111", screens());
        SupportGate.applyConfig(map(false));
        assertEquals("00000", screens());
        SupportGate.applyConfig(null);
        assertEquals("00000", screens());
        SupportGate.applyConfig(map(true));
        assertEquals("01111", screens());
        SupportGate.applyConfig(map(ContactUsState.FORM_ENABLED));
        assertEquals("01110", screens());
        SupportGate.applyConfig(map(ContactUsState.FORM_DISABLED));
        assertEquals("00100", screens());
        // Once the conversation screen has been shown and paused, FORM_DISABLED is expected to
        // enable screens 4 and 5 as well, and FORM_ENABLED then gives 2 to 5.
        Robolectric.buildActivity(HSMessagesFragmentTest.Host.class).setup().pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00111", screens());
        SupportGate.applyConfig(map(ContactUsState.FORM_ENABLED));
        assertEquals("01111", screens());
        // Screens are numbered from 1; index 0 falls outside the gate's array.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> SupportGate.isEnabled(0));
    }

    @Test
    public void firstStartSetsUpTheSessionOnceADay() throws Exception {
        // The config answer carries bcl 5, which session storage is expected to keep.
        api.config = new JSONObject("{\"bcl\":5}");
        EventLog.logEvent("start");
        SupportGate.init(app);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        String profile = prefs.getString("profileId", null);
        // The first start is expected to save a root url, make a conversations call and a daily
        // requests call for the new profile, and post the one logged event.
        await(() -> prefs.contains("rootUrl") && api.calls.contains("200 conversations " + profile)
                && api.calls.contains("200 requests " + profile + " daily") && api.events.length() == 1);
        assertEquals("http://support.example/support/", prefs.getString("rootUrl", null));
        assertEquals(5, new SessionStorage(app).getBcl());
        assertEquals(HSRetryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(LifecycleTracker.isInForeground());
        // Stopping the only activity moves the app to the background; the next start fetches
        // config again, but the daily request is not repeated.
        first.pause().stop();
        assertFalse(LifecycleTracker.isInForeground());
        Robolectric.buildActivity(Activity.class).setup();
        await(() -> api.calls.stream().filter(c -> c.startsWith("200 config")).count() == 2);
        assertEquals(1, api.calls.stream().filter(c -> c.endsWith("daily")).count());
    }

    @Test
    public void offlineStartSendsNoRetryService() {
        // With no active network, starting an activity starts no retry service.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SupportGate.init(app);
        Robolectric.buildActivity(Activity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void configurationChangeCountsNothing() {
        SupportGate.init(app);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Recreating the activity keeps the app in the foreground, and the retry service is
        // recorded as started only once.
        activity.recreate();
        assertTrue(LifecycleTracker.isInForeground());
        assertNotNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedService());
        activity.pause().stop();
        assertFalse(LifecycleTracker.isInForeground());
    }

    @Test
    public void backgroundAfterLastStop() {
        SupportGate.init(app);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The app stays in the foreground until the last of the two started activities stops.
        first.pause().stop();
        assertTrue(LifecycleTracker.isInForeground());
        second.pause().stop();
        assertFalse(LifecycleTracker.isInForeground());
    }

    @Test
    public void eventLogIsDrainedBySessionCheck() throws Exception {
        SupportCore core = core();
        EventLog.logEvent("a");
        EventLog.logPeriodicResponse("later");
        // checkSession is expected to empty the local log and set lastSyncTime at once, while the
        // upload delivers both events to the server.
        core.checkSession();
        assertEquals(0, EventLog.getEvents().length());
        assertNotNull(EventLog.lastSyncTime);
        await(() -> api.events.length() == 2);
        // Timestamps are seconds with three decimals, and only events logged with a response carry
        // a d object.
        assertTrue(api.events.getJSONObject(0).getString("ts").matches("\\d+\\.\\d{3}"));
        assertFalse(api.events.getJSONObject(0).has("d"));
        assertEquals("later", api.events.getJSONObject(1).getJSONObject("d").getString("response"));
    }

    @Test
    public void reviewPromptStartsWhenDue() throws Exception {
        // A config with a review prompt is saved before init, so the first activity start launches
        // HSReview from the application context with only FLAG_ACTIVITY_NEW_TASK.
        api.config = new JSONObject("{\"pr\":{\"s\":true,\"t\":\"l\",\"i\":1}}");
        new SessionStorage(app).saveConfig(api.config);
        SupportGate.init(app);
        Robolectric.buildActivity(Activity.class).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HSReview.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    /**
     * The review activity from the latest call to review, checked by assertPromptEnded.
     */
    private Activity host;

    /** An app store that handles the url. */
    static Intent addStore(String url) {
        // The returned intent is the one the package manager now resolves, and tests compare the
        // started activity's data with it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, store);
        return view;
    }

    /**
     * Starts HSReview with the given intent, runs main-looper work so that its dialog shows, and
     * returns that dialog.
     */
    private AlertDialog review(Intent intent) {
        host = Robolectric.buildActivity(HSReview.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Throws JSONException when the log is empty, since index -1 is read, or when the newest event
     * has no d object.
     */
    private String lastResponse() throws Exception {
        JSONArray events = EventLog.getEvents();
        return events.getJSONObject(events.length() - 1).getJSONObject("d").getString("response");
    }

    /**
     * Checks that a closed prompt logged response, set or left reviewDisabled, finished the
     * activity and cleared the current prompt.
     */
    private void assertPromptEnded(String response, boolean reviewDisabled) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(response, lastResponse());
        assertEquals(reviewDisabled, prefs.getBoolean("reviewDisabled", false));
        assertTrue(host.isFinishing());
        assertNull(ReviewDialogFragment.currentReviewPrompt);
    }

    @Test
    public void rateOpensTheConfigsReviewUrl() throws Exception {
        // With the url in the saved config and an app that handles it, rate opens the url and
        // turns further prompts off.
        new SessionStorage(app).saveConfig(new JSONObject().put("rurl", "market://details?id=game"));
        Intent view = addStore("market://details?id=game");
        review(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertPromptEnded("reviewed", true);
        assertEquals(view.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void rateOpensNoUrlThatNoAppHandlesAndExtrasKeepReview() throws Exception {
        // The url comes from the rurl extra, and disableReview false keeps reviews on; no app
        // handles the url, so nothing is started.
        Intent extras = new Intent(app, HSReview.class).putExtra("rurl", "market://details?id=game").putExtra("disableReview", false);
        review(extras).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertPromptEnded("reviewed", false);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void laterNoThanksAndBackAreLoggedAndDisableReview() throws Exception {
        review(null).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertPromptEnded("later", true);
        // Preferences are cleared between prompts so that each one starts with reviews enabled.
        prefs.edit().clear().commit();
        review(null).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertPromptEnded("dontShowAgain", true);
        prefs.edit().clear().commit();
        // Back is logged as later, the same as the neutral button.
        review(null).onBackPressed();
        assertPromptEnded("later", true);
    }

    @Test
    public void configResponseStoresBclAndResetsCounterWhenPrTypeChanges() throws Exception {
        SupportCore core = core();
        // Starting state: bcl 5, a prompt config of type a, and a review counter of 3.
        core.storage.setBcl(5);
        core.storage.saveConfig(new JSONObject("{\"pr\":{\"t\":\"a\"}}"));
        core.storage.setReviewCounter(3);
        api.config = new JSONObject("{\"pr\":{\"t\":\"a\"}}");
        core.loadConfig(reply, null);
        await(() -> replies.size() == 1);
        // A response without bcl sets it to 10, and an unchanged prompt type keeps the counter at
        // 3.
        assertEquals(10, core.storage.getBcl());
        assertEquals(3, core.storage.getReviewCounter());
        api.config = new JSONObject("{\"bcl\":7,\"pr\":{\"t\":\"b\"}}");
        core.loadConfig(reply, null);
        await(() -> replies.size() == 2);
        assertEquals(7, core.storage.getBcl());
        // The new prompt type b resets the counter to 0, and both the stored config and the
        // handler's reply equal the response.
        assertEquals(0, core.storage.getReviewCounter());
        assertEquals(api.config.toString(), core.storage.getConfig().toString());
        assertEquals(api.config.toString(), replies.get(1).obj.toString());
        api.config = new JSONObject("{\"bcl\":7}");
        core.loadConfig(reply, null);
        await(() -> replies.size() == 3);
        // A response without pr is stored exactly as received.
        assertEquals(api.config.toString(), core.storage.getConfig().toString());
    }

    @Test
    public void conversationSyncReplacesStoredConversations() throws Exception {
        SupportCore core = core();
        api.agentMessage("c1", "Ann", "Hi", "txt");
        core.getConversations(reply, null);
        await(() -> replies.size() == 1);
        // The second sync is expected to replace the stored conversations rather than add to them,
        // leaving one, and to end with isSyncing false.
        core.getConversations(reply, null);
        await(() -> replies.size() == 2);
        assertEquals(SyncStatus.CONVERSATIONS_LOADED, replies.get(1).what);
        assertEquals("c1", ((JSONArray) replies.get(1).obj).getJSONObject(0).getString("id"));
        assertEquals(1, core.dataStore.load(null).length());
        assertFalse(SupportCore.isSyncing);
    }

    @Test
    public void failedSyncEndsSoTheNextPollSyncs() throws Exception {
        // The first sync fails on the broken proxy and must still clear isSyncing, or the poll
        // after POLL_INTERVAL milliseconds would not sync again.
        System.setProperty("http.proxyPort", "1");
        SupportGate.init(app);
        Robolectric.buildActivity(Activity.class).setup();
        await(() -> !SupportCore.isSyncing);
        server.useAsProxy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SupportCore.POLL_INTERVAL));
        await(() -> api.calls.contains("200 conversations " + prefs.getString("profileId", null)));
    }
}
