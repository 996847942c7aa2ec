package com.obdano.hsp.ui.view.social;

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

import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.BitmapUtil;
import com.hangame.hsp.util.Log;
import com.obdano.hsp.ui.util.PhotoCacheData;

import java.util.List;
import java.util.Map;

/**
 * Member rows in hsp_toast_social_list_row, as BlockAdapter draws them: photo, nickname and online
 * mark, and a tap on the row opens the member's profile. What the row's button and label show is
 * left to FollowingListAdapter and FollowAddAdapter (bindRow); a subclass may open something else
 * on a tap (openRow). The list and the online map are the owning view's own instances; the list
 * also backs ArrayAdapter.
 */
public abstract class SocialRowAdapter extends ArrayAdapter<HSPProfile> {
	private static final String TAG = "HSP SocialRowAdapter";
	private final LayoutInflater mInflater;
	private final int mLayout;
	private final PhotoCacheData mPhotoCacheData = new PhotoCacheData();
	private boolean mIsScroll = false;

	private final Map<Long, Integer> mOnlineMap;

	protected SocialRowAdapter(Context context, int textViewResId, List<HSPProfile> objects, Map<Long, Integer> onlineMap) {
		super(context, textViewResId, objects);
		this.mLayout = textViewResId;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mOnlineMap = onlineMap;
	}

	public void clearCache() {
		mPhotoCacheData.clearCache();
	}

	public void setIsScroll(boolean isScroll) {
		this.mIsScroll = isScroll;
	}

	/** Shows the row's button and label for the profile. */
	protected abstract void bindRow(HSPProfile profile, Button button, TextView label);

	/** What a tap on the row opens: the member's profile. */
	protected void openRow(HSPProfile profile) {
		HSPUiUri uri = HSPUiFactory.getUiUri("profile.userprofile");
		uri.setParameter("memberNo", Long.toString(profile.getMemberNo()));
		HSPUiLauncher.getInstance().launch(uri);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(this.mLayout, parent, false);

			RowHolder holder = new RowHolder();
			holder.rowLayout = (RelativeLayout) convertView.findViewWithTag("hsp.social.list.row");
			holder.userIcon = (ImageView) convertView.findViewWithTag("hsp.social.list.row.photo");
			holder.nickname = (TextView) convertView.findViewWithTag("hsp.social.list.row.nickname");
			holder.onMark = (ImageView) convertView.findViewWithTag("hsp.social.list.row.onoff");
			holder.button = (Button) convertView.findViewWithTag("hsp.social.list.row.button");
			holder.label = (TextView) convertView.findViewWithTag("hsp.social.list.row.added");

			convertView.setTag(holder);
		}
		final RowHolder holder = (RowHolder) convertView.getTag();

		// Recycled rows would otherwise keep the previous user's photo until the new image
		// arrives.
		holder.userIcon.setImageDrawable(null);
		final HSPProfile profile = getItem(position);

		if (profile != null) {
			final String hashImageKey = String.valueOf(profile.getMemberNo());
			// The member number tags the icon, so a download that finishes after this row has been
			// rebound to another profile is dropped.
			holder.userIcon.setTag(hashImageKey);

			// Profile images are only loaded while the list is not scrolling
			if (!mIsScroll) {
				Drawable drawableImage = mPhotoCacheData.getImageFromCache(hashImageKey);
				if (drawableImage == null) {
					profile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
						@Override
						public void onProfileImageDownload(Bitmap image, HSPResult result) {
							if (result.isSuccess()) {
								if (hashImageKey.equals(holder.userIcon.getTag())) {
									Drawable drawableImage = BitmapUtil.getCirclePicture(image);
									holder.userIcon.setImageDrawable(drawableImage);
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

			// A member missing from the online map, or with a value of 0 or less, shows as
			// offline, as does one who hides online status.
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
					openRow(profile);
				}
			});

			bindRow(profile, holder.button, holder.label);
		}
		return convertView;
	}

	private static class RowHolder {
		RelativeLayout rowLayout;
		ImageView userIcon;
		TextView nickname;
		ImageView onMark;
		Button button;
		TextView label;
	}
}
