/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp;

/** A member's score in one ranking and its grade (rank); grade 0 means the member has no score there. */
public final class HSPScore {

    private final long mMemberNo;
    private final int mGrade;
    private final long mScore;

    HSPScore(long memberNo, int grade, long score) {
        mMemberNo = memberNo;
        mGrade = grade;
        mScore = score;
    }

    public int getGrade() {
        return mGrade;
    }

    public long getMemberNo() {
        return mMemberNo;
    }

    public long getScore() {
        return mScore;
    }

    @Override
    public String toString() {
        return "HSPScore[" + mMemberNo + ", grade " + mGrade + ", " + mScore + "]";
    }
}
