/* Stand-in for the Tapjoy SDK (not served by any registry): only the members this project calls. */
package com.tapjoy;

/**
 * Told on the main thread as a Tapjoy view opens and closes, in the order will-open, did-open,
 * will-close, did-close. viewType 1 is the offer wall.
 */
public interface TJViewListener {
    void onViewWillOpen(int viewType);

    void onViewDidOpen(int viewType);

    void onViewWillClose(int viewType);

    void onViewDidClose(int viewType);
}
