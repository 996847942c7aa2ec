/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.util;

/** Korean mobile numbers: 10 or 11 digits, written 3-3-4 or 3-4-4. */
public final class PhoneNumberUtil {

    private PhoneNumberUtil() {
    }

    /** "01012345678" gives "010-1234-5678", "0111234567" gives "011-123-4567"; other lengths stay as they are. */
    public static String getFormattedPhoneNumber(String phoneNo) {
        if (phoneNo == null) return null;
        String digits = phoneNo.replace("-", "");
        if (digits.length() == 11) return digits.substring(0, 3) + "-" + digits.substring(3, 7) + "-" + digits.substring(7);
        if (digits.length() == 10) return digits.substring(0, 3) + "-" + digits.substring(3, 6) + "-" + digits.substring(6);
        return phoneNo;
    }

    /** True for 10 or 11 characters once dashes are removed. */
    public static boolean checkPhoneNumberLength(String phoneNo) {
        if (phoneNo == null) return false;
        int length = phoneNo.replace("-", "").length();
        return length == 10 || length == 11;
    }
}
