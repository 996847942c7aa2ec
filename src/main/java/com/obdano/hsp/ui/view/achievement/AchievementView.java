/*
 * Shows one member's achievements in one game. The constructor settles the game and member numbers
 * from the URI and builds the list, and onCreate starts two separate platform queries, one for the
 * game name and one for the achievements with their totals. The achievement callback refills
 * mAchievementList and notifies mAdapter, whose rows load icons only while the list is idle and
 * cache them by row position until the view closes. For the current member, the comparison layout
 * first asks how many members they follow before it opens the friend selection screen.
 */
package com.obdano.hsp.ui.view.achievement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hangame.hsp.HSPAchievement;
import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPGame;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPSocial;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.BitmapUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;
import com.obdano.hsp.ui.util.GameDataUtil;
import com.obdano.hsp.ui.util.PhotoCacheData;

import java.util.ArrayList;
import java.util.List;

/**
 * One member's achievements in one game, opened with gameNo and memberNo from the profile screens.
 * Above the list are the game name and the member's achieved score out of the game's total; the
 * current member can also pick a friend to compare with (achievement.vs.select).
 */
public class AchievementView extends ContentViewContainer {

	private static final String TAG = "AchievementView";

	private final int mGameNo;
	private final long mMemberNo;

	private final View mMainView;
	private final TextView mGameNameTextView;
	private final TextView mTotalScoreTextView;
	private final ListView mListView;

	// The adapter reads this list in place; it is filled once the achievements load.
	private final List<HSPAchievement> mAchievementList = new ArrayList<HSPAchievement>();
	private final AchievementAdapter mAdapter;

	public AchievementView(HSPUiUri uri) {
		super(uri);

		// A missing or unparsable parameter falls back to the current game or member, as in
		// AchievementCompareView.
		int gameNo = HSPCore.getInstance().getGameNo();
		long memberNo = HSPCore.getInstance().getMemberNo();
		// Each parameter is parsed in its own try, so a bad gameNo such as "abc" is logged and
		// keeps the current game while a valid memberNo is still used.
		try {
			if (uri.getParameter("gameNo") != null) {
				gameNo = Integer.parseInt(uri.getParameter("gameNo"));
			}
		} catch (NumberFormatException e) {
			Log.e(TAG, e.toString(), e);
		}
		try {
			if (uri.getParameter("memberNo") != null) {
				memberNo = Long.parseLong(uri.getParameter("memberNo"));
			}
		} catch (NumberFormatException e) {
			Log.e(TAG, e.toString(), e);
		}
		// The final fields are set only here, after both try blocks have settled the values; the
		// queries in onCreate and the check in setListener read them.
		mGameNo = gameNo;
		mMemberNo = memberNo;

		mMainView = ResourceUtil.getLayout("hsp_toast_achievement_list");
		mGameNameTextView = (TextView) mMainView.findViewWithTag("hsp.achievement.list.gamename.textview");
		mTotalScoreTextView = (TextView) mMainView.findViewWithTag("hsp.achievement.list.totalscore.textview");
		mListView = (ListView) mMainView.findViewWithTag("hsp.achievement.list.listview");
		mListView.setDivider(ResourceUtil.getDrawable("hsp_toast_common_line_default"));

		// The resource id 0 is never used, because getView inflates its own row layout.
		mAdapter = new AchievementAdapter(ResourceUtil.getContext(), mAchievementList);
		mListView.setAdapter(mAdapter);

		setView(mMainView);
		// setListener must come after mMainView and mAdapter exist, since it finds views in the
		// layout and drives the adapter from the scroll listener.
		setListener();
	}

	@Override
	protected void onCreate() {
		// The two loads do not wait for each other; the name may arrive before or after the list,
		// and a failed name only logs, leaving the text view as the layout has it.
		setGameName();
		setAchievements();
	}

	@Override
	protected void onClose() {
		super.onClose();
		// Drops the icons cached by position, so a reopened view downloads them again.
		mAdapter.clearCache();
	}

	@Override
	protected void onTopBarPressed() {
		// Pressing the top bar scrolls the list back to its first row.
		mListView.setSelection(0);
	}

	private void setGameName() {
		GameDataUtil.getGame(mGameNo, new GameDataUtil.GetGameCallback() {
			public void onLoadGameName(HSPGame game, HSPResult result) {
				if (game != null) {
					mGameNameTextView.setText(game.getGameName());
				} else {
					Log.w(TAG, "@@@@@> loadGames fail ::" + result);
				}
			}
		});
	}

