/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls, plus what the stand-in itself needs. */
package com.hangame.hsp;

/**
 * Outcome of a platform call: code 0 is success, any other code a failure with a detail text.
 * The failure codes the stand-in gives are the ones the plug-in's callers test for (61444 wrong
 * phone number, 16389 SNS login cancelled, 1007 me2day not linked, 401 Twitter not linked,
 * 131086/131087 nickname/today-words too long, 131101 today-words punished); any other failure
 * uses {@link #CODE_FAILURE}.
 */
public final class HSPResult {

    /** Generic failure code of the stand-in (not signed in, unknown member, ...). */
    public static final int CODE_FAILURE = -1;

    private final int mCode;
    private final String mDetail;

    /** A result with this code (0: success) and detail text. */
    public HSPResult(int code, String detail) {
        mCode = code;
        mDetail = detail;
    }

    public static HSPResult getSuccessResult(String detail) {
        return new HSPResult(0, detail);
    }

    public boolean isSuccess() {
        return mCode == 0;
    }

    public int getCode() {
        return mCode;
    }

    public String getDetail() {
        return mDetail;
    }

    @Override
    public String toString() {
        return "HSPResult[code=" + mCode + ", detail=" + mDetail + "]";
    }
}
