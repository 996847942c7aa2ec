/*
 * Binds each blocked member's profile to a list row showing a photo, a nickname, an online mark
 * and an unblock button. Rows reuse a view holder stored as the row's tag. Photos are fetched only
 * while the list is not scrolling, and they are kept in a PhotoCacheData keyed by member number.
 * The profile list and the online map are the same objects BlockingListView fills, and that view
 * also sets the scroll flag. After a successful unblock the adapter removes the profile from the
 * shared list, and when nothing is left it asks the view to show its empty panel.
 */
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
 * The list given to super is the same object as mItemList, so removing an entry here changes the
 * count the ArrayAdapter reports.
 */
public class BlockingListAdapter extends ArrayAdapter<HSPProfile>{
	private static final String TAG = "HSP BlockingListAdapter";
	private LayoutInflater mInflater;
	private int mLayout = 0;
	private List<HSPProfile> mItemList;
	private BlockingListView mBlockingListView;
	/**
	 * Set by the view's scroll listener: true while the list is dragged or flung, false once it is
	 * idle again.
	 */
	private boolean mIsScroll = false;
	/**
	 * Maps a member number to a current game value; a member with no entry is shown as offline.
	 */
	private Map<Long,Integer> mOnlineMap;
	/**
	 * Built once per adapter and emptied through clearCache when the screen closes.
	 */
	private PhotoCacheData mPhotoCacheData;
	@SuppressWarnings("unchecked")
	public BlockingListAdapter(Context context, int layout, List<HSPProfile> itemList, BlockingListView blockingListView, Map<Long,Integer> onlineMap) {
		super(context, layout, itemList);
		mLayout = layout;
		mItemList = itemList;
		mBlockingListView = blockingListView;
		mOnlineMap = onlineMap;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPhotoCacheData = new PhotoCacheData();
	}
	public void clearCache() {
		if(mPhotoCacheData != null) {
			mPhotoCacheData.clearCache();
		}
	}
	
