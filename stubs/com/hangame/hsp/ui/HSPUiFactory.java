/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls, plus getClassName for the launcher. */
package com.hangame.hsp.ui;

import java.util.HashMap;
import java.util.Map;

/** The registered screens: action -&gt; view class name and default parameters. */
public final class HSPUiFactory {

    private static final Map<String, String[]> sRegistry = new HashMap<String, String[]>();

    private HSPUiFactory() {
    }

    public static void registerUiUri(String action, String className) {
        registerUiUri(action, className, null);
    }

    /** params: the default parameters, "k=v&amp;k2=v2". A later registration of an action replaces it. */
    public static void registerUiUri(String action, String className, String params) {
        synchronized (sRegistry) {
            sRegistry.put(action, new String[] { className, params });
        }
    }

    /**
     * A new URI for the action, holding its default parameters. An action nobody registered still
     * gets a URI (with no parameters); launching it opens nothing.
     */
    public static HSPUiUri getUiUri(String action) {
        String[] entry;
        synchronized (sRegistry) {
            entry = sRegistry.get(action);
        }
        return new HSPUiUri(action, (entry != null) ? entry[1] : null);
    }

    /** The view class registered for the action, or null (the stand-in's own: for the launcher and tests). */
    public static String getClassName(String action) {
        synchronized (sRegistry) {
            String[] entry = sRegistry.get(action);
            return (entry != null) ? entry[0] : null;
        }
    }
}
