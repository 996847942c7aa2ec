package com.obdano.hsp.ui.util;

import android.view.View;

/**
 * Which sections of the privacy settings screen this theme shows: all of them.
 */
public class HSPUIThemeUtil {

	public static int visiblePushLayoutOfPrivacySetting() {
		return View.VISIBLE;
	}

	public static int visiblePrivacyLayoutOfPrivacySetting() {
		return View.VISIBLE;
	}

	public static int visibleSnsLayoutOfPrivacySetting() {
		return View.VISIBLE;
	}

	public static int visibleAccountLayoutOfPrivacySetting() {
		return View.VISIBLE;
	}

	public static int visibleAccountResetLayoutOfPrivacySetting() {
		return View.VISIBLE;
	}
}
