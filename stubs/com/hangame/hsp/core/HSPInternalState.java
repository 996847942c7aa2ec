/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.core;

/**
 * The SDK's lock while its login screen is up; the welcome screen unlocks it when it goes away.
 * The stand-in keeps no lock: unlock does nothing.
 */
public final class HSPInternalState {

    private HSPInternalState() {
    }

    public static void unlock() {
    }
}
