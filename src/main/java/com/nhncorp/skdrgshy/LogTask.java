/*
 * Reads the app's log in the background and then starts a crash-report email. doInBackground dumps
 * logcat through a child process into log. onPostExecute then runs on the UI thread: it updates
 * and dismisses the given progress dialog and calls CrashHandler.sendEmail with the native call
 * stack. If sending succeeds, it finishes the activity.
 */
package com.nhncorp.skdrgshy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;

class LogTask extends AsyncTask<Void, Void, Void> {

    Activity activity;
    ProgressDialog progress;
    String log;
    Process process;
    String nativeCallstack;
    
    LogTask (Activity activity, ProgressDialog progress, String nativeCallstack)
    {
        this.activity = activity;
        this.progress = progress;
        this.nativeCallstack = nativeCallstack;
    }

    @Override
    protected Void doInBackground(Void... arg0)
    {
        try
        {
            // -d dumps the current buffer and exits instead of following it, and *:S silences
            // every tag other than the one named, so readAllOf reaches end of stream.
            String baseCommand = "logcat -d com.welnotor.magickingdom *:S";
            process = Runtime.getRuntime().exec(baseCommand);
            log = CrashHandler.readAllOf(process.getInputStream());
            process.destroy();
        }
        catch (final IOException e)
        {
            // On failure log stays null and onPostExecute still runs.
            e.printStackTrace();
            // This runs off the UI thread, so the toast is shown from the UI thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        return null;
    }

    @Override
    protected void onCancelled()
    {
        process.destroy(); // need to destroy the process, or readAllOf() will
                           // keep holding the thread
    }

    @Override
    protected void onPostExecute(Void arg0)
    {
        progress.setMessage("Starting email client...");

        String mailBody = "\nCrash Callstack:\n" + nativeCallstack;

        boolean ok = CrashHandler.sendEmail(activity, "MagicKingdom crash report", mailBody);

        // acknowledgement
        progress.dismiss();

        if (ok) // successfully sent the email, closing the dialog
            activity.finish();
    }
}
