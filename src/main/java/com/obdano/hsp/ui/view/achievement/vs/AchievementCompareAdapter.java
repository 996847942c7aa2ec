/*
 * Builds each row of an achievement comparison list, with the owner's title, detail and score text
 * and two round icons: the owner's achievement and the opponent's. Icons come from a per-adapter
 * PhotoCacheData keyed by row position. On a cache miss, the achieved or unachieved icon is
 * downloaded asynchronously, and the callback draws and caches it only if the ImageView still
 * belongs to that row. While the owner has set the scroll flag, icon lookups and downloads are
 * skipped; the owner must call notifyDataSetChanged after clearing the flag so visible rows bind
 * again.
 */
package com.obdano.hsp.ui.view.achievement.vs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hangame.hsp.HSPAchievement;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.BitmapUtil;
import com.obdano.hsp.ui.util.PhotoCacheData;

import java.util.List;

public class AchievementCompareAdapter extends ArrayAdapter<AchievementRecord>{

	/**
	 * Same list object handed to the superclass, so rows read whatever the caller later adds to
	 * it.
	 */
	private List<AchievementRecord> mAchievementList = null;
	/**
	 * True while the list is moving; getView then leaves both icons empty instead of reading the
	 * cache or starting downloads.
	 */
	private boolean mIsScroll = false;
	private PhotoCacheData mIconCacheData;
	
	public AchievementCompareAdapter(Context context,int textViewResourceId,	List<AchievementRecord> objects) {
		super(context, textViewResourceId, objects);
		
		mAchievementList = objects;
		mIconCacheData = new PhotoCacheData();
	}
	
