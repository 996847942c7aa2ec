package com.obdano.hsp.ui.util;

import java.text.DecimalFormat;

/**
 * Ranking grades and scores as the ranking screens show them.
 */
public class RankingUtil {

	/** A grade below 1 means the member is not ranked. */
	public static boolean IsOutOfRangeRankingGrade(int grade) {
		return grade < 1;
	}

	/** The score with thousands separators, e.g. 1234567 gives "1,234,567". */
	public static String formatRankingScore(long score) {
		return new DecimalFormat("#,##0").format(score);
	}
}
