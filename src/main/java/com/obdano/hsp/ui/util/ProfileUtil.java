package com.obdano.hsp.ui.util;

/**
 * Profile values as the screens show them.
 */
public class ProfileUtil {

	/** The member number shown to the member: the platform's member number itself. */
	public static long getDisplayMemberNo(long memberNo) {
		return memberNo;
	}
}