	/**
	 * Drops cached drawables; the owning view calls this when it closes.
	 */
	public void clearCache() {
		if (mIconCacheData != null) mIconCacheData.clearCache();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AchievementCompareHolder holder;
		View view = convertView;
		// New rows are inflated and their children found by tag once; the holder is stored as the
		// row's tag so recycled rows skip the lookups.
		if (view == null) {
			view = ResourceUtil.getLayout("hsp_toast_achievement_vs_record");
			holder = new AchievementCompareHolder();
			holder.icon = (ImageView) view.findViewWithTag("hsp.achievement.vs.gameicon.imageview");
			holder.title = (TextView) view.findViewWithTag("hsp.achievement.vs.gametitle.textview");
			holder.subtitle = (TextView) view.findViewWithTag("hsp.achievement.vs.detail.textview");
			holder.score = (TextView) view.findViewWithTag("hsp.achievement.vs.gamescore.textview");
			holder.vsIcon = (ImageView) view.findViewWithTag("hsp.achievement.vs.vs.gameicon.imageview");
			view.setTag(holder);
		} else {
			holder = (AchievementCompareHolder) view.getTag();
		}

		final AchievementRecord record = mAchievementList.get(position);
		// Cleared first so a recycled row never shows the previous position's icon while a new one
		// loads or while scrolling.
		holder.icon.setImageDrawable(null);
		holder.vsIcon.setImageDrawable(null);

		if ( record != null) {
			
			// For position 3 the keys are "3" and "3vs", so both icons of a row share one cache
			// without colliding.
			final String hashImageKey = String.valueOf(position);
			final String hashImageKeyVs = String.valueOf(position)+"vs";
			
			// The ImageView tag records which position it currently shows; download callbacks
			// compare against it.
			holder.icon.setTag(hashImageKey);
			holder.vsIcon.setTag(hashImageKeyVs);
			
			final AchievementCompareHolder callbackHolder = holder;
			
			if (!mIsScroll) {
				
				Drawable drawableImage = mIconCacheData.getImageFromCache(hashImageKey);
				
				if (drawableImage == null){
					
					// Which icon is fetched depends on whether the owner's achievement is
					// achieved.
					if (record.achievement.isAchieved()) {
						
						record.achievement.downloadAchievedIcon(new HSPAchievement.HSPDownloadAchievedIconCB() {
							@Override
							public void onIconDownload(Bitmap icon, HSPResult result) {
								if( result.isSuccess() ) {
									// If the row was recycled before the download finished, for
									// example "3" reused for "12", the tag no longer matches and
									// the bitmap is neither shown nor cached.
									if (hashImageKey.equals(callbackHolder.icon.getTag()))  {
										Drawable drawableImage = BitmapUtil.getRoundPicture(icon);
										callbackHolder.icon.setImageDrawable(drawableImage);
										mIconCacheData.addImageToCache(hashImageKey,drawableImage);
									}
								}
							}
						});
						
					} else {
						record.achievement.downloadUnachievedIcon(new HSPAchievement.HSPDownloadUnachievedIconCB() {
							@Override
							public void onIconDownload(Bitmap icon, HSPResult result) {
								if( result.isSuccess() ) {
									if (hashImageKey.equals(callbackHolder.icon.getTag()))  {
										Drawable drawableImage = BitmapUtil.getRoundPicture(icon);
										callbackHolder.icon.setImageDrawable(drawableImage);
										mIconCacheData.addImageToCache(hashImageKey,drawableImage);
									}
								}
							}
						});
						
					}
					
				}else {
					holder.icon.setImageDrawable(drawableImage);
				}
			}
			
			// Title, detail and score come from the owner's achievement only; a score of 10 shows
			// as "10 " followed by the localized score word.
			holder.title.setText(record.achievement.getTitle());
			holder.subtitle.setText(record.achievement.getDetail());
			String gameScore = record.achievement.getScore() + " " + ResourceUtil.getString("hsp.toast.achievement.achievement.score");
			holder.score.setText(gameScore);
			
			// Same cache-then-download path for the opponent's icon, under the "vs" key.
			if (!mIsScroll) {
				
				Drawable drawableImageVs = mIconCacheData.getImageFromCache(hashImageKeyVs);
				
				if ( drawableImageVs == null){
					
					// Chosen by the opponent's achieved state, independently of the owner's.
					if (record.vsAchievement.isAchieved() ) {
						record.vsAchievement.downloadAchievedIcon(new HSPAchievement.HSPDownloadAchievedIconCB() {
							@Override
							public void onIconDownload(Bitmap icon, HSPResult result) {
								if (result.isSuccess()) {
									if (hashImageKeyVs.equals(callbackHolder.vsIcon.getTag())) {
										Drawable drawableImage = BitmapUtil.getRoundPicture(icon);
										callbackHolder.vsIcon.setImageDrawable(drawableImage);
										mIconCacheData.addImageToCache(hashImageKeyVs,drawableImage);
									}
								}
							}
						});
					} else {
						record.vsAchievement.downloadUnachievedIcon(new HSPAchievement.HSPDownloadUnachievedIconCB() {
							@Override
							public void onIconDownload(Bitmap icon,HSPResult result) {
								if (result.isSuccess()) {
									if (hashImageKeyVs.equals(callbackHolder.vsIcon.getTag())) {
										Drawable drawableImage = BitmapUtil.getRoundPicture(icon);
										callbackHolder.vsIcon.setImageDrawable(drawableImage);
										mIconCacheData.addImageToCache(hashImageKeyVs,drawableImage);
									}
								}
							}
						});
					}
				}else {
					holder.vsIcon.setImageDrawable(drawableImageVs);
				}
			}
		}
		return view;
	}
	
	/**
	 * Row child views found once per inflated row and reused on recycling.
	 */
	private class AchievementCompareHolder {

		ImageView icon;
		ImageView vsIcon;
		TextView title;
		TextView subtitle;
		TextView score;
	}

	/**
	 * Only stores the flag; it does not refresh any rows itself.
	 */
	public void setIsScroll(boolean scrolling) {
		mIsScroll = scrolling;
	}
	
	public boolean isScroll() {
		return mIsScroll;
	}
}
