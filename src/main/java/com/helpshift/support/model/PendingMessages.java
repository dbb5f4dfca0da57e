package com.helpshift.support.model;

import com.helpshift.support.items.MessageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Messages sent from this device that the server has not yet confirmed. They are kept for the
 * app's lifetime, so a reopened conversation screen still shows them, until a send succeeds.
 */
public final class PendingMessages {
    private static final LinkedHashMap<String, MessageItem> pending = new LinkedHashMap<String, MessageItem>();

    private PendingMessages() {
    }

    public static synchronized void add(MessageItem item) {
        pending.put(item.id, item);
    }

    public static synchronized void remove(String id) {
        pending.remove(id);
    }

    public static synchronized void setSending(String id, boolean sending) {
        MessageItem item = pending.get(id);
        if (item != null) {
            item.sending = sending;
        }
    }

    public static synchronized List<MessageItem> forIssue(String issueId) {
        List<MessageItem> items = new ArrayList<MessageItem>();
        for (MessageItem item : pending.values()) {
            if (item.issueId.equals(issueId)) {
                items.add(item);
            }
        }
        return items;
    }
}
