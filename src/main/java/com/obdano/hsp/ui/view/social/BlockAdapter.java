/*
 * Shows a list of member profiles as rows with a round photo, nickname, online mark and a block
 * button, and filters them by nickname. getView binds each row from mFilterItemList, fetches
 * photos only while the list is not scrolling, and caches them by member number. A block tap
 * checks the blocked-member count, calls the block service, then records the member in mBlockedMap
 * and refreshes so the row shows its blocked label. FriendAddFilter builds matches from the
 * mAllItemList copy on a worker thread, and publishResults swaps mFilterItemList and rebuilds the
 * adapter's own backing list.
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
import android.widget.Filter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockAdapter extends ArrayAdapter<HSPProfile> {
	private static final String TAG = "HSP BlockAdapter";
	private Filter mFilter;
	
	/**
	 * Private copy of the full list, used only as the filter source; guarded by its own monitor
	 * because filtering reads it off the UI thread.
	 */
	private List<HSPProfile> mAllItemList;
	
	/**
	 * The list getView reads rows from; it starts as the same list object passed to the
	 * constructor and is replaced by each filter result.
	 */
	private List<HSPProfile> mFilterItemList;
	private LayoutInflater mInflater;
	private int mLayout = 0;
	/**
	 * Member numbers blocked through this adapter; only presence of a key matters, and it is kept
	 * only in memory for this adapter's lifetime.
	 */
	private Map<Long, Boolean> mBlockedMap;
	/**
	 * True while the list is flinging or being dragged; set by the owning view's scroll listener.
	 */
	private boolean mIsScroll = false;
	private PhotoCacheData mPhotoCacheData;
	
	/**
	 * Member number to current game number; kept by reference, so entries the caller adds later
	 * show up on the next bind.
	 */
	private Map<Long, Integer> mOnlineMap;
	
	public BlockAdapter(Context context, int textViewResId, List<HSPProfile> objects ,Map<Long, Integer> onlineMap) {
		super(context, textViewResId, objects);
		this.mLayout = textViewResId;
		// Aliases the caller's list, which ArrayAdapter also uses as its backing store, so caller
		// additions are visible here.
		this.mFilterItemList = objects;
		this.mAllItemList = new ArrayList<HSPProfile>(objects);
		
		this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.mBlockedMap = new HashMap<Long, Boolean>();
		
		this.mOnlineMap = onlineMap;
		this.mPhotoCacheData = new PhotoCacheData();
	}
	
	public void clearCache(){
		if(mPhotoCacheData != null){
			mPhotoCacheData.clearCache();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		BlockViewHolder holder;
		
		// Inflates and wires a row only once per recycled view; the holder saved as the view's tag
		// spares repeated tag lookups on reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(this.mLayout, parent, false);
			
			holder = new BlockViewHolder();
			holder.rowLayout = (RelativeLayout) convertView.findViewWithTag("hsp.social.list.row");
			holder.userIcon = (ImageView) convertView.findViewWithTag("hsp.social.list.row.photo");
			holder.nickname = (TextView)convertView.findViewWithTag("hsp.social.list.row.nickname");
			holder.onMark = (ImageView)convertView.findViewWithTag("hsp.social.list.row.onoff");
			holder.addBlockButton = (Button)convertView.findViewWithTag("hsp.social.list.row.button");
			holder.addBlockButton.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_profile_user_block_btn"));
			holder.addBlockButton.setText(ResourceUtil.getString("hsp.toast.social.button.addblocking"));
			holder.blocked = (TextView)convertView.findViewWithTag("hsp.social.list.row.added");
			holder.blocked.setText(ResourceUtil.getString("hsp.toast.social.list.blocked"));
			
			convertView.setTag(holder);
			
		} else {
			holder = (BlockViewHolder) convertView.getTag();
		}

		// Clears the old image so a recycled row never shows the previous member's photo while a
		// fetch is pending or skipped during scrolling.
		holder.userIcon.setImageDrawable(null);
		final HSPProfile profile = this.mFilterItemList.get(position);
		
		if (profile != null) {
			final String hashImageKey = String.valueOf(profile.getMemberNo());
			// The icon's tag records which member this row now shows, so a late download can tell
			// whether the row was reused.
			holder.userIcon.setTag(hashImageKey);
			
			// Profile images are only loaded while the list is not scrolling
			if(!mIsScroll){
				Drawable drawableImage = mPhotoCacheData.getImageFromCache(hashImageKey);
				if(drawableImage == null){
					Log.d(TAG, "============================================================ profile Image Down!!");
					final BlockViewHolder rowHolder = holder;
					// Asynchronous fetch; the callback may run after this row has been rebound to
					// someone else.
					profile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
						@Override
						public void onProfileImageDownload(Bitmap image, HSPResult result) {
							if(result.isSuccess()) {
								// Example: a row for member 100 is reused for member 200 before
								// the download returns; the tag is now "200", so the image is
								// neither shown nor cached.
								if(hashImageKey.equals(rowHolder.userIcon.getTag())){
									Drawable drawableImage = BitmapUtil.getCirclePicture(image);
									rowHolder.userIcon.setImageDrawable(drawableImage);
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
			// A member counts as online only with a positive game number in the map and exposure
			// enabled; a missing entry or 0 shows the off mark.
			Integer onlineVal = mOnlineMap.get(profile.getMemberNo());
			if( onlineVal != null
				&& onlineVal > 0
				&& profile.isOnlineExposed())
			{
				isOnline = true;
			}
			
			if (isOnline) {
				holder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_toast_common_user_on"));
			} else {
				holder.onMark.setImageDrawable(ResourceUtil.getDrawable("hsp_toast_common_user_off"));
			}
			
			// Tapping the row opens that member's profile screen by passing the member number as a
			// URI parameter.
			holder.rowLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "Select MemberNo >>>>>>>>>>>>>>>>>>>>>>>> " + profile.getMemberNo());
					
					HSPUiUri uri = HSPUiFactory.getUiUri("profile.userprofile");
					uri.setParameter("memberNo", Long.toString(profile.getMemberNo()));
					HSPUiLauncher.getInstance().launch(uri);
				}
			});
			
			// mBlockedMap records members blocked here, so a row rebound to them keeps the button
			// hidden and the "Blocked" label shown in its place.
			if (mBlockedMap.get(profile.getMemberNo()) != null) {
				holder.addBlockButton.setVisibility(View.GONE);
				holder.blocked.setVisibility(View.VISIBLE);
			} else {
				holder.addBlockButton.setVisibility(View.VISIBLE);
				holder.blocked.setVisibility(View.GONE);
			}
			
			// Blocking is a two-step chain: the current blocked count is read first, and the block
			// request is sent only if it is under the limit.
			holder.addBlockButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					HSPSocial.queryBlockingMemberCount(new HSPSocial.HSPQueryBlockingMemberCountCB(){
						@Override
						public void onMemberCountReceive(int memberCount, HSPResult result) {
							if(result.isSuccess()) { 
								// With 500 or more members already blocked, only an alert is shown
								// and no request is made.
								if (memberCount >= 500) {
									DialogManager.showAlertDialogWithOkButton(
										ResourceUtil.getString("hsp.toast.social.block.max.error.alert"),
										null
									);
									
								} else {
									List<Long> blockList = new ArrayList<Long>();
									blockList.add(profile.getMemberNo());
									Log.d(TAG, "친구 차단 !!!! Sno " + profile.getMemberNo());
									
									// The progress dialog opened here is closed in both the
									// success and failure branches of the callback.
									DialogManager.showProgressDialog();
									HSPSocial.blockMembers(blockList, new HSPSocial.HSPBlockMembersCB() {
										@Override
										public void onMembersBlock(List<Long> memberNos, HSPResult result) {
											if(result.isSuccess()) {
												// Marking the member and calling
												// notifyDataSetChanged rebinds rows, so this one
												// swaps its button for the blocked label.
												mBlockedMap.put(profile.getMemberNo(), true);
												notifyDataSetChanged();
												DialogManager.closeProgressDialog();
											} else {
												Log.w(TAG, "@@@@@> blockMembers fail ::" + result);
												DialogManager.closeProgressDialog();
												HSPResultUtil.showErrorAlertDialog(result);
											}
										}
									});	
								}
								
							} else {
								Log.w(TAG, "@@@@@> queryBlockingMemberCount fail ::" + result);
								HSPResultUtil.showErrorAlertDialog(result);
							}
						}
					});
				}
			});			
		}
		return convertView;
	}
	
	public void setAllItemList(List<HSPProfile> allItemList) {
		// Replaces contents in place instead of reassigning, since the filter synchronizes on this
		// same object.
		synchronized (mAllItemList) {
			mAllItemList.clear();
			mAllItemList.addAll(allItemList);
		}
	}
	
	@Override
	public Filter getFilter() {
		// Created lazily and reused, so every filter call shares one Filter instance.
		if (mFilter == null) {
			mFilter = new FriendAddFilter();
		}
		return mFilter;
	}
	
	public void setIsScroll(boolean isScroll){
		this.mIsScroll = isScroll;
	}
	
	public boolean isScroll(){
		return this.mIsScroll;
	}
	
	/**
	 * Row view references cached on each inflated row via setTag.
	 */
	private class BlockViewHolder {
		RelativeLayout rowLayout;
		ImageView userIcon;
		TextView nickname;
		ImageView onMark;
		Button addBlockButton;			
		TextView blocked;
	}
	
	private class FriendAddFilter extends Filter {			
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// A null or empty query returns the whole source list. Otherwise a row matches when its
			// lowercased nickname contains the lowercased query, e.g. "ki" matches "Kim".
			constraint =  (constraint != null) ? constraint.toString().toLowerCase() : null;
			
			FilterResults result = new FilterResults();
			if(constraint != null && constraint.toString().length() > 0) {
				List<HSPProfile> matches = new ArrayList<HSPProfile>();
				List<HSPProfile> allItems = new ArrayList<HSPProfile>();
				
				// Copies under the lock, then scans the copy so the lock is not held during
				// matching.
				synchronized (mAllItemList) {
					allItems.addAll(mAllItemList);
				}
				
				int size = allItems.size();
				for(int i=0; i<size; i++) {
					HSPProfile m = allItems.get(i);
					if(m.getNickname().toLowerCase().contains(constraint))
						matches.add(m);
				}
				result.count = matches.size();
				result.values = matches;
			} else {
				synchronized(mAllItemList) {
					// An empty query hands back the live full list itself, not a copy.
					result.values = mAllItemList;
					result.count = mAllItemList.size();
				}
			}
			Log.d(TAG, ">>>>>>>>>>>>>>>> 목록!! " + result.values + "::" + result.count);
			return result;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread; mFilterItemList now points at the matches or at the full list
			// object.
			mFilterItemList = (ArrayList<HSPProfile>) results.values;

			notifyDataSetChanged();
			// clear and add rebuild the ArrayAdapter's backing list so getCount follows the
			// filtered size; mFilterItemList is a different object and is left intact.
			clear();
			
			int size = mFilterItemList.size();
			for(int i=0; i<size; i++) {
				add(mFilterItemList.get(i));
			}
			
			// Forces the list to rebind all rows after the backing list was rebuilt.
			notifyDataSetInvalidated();
		}
	}
}
