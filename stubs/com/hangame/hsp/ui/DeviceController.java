/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Orientation and soft keyboard of the host activity. */
public final class DeviceController {

    private DeviceController() {
    }

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE, from the host activity. */
    public static int getOrientation() {
        return ResourceUtil.getActivity().getResources().getConfiguration().orientation;
    }

    public static void hideKeyboard() {
        Activity activity = ResourceUtil.getActivity();
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) ResourceUtil.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
