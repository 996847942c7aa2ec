package com.obdano.hsp.ui.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date text for the game lists, e.g. "2012.03.05".
 */
public class DateStringUtil {

	public static String getDateString(Date date) {
		return new SimpleDateFormat("yyyy.MM.dd").format(date);
	}
}
