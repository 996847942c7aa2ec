/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class ViewRecycleUtil {

    private ViewRecycleUtil() {
    }

    /** Lets go of a discarded view tree's images and backgrounds; the children stay, so a late update finds its view. */
    public static void recursiveRecycle(View view) {
        if (view == null) return;
        if (view instanceof ImageView) ((ImageView) view).setImageDrawable(null);
        view.setBackground(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) recursiveRecycle(group.getChildAt(i));
        }
    }
}
