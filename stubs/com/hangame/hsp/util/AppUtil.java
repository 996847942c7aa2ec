/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.util;

import android.content.Intent;
import android.net.Uri;

import com.hangame.hsp.ui.ResourceUtil;

public final class AppUtil {

    private AppUtil() {
    }

    private static Intent smsIntent() {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
    }

    /** True when some app on the device can send an SMS. */
    public static boolean isSmsSupport() {
        return smsIntent().resolveActivity(ResourceUtil.getContext().getPackageManager()) != null;
    }

    /** Opens the SMS app with the message as its text. */
    public static void launchSmsActivity(String message) {
        Intent intent = smsIntent();
        intent.putExtra("sms_body", message);
        ResourceUtil.getActivity().startActivity(intent);
    }
}
