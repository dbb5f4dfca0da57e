package com.helpshift.support.constants;

/** Requests that SupportCore.startRequest sends to the support server. */
public final class RequestType {
    public static final String DAILY = "daily";
}
