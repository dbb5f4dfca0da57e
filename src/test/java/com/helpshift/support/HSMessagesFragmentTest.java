/*
 * Drives the support conversation screen for issue i1 under Robolectric against a local HTTP
 * server: sending, failed sends and retries, polling, broadcasts, replies to review requests, seen
 * reports, metadata upload and drafts. setUp registers one agent text message, opens Host and
 * waits until that message is the screen's only row. tearDown pauses the activity, waits for the
 * poller thread to end and removes the issue's pending messages. Tests read rows through the
 * fragment's adapter. They wait with until, which also runs queued main-looper work. Several tests
 * break the network by pointing http.proxyPort at port 1, then restore it with server.useAsProxy.
 */
package com.helpshift.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.support.items.MessageItem;
import com.helpshift.support.model.PendingMessages;
import com.helpshift.support.model.ReviewRequest;
import com.helpshift.support.storage.ReviewRequestStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StubHttpServer;
import stubs.server.SupportApi;

@RunWith(RobolectricTestRunner.class)
public class HSMessagesFragmentTest {
    /** The caller's activity hosting the conversation screen of issue "i1", its extras as arguments. */
    public static class Host extends FragmentActivity {
        /**
         * commitNow adds the fragment synchronously, so open can find it by the tag chat as soon
         * as setup returns; frame id 1 is the container the transaction targets.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(1);
            setContentView(frame);
            HSMessagesFragment fragment = new HSMessagesFragment();
            // putExtra changes the launching intent itself, so issueId i1 is added next to any
            // extras passed to open, and the fragment receives all of them as its arguments.
            fragment.setArguments(getIntent().putExtra("issueId", "i1").getExtras());
            getSupportFragmentManager().beginTransaction().add(1, fragment, "chat").commitNow();
        }
    }

    private StubHttpServer server;
    private SupportApi api;
    /**
     * Both are replaced by every call to open, so after a reopen the helpers act on the newest
     * screen.
     */
    private ActivityController<Host> controller;
    private HSMessagesFragment fragment;

    @Before
    public void setUp() throws Exception {
        // useAsProxy makes the local server the HTTP proxy; SupportApi registers the support
        // handlers on it and records calls, fetches, messages and meta that the tests read.
        server = new StubHttpServer().useAsProxy();
        api = SupportApi.register(server);
        api.agentMessage("i1", "Ann", "Hello, how can we help?", "txt");
        // The fragment loads on its own, so each test body starts only after the seeded message is
        // on screen.
        open(null);
        until(() -> fragment.messagesList.size() == 1);
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(Host.class, intent).setup();
        fragment = (HSMessagesFragment) controller.get().getSupportFragmentManager().findFragmentByTag("chat");
    }

    @After
    public void tearDown() throws Exception {
        // Pausing is expected to end the poller thread, and waiting for that keeps a poll from
        // running after the server stops.
        controller.pause();
        until(() -> !fragment.pollerThreadHandler.getLooper().getThread().isAlive());
        // Pending messages are reached through static calls, so they are removed here, and the
        // next test's screen for i1 starts with none.
        for (MessageItem item : PendingMessages.forIssue("i1")) {
            PendingMessages.remove(item.id);
        }
        server.stop();
    }

    /**
     * Up to 250 checks 20 ms apart, about five seconds, each followed by idling the main looper so
     * work posted by worker threads reaches the UI; the last check fails the test on timeout.
     */
    private void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds the row view afresh from the adapter and returns its text, for example Still there?
     * (not sent, tap to retry) for a failed send.
     */
    private String row(int position) {
        return ((TextView) fragment.adapter.getView(position, null, fragment.messagesListView)).getText().toString();
    }

    /**
     * Returns the empty string while the snackbar is hidden, so a test can wait for one given
     * message to appear.
     */
    private String snackbar() {
        TextView bar = fragment.getView().findViewById(R.id.hs_snackbar);
        return bar.getVisibility() == View.VISIBLE ? bar.getText().toString() : "";
    }

