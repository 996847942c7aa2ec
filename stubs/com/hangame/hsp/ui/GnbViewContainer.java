/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.ui;

import android.view.View;

/**
 * Base of the navigation bar registered as "gnb". HSPUiLauncher builds it (no-argument
 * constructor) the first time a screen shows the bar, then calls onCreate and onResume; onRotate on
 * rotation; onClose when the last screen closes. The hooks do nothing here.
 */
public abstract class GnbViewContainer {

    private View mView = null;

    public GnbViewContainer() {
    }

    public void setView(View view) {
        mView = view;
        HSPUiLauncher.getInstance().gnbViewChanged(this);
    }

    View getView() {
        return mView;
    }

    /** A tab was chosen: opens its screen (on top of the current one, kept in history as usual). */
    public void changeGnb(HSPUiUri uri) {
        HSPUiLauncher.getInstance().launch(uri);
    }

    protected void onCreate() {
    }

    protected void onResume() {
    }

    protected void onRotate(int orientation) {
    }

    protected void onClose() {
    }
}
