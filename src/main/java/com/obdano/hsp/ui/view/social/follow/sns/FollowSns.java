package com.obdano.hsp.ui.view.social.follow.sns;

/**
 * One SNS friend in the me2day and Twitter friend lists. A member number of 0 means the friend is
 * not a platform member.
 */
public class FollowSns {
	private boolean mOnline;
	private long mMemberNo;
	private String mNickName;
	private String mSnsID;
	private String mImageUrl;

	public boolean isOnline() {
		return mOnline;
	}

	public void setOnline(boolean online) {
		mOnline = online;
	}

	public long getMemberNo() {
		return mMemberNo;
	}

	public void setMemberNo(long memberNo) {
		mMemberNo = memberNo;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String nickName) {
		mNickName = nickName;
	}

	public String getSnsID() {
		return mSnsID;
	}

	public void setSnsID(String snsID) {
		mSnsID = snsID;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}
}
