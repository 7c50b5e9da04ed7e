// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK, not served): a component that Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected abstract void onStart(Context context);
}
