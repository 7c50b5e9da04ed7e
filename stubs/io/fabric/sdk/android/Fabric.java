// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, not served): starts the given kits once per process.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static Fabric sInstance;
    private final List<Kit> mKits = new ArrayList<>();

    private Fabric() {
    }

    /** Later calls return the running instance and start no more kits, as the SDK does. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            for (Kit kit : kits) {
                kit.onStart(appContext);
                sInstance.mKits.add(kit);
            }
        }
        return sInstance;
    }
}
