/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.util;

import java.util.Locale;

/** The service region, from the default locale's country: KR is Korea, JP is Japan, any other is global. */
public final class HSPLocaleUtil {

    private HSPLocaleUtil() {
    }

    public static boolean isKorea() {
        return "KR".equals(Locale.getDefault().getCountry());
    }

    public static boolean isJapan() {
        return "JP".equals(Locale.getDefault().getCountry());
    }

    public static boolean isGlobal() {
        return !isKorea() && !isJapan();
    }
}
