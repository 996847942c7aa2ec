/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.util;

public final class TimestampUtil {

    private TimestampUtil() {
    }

    /** Remembers when the notices were opened: "noticeTimestamp" (ms) in the game's preferences. */
    public static void saveNoticeTimestamp() {
        PreferenceUtil.getPreferencesWithGameNo().edit().putLong("noticeTimestamp", System.currentTimeMillis()).apply();
    }
}
