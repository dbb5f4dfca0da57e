package com.helpshift.support.storage;

import com.helpshift.support.model.AgentNameUtil;

import java.util.HashMap;

/** Review requests received in this process, by id. */
public final class IssueStorage {
    private static final HashMap<String, AgentNameUtil> requests = new HashMap<String, AgentNameUtil>();

    public static synchronized AgentNameUtil get(String id) {
        return requests.get(id);
    }

    public static synchronized void put(String id, AgentNameUtil request) {
        requests.put(id, request);
    }
}
