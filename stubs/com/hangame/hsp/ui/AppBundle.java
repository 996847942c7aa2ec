/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.ui;

import java.util.HashMap;
import java.util.Map;

/** Values the screens hand to each other, kept in memory while the host activity stays the same. */
public final class AppBundle {

    private static final Map<String, Object> sValues = new HashMap<String, Object>();

    private AppBundle() {
    }

    public static synchronized Object getBundle(String key) {
        return sValues.get(key);
    }

    public static synchronized void setBundle(String key, Object value) {
        sValues.put(key, value);
    }

    static synchronized void clear() {
        sValues.clear();
    }
}
