/* Stand-in for the Tapjoy SDK (not served by any registry): only the members this project calls. */
package com.tapjoy;

/** Told on the main thread whether Tapjoy.showOffers could show the offer wall. */
public interface TJOffersListener {
    void onOffersResponse();

    void onOffersResponseFailure(String error);
}
