/*
 * Stand-in for Fabric's Kit (the Fabric crash-reporting SDK is discontinued and not served here).
 * A kit is one SDK part that Fabric.with starts.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected abstract void onStart(Context context);
}
