/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A screen request: an action name and its parameters. Parameters the host reads: _history
 * ("false": the screen is not kept under a later one), _closecurrentview ("true": the current screen
 * closes first), _gnbShow and _topbarShow ("false": hide the navigation bar / top bar), _title (the
 * top bar's text).
 */
public final class HSPUiUri {

    private final String mAction;
    private final Map<String, String> mParameters = new LinkedHashMap<String, String>();

    /** params: "k=v&amp;k2=v2", may be null. */
    HSPUiUri(String action, String params) {
        mAction = action;
        if (params != null) {
            for (String pair : params.split("&")) {
                if (pair.length() == 0) continue;
                int eq = pair.indexOf('=');
                if (eq < 0) mParameters.put(pair, "");
                else mParameters.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }

    public String getAction() {
        return mAction;
    }

    /** The parameter's value, or null. */
    public String getParameter(String key) {
        return mParameters.get(key);
    }

    public void setParameter(String key, String value) {
        mParameters.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(String.valueOf(mAction));
        char separator = '?';
        for (Map.Entry<String, String> parameter : mParameters.entrySet()) {
            text.append(separator).append(parameter.getKey()).append('=').append(parameter.getValue());
            separator = '&';
        }
        return text.toString();
    }
}
