/* Stand-in for Fabric (the kit loader of Twitter Kit, not here): keeps the kits it was started with. */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static final List<Kit> kits = new ArrayList<Kit>();

    public static synchronized void with(Context context, Kit... started) {
        kits.clear();
        for (Kit kit : started) {
            kits.add(kit);
        }
    }

    /** The started kit of this type, or null. */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        for (Kit kit : kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