    private EditText box() {
        return fragment.getView().findViewById(R.id.hs_message_box);
    }

    private void type(String text) {
        box().setText(text);
    }

    /** Waits, leaving the main looper alone, until the screen's storage holds count messages. */
    private void stored(int count) throws InterruptedException {
        // Lets a poll's messages reach storage before the test acts, while the list on screen
        // still shows the old ones.
        while (fragment.hsStorage.getIssue("i1", fragment.hsApiData.getRootUrl()).optJSONArray("messages").length() < count) {
            Thread.sleep(10);
        }
    }

    private void click(int position) {
        // Runs the list's item click listener with no view and id 0; this is how tests tap a
        // failed row to retry it or a review request to reply.
        fragment.messagesListView.performItemClick(null, position, 0);
    }

    /**
     * A send shows its row at once with the sending suffix; once the server accepts it, the
     * pending copy is gone and the same row shows the plain body.
     */
    @Test
    public void sendsMessageAndClearsPendingOnSuccess() throws Exception {
        type("My game crashes");
        fragment.getView().findViewById(R.id.hs_send_button).performClick();
        assertEquals("My game crashes (sending)", row(1));
        until(() -> PendingMessages.forIssue("i1").isEmpty() && fragment.messagesList.size() == 2);
        assertEquals("My game crashes", row(1));
        assertEquals("My game crashes", api.messages("i1").getJSONObject(1).getString("body"));
    }

    @Test
    public void failedSendIsKeptPendingAndRetryFailsAgain() throws Exception {
        // A resolved issue makes the server refuse replies with status 409, so the send fails and
        // the snackbar reports that status.
        api.resolve("i1");
        type("Still there?");
        fragment.getView().findViewById(R.id.hs_send_button).performClick();
        until(() -> fragment.messagesList.get(1).failed);
        assertEquals("Still there? (not sent, tap to retry)", row(1));
        assertEquals("Support server error 409", snackbar());
        // A refresh rebuilds the list, and the failed message is expected to stay because it is
        // still pending.
        fragment.refreshMessages();
        assertEquals("Still there? (not sent, tap to retry)", row(1));
        // Tapping the failed row retries it; it shows sending right away and fails again because
        // the issue is still resolved.
        click(1);
        assertEquals("Still there? (sending)", row(1));
        until(() -> !fragment.messagesList.get(1).sending);
        assertTrue(fragment.messagesList.get(1).failed);
    }

    @Test
    public void sendKeySendsAndEmptyBoxDisablesSendButton() throws Exception {
        ImageButton send = fragment.getView().findViewById(R.id.hs_send_button);
        // With an empty box the send button is disabled and its icon drawn at alpha 64 of 255;
        // typing enables it at full alpha.
        assertFalse(send.isEnabled());
        assertEquals(64, send.getImageAlpha());
        type("Hi");
        assertTrue(send.isEnabled());
        assertEquals(255, send.getImageAlpha());
        // The keyboard's send action is expected to send the message just as the button does.
        box().onEditorAction(EditorInfo.IME_ACTION_SEND);
        until(() -> api.fetches > 0 && PendingMessages.forIssue("i1").isEmpty() && fragment.messagesList.size() == 2);
        assertEquals("Hi", api.messages("i1").getJSONObject(1).getString("body"));
    }

    @Test
    public void pollsEveryThreeSecondsAndShowsAgentNames() throws Exception {
        // Opening fetches once; advancing the main looper's clock by three seconds is expected to
        // run exactly one more poll, and agent rows are prefixed with the agent's name and a
        // colon.
        until(() -> api.fetches == 1);
        assertEquals("Ann: Hello, how can we help?", row(0));
        api.agentMessage("i1", "Bob", "Any news?", "txt");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        until(() -> fragment.messagesList.size() == 2);
        assertEquals(2, api.fetches);
        assertEquals("Bob: Any news?", row(1));
    }

