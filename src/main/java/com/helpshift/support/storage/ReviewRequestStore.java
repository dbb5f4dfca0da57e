/*
 * Holds review requests in memory by id for the life of the process; get and put lock on the
 * class, and get returns null for an id never put.
 */
package com.helpshift.support.storage;

import com.helpshift.support.model.ReviewRequest;

import java.util.HashMap;

/** Review requests received in this process, by id. */
public final class ReviewRequestStore {
    private static final HashMap<String, ReviewRequest> requests = new HashMap<String, ReviewRequest>();

    public static synchronized ReviewRequest get(String id) {
        return requests.get(id);
    }

    public static synchronized void put(String id, ReviewRequest request) {
        requests.put(id, request);
    }
}
