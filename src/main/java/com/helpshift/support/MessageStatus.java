package com.helpshift.support;

/** Whether a message's status report still waits to be sent (HSRetryService sends it) or is sent. */
final class MessageStatus {
    static final int PENDING = 0;
    static final int SENT = 1;
}