    @Test
    public void refreshesByHandlerAndBroadcastRestartsByBroadcast() throws Exception {
        // A pending message is listed after the server's messages even while the poller is
        // stopped.
        PendingMessages.add(new MessageItem("p1", "i1", "queued", "txt", "mobile", "", ""));
        controller.pause();
        until(() -> !fragment.pollerThreadHandler.getLooper().getThread().isAlive());
        assertEquals("queued", row(1));
        // Three fetches in all are expected after the resume and the start-poller broadcast,
        // counting the one made on opening.
        controller.resume();
        LocalBroadcastManager.getInstance(fragment.getContext()).sendBroadcast(new Intent(HSMessagesFragment.ACTION_START_POLLER));
        until(() -> api.fetches == 3);
        PendingMessages.remove("p1");
        // The refresh broadcast rebuilds the list without the removed pending message, leaving
        // only the agent's message.
        LocalBroadcastManager.getInstance(fragment.getContext()).sendBroadcast(new Intent(HSMessagesFragment.ACTION_REFRESH));
        until(() -> fragment.messagesList.size() == 1);
    }

    /**
     * Adds an agent message of the given type, lets three seconds pass so the next poll fetches
     * it, and waits until it is row 1.
     */
    private void agentSays(String body, String type) throws Exception {
        api.agentMessage("i1", "Ann", body, type);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        until(() -> fragment.messagesList.size() == 2);
    }

    @Test
    public void repliesToReviewRequestThenOpensReviewUrlWhereAnAppHandlesIt() throws Exception {
        // With activity checking on, starting an intent that no app resolves fails as on a device
        // instead of being recorded, so the first tap opens nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The stored review url has spaces on both sides; the opened intent is expected to carry
        // it trimmed.
        fragment.hsStorage.saveConfig(new JSONObject().put("rurl", " market://details?id=com.zenranex.gbox3 "));
        agentSays("Would you review us?", "rfr");
        // Tapping the review request sends a reply of type ar that refers to the request's message
        // id, and it turns reviews off in storage.
        click(1);
        assertEquals("Sure, I will review the app (sending)", row(2));
        until(() -> fragment.messagesList.size() == 3 && fragment.messagesList.get(2).sent);
        JSONObject reply = api.messages("i1").getJSONObject(2);
        assertEquals("ar", reply.getString("type"));
        assertEquals(fragment.messagesList.get(1).id, reply.getString("refers"));
        assertTrue(fragment.hsStorage.isReviewDisabled());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // Once an app resolves the url, a second tap sends another reply and this time opens the
        // url.
        SupportModuleTest.addStore("market://details?id=com.zenranex.gbox3");
        click(1);
        until(() -> fragment.messagesList.size() == 4 && fragment.messagesList.get(3).sent);
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.zenranex.gbox3", opened.getDataString());
    }

    @Test
    public void replyToReviewRequestAcceptsItAndNotifiesOnce() throws Exception {
        agentSays("Would you review us?", "rfr");
        click(1);
        // The tap is expected to post exactly one notification, whose issueId extra is the request
        // message's id.
        NotificationManager manager = (NotificationManager) fragment.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(manager).size() == 1);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        String rfrId = fragment.messagesList.get(1).id;
        assertEquals(rfrId, shown.extras.getString("issueId"));
        // The stored request is captured so that the wait below can notice when the second tap
        // replaces it.
        ReviewRequest accepted = ReviewRequestStore.get(rfrId);
        click(1);
        until(() -> ReviewRequestStore.get(rfrId) != accepted);
        shadowOf(Looper.getMainLooper()).idle();
        // After the second tap the first notification is still the same object.
        assertSame(shown, shadowOf(manager).getAllNotifications().get(0));
    }

