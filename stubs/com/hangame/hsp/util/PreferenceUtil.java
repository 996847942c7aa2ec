/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.ui.ResourceUtil;

public final class PreferenceUtil {

    private PreferenceUtil() {
    }

    /** The running game's own preferences, "hsp_&lt;gameNo&gt;". */
    public static SharedPreferences getPreferencesWithGameNo() {
        return ResourceUtil.getContext().getSharedPreferences("hsp_" + HSPCore.getInstance().getGameNo(), Context.MODE_PRIVATE);
    }
}
