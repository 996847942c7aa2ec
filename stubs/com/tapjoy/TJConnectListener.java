/* Stand-in for the Tapjoy SDK (not served by any registry): only the members this project calls. */
package com.tapjoy;

/** Told on the main thread how Tapjoy.connect ended. */
public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
