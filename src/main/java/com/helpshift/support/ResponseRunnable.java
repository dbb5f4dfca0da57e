/*
 * Runs on the daemon thread started by ConversationsResponseHandler. It syncs conversations
 * through the parent's core and then calls SupportCore.endSync.
 */
package com.helpshift.support;

final class ResponseRunnable implements Runnable {
    final ConversationsResponseHandler parent;

    ResponseRunnable(ConversationsResponseHandler parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        SupportCore.syncConversations(parent.core);
        SupportCore.endSync();
    }
}
