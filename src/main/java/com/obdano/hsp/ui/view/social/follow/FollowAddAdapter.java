package com.obdano.hsp.ui.view.social.follow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPSocial;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.BitmapUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;
import com.obdano.hsp.ui.util.PhotoCacheData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists members found by a search, among the followers or recommended, each with a follow button,
 * or with the "added" label for a member the user already follows. The lists and the online map are the
 * owning view's own instances; the result list also backs ArrayAdapter, and a member followed here
 * is added to the followed list.
 */
public class FollowAddAdapter extends ArrayAdapter<HSPProfile> {
	private static final String TAG = "HSP FollowAddAdapter";
	private LayoutInflater mInflater;
	private int mLayout = 0;
	private List<HSPProfile> mFollowedList;
	private PhotoCacheData mPhotoCacheData;
	private boolean mIsScroll = false;

	private Map<Long, Integer> mOnlineMap;

	public FollowAddAdapter(Context context, int textViewResId, List<HSPProfile> objects, List<HSPProfile> followedList,
			Map<Long, Integer> onlineMap) {
		super(context, textViewResId, objects);
		this.mLayout = textViewResId;

		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.mFollowedList = followedList;

		this.mOnlineMap = onlineMap;
		this.mPhotoCacheData = new PhotoCacheData();
	}

	public void clearCache() {
		if (mPhotoCacheData != null) {
			mPhotoCacheData.clearCache();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FollowAddViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(this.mLayout, parent, false);

			holder = new FollowAddViewHolder();
			holder.rowLayout = (RelativeLayout) convertView.findViewWithTag("hsp.social.list.row");
			holder.userIcon = (ImageView) convertView.findViewWithTag("hsp.social.list.row.photo");
			holder.nickname = (TextView) convertView.findViewWithTag("hsp.social.list.row.nickname");
			holder.onMark = (ImageView) convertView.findViewWithTag("hsp.social.list.row.onoff");
			holder.addFollowButton = (Button) convertView.findViewWithTag("hsp.social.list.row.button");
			holder.addFollowButton.setText(ResourceUtil.getString("hsp.toast.social.button.addfollowing"));
			holder.added = (TextView) convertView.findViewWithTag("hsp.social.list.row.added");
			holder.added.setText(ResourceUtil.getString("hsp.toast.social.list.added"));

			convertView.setTag(holder);

		} else {
			holder = (FollowAddViewHolder) convertView.getTag();
		}

		// Recycled rows would otherwise keep the previous user's photo until the new image
		// arrives.
		holder.userIcon.setImageDrawable(null);
		final HSPProfile profile = getItem(position);

		if (profile != null) {
			final String hashImageKey = String.valueOf(profile.getMemberNo());
			holder.userIcon.setTag(hashImageKey);

			// Profile images are only loaded while the list is not scrolling
			if (!mIsScroll) {
				Drawable drawableImage = mPhotoCacheData.getImageFromCache(hashImageKey);
				if (drawableImage == null) {
					final FollowAddViewHolder holder1 = holder;
					profile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
						@Override
						public void onProfileImageDownload(Bitmap image, HSPResult result) {
							if (result.isSuccess()) {
								if (hashImageKey.equals(holder1.userIcon.getTag())) {
									Drawable drawableImage = BitmapUtil.getCirclePicture(image);
									holder1.userIcon.setImageDrawable(drawableImage);
									mPhotoCacheData.addImageToCache(hashImageKey, drawableImage);
								} else {
									Log.d(TAG, "============ other Position!!");
								}
							} else {
								Log.w(TAG, "@@@@@> downloadProfileImage fail ::" + result);
							}
						}
					});
				} else {
					holder.userIcon.setImageDrawable(drawableImage);
				}
			}

			holder.nickname.setText(profile.getNickname());

			boolean isOnline = false;
			Integer onlineVal = mOnlineMap.get(profile.getMemberNo());
			if (onlineVal != null && onlineVal > 0 && profile.isOnlineExposed()) {
				isOnline = true;
			}

			if (isOnline) {
				holder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_toast_common_user_on"));
			} else {
				holder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_toast_common_user_off"));
			}

			holder.rowLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "Select MemberNo >>>>>>>>>>>>>>>>>>>>>>>> " + profile.getMemberNo());

					HSPUiUri uri = HSPUiFactory.getUiUri("profile.userprofile");
					uri.setParameter("memberNo", Long.toString(profile.getMemberNo()));
					HSPUiLauncher.getInstance().launch(uri);
				}
			});

			// A followed member's row shows the "added" label in place of the button.
			boolean followed = isFollowed(profile.getMemberNo());
			holder.addFollowButton.setVisibility(followed ? View.GONE : View.VISIBLE);
			holder.added.setVisibility(followed ? View.VISIBLE : View.GONE);

			holder.addFollowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (HSPCore.getInstance().getMemberNo() == profile.getMemberNo()) {
						DialogManager.showAlertDialogWithOkButton(
								ResourceUtil.getString("hsp.toast.social.alert.follow.self.message"), null);
						return;
					}

					// The following count is fetched again on every tap rather than kept locally.
					HSPSocial.queryFollowingMemberCount(new HSPSocial.HSPQueryFollowingMemberCountCB() {
						@Override
						public void onMemberCountReceive(int memberCount, HSPResult result) {
							if (result.isSuccess()) {
								// At 500 or more followed members only the alert is shown and no
								// follow request is sent.
								if (memberCount >= 500) {
									DialogManager.showAlertDialogWithOkButton(
											ResourceUtil.getString("hsp.toast.social.following.max.error.alert"), null);
								} else {
									List<Long> followList = new ArrayList<Long>();
									followList.add(profile.getMemberNo());

									DialogManager.showProgressDialog();
									HSPSocial.followMembers(followList, new HSPSocial.HSPFollowMembersCB() {
										@Override
										public void onMembersFollow(List<Long> memberNos, HSPResult result) {
											if (result.isSuccess()) {
												mFollowedList.add(profile);
												notifyDataSetChanged();
												DialogManager.closeProgressDialog();
											} else {
												Log.w(TAG, "@@@@@> followMembers fail ::" + result);
												HSPResultUtil.showErrorAlertDialog(result);
											}
										}
									});
								}
							} else {
								Log.w(TAG, "@@@@@> queryFollowingMemberCount fail ::" + result);
								HSPResultUtil.showErrorAlertDialog(result);
							}
						}
					});
				}
			});
		}
		return convertView;
	}

	public void setIsScroll(boolean isScroll) {
		this.mIsScroll = isScroll;
	}

	private boolean isFollowed(long memberNo) {
		for (HSPProfile followed : mFollowedList) {
			if (followed.getMemberNo() == memberNo) {
				return true;
			}
		}
		return false;
	}

	private class FollowAddViewHolder {
		RelativeLayout rowLayout;
		ImageView userIcon;
		TextView nickname;
		ImageView onMark;
		Button addFollowButton;
		TextView added;
	}
}
