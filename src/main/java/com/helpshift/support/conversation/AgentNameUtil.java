package com.helpshift.support.conversation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Whether the conversation screen names the agents of an issue: it does once a sync has brought an
 * agent's message that carries an author name.
 */
public final class AgentNameUtil {
    private static final Set<String> namedIssues = new HashSet<String>();

    private AgentNameUtil() {
    }

    /** Notes, from the issues of a sync, which ones have a named agent. */
    public static synchronized void update(JSONArray issues) {
        for (int i = 0; i < issues.length(); i++) {
            JSONObject issue = issues.optJSONObject(i);
            JSONArray messages = issue.optJSONArray("messages");
            for (int j = 0; messages != null && j < messages.length(); j++) {
                JSONObject message = messages.optJSONObject(j);
                JSONObject author = message.optJSONObject("author");
                if (!"mobile".equals(message.optString("origin")) && author != null && author.optString("name").length() > 0) {
                    namedIssues.add(issue.optString("id"));
                }
            }
        }
    }

    public static synchronized boolean shouldShowAgentName(String issueId) {
        return namedIssues.contains(issueId);
    }
}
