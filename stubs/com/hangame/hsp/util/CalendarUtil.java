/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CalendarUtil {

    private CalendarUtil() {
    }

    /** The end of a punishment as "yyyy.MM.dd HH:mm"; "" for no date. */
    public static String getPunishmentDateString(Date date) {
        if (date == null) return "";
        return new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(date);
    }
}
