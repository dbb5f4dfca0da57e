/* Stand-in for the Facebook SDK 4.x game request dialog (see FacebookDialogBase). */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    /**
     * Only the request id; the SDK's Result also gives the request's recipients.
     */
    public static final class Result {
        public final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }
    }

    public GameRequestDialog(Activity activity) {
        super(activity, 0xface + 3, "com.facebook.GAME_REQUEST");
    }

    @Override
    protected Result result(Bundle extras) {
        return new Result(extras.getString("request"));
    }
}
