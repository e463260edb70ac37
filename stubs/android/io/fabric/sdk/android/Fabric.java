/*
 * Stand-in for Fabric (the Fabric crash-reporting SDK is discontinued and not served here).
 * with() starts the kits it is given and keeps them.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static Fabric sInstance;
    private final List<Kit> mKits;

    private Fabric(List<Kit> kits) {
        mKits = Collections.unmodifiableList(kits);
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        sInstance = new Fabric(Arrays.asList(kits));
        for (Kit kit : kits) {
            kit.onStart(context.getApplicationContext());
        }
        return sInstance;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }
}
