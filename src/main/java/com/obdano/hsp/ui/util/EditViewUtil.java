package com.obdano.hsp.ui.util;

import android.view.View;
import android.widget.EditText;

import com.hangame.hsp.ui.ResourceUtil;

/**
 * Search boxes whose hint is hidden while they have focus.
 */
public class EditViewUtil {

	/**
	 * Shows the hint of the given string key, clears it while the box has focus and restores it
	 * when focus leaves.
	 */
	public static void initHintEditViewOnFocus(final EditText editText, String hintKey) {
		final String hint = ResourceUtil.getString(hintKey);
		editText.setHint(hint);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					editText.setHint("");
				} else {
					editText.setHint(hint);
				}
			}
		});
	}
}
