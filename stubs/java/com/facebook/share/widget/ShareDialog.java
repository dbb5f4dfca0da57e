/*
 * Stand-in for the Facebook SDK 4.x share dialog (see FacebookDialogBase). Photos need the
 * Facebook app (package com.facebook.katana); other content falls back to the web dialog.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    public ShareDialog(Activity activity) {
        super(activity, 0xface + 1, "com.facebook.SHARE");
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        if (contentType != SharePhotoContent.class) {
            return true;
        }
        try {
            FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected Sharer.Result result(Bundle extras) {
        return new Sharer.Result(extras.getString("postId"));
    }
}
