/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.util;

import com.hangame.hsp.HSPResult;
import com.hangame.hsp.ui.DialogManager;

public final class HSPResultUtil {

    private HSPResultUtil() {
    }

    /** An alert with the result's detail and code, and an OK button. */
    public static void showErrorAlertDialog(HSPResult result) {
        DialogManager.showAlertDialogWithOkButton(result.getDetail() + " (" + result.getCode() + ")", null);
    }
}
