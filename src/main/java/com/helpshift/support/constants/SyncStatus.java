package com.helpshift.support.constants;

/** The what of the messages that a conversation sync sends to its reply handler. */
public final class SyncStatus {
    public static final int CONVERSATIONS_LOADED = 1;
    public static final int SYNC_FINISHED = 3;
}
