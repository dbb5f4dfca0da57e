/*
 * Recolours a drawable with the send control's enabled or disabled colour; both public methods go
 * through one helper that does nothing when the context or drawable is null.
 */
package com.helpshift.support.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.helpshift.R;

/** Tints a control's image for its enabled and disabled states. */
public final class ColorUtil {
    private ColorUtil() {
    }

    public static void tintEnabled(Context context, Drawable drawable) {
        tint(context, drawable, R.color.hs_send_enabled);
    }

    public static void tintDisabled(Context context, Drawable drawable) {
        tint(context, drawable, R.color.hs_send_disabled);
    }

    private static void tint(Context context, Drawable drawable, int colorId) {
        if (context != null && drawable != null) {
            // mutate gives this drawable its own state, so the filter does not spread to other
            // drawables loaded from the same resource.
            drawable.mutate().setColorFilter(context.getResources().getColor(colorId), PorterDuff.Mode.MULTIPLY);
        }
    }
}
