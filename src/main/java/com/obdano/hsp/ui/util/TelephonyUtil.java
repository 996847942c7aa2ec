package com.obdano.hsp.ui.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.hangame.hsp.HSPResult;
import com.hangame.hsp.ui.ResourceUtil;

import java.util.Arrays;
import java.util.List;

/**
 * SIM checks for the Japanese flows.
 */
public class TelephonyUtil {

	public interface CheckSimOperatorIsAuCB {
		void onCheck(boolean isSimOperatorAu, HSPResult result);
	}

	/** MCC+MNC codes of au (KDDI). */
	private static final List<String> AU_OPERATORS = Arrays.asList(
			"44007", "44008",
			"44050", "44051", "44052", "44053", "44054", "44055", "44056",
			"44070", "44071", "44072", "44073", "44074", "44075", "44076", "44077", "44078", "44079",
			"44088", "44089", "44170");

	/** Answers at once whether the SIM's operator (MCC+MNC) is au. */
	public static void checkSimOperatorIsAu(CheckSimOperatorIsAuCB callback) {
		TelephonyManager tm = (TelephonyManager) ResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		callback.onCheck(AU_OPERATORS.contains(tm.getSimOperator()), HSPResult.getSuccessResult("checkSimOperatorIsAu"));
	}
}
