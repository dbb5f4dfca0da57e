package com.helpshift.support;

/** The caller's listener for support events that the conversation screen may hold. */
public interface HelpshiftDelegate {
}