	/**
	 * Fills a recycled or new row for the profile at this position, then wires the row tap to the
	 * member's profile screen and the button to the unblock request.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BlockingViewHolder holder;
		if(convertView == null) {
			// The children are looked up by tag only when a row is inflated, and the button label
			// is set at the same time because it never differs between members.
			convertView = mInflater.inflate(mLayout, parent, false);
			holder = new BlockingViewHolder();
			holder.rowLayout = (RelativeLayout)convertView.findViewWithTag("hsp.social.list.row");
			holder.userIcon = (ImageView)convertView.findViewWithTag("hsp.social.list.row.photo");
			holder.nickname = (TextView)convertView.findViewWithTag("hsp.social.list.row.nickname");
			holder.onMark = (ImageView)convertView.findViewWithTag("hsp.social.list.row.onoff");
			holder.unBlockButton = (Button)convertView.findViewWithTag("hsp.social.list.row.button");
			holder.unBlockButton.setText(ResourceUtil.getString("hsp.toast.social.button.unblocking"));
			convertView.setTag(holder);
		} 
		else {
			holder = (BlockingViewHolder)convertView.getTag();
		}
		// Clears the icon so a recycled row does not keep the previous member's photo while
		// scrolling or while a download is pending.
		holder.userIcon.setImageDrawable(null);
		final HSPProfile profile = mItemList.get(position);
		if(profile != null){
			final String hashImageKey = String.valueOf(profile.getMemberNo()); // key
			// The icon's tag records which member the row now shows. For example, if a row is
			// recycled from member 12 to member 34, its tag becomes "34", and a late download for
			// "12" is logged and dropped.
			holder.userIcon.setTag(hashImageKey);
			// Stored as a boxed Long, which the unblock click reads back with a cast.
			holder.unBlockButton.setTag(profile.getMemberNo());
			if (!mIsScroll) { // idle 상태에서 스크롤이 아닐경우만
				Drawable drawableImage = mPhotoCacheData.getImageFromCache(hashImageKey);
				if(drawableImage == null){
					Log.d(TAG, "============================================================ profile Image Down!!");
			
					profile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
						@Override
						public void onProfileImageDownload(Bitmap image,
								HSPResult result) {
							// A downloaded photo is made circular, shown and cached only if the
							// row still shows the member it was fetched for.
							if(result.isSuccess()) {
								if(hashImageKey.equals(holder.userIcon.getTag())) {
									Drawable drawableImage = BitmapUtil.getCirclePicture(image);
									holder.userIcon.setImageDrawable(drawableImage);
									mPhotoCacheData.addImageToCache(hashImageKey,drawableImage);
								}
								else {
									Log.d(TAG, "============ other Position!!");
								}
							}
							else {
								Log.w(TAG, "@@@@@> downloadProfileImage fail ::" + result);
							}
						}
					});
				}
				else {
					holder.userIcon.setImageDrawable(drawableImage);
				}
			}
			holder.nickname.setText(profile.getNickname());
			
			boolean isOnline = false;
			Integer onlineVal = mOnlineMap.get(profile.getMemberNo());
			// A member counts as online only when the map has a value above zero and the profile
			// allows its online state to be shown.
			if(onlineVal != null && onlineVal > 0 && profile.isOnlineExposed()) {
				isOnline = true;
			}
			if(isOnline) {
				holder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_toast_common_user_on"));
			}
			else {
				holder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_toast_common_user_off"));
			}
			
			
			// Listeners are set again on every bind so they capture this position's profile and
			// not the one the row first showed.
			holder.rowLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "Select MemberNo >>>>>>>>>>>>>>>>>>>>>>>> "+profile.getMemberNo());
					HSPUiUri uri = HSPUiFactory.getUiUri("profile.userprofile");
					uri.setParameter("memberNo", Long.toString(profile.getMemberNo()));
					HSPUiLauncher.getInstance().launch(uri);
				}
			});
			holder.unBlockButton.setOnClickListener(new View.OnClickListener() {		
				@SuppressWarnings("unchecked")
				@Override
				public void onClick(final View v) {
					// The request takes a list, and here it always holds exactly one member
					// number.
					final List<Long> unblockList = new ArrayList<Long>();
					unblockList.add((Long)v.getTag());
					Log.d(TAG, "친구 차단 해제!!!!! Sno " + v.getTag());
					
					// Each branch of the callback closes this dialog again.
					DialogManager.showProgressDialog();
					HSPSocial.unblockMembers(unblockList, new HSPSocial.HSPUnblockMembersCB() {
						@Override
						public void onMembersUnblock(final HSPResult result) {
							if(result.isSuccess()) {
								Log.d(TAG, "친구 차단 해제 성공!!!!! ");
								// Removes only the first profile whose member number is the one
								// sent, which the button's tag held when it was tapped.
								for(int i = 0; i < mItemList.size(); i++) {
									HSPProfile profile = mItemList.get(i);
									if(profile.getMemberNo() == unblockList.get(0)) {
										mItemList.remove(i);
										break;
									}
								}
								// Once the last entry is gone, the view swaps the list for its
								// empty panel before the rows are refreshed.
								if(mItemList.size() == 0) {
									mBlockingListView.setEmptyView();
								}
								notifyDataSetChanged();
								
								DialogManager.closeProgressDialog();
								
							}
							else {
								Log.w(TAG, "@@@@@> unblockMembers fail ::" + result);
								DialogManager.closeProgressDialog();
								HSPResultUtil.showErrorAlertDialog(result);
							}
						}
					});
				}
			});				
		}
	
		return convertView;
	
	}
	
	/**
	 * Holds a row's child views so getView does not search by tag on every bind.
	 */
	private class BlockingViewHolder {
		RelativeLayout rowLayout;
		ImageView userIcon;
		TextView nickname;
		ImageView onMark;
		Button unBlockButton;
	}
	/**
	 * When the flag turns false, the view calls notifyDataSetChanged so that rows skipped during
	 * scrolling can load their photos.
	 */
	public void setIsScroll(boolean isScroll) {
		mIsScroll = isScroll;
	}
	public boolean isScroll() {
		return mIsScroll;
	}
}