    @Test
    public void shownAgentMessagesAreReportedSeenOnceAndPendingReportsRetried() throws Exception {
        // The agent message shown at open is marked seen on the server without any further step.
        until(() -> api.messages("i1").optJSONObject(0).has("seen"));
        api.agentMessage("i1", "Bob", "Any news?", "txt");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        stored(2);
        // With port 1 the seen report for the second message cannot reach the server; the debug
        // log shows that it was attempted.
        System.setProperty("http.proxyPort", "1");
        until(() -> ShadowLog.getLogsForTag("HelpShiftDebug").stream().anyMatch(log -> log.msg.equals("POST messages/status")));
        server.useAsProxy();
        // Starting the retry service resends the saved report. The two status calls counted are
        // the first report and the retried one, because the failed attempt never reached the
        // server.
        Robolectric.buildService(HSRetryService.class).create().startCommand(0, 1);
        until(() -> api.messages("i1").optJSONObject(1).has("seen"));
        assertEquals(2, api.calls.stream().filter(call -> call.contains("messages/status")).count());
    }

    @Test
    public void sendDuringPollUpdatesItsOwnRow() throws Exception {
        // stored lets the poll save the new agent message while the list still lacks it, so the
        // send below races the list update.
        api.agentMessage("i1", "Bob", "Any news?", "txt");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        stored(2);
        type("Here it is");
        fragment.getView().findViewById(R.id.hs_send_button).performClick();
        until(() -> PendingMessages.forIssue("i1").isEmpty() && fragment.messagesList.size() == 3);
        // The sent message must land in its own row after the agent's message and must not
        // overwrite it.
        assertEquals("Bob: Any news?", row(1));
        assertEquals("Here it is", row(2));
    }

    @Test
    public void metaArgumentsAreSentOnOpenAndAgainWithoutCustomMetaOn413() throws Exception {
        // The screen from setUp is paused so that only the newly opened screen polls.
        controller.pause();
        // The 2000-character notes are expected to get a 413 from the meta endpoint, after which
        // the meta is sent again without custom_meta.
        open(new Intent().putExtra("name", "Ann").putExtra("email", "ann@example.com")
                .putExtra("meta", new JSONObject().put("notes", "x".repeat(2000)).toString()));
        until(() -> api.meta.containsKey("i1"));
        assertEquals("ann@example.com", api.meta.get("i1").getString("email"));
        assertFalse(api.meta.get("i1").has("custom_meta"));
        assertTrue(api.calls.stream().anyMatch(call -> call.startsWith("413 meta")));
    }

    @Test
    public void unsentTextIsKeptAsDraftUntilSent() throws Exception {
        // Typed text survives closing and reopening the screen; once it is sent, a reopened screen
        // starts with an empty box.
        type("Half a thought");
        controller.pause();
        open(null);
        assertEquals("Half a thought", box().getText().toString());
        fragment.getView().findViewById(R.id.hs_send_button).performClick();
        controller.pause();
        open(null);
        assertEquals("", box().getText().toString());
    }

    @Test
    public void replyErrorMarksItFailedAndNoUrlWithoutRurl() throws Exception {
        agentSays("Would you review us?", "rfr");
        // On a broken connection the reply fails and the snackbar reports no connection, yet the
        // poller keeps running.
        System.setProperty("http.proxyPort", "1");
        click(1);
        until(() -> fragment.messagesList.get(2).failed);
        assertEquals("No connection to the support server", snackbar());
        assertTrue(fragment.pollerThreadHandler.getLooper().getThread().isAlive());
        server.useAsProxy();
        // Tapping the failed reply retries it; with no review url in the config, no activity is
        // started.
        click(2);
        until(() -> fragment.messagesList.size() == 3 && fragment.messagesList.get(2).sent);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void networkErrorKeepsPollingServerErrorStopsIt() throws Exception {
        // A poll over a broken connection shows the no-connection message but polling goes on, so
        // the first poll after the proxy is restored is the second fetch.
        System.setProperty("http.proxyPort", "1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        until(() -> snackbar().equals("No connection to the support server"));
        server.useAsProxy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        until(() -> api.fetches == 2);
        // Tapping a cb message sends a reply; the resolved issue makes the server answer 409,
        // which is expected to stop the poller thread.
        agentSays("Did that help?", "cb");
        api.resolve("i1");
        click(1);
        until(() -> snackbar().equals("Support server error 409"));
        until(() -> !fragment.pollerThreadHandler.getLooper().getThread().isAlive());
    }
}
