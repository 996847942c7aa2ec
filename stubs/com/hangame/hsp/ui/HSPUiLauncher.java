/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hangame.hsp.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the screens in the host activity (ResourceUtil.getActivity()): a stack of screens with
 * history, over the activity's own content. The host layout, added with addContentView while a
 * screen is open, is a vertical LinearLayout tagged "hsp.host.root" holding the top bar (TextView
 * "hsp.host.topbar", text from _title, hidden by _topbarShow=false, a tap calls onTopBarPressed),
 * the top screen's view (FrameLayout "hsp.host.content") and the navigation bar registered as
 * "gnb" (FrameLayout "hsp.host.gnb", hidden by _gnbShow=false). The back key (dispatched to the
 * activity) calls the top screen's onBackButtonPressed; a configuration change with a new
 * orientation calls onRotate of the top screen and the bar (when the activity handles it itself).
 *
 * Screen rules: launching a screen pauses the current one, or closes it when the new URI has
 * _closecurrentview=true or the current URI has _history=false. Closing the top screen resumes
 * the one below, skipping (closing) those whose URI now has _history=false. All of this runs on
 * the main thread; calls from other threads are posted there.
 */
public final class HSPUiLauncher {

    private static final String TAG = "HSPUiLauncher";
    private static final HSPUiLauncher sInstance = new HSPUiLauncher();

    private final List<ContentViewContainer> mStack = new ArrayList<ContentViewContainer>();
    private GnbViewContainer mGnb = null;
    private Activity mActivity = null;
    private HostLayout mRoot = null;
    private TextView mTopBar = null;
    private FrameLayout mContent = null;
    private FrameLayout mGnbFrame = null;

    private HSPUiLauncher() {
    }

    public static HSPUiLauncher getInstance() {
        return sInstance;
    }

    /** The URI of the screen on top, or null when no screen is open. */
    public HSPUiUri getCurrentView() {
        ContentViewContainer top = top();
        return (top != null) ? top.getUiUri() : null;
    }

    /**
     * Opens the screen registered for the URI's action, built by reflection with (HSPUiUri). An
     * action nobody registered opens nothing (logged).
     */
    public void launch(final HSPUiUri uri) {
        if (postToMain(new Runnable() { public void run() { launch(uri); } })) return;
        String className = HSPUiFactory.getClassName(uri.getAction());
        if (className == null) {
            Log.w(TAG, "launch " + uri + ": no screen registered for " + uri.getAction());
            return;
        }
        ContentViewContainer screen = (ContentViewContainer) build(className, uri);
        Log.d(TAG, "launch " + uri + " -> " + className);
        ContentViewContainer current = top();
        if (current != null) {
            current.onPause();
            if ("true".equals(uri.getParameter("_closecurrentview")) || "false".equals(current.getUiUri().getParameter("_history"))) {
                mStack.remove(current);
                current.onClose();
            }
        }
        mStack.add(screen);
        showTop();
        screen.onCreate();
        if (top() == screen) screen.onResume();
    }

    void close(final ContentViewContainer screen) {
        if (postToMain(new Runnable() { public void run() { close(screen); } })) return;
        int index = mStack.indexOf(screen);
        if (index < 0) return;
        boolean wasTop = (index == mStack.size() - 1);
        if (wasTop) screen.onPause();
        mStack.remove(index);
        screen.onClose();
        if (!wasTop) return;
        while (!mStack.isEmpty() && "false".equals(top().getUiUri().getParameter("_history"))) {
            mStack.remove(mStack.size() - 1).onClose();
        }
        if (mStack.isEmpty()) {
            hide();
            return;
        }
        ContentViewContainer next = top();
        next.mReturnViewAction = screen.getUiUri().getAction();
        showTop();
        next.onResume();
    }

    void closeAll() {
        if (postToMain(new Runnable() { public void run() { closeAll(); } })) return;
        ContentViewContainer top = top();
        if (top != null) top.onPause();
        while (!mStack.isEmpty()) {
            mStack.remove(mStack.size() - 1).onClose();
        }
        hide();
    }

    /** Drops every screen, the bar and the host layout without calling hooks (a new host activity). */
    void forget() {
        mStack.clear();
        mGnb = null;
        if (mRoot != null && mRoot.getParent() != null) ((ViewGroup) mRoot.getParent()).removeView(mRoot);
        mRoot = null;
        mActivity = null;
    }

