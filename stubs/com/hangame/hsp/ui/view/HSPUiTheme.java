/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.ui.view;

import com.hangame.hsp.ui.ResourceUtil;

/**
 * The game's UI theme: an item is the app's string resource of the same name (e.g.
 * TOAST_WELCOME_VIEW_AGREEMENT_TEXT_COLOR); an item the app does not define is null.
 */
public final class HSPUiTheme {

    public HSPUiTheme() {
    }

    public String getUiThemeItem(String name) {
        return (ResourceUtil.getResourceId(name, "string") != 0) ? ResourceUtil.getString(name) : null;
    }
}