	private void setAchievements() {
		// The dialog is closed at the start of the callback, on success and failure alike.
		DialogManager.showProgressDialog();
		HSPAchievement.loadAchievements(mGameNo, mMemberNo, new HSPAchievement.HSPLoadAchievementsCB() {
			public void onAchievementsLoad(List<HSPAchievement> achievements, int totalScore, int totalCount,
					int totalAchievedScore, int totalAchievedCount, HSPResult result) {
				DialogManager.closeProgressDialog();
				if (result.isSuccess()) {
					// The achieved score out of all the game's achievements can give.
					mTotalScoreTextView.setText(totalAchievedScore + " / " + totalScore + " "
							+ ResourceUtil.getString("hsp.toast.achievement.achievement.score"));
					// Clearing first means the list holds only the latest load; for example, 120
					// achieved of 300 shows "120 / 300" followed by the score label.
					mAchievementList.clear();
					mAchievementList.addAll(achievements);
					mAdapter.notifyDataSetChanged();
				} else {
					Log.w(TAG, "@@@@@> loadAchievements fail ::" + result);
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}

	private void setListener() {
		View vsLayout = mMainView.findViewWithTag("hsp.achievement.list.vs.layout");
		// Only the current member's own list offers a comparison, and only with someone followed,
		// as RankingListView does for rankings.
		if (mMemberNo == HSPCore.getInstance().getMemberNo()) {
			vsLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DialogManager.showProgressDialog();
					HSPSocial.queryFollowingMemberCount(new HSPSocial.HSPQueryFollowingMemberCountCB() {
						public void onMemberCountReceive(int count, HSPResult result) {
							DialogManager.closeProgressDialog();
							if (!result.isSuccess()) {
								Log.w(TAG, "@@@@@> queryFollowingMemberCount fail ::" + result);
								HSPResultUtil.showErrorAlertDialog(result);
							} else if (count == 0) {
								// A null listener means OK only dismisses the alert and nothing is
								// launched.
								DialogManager.showAlertDialogWithOkButton(
										ResourceUtil.getString("hsp.toast.profile.alert.nofriend.command.add"), null);
							} else {
								HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("achievement.vs.select"));
							}
						}
					});
				}
			});
		} else {
			vsLayout.setVisibility(View.GONE);
		}

		// Icons are loaded only while the list is idle; going idle rebinds the visible rows.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Going idle clears the flag before notifying, so the rebind of the visible rows
				// does look up and download their icons.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mAdapter.setIsScroll(false);
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter.setIsScroll(true);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Rows in the comparison screen's row layout with its opponent icon hidden. Icons are cached
	 * by position, as AchievementCompareAdapter does.
	 */
	private static class AchievementAdapter extends ArrayAdapter<HSPAchievement> {
		private final PhotoCacheData mIconCacheData = new PhotoCacheData();
		/**
		 * Starts false so the first bind of the rows downloads icons without waiting for a scroll.
		 */
		private boolean mIsScroll = false;

		AchievementAdapter(Context context, List<HSPAchievement> achievements) {
			super(context, 0, achievements);
		}

		void clearCache() {
			mIconCacheData.clearCache();
		}

		void setIsScroll(boolean scrolling) {
			mIsScroll = scrolling;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			RowHolder holder;
			if (view == null) {
				view = ResourceUtil.getLayout("hsp_toast_achievement_vs_record");
				holder = new RowHolder();
				holder.icon = (ImageView) view.findViewWithTag("hsp.achievement.vs.gameicon.imageview");
				holder.title = (TextView) view.findViewWithTag("hsp.achievement.vs.gametitle.textview");
				holder.detail = (TextView) view.findViewWithTag("hsp.achievement.vs.detail.textview");
				holder.score = (TextView) view.findViewWithTag("hsp.achievement.vs.gamescore.textview");
				// The opponent icon is hidden only when a row is inflated; recycled rows keep it
				// hidden because nothing else shows it.
				view.findViewWithTag("hsp.achievement.vs.vs.gameicon.imageview").setVisibility(View.GONE);
				view.setTag(holder);
			} else {
				holder = (RowHolder) view.getTag();
			}

			HSPAchievement achievement = getItem(position);
			holder.title.setText(achievement.getTitle());
			holder.detail.setText(achievement.getDetail());
			holder.score.setText(achievement.getScore() + " " + ResourceUtil.getString("hsp.toast.achievement.achievement.score"));

			// The icon's tag records the row it shows, so a late download for a recycled row is
			// dropped.
			final ImageView icon = holder.icon;
			// The same position string tags the icon view and indexes the cache, so position 7 is
			// both tag "7" and cache key "7".
			final String key = String.valueOf(position);
			// Clearing before any early return keeps a recycled row from showing the previous
			// row's icon while scrolling or while its own icon loads.
			icon.setImageDrawable(null);
			icon.setTag(key);
			// While scrolling neither the cache nor the network is used; the icon stays empty
			// until the idle rebind.
			if (mIsScroll) {
				return view;
			}
			Drawable cached = mIconCacheData.getImageFromCache(key);
			if (cached != null) {
				icon.setImageDrawable(cached);
			} else if (achievement.isAchieved()) {
				achievement.downloadAchievedIcon(new HSPAchievement.HSPDownloadAchievedIconCB() {
					public void onIconDownload(Bitmap bitmap, HSPResult result) {
						showIcon(icon, key, bitmap, result);
					}
				});
			} else {
				achievement.downloadUnachievedIcon(new HSPAchievement.HSPDownloadUnachievedIconCB() {
					public void onIconDownload(Bitmap bitmap, HSPResult result) {
						showIcon(icon, key, bitmap, result);
					}
				});
			}
			return view;
		}

		private void showIcon(ImageView icon, String key, Bitmap bitmap, HSPResult result) {
			// A download for row 3 that lands after the view was rebound to row 10 finds tag "10"
			// and is neither shown nor cached; a failed download caches nothing, so the next bind
			// tries again.
			if (result.isSuccess() && key.equals(icon.getTag())) {
				// The icon is rounded before caching, so a cache hit is shown without rounding it
				// again.
				Drawable drawable = BitmapUtil.getRoundPicture(bitmap);
				icon.setImageDrawable(drawable);
				mIconCacheData.addImageToCache(key, drawable);
			}
		}

		private static class RowHolder {
			ImageView icon;
			TextView title;
			TextView detail;
			TextView score;
		}
	}
}