    HSPUiUri previousOf(ContentViewContainer screen) {
        int index = mStack.indexOf(screen);
        if (index < 0) return getCurrentView();
        return (index > 0) ? mStack.get(index - 1).getUiUri() : null;
    }

    void viewChanged(ContentViewContainer screen) {
        if (screen == top() && mContent != null) showContent(screen);
    }

    void gnbViewChanged(GnbViewContainer gnb) {
        if (gnb == mGnb && mGnbFrame != null) showGnb();
    }

    private ContentViewContainer top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    private Object build(String className, HSPUiUri uri) {
        try {
            Class<?> type = Class.forName(className);
            return (uri != null) ? type.getConstructor(HSPUiUri.class).newInstance(uri) : type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + className, e);
        }
    }

    /** Shows the top screen with its bars. */
    private void showTop() {
        attach();
        ContentViewContainer top = top();
        HSPUiUri uri = top.getUiUri();
        showContent(top);
        String title = uri.getParameter("_title");
        mTopBar.setText((title != null) ? title : "");
        mTopBar.setVisibility("false".equals(uri.getParameter("_topbarShow")) ? View.GONE : View.VISIBLE);
        boolean gnbShown = !"false".equals(uri.getParameter("_gnbShow"));
        if (gnbShown && mGnb == null && HSPUiFactory.getClassName("gnb") != null) {
            mGnb = (GnbViewContainer) build(HSPUiFactory.getClassName("gnb"), null);
            showGnb();
            mGnb.onCreate();
            mGnb.onResume();
        }
        mGnbFrame.setVisibility((gnbShown && mGnb != null) ? View.VISIBLE : View.GONE);
        mRoot.requestFocus();
    }

    private void showContent(ContentViewContainer screen) {
        mContent.removeAllViews();
        View view = screen.getView();
        if (view != null) {
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            mContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void showGnb() {
        mGnbFrame.removeAllViews();
        View view = mGnb.getView();
        if (view != null) {
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            mGnbFrame.addView(view);
        }
    }

    /** Puts the host layout on the host activity (built anew for a new activity). */
    private void attach() {
        Activity activity = ResourceUtil.getActivity();
        if (mRoot == null || activity != mActivity) {
            if (mRoot != null && mRoot.getParent() != null) ((ViewGroup) mRoot.getParent()).removeView(mRoot);
            mActivity = activity;
            mRoot = new HostLayout(activity);
        }
        if (mRoot.getParent() == null) {
            activity.addContentView(mRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** No screen left: the bar closes and the host layout leaves the activity. */
    private void hide() {
        if (mGnb != null) {
            GnbViewContainer gnb = mGnb;
            mGnb = null;
            gnb.onClose();
        }
        if (mRoot != null) {
            mContent.removeAllViews();
            mGnbFrame.removeAllViews();
            if (mRoot.getParent() != null) ((ViewGroup) mRoot.getParent()).removeView(mRoot);
        }
    }

    private static boolean postToMain(Runnable work) {
        if (Looper.myLooper() == Looper.getMainLooper()) return false;
        new Handler(Looper.getMainLooper()).post(work);
        return true;
    }

    /** The host layout: top bar, content, navigation bar; passes back key and rotation on. */
    private final class HostLayout extends LinearLayout {
        private int mOrientation;

        HostLayout(Context context) {
            super(context);
            mOrientation = context.getResources().getConfiguration().orientation;
            setOrientation(VERTICAL);
            setTag("hsp.host.root");
            setClickable(true);
            setFocusableInTouchMode(true);

            mTopBar = new TextView(context);
            mTopBar.setTag("hsp.host.topbar");
            mTopBar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ContentViewContainer top = top();
                    if (top != null) top.onTopBarPressed();
                }
            });
            addView(mTopBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            mContent = new FrameLayout(context);
            mContent.setTag("hsp.host.content");
            addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

            mGnbFrame = new FrameLayout(context);
            mGnbFrame.setTag("hsp.host.gnb");
            addView(mGnbFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            ContentViewContainer top = top();
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && top != null) {
                if (event.getAction() == KeyEvent.ACTION_UP) top.onBackButtonPressed();
                return true;
            }
            return super.dispatchKeyEvent(event);
        }

        @Override
        protected void onConfigurationChanged(Configuration config) {
            super.onConfigurationChanged(config);
            if (config.orientation == mOrientation) return;
            mOrientation = config.orientation;
            ContentViewContainer top = top();
            if (top != null) top.onRotate(mOrientation);
            if (mGnb != null) mGnb.onRotate(mOrientation);
        }
    }
}
