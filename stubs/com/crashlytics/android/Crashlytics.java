// Stand-in for com.crashlytics.android.Crashlytics (not served): a Fabric kit whose crash-report log lines go to LogUtil.
package com.crashlytics.android;

import android.content.Context;

import io.fabric.sdk.android.Kit;
import sedi.android.utils.LogUtil;

public class Crashlytics extends Kit {
    @Override
    protected void onStart(Context context) {
        LogUtil.log(1, "Crashlytics started for " + context.getPackageName());
    }

    public static void log(String msg) {
        LogUtil.log(1, msg);
    }
}
