/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Dialogs on the host activity, always shown on the main thread (posted there when called from
 * another thread). Labels and listeners may be null: a null label takes the app's string
 * hsp.common.alert.positive.button / negative.button, a null title takes hsp.common.alert.title,
 * a null listener just dismisses.
 * One progress dialog at a time: showing it again while it is up does nothing; closing it, or
 * showing an alert, closes it.
 */
public final class DialogManager {

    private static ProgressDialog sProgressDialog = null;

    private DialogManager() {
    }

    /** A cancelable progress dialog. */
    public static void showProgressDialog() {
        showProgressDialog(true);
    }

    public static void showProgressDialog(final boolean cancelable) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                if (sProgressDialog != null && sProgressDialog.isShowing()) return;
                sProgressDialog = new ProgressDialog(ResourceUtil.getActivity());
                sProgressDialog.setCancelable(cancelable);
                sProgressDialog.show();
            }
        });
    }

    public static void closeProgressDialog() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                if (sProgressDialog != null) sProgressDialog.dismiss();
                sProgressDialog = null;
            }
        });
    }

    public static void showAlertDialog(final AlertDialog.Builder builder) {
        closeProgressDialog();
        UiThreadUtil.runOnUiThread(new Runnable() {
            public void run() {
                builder.show();
            }
        });
    }

    public static void showAlertDialogWithOkButton(String message, DialogInterface.OnClickListener okListener) {
        showAlertDialogWithOkButton(null, message, null, okListener);
    }

    public static void showAlertDialogWithOkButton(String title, String message, DialogInterface.OnClickListener okListener) {
        showAlertDialogWithOkButton(title, message, null, okListener);
    }

    public static void showAlertDialogWithOkButton(String title, String message, String okLabel,
            DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = builder(title, message);
        builder.setPositiveButton(label(okLabel, "hsp.common.alert.positive.button"), okListener);
        showAlertDialog(builder);
    }

    public static void showAlertDialogWithOkCancelButton(String message, DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener) {
        showAlertDialogWithOkCancelButton(message, null, okListener, null, cancelListener);
    }

    public static void showAlertDialogWithOkCancelButton(String message, String okLabel, DialogInterface.OnClickListener okListener,
            String cancelLabel, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = builder(null, message);
        builder.setPositiveButton(label(okLabel, "hsp.common.alert.positive.button"), okListener);
        builder.setNegativeButton(label(cancelLabel, "hsp.common.alert.negative.button"), cancelListener);
        showAlertDialog(builder);
    }

    /** Forgets the former host's progress dialog. */
    static void forget() {
        sProgressDialog = null;
    }

    private static AlertDialog.Builder builder(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ResourceUtil.getActivity());
        builder.setTitle((title != null) ? title : ResourceUtil.getString("hsp.common.alert.title"));
        builder.setMessage(message);
        return builder;
    }

    private static String label(String label, String name) {
        return (label != null) ? label : ResourceUtil.getString(name);
    }
}
