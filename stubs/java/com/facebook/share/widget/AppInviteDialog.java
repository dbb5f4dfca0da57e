/* Stand-in for the Facebook SDK 4.x app invite dialog (see FacebookDialogBase). */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {
    public static final class Result {
        /**
         * The SDK exposes this Bundle through getData(); this stub has only the field.
         */
        public final Bundle data;

        Result(Bundle data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return String.valueOf(data);
        }
    }

    public AppInviteDialog(Activity activity) {
        super(activity, 0xface + 2, "com.facebook.APP_INVITE");
    }

    @Override
    protected Result result(Bundle extras) {
        return new Result(extras);
    }
}
