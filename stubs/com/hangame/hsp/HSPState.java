/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls, plus what the stand-in itself needs. */
package com.hangame.hsp;

/** HSP_STATE_OFFLINE (nobody signed in) is the stand-in's own: the plug-in only tests ONLINE. */
public enum HSPState {
    HSP_STATE_ONLINE,
    HSP_STATE_OFFLINE
}
