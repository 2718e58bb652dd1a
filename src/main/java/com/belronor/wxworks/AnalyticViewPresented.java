/*
 * Times how long a view is shown: start() records the elapsed-realtime clock, and stop() logs the
 * difference at debug level with the name and the view's class.
 */
package com.belronor.wxworks;

import android.os.SystemClock;
import android.view.View;

/** Measures how long a view is shown, from start() to stop(), and logs it for analytics. */
public class AnalyticViewPresented {
    private static final String TAG = "AnalyticViewPresented";

    private final View view;
    private final String name;
    private long startMillis;

    private AnalyticViewPresented(View view, String name) {
        this.view = view;
        this.name = name;
    }

    public static AnalyticViewPresented create(View view, String name) {
        return new AnalyticViewPresented(view, name);
    }

    public AnalyticViewPresented start() {
        startMillis = SystemClock.elapsedRealtime();
        return this;
    }

    public void stop() {
        // Without start() the base is 0, so the logged time is the time since boot; each stop()
        // measures from the latest start().
        ALog.d.tagFmt(TAG, "%s (%s) presented for %d ms", name, view.getClass().getSimpleName(),
                SystemClock.elapsedRealtime() - startMillis);
    }
}
