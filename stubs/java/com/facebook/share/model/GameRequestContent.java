/* Stand-in for the Facebook SDK 4.x share model GameRequestContent (see ShareContent). */
package com.facebook.share.model;

import android.os.Bundle;

public final class GameRequestContent extends ShareContent {
    /**
     * Only SEND here; the SDK's ActionType also offers ASKFOR and TURN.
     */
    public enum ActionType {
        SEND
    }

    GameRequestContent(Bundle params) {
        super(params);
    }

    public static class Builder extends ShareContent.Builder<Builder> {
        public Builder setMessage(String value) {
            return put("message", value);
        }

        public Builder setTitle(String value) {
            return put("title", value);
        }

        public Builder setTo(String value) {
            return put("to", value);
        }

        public Builder setActionType(ActionType value) {
            return put("actionType", value);
        }

        public Builder setObjectId(String value) {
            return put("objectId", value);
        }

        public GameRequestContent build() {
            return new GameRequestContent(params);
        }
    }
}
