/*
 * Shows one issue's stored messages, followed by the locally pending ones. The user can send text,
 * resend a failed message, or answer an agent's rfr or cb message by tapping it. onCreate builds
 * the core and the result handlers and receivers, and sends the passed meta on first creation.
 * onCreateView binds the list, restores the draft and renders. onResume registers the broadcasts
 * and starts the poller; onPause undoes that, posts to refreshMessagesHandler and may save the
 * draft. Network results return as Handler messages on the main thread.
 */
package com.helpshift.support;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.support.items.MessageItem;
import com.helpshift.support.model.PendingMessages;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * The conversation screen of one issue, hosted by the caller's activity. Arguments: "issueId",
 * "chatLaunchSource", and the user's "name", "email" and custom "meta" (JSON text), sent once when
 * it opens. While resumed it polls the support server every 3 s and listens for the local
 * broadcasts {@link #ACTION_REFRESH} and {@link #ACTION_START_POLLER}.
 */
public class HSMessagesFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Heard only between onResume and onPause, where the receivers are registered and
     * unregistered.
     */
    public static final String ACTION_REFRESH = "com.helpshift.support.REFRESH_MESSAGES";
    public static final String ACTION_START_POLLER = "com.helpshift.support.START_POLLER";

    SupportCore hsApiData;
    SessionStorage hsStorage;
    String issueId;
    String chatLaunchSource;
    HelpshiftDelegate helpshiftDelegate;
    /**
     * rowText reads this to prefix agent messages with their author; FetchMessagesSuccessHandler
     * recomputes it when new messages sync.
     */
    boolean showAgentName;
    boolean persistMessageBox;
    ListView messagesListView;
    ArrayAdapter<MessageItem> adapter;
    /**
     * Backs the adapter directly, so changes show only after notifyDataSetChanged. Stored messages
     * come first, then pending ones.
     */
    final ArrayList<MessageItem> messagesList = new ArrayList<MessageItem>();
    /**
     * startPoller spins on this field until another thread replaces it, so the write must be
     * visible across threads.
     */
    volatile Handler pollerThreadHandler;
    Handler fetchMessagesSuccess;
    Handler fetchMessagesFailure;
    Handler refreshMessagesHandler;
    private BroadcastReceiver refreshReceiver;
    private BroadcastReceiver pollerStartReceiver;
    private EditText messageBox;
    private View statusView;
    private View replyBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hsApiData = new SupportCore(getActivity().getApplicationContext());
        hsStorage = hsApiData.storage;
        issueId = getArguments().getString("issueId");
        chatLaunchSource = getArguments().getString("chatLaunchSource", "support");
        // Stores issueId under the current profile id; with no profile id yet, the key ends in
        // "null".
        hsStorage.setPublishId(hsApiData.getProfileId(), issueId);
        String meta = getArguments().getString("meta");
        // Sent only on first creation, so recreation after rotation doesn't resend it. Example:
        // arguments with only an email give a null custom_meta value, which putOpt leaves out.
        if (savedInstanceState == null && (meta != null || getArguments().containsKey("name") || getArguments().containsKey("email"))) {
            try {
                // Plain Handlers have an empty handleMessage, so the result of this update is
                // dropped.
                hsApiData.updateMeta(issueId, getArguments().getString("name"), getArguments().getString("email"),
                        new JSONObject().putOpt("custom_meta", meta == null ? null : new JSONObject(meta)), new Handler(), new Handler());
            } catch (JSONException e) {
                // Meta text that isn't a JSON object lands here, and the update is skipped.
                HSLogger.log("HelpShiftDebug", "meta", e);
            }
        }
        // Created on the main thread, so these handlers deliver their results there.
        fetchMessagesSuccess = new FetchMessagesSuccessHandler(this);
        fetchMessagesFailure = new ErrorStatusHandler(this);
        refreshMessagesHandler = new RefreshMessagesHandler(this);
        refreshReceiver = new RefreshMessagesReceiver(this);
        pollerStartReceiver = new PollerStartReceiver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hs_messages_fragment, container, false);
        messagesListView = (ListView) view.findViewById(R.id.hs_messages_list);
        // Rows are plain text views; getView replaces the default toString text with rowText.
        adapter = new ArrayAdapter<MessageItem>(getContext(), android.R.layout.simple_list_item_1, messagesList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(rowText(getItem(position)));
                return row;
            }
        };
        messagesListView.setAdapter(adapter);
        messagesListView.setOnItemClickListener(this);
        statusView = view.findViewById(R.id.hs_status);
        replyBox = view.findViewById(R.id.hs_reply_box);
        messageBox = (EditText) view.findViewById(R.id.hs_message_box);
        messageBox.setText(hsStorage.getMessageDraft(hsApiData.getProfileId()));
        ImageButton sendButton = (ImageButton) view.findViewById(R.id.hs_send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        SendButtonWatcher watcher = new SendButtonWatcher(this, sendButton);
        messageBox.addTextChangedListener(watcher);
        // Fired once by hand, so the watcher sees the restored draft before any typing.
        watcher.onTextChanged(messageBox.getText(), 0, 0, 0);
        messageBox.setOnEditorActionListener(new EnterKeyListener(this, sendButton));
        // Runs only after the adapter and views exist, because both methods use them.
        refreshMessages();
        refreshStatus();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getContext());
        broadcasts.registerReceiver(refreshReceiver, new IntentFilter(ACTION_REFRESH));
        broadcasts.registerReceiver(pollerStartReceiver, new IntentFilter(ACTION_START_POLLER));
        startPoller();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getContext());
        broadcasts.unregisterReceiver(refreshReceiver);
        broadcasts.unregisterReceiver(pollerStartReceiver);
        refreshMessagesHandler.sendEmptyMessage(0);
        // Without persistMessageBox, the stored draft keeps its earlier value, even if the box
        // changed.
        if (persistMessageBox) {
            hsStorage.setMessageDraft(hsApiData.getProfileId(), messageBox.getText().toString());
        }
        super.onPause();
    }

    /** Starts a fresh poller thread, quitting the one before; returns once it has its handler. */
    void startPoller() {
        Handler previous = pollerThreadHandler;
        if (previous != null) {
            // Ends the old poller's loop before its replacement starts.
            previous.getLooper().quit();
        }
        new Thread(new PollerThread(this), "HSPoller").start();
        // Returns only after the new thread has put a different handler in the field.
        while (pollerThreadHandler == previous) {
            Thread.yield();
        }
    }

    /** Shows the stored messages of the issue, then those still pending; reports agents' as seen. */
    void refreshMessages() {
        messagesList.clear();
        // An unknown issue reads as an empty object, so messages is null and only pending items
        // show.
        JSONArray messages = hsStorage.getIssue(issueId, hsApiData.getRootUrl()).optJSONArray("messages");
        for (int i = 0; messages != null && i < messages.length(); i++) {
            MessageItem item = MessageItem.fromJson(messages.optJSONObject(i));
            // An agent message with no recorded status is reported. reportMessageStatus marks it
            // pending first, so later refreshes skip it.
            if (item.fromAgent() && !hsStorage.getMessageStatuses().has(item.id)) {
                hsApiData.reportMessageStatus(item.id, new Handler(), new Handler());
            }
            messagesList.add(item);
        }
        // Pending items go after the stored ones, so unsent messages stay at the bottom.
        messagesList.addAll(PendingMessages.forIssue(issueId));
        adapter.notifyDataSetChanged();
    }

    /** A resolved issue takes no more replies. */
    void refreshStatus() {
        // Any status other than exactly "resolved", including a missing issue, keeps the reply box
        // open.
        boolean resolved = "resolved".equals(hsStorage.getIssue(issueId, hsApiData.getRootUrl()).optString("status"));
        statusView.setVisibility(resolved ? View.VISIBLE : View.GONE);
        replyBox.setVisibility(resolved ? View.GONE : View.VISIBLE);
    }

    /** Stores the message that the server answered with and shows it. */
    void renderReplyMsg(Message msg) {
        // msg.obj is SupportCore.request's result map, whose "response" must be a JSON object
        // here.
        JSONObject message = (JSONObject) ((HashMap) msg.obj).get("response");
        new AddMessageHandler(this, message.toString()).sendEmptyMessage(0);
    }

    void gotoApp(String url) {
        ReviewDialogFragment.openReviewUrl(getContext(), url);
    }

    private void sendMessage() {
        // Whitespace-only text returns before the box is cleared, so the box keeps it.
        String text = messageBox.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        messageBox.setText("");
        // Shown at once as a sending item; both send handlers get this same item.
        MessageItem item = addPending(text, "txt", "");
        hsApiData.addMessage(new SendSuccessHandler(this, item), new SendFailureHandler(this, item), issueId, text, "txt", "");
    }

    private MessageItem addPending(String body, String type, String refers) {
        // A random UUID keeps each pending item's id distinct.
        MessageItem item = new MessageItem("local-" + UUID.randomUUID(), issueId, body, type, "mobile", "", refers);
        item.sending = true;
        PendingMessages.add(item);
        messagesList.add(item);
        adapter.notifyDataSetChanged();
        return item;
    }

    /** A failed message is sent again; an agent's review request or question is answered. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageItem item = messagesList.get(position);
        // The sending check stops a second tap from resending while a retry is in flight.
        if (item.failed && !item.sending) {
            item.sending = true;
            PendingMessages.setSending(item.id, true);
            adapter.notifyDataSetChanged();
            hsApiData.addMessage(new SendSuccessHandler(this, item), new SendFailureUpdateHandler(this, item), issueId, item.body, item.type, item.refers);
        } else if (item.fromAgent() && "rfr".equals(item.type)) {
            String body = getString(R.string.hs_review_reply);
            MessageItem reply = addPending(body, "ar", item.id);
            hsApiData.addMessage(new ReplySuccessHandler(this, reply), new SendErrorHandler(this, reply), issueId, body, "ar", item.id);
        } else if (item.fromAgent() && "cb".equals(item.type)) {
            // No pending item is added. Success goes to ReplyRenderHandler, and failure to the
            // shared fetchMessagesFailure.
            hsApiData.addMessage(new ReplyRenderHandler(this), fetchMessagesFailure, issueId, getString(R.string.hs_confirm_reply), "ca", item.id);
        }
    }

    private String rowText(MessageItem item) {
        // Example: with showAgentName set, an agent message by "Agent" with body "Hi" shows as
        // "Agent: Hi", plus any status marker.
        String text = (showAgentName && item.fromAgent() ? item.author + ": " : "") + item.body;
        // Sending is checked before failed, so a retried item shows only the sending marker.
        if (item.sending) {
            return text + " " + getString(R.string.hs_sending);
        }
        return item.failed ? text + " " + getString(R.string.hs_failed) : text;
    }
}
