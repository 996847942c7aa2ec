/* Stand-in for Google Play services (not served by any registry): only the members this project calls. */
package com.google.android.gms.common.api;

/**
 * One service a GoogleApiClient can be built for (Games.API, Plus.API); each is its own instance.
 */
public final class Api {
}
