/*
 * Shows one game's achievements for two members side by side: a header with both profiles, the
 * game name and each member's achieved score, and a list of paired achievements below it. The
 * constructor reads the game and both member numbers from URI parameters, falling back to the
 * current game or member when a parameter is absent or not a number, then inflates the layouts and
 * installs an adapter over an empty list. onCreate starts four independent asynchronous loads,
 * each opening a progress dialog and closing it from its callback. The achievement load is
 * chained: the owner's list first, then the opponent's. The two lists are paired by index into
 * AchievementRecord rows, and a new adapter is installed. A scroll listener toggles the adapter's
 * scroll flag so icon downloads pause during motion and resume when the list settles.
 */
package com.obdano.hsp.ui.view.achievement.vs;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hangame.hsp.HSPAchievement;
import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPGame;
import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.BitmapUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AchievementCompareView extends ContentViewContainer {

	private static final String TAG = "AchievementCompareView";

	/**
	 * Localized suffix appended to both header total scores.
	 */
	final private String mScoreText;
	final private View mMainView;
	final private View mHeaderView;
	final private TextView mOwnerNicknameTextView;
	final private ImageView mOwnerImageView;
	
	final private ImageView mOpponentImageView;
	final private TextView mGameNameTextView;
	final private TextView mTotalScoreTextView;
	final private TextView mVsTotalScoreTextView;
	final private ListView mListView;

	/**
	 * Not final because setAchievements replaces it once data arrives; the scroll listener reads
	 * this field on each event, so it always drives the current adapter.
	 */
	private AchievementCompareAdapter mAdapter;
	/**
	 * Backing list shared with every adapter this view creates; it stays empty until both
	 * achievement loads succeed.
	 */
	final private List<AchievementRecord> mItemList;
	/**
	 * Owner's and opponent's achievement lists, paired position by position when the rows are
	 * built.
	 */
	private List<HSPAchievement> mAchievementList;
	private List<HSPAchievement> mVsAchievementList;
	
	private int mGameNo;
	private long mOwnerMemberNo;
	private long mOpponentMemberNo;


	public AchievementCompareView(HSPUiUri uri) {
		super(uri);

		String gameNo = uri.getParameter("gameNo");
		String ownerMemberNo = uri.getParameter("ownermemberNo");
		String opponentMemberNo = uri.getParameter("opponentmemberNo");
		
		// A value such as "abc" throws NumberFormatException, which is logged, and the current
		// game number is used instead.
		if (gameNo != null) {
			try {
				mGameNo = Integer.parseInt(gameNo);
			} catch (NumberFormatException e) {
				Log.e(TAG, e.toString(), e);
				mGameNo = HSPCore.getInstance().getGameNo(); 
			}
		} else {
			mGameNo = HSPCore.getInstance().getGameNo();
		}
		
		if (ownerMemberNo != null) {
			try {
				mOwnerMemberNo = Long.parseLong(ownerMemberNo);
			} catch (NumberFormatException e) {
				Log.e(TAG, e.toString(), e);
				mOwnerMemberNo = HSPCore.getInstance().getMemberNo();
			}
		} else {
			mOwnerMemberNo = HSPCore.getInstance().getMemberNo();
		}
		
		// The fallback is the current member, so with no usable opponent parameter the current
		// member's achievements appear on both sides.
		if (opponentMemberNo != null) {
			try {
				mOpponentMemberNo = Long.parseLong(opponentMemberNo);
			} catch (NumberFormatException e) {
				Log.e(TAG, e.toString(), e);
				mOpponentMemberNo = HSPCore.getInstance().getMemberNo(); 
			}
		} else {
			mOpponentMemberNo = HSPCore.getInstance().getMemberNo();
		}
		
		// Resource 생성 
		mScoreText = ResourceUtil.getString("hsp.toast.achievement.achievement.score");
		// The main layout and header layout are inflated separately; the header is added to the
		// ListView so it scrolls with the rows.
		mMainView = ResourceUtil.getLayout("hsp_toast_achievement_vs");

		mHeaderView = ResourceUtil.getLayout("hsp_toast_achievement_vs_header");
		mOwnerNicknameTextView = (TextView)mHeaderView.findViewWithTag("hsp.achievement.vs.header.owner.nickname.textview");
		mOwnerImageView = (ImageView)mHeaderView.findViewWithTag("hsp.achievement.vs.header.owner.photo.imageview");

		mOpponentImageView = (ImageView)mHeaderView.findViewWithTag("hsp.profile.opponent.photo.contents");
		mGameNameTextView = (TextView)mHeaderView.findViewWithTag("hsp.achievement.vs.header.gamename.textview");
		mTotalScoreTextView = (TextView)mHeaderView.findViewWithTag("hsp.achievement.vs.header.totalscore.textview");
		mVsTotalScoreTextView = (TextView)mHeaderView.findViewWithTag("hsp.achievement.vs.header.vs.totalscore.textview");

		mListView = (ListView)mMainView.findViewWithTag("hsp.achievement.vs.record.listview");
		// The header is added before setAdapter, which older Android releases require for ListView
		// headers.
		mListView.addHeaderView(mHeaderView);
		Drawable divider = ResourceUtil.getDrawable("hsp_toast_common_line_default");
		mListView.setDivider(divider);

		// UI 설정
		setView(mMainView);
		mItemList = new ArrayList<AchievementRecord>();
		// An adapter over the still-empty list lets the header show before any data arrives.
		mAdapter = new AchievementCompareAdapter(ResourceUtil.getContext(), 0,  mItemList);
		mAdapter.notifyDataSetChanged();
		mListView.setAdapter(mAdapter);
		
		// Must run after mAdapter is set, because the scroll listener dereferences it, and after
		// mOwnerMemberNo is parsed, because it decides the click behavior.
		setListener();
	}
	
	/**
	 * The four loads run concurrently, and their callbacks may finish in any order.
	 */
	@Override
	protected void onCreate() {		
		setOwnerProfile();
		setOpponentProfile();
		setGameName();
		setAchievements();

	}
	
	@Override
	protected void onClose() {
		super.onClose();
		if (mAdapter != null) {
			mAdapter.clearCache();
		}
	}
	
	/**
	 * Position 0 is the header view, so this scrolls back to the top.
	 */
	@Override
	protected void onTopBarPressed() {
		mListView.setSelection(0);
	}

	/**
	 * Requests a single game and reads the first returned entry into the header.
	 */
	private void setGameName() {
		List<Integer> gameNos = new ArrayList<Integer>();
		gameNos.add(mGameNo);
		
		DialogManager.showProgressDialog();
		
		HSPGame.loadGames(gameNos,  new HSPGame.HSPLoadGamesCB() {
			
			@Override
			public void onGamesLoad(List<HSPGame> games, HSPResult result) {
				DialogManager.closeProgressDialog();
				if(result.isSuccess()) {
					HSPGame game = games.get(0);
					mGameNameTextView.setText(game.getGameName());
				}
			}
		});
	}
	
	/**
	 * Sets the owner's nickname, then downloads the profile photo. The progress dialog closes in
	 * the photo callback, or right away if the profile load fails.
	 */
	private void setOwnerProfile() {
		DialogManager.showProgressDialog();
		List<Long> memberNos = new ArrayList<Long>();
		memberNos.add(mOwnerMemberNo);
		HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
			
			@Override
			public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) {
				if (result.isSuccess()) {

					HSPProfile profile = profiles.get(0);
					mOwnerNicknameTextView.setText(profile.getNickname());
					
					// Held weakly so a pending download does not keep the header view alive.
					final WeakReference<ImageView> imageViewReference = new WeakReference<ImageView>(mOwnerImageView);
					profile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
							@Override
							public void onProfileImageDownload(Bitmap image, HSPResult result) {
								DialogManager.closeProgressDialog();
							    ImageView imageView = imageViewReference.get();
									
							    if (result.isSuccess()) {
							    	Drawable drawableImage = BitmapUtil.getCirclePicture(image);
							    	imageView.setImageDrawable(drawableImage);
								} else {
									Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);
								}
						  }
					});
				} else {
					DialogManager.closeProgressDialog();
				}
			}
		});
	}

	/**
	 * Same flow as the owner profile, but the nickname goes to a text view looked up by tag, and
	 * the photo container is revealed afterwards.
	 */
	private void setOpponentProfile() {
		DialogManager.showProgressDialog();
		List<Long> memberNos = new ArrayList<Long>();
		memberNos.add(mOpponentMemberNo);
		HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
			
			@Override
			public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) {
				if (result.isSuccess()) {

					HSPProfile profile = profiles.get(0);
					TextView changeTextView = (TextView)mMainView.findViewWithTag("hsp.achievement.vs.header.vs.photo.textview");
					changeTextView.setText(profile.getNickname());
					
					final WeakReference<ImageView> imageViewReference = new WeakReference<ImageView>(mOpponentImageView);
					profile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
							@Override
							public void onProfileImageDownload(Bitmap image, HSPResult result) {
								DialogManager.closeProgressDialog();
							    ImageView imageView = imageViewReference.get();
									
							    if (result.isSuccess()) {
							    	Drawable drawableImage = BitmapUtil.getCirclePicture(image);
							    	imageView.setImageDrawable(drawableImage);
								} else {
									Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);
								}
							    // Runs whether or not the photo download succeeded, swapping the
							    // default placeholder for the photo container.
							    mHeaderView.findViewWithTag("hsp.profile.opponent.photo") .setVisibility(View.VISIBLE);
							    mHeaderView.findViewWithTag("hsp.profile.opponent.photo.before.dft") .setVisibility(View.GONE);
						  }
					});
				} else {
					DialogManager.closeProgressDialog();
				}
			}
		});
	}

	/**
	 * One progress dialog covers both loads. It closes when the opponent's load returns, or when
	 * the owner's load fails.
	 */
	private void setAchievements() {
		DialogManager.showProgressDialog();
		
		HSPAchievement.loadAchievements(mGameNo, mOwnerMemberNo, new HSPAchievement.HSPLoadAchievementsCB() {
			
			@Override
			public void onAchievementsLoad(List<HSPAchievement> achievements,
					int totalScore, int totalCount,
					int totalAchievedScore, int totalAchievedCount,
					HSPResult result) {
				
				if (result.isSuccess()) {

					// The header shows the achieved score rather than the maximum; 30 achieved
					// points shows as "30 " followed by the score word.
					mTotalScoreTextView.setText(totalAchievedScore + " " + mScoreText);
					mAchievementList = achievements;
					
					// Started only after the owner's load succeeds, so both lists are available
					// inside this callback.
					HSPAchievement.loadAchievements(mGameNo, mOpponentMemberNo, new HSPAchievement.HSPLoadAchievementsCB() {
						
						@Override
						public void onAchievementsLoad(List<HSPAchievement> achievements,
								int totalScore, int totalCount,
								int totalAchievedScore, int totalAchievedCount,
								HSPResult result) {
							DialogManager.closeProgressDialog();
							if (result.isSuccess()) {
								
								mVsTotalScoreTextView.setText(totalAchievedScore + " " + mScoreText);
								mVsAchievementList = achievements;
								AchievementRecord record;
								// Index i of each list forms one row. This needs the opponent's
								// list to hold at least as many entries as the owner's, with each
								// position describing the same achievement.
								for (int i=0; i<mAchievementList.size(); i++ ) {
									record = new AchievementRecord();
									record.achievement = mAchievementList.get(i);
									record.vsAchievement = mVsAchievementList.get(i);
									mItemList.add(record);
								}
								// A fresh adapter over the same filled list replaces the initial
								// one, so its icon cache starts empty.
								mAdapter = new AchievementCompareAdapter(ResourceUtil.getContext(), 0, mItemList);
								mAdapter.notifyDataSetChanged();
								mListView.setAdapter(mAdapter);
							}
							else {
								// An opponent load failure shows an error alert, while an owner
								// load failure only closes the dialog.
								HSPResultUtil.showErrorAlertDialog(result);
							}
						}
					});
				}
				else {
					DialogManager.closeProgressDialog();
				}				
			}
		});
	}
	
	private void setListener() {
		
		// When the owner is the current member, tapping the opponent area opens the opponent
		// selection screen; otherwise the arrow hinting at that action is hidden.
		if (mOwnerMemberNo == HSPCore.getInstance().getMemberNo()) {
			mMainView.findViewWithTag("hsp.achievement.vs.header.opponent.layout").setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("achievement.vs.select"));
				}
			});
		}else {
			ImageView changeTextViewArrow = (ImageView)mMainView.findViewWithTag("hsp.achievement.vs.header.vs.photo.textview.arrow");
			if ( changeTextViewArrow != null)changeTextViewArrow.setVisibility(View.GONE);
		}
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,	int scrollState) {
				// On idle the flag is cleared and the rows bind again, so visible rows fetch the
				// icons skipped during motion. Fling and touch scrolling both set the flag.
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						mAdapter.setIsScroll(false);
						mAdapter.notifyDataSetChanged();
					break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						mAdapter.setIsScroll(true);
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						mAdapter.setIsScroll(true);
						break;
				}		
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

	}

}
