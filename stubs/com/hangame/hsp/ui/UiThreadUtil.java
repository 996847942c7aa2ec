/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.ui;

import android.os.Handler;
import android.os.Looper;

public final class UiThreadUtil {

    private UiThreadUtil() {
    }

    /** Runs now when called on the main thread, else posts to the main Looper. */
    public static void runOnUiThread(Runnable work) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            work.run();
        } else {
            new Handler(Looper.getMainLooper()).post(work);
        }
    }
}
