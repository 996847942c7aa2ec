package com.obdano.hsp.ui.view.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPGame;
import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.BitmapUtil;
import com.hangame.hsp.util.Log;
import com.obdano.hsp.ui.util.PhotoCacheData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the members the user follows: photo, nickname, online mark and, at the right of the row,
 * the name of the member's recent game taken from the game list. The lists and the online map are
 * the owning view's own instances, refilled by it.
 *
 * Opened as "achievement.vs.select" or "ranking.vs.select" (VsSelectFriendView), a tap on a row
 * opens achievement.vs or ranking.vs comparing the user (owner) with that member (opponent) in
 * the running game. Otherwise a tap opens the member's profile, as BlockAdapter does.
 */
public class FollowingListAdapter extends ArrayAdapter<HSPProfile> {
	private static final String TAG = "HSP FollowingListAdapter";
	private Filter mFilter;

	private List<HSPProfile> mAllItemList;

	private List<HSPGame> mGameList;
	private LayoutInflater mInflater;
	private int mLayout = 0;
	private String mUiAction;
	private boolean mIsScroll = false;
	private PhotoCacheData mPhotoCacheData;

	private Map<Long, Integer> mOnlineMap;

	public FollowingListAdapter(Context context, int textViewResId, String uiAction, List<HSPProfile> objects,
			List<HSPGame> gameList, Map<Long, Integer> onlineMap) {
		super(context, textViewResId, objects);
		this.mLayout = textViewResId;
		this.mUiAction = uiAction;
		// The filter reads from this copy, so clearing and refilling the backing list (objects)
		// with a search result never loses the unfiltered rows.
		this.mAllItemList = new ArrayList<HSPProfile>(objects);
		this.mGameList = gameList;

		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
		FollowingViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(this.mLayout, parent, false);

			holder = new FollowingViewHolder();
			holder.rowLayout = (RelativeLayout) convertView.findViewWithTag("hsp.social.list.row");
			holder.userIcon = (ImageView) convertView.findViewWithTag("hsp.social.list.row.photo");
			holder.nickname = (TextView) convertView.findViewWithTag("hsp.social.list.row.nickname");
			holder.onMark = (ImageView) convertView.findViewWithTag("hsp.social.list.row.onoff");
			holder.gameName = (TextView) convertView.findViewWithTag("hsp.social.list.row.added");
			// Friends are only listed here, so the row's button is never shown.
			((Button) convertView.findViewWithTag("hsp.social.list.row.button")).setVisibility(View.GONE);

			convertView.setTag(holder);

		} else {
			holder = (FollowingViewHolder) convertView.getTag();
		}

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
					final FollowingViewHolder holder1 = holder;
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

			// The recent game's name, when the owning view has loaded that game.
			HSPGame recentGame = findGame(profile.getRecentPlayedGameNo());
			if (recentGame != null) {
				holder.gameName.setText(recentGame.getGameName());
				holder.gameName.setVisibility(View.VISIBLE);
			} else {
				holder.gameName.setText("");
				holder.gameName.setVisibility(View.GONE);
			}

			holder.rowLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "Select MemberNo >>>>>>>>>>>>>>>>>>>>>>>> " + profile.getMemberNo());

					HSPUiUri uri;
					if ("achievement.vs.select".equals(mUiAction) || "ranking.vs.select".equals(mUiAction)) {
						// "achievement.vs.select" opens "achievement.vs", "ranking.vs.select"
						// opens "ranking.vs".
						uri = HSPUiFactory.getUiUri(mUiAction.substring(0, mUiAction.length() - ".select".length()));
						uri.setParameter("gameNo", Integer.toString(HSPCore.getInstance().getGameNo()));
						uri.setParameter("ownermemberNo", Long.toString(HSPCore.getInstance().getMemberNo()));
						uri.setParameter("opponentmemberNo", Long.toString(profile.getMemberNo()));
					} else {
						uri = HSPUiFactory.getUiUri("profile.userprofile");
						uri.setParameter("memberNo", Long.toString(profile.getMemberNo()));
					}
					HSPUiLauncher.getInstance().launch(uri);
				}
			});
		}
		return convertView;
	}

	private HSPGame findGame(int gameNo) {
		for (HSPGame game : mGameList) {
			if (game.getGameNo() == gameNo) {
				return game;
			}
		}
		return null;
	}

	/**
	 * Replaces the contents but keeps the same list object, which the filter reads. It must be
	 * called whenever the backing list is refilled, or searches match old data.
	 */
	public void setAllItemList(List<HSPProfile> allItemList) {
		mAllItemList.clear();
		mAllItemList.addAll(allItemList);
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new FollowingFilter();
		}
		return mFilter;
	}

	public void setIsScroll(boolean isScroll) {
		this.mIsScroll = isScroll;
	}

	private class FollowingViewHolder {
		RelativeLayout rowLayout;
		ImageView userIcon;
		TextView nickname;
		ImageView onMark;
		TextView gameName;
	}

	private class FollowingFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// An empty query returns the whole source list. Otherwise a row matches when its
			// lowercased nickname contains the lowercased query, e.g. "ki" matches "Kim".
			String query = (constraint == null) ? "" : constraint.toString().toLowerCase();

			FilterResults result = new FilterResults();
			if (query.length() > 0) {
				List<HSPProfile> filt = new ArrayList<HSPProfile>();
				for (HSPProfile m : new ArrayList<HSPProfile>(mAllItemList)) {
					if (m.getNickname().toLowerCase().contains(query)) {
						filt.add(m);
					}
				}
				result.count = filt.size();
				result.values = filt;
			} else {
				List<HSPProfile> all = new ArrayList<HSPProfile>(mAllItemList);
				result.values = all;
				result.count = all.size();
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// results.values is always a new list, never the backing list, so clear() below
			// cannot empty it before it is copied back.
			List<HSPProfile> filtered = (List<HSPProfile>) results.values;

			setNotifyOnChange(false);
			clear();
			addAll(filtered);
			notifyDataSetChanged();
		}
	}
}
