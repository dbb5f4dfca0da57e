package com.helpshift.support;

/** The callback type that a conversation sync loads the stored conversations for. */
public interface ConversationCallback extends BaseCallbacks {
}
