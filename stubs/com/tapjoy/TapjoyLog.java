/* Stand-in for the Tapjoy SDK (not served by any registry): only the members this project calls. */
package com.tapjoy;

/** The SDK's log: lines go to the Android log. */
public class TapjoyLog {
    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
