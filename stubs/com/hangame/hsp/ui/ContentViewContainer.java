/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls, plus the back-key hook onBackButtonPressed. */
package com.hangame.hsp.ui;

import android.view.View;

/**
 * Base of a screen opened by URI. HSPUiLauncher builds it with (HSPUiUri), then calls onCreate and
 * onResume; onPause when another screen covers it or it closes; onResume when it is uncovered;
 * onClose when it leaves the stack. The hooks do nothing here.
 */
public abstract class ContentViewContainer {

    private final HSPUiUri mUiUri;
    private View mView = null;
    String mReturnViewAction = null;

    public ContentViewContainer(HSPUiUri uri) {
        mUiUri = uri;
    }

    /** The screen's content; may be called at any time (shown at once when this screen is on top). */
    public void setView(View view) {
        mView = view;
        HSPUiLauncher.getInstance().viewChanged(this);
    }

    View getView() {
        return mView;
    }

    /** Closes this screen; the one below it comes back. */
    public void closeView() {
        HSPUiLauncher.getInstance().close(this);
    }

    /** Closes every screen: the host activity shows its own content again. */
    public void closeAllView() {
        HSPUiLauncher.getInstance().closeAll();
    }

    public HSPUiUri getUiUri() {
        return mUiUri;
    }

    /**
     * The URI of the screen below this one, or null. While this screen is being built (not yet on
     * the stack) that is the screen currently on top.
     */
    public HSPUiUri getPreviousView() {
        return HSPUiLauncher.getInstance().previousOf(this);
    }

    /** The action of the screen whose closing last brought this one back on top; null until then. */
    public String getReturnViewAction() {
        return mReturnViewAction;
    }

    protected void onCreate() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onClose() {
    }

    /** orientation: Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
    protected void onRotate(int orientation) {
    }

    /** The top bar was tapped. */
    protected void onTopBarPressed() {
    }

    /** The back key was pressed while this screen is on top: closes it. */
    protected void onBackButtonPressed() {
        closeView();
    }
}
