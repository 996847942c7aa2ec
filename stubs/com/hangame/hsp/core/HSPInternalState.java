/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls, plus isLocked/lock for the stand-in itself. */
package com.hangame.hsp.core;

/**
 * The SDK's lock while its login screen is up: HSPSilosService.silosLogin locks it when it opens
 * auth.welcome; the welcome screen unlocks it when it goes away.
 */
public final class HSPInternalState {

    private static boolean sLocked = false;

    private HSPInternalState() {
    }

    public static synchronized void lock() {
        sLocked = true;
    }

    public static synchronized void unlock() {
        sLocked = false;
    }

    public static synchronized boolean isLocked() {
        return sLocked;
    }
}
