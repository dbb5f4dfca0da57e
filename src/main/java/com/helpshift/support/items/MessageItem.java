package com.helpshift.support.items;

import org.json.JSONObject;

/**
 * One row of the conversation screen: a stored message of an issue, or a local one while it is
 * pending.
 */
public final class MessageItem {
    public final String id;
    public final String issueId;
    public final String body;
    public final String type;
    public final String origin;
    public final String author;
    public final String refers;
    public boolean failed;
    public boolean sent;
    public boolean sending;

    public MessageItem(String id, String issueId, String body, String type, String origin, String author, String refers) {
        this.id = id;
        this.issueId = issueId;
        this.body = body;
        this.type = type;
        this.origin = origin;
        this.author = author;
        this.refers = refers;
    }

    /** A stored message as the support server gives it. */
    public static MessageItem fromJson(JSONObject message) {
        MessageItem item = new MessageItem(message.optString("id"), message.optString("issue_id"),
                message.optString("body"), message.optString("type", "txt"),
                message.optString("origin", "mobile"), message.optJSONObject("author") == null ? ""
                : message.optJSONObject("author").optString("name"), message.optString("refers"));
        item.sent = true;
        return item;
    }

    /** Written by a support agent rather than this device. */
    public boolean fromAgent() {
        return !"mobile".equals(origin);
    }
}
