/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls, plus setActivity for HSPCore.initialize. */
package com.hangame.hsp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hangame.hsp.util.Log;

/**
 * Finds the plug-in's resources by name in the app's own resources
 * (getIdentifier(name, type, packageName)), and gives the host activity.
 * A missing string or colour is logged and answers null / 0; a missing drawable answers null; a
 * missing layout throws Resources.NotFoundException.
 */
public final class ResourceUtil {

    private static final String TAG = "ResourceUtil";
    private static Activity sActivity = null;

    private ResourceUtil() {
    }

    /**
     * Makes activity the host (HSPCore.initialize). A new host starts the UI afresh: the screens,
     * navigation bar, progress dialog and AppBundle values of the former host are dropped (their
     * hooks are not called: they went with that activity).
     */
    public static void setActivity(Activity activity) {
        if (activity != sActivity) {
            HSPUiLauncher.getInstance().forget();
            DialogManager.forget();
            AppBundle.clear();
        }
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static Context getContext() {
        return sActivity;
    }

    /** The resource id of name in type ("layout", "string", "drawable", "color", "id", ...), 0 if none. */
    public static int getResourceId(String name, String type) {
        return sActivity.getResources().getIdentifier(name, type, sActivity.getPackageName());
    }

    public static View getLayout(String name) {
        return getLayout(name, null, false);
    }

    public static View getLayout(String name, ViewGroup root, boolean attachToRoot) {
        int id = getResourceId(name, "layout");
        if (id == 0) throw new Resources.NotFoundException("layout " + name);
        return LayoutInflater.from(sActivity).inflate(id, root, attachToRoot);
    }

    public static String getString(String name) {
        int id = getResourceId(name, "string");
        if (id == 0) {
            Log.w(TAG, "no string " + name);
            return null;
        }
        return sActivity.getResources().getString(id);
    }

    public static String getString(String name, Object... args) {
        int id = getResourceId(name, "string");
        if (id == 0) {
            Log.w(TAG, "no string " + name);
            return null;
        }
        return sActivity.getResources().getString(id, args);
    }

    public static Drawable getDrawable(String name) {
        int id = getResourceId(name, "drawable");
        return (id != 0) ? sActivity.getResources().getDrawable(id, sActivity.getTheme()) : null;
    }

    public static int getColor(String name) {
        int id = getResourceId(name, "color");
        if (id == 0) {
            Log.w(TAG, "no color " + name);
            return 0;
        }
        return sActivity.getResources().getColor(id, sActivity.getTheme());
    }
}
