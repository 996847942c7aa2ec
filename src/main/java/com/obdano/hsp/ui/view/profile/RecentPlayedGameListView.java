/*
 * Builds a profile screen listing the games a member played recently and, when that member is the
 * current user, recommended games after them. The constructor works out which member to show,
 * inflates the layout and calls showView, which chains three asynchronous requests: the member's
 * current game, then the profile, then (in showGameList) the game lists. mOnlineMap is filled in
 * the first callback and read later by GameListAdapter.getView. Because the steps are chained, the
 * map already holds whatever arrived before any row is drawn. The adapter puts group titles on the
 * first recent row and the first recommended row, and marks a row "playing" when the member is
 * online.
 */
package com.obdano.hsp.ui.view.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPGame;
import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.BitmapUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;
import com.obdano.hsp.ui.util.DateStringUtil;
import com.obdano.hsp.ui.util.GameData;
import com.obdano.hsp.ui.util.GameDataUtil;
import com.obdano.hsp.ui.util.GameSelectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 최근 플레이한 게임, 추천 게임 목록 뷰
 * 
 */
public class RecentPlayedGameListView extends ContentViewContainer {

	private static final String TAG = "RecentPlayedGameListView";

	/**
	 * 최근 플레이한 게임 리스트 최대 개수
	 */
	private static final int RECENT_PLAYED_GAME_LIST_COUNT = 200;

	/**
	 * 추천 게임 리스트 최대 개수
	 */
	private static final int RECOMMEND_GAME_LIST_COUNT = 5;

	/**
	 * 최근 플레이한 게임 리스트 어댑터
	 */
	private ArrayAdapter<GameData> mRecentPlayedGameListAdapter;

	/**
	 * 메인 뷰
	 */
	private final ViewGroup mMainView;

	/**
	 * 최근 플레이한 게임 리스트 뷰
	 */
	private final ListView mRecentPlayedGameListView;

	/**
	 * Member number mapped to current game number, filled by queryCurrentGameNos; a positive value
	 * for the viewed member counts as online in getView.
	 */
	private Map<Long, Integer> mOnlineMap = new HashMap<Long, Integer>();

	/**
	 * 조회 대상 회원번호
	 */
	private long mMemberNo;
	/**
	 * True for the current user's own profile, including when memberNo is missing or cannot be
	 * parsed; decides whether recommended games are appended and which game number can show as
	 * playing.
	 */
	private boolean mIsMyProfile;

	public RecentPlayedGameListView(HSPUiUri uriData) {
		super(uriData);
		
		String memberNo = uriData.getParameter("memberNo");
		// Starts as own profile and is cleared only when a parsed number differs from the
		// logged-in member's number.
		mIsMyProfile = true;
		if (memberNo != null) {
			try {
				mMemberNo = Long.parseLong(memberNo);
				if (mMemberNo != HSPCore.getInstance().getMemberNo()) {
					mIsMyProfile = false;
				}
			} catch (NumberFormatException e) {
				// An unparsable parameter falls back to the user's own member number, so
				// mIsMyProfile stays true.
				Log.e(TAG, e.toString(), e);
				mMemberNo = HSPCore.getInstance().getMemberNo();
			}
		} else {
			mMemberNo = HSPCore.getInstance().getMemberNo();
		}

		// load UI
		mMainView = (ViewGroup) ResourceUtil
				.getLayout("hsp_toast_profile_recentplayedgame");

		// Header and adapter are attached to this list later, inside showGameList.
		mRecentPlayedGameListView = (ListView) mMainView
				.findViewWithTag("hsp.profile.recentplayedgame.recentplayedgame.list");

		// set View
		
		setView(mMainView);

		// Loading starts as soon as the view is set, so the progress dialog shows over this
		// screen.
		showView();
	}

	@Override
	protected void onClose() {
		super.onPause();
		// The adapter is still null if the game lists never loaded successfully.
		if (null != mRecentPlayedGameListAdapter) {
			mRecentPlayedGameListAdapter.clear();
		}
	}
	
	@Override
	protected void onTopBarPressed() {
		// Scrolls the list back to its first row.
		mRecentPlayedGameListView.setSelection(0);
	}

	private void showView() {
		// This dialog is closed only on the successful path in showGameList's list callback.
		DialogManager.showProgressDialog();
		
		// 게임 접속 중인정보 요청
		final List<Long> memberNos = new ArrayList<Long>();
		memberNos.add(mMemberNo);
		
		// The online query runs first and the profile load runs inside its callback whatever the
		// result, so a failed query only leaves mOnlineMap empty and no row shows "playing".
		HSPProfile.queryCurrentGameNos(memberNos,
				new HSPProfile.HSPQueryCurrentGameNosCB() {
					public void onCurrentGameNosReceive(
							Map<Long, Integer> currentGameNoMap,
							HSPResult result) {

						if (result.isSuccess() && currentGameNoMap != null) {
							if (currentGameNoMap.size() > 0) {
								mOnlineMap.putAll(currentGameNoMap);
							}
						}
						
						// profile 요청
						HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
							public void onProfilesLoad(List<HSPProfile> profiles,
									HSPResult result) {
								if(result.isSuccess()) {
									// Only one member number was requested, so the first profile
									// is the one wanted.
									showGameList(profiles.get(0), mIsMyProfile);
								} else {
									HSPResultUtil.showErrorAlertDialog(result);
								}
							}
						});
					
					}
				});

	}
	
	/**
	 * 플레이한 게임 & 추천 게임리스트 보여줌 
	 * @param profile
	 * @param isMyProfile
	 */
	private void showGameList(final HSPProfile profile, final boolean isMyProfile) {
		
		final View headerView = ResourceUtil.getLayout("hsp_toast_profile_recentplayedgame_header");
		
		// set header view
		// profile 이미지 요청 download
		String nickname = profile.getNickname();
		// The image arrives asynchronously and is set on the header after it may already be on
		// screen.
		profile.downloadProfileImage(true,
				new HSPProfile.HSPDownloadProfileImageCB() {
					public void onProfileImageDownload(Bitmap bm,
							HSPResult result) {
						if (result.isSuccess()) {
							if(bm != null) {
								Drawable drawableImage = BitmapUtil.getRoundPicture(bm);
								ImageView image = (ImageView) headerView.findViewWithTag("hsp.profile.recentplayedgame.profileimage");
								image.setImageDrawable(drawableImage);
							}
						}
					}
		});
		
		TextView nicknameTextView = (TextView) headerView.findViewWithTag("hsp.profile.recentplayedgame.nickname");
		nicknameTextView.setText(nickname);
		// The header goes onto the list before the adapter is set further down.
		mRecentPlayedGameListView.addHeaderView(headerView);
		
		// 최근 플레이한 게임 및 추천게임 리스트 요청
		GameDataUtil.getRecentPlayedGameList(profile.getMemberNo(),
				new GameDataUtil.RecentPlayedGameListCallback() {
					@Override
					public void onLoadRecentPlayedGameList(
							List<GameData> gameList, List<GameData> recommendGameList,
							HSPResult result) {
						if (result.isSuccess()) {
							List <GameData> totalGameList = new ArrayList<GameData>();
							// Keeps at most 200 recent games; e.g. 250 received gives the first
							// 200.
							totalGameList.addAll(gameList.subList(0, Math.min(gameList.size(), RECENT_PLAYED_GAME_LIST_COUNT)));
							if(totalGameList.isEmpty()){
								// Adds a placeholder so position 0 still exists; getView draws a
								// row whose game is null as the empty message.
								totalGameList.add(GameData.NULL_GAMEDATA);
							}
							if (isMyProfile) {
								// Up to 5 recommended games follow the recent ones; e.g. 3 recent
								// and 8 recommended give 8 rows, with the recommended title on
								// position 3.
								totalGameList.addAll(recommendGameList.subList(0, Math.min(recommendGameList.size(), RECOMMEND_GAME_LIST_COUNT)));
							}
							// no adapter.
							if (mRecentPlayedGameListAdapter == null) {
				
								Log.d(TAG, gameList.toString());
								Log.d(TAG, recommendGameList.toString());

								// The trimmed recent count tells the adapter where recommended
								// rows begin; it is 0 when only the placeholder is present.
								mRecentPlayedGameListAdapter = new GameListAdapter(
										ResourceUtil.getContext(), ResourceUtil
												.getResourceId(
														"hsp.profile.recentplayedgame",
														"layout"), totalGameList,
										Math.min(gameList.size(), RECENT_PLAYED_GAME_LIST_COUNT), profile, isMyProfile);
								mRecentPlayedGameListView
										.setAdapter(mRecentPlayedGameListAdapter);
							} else {
								// With an adapter already in place, entries are appended to it
								// rather than replacing its contents.
								for (GameData gameData : totalGameList) {
									mRecentPlayedGameListAdapter.add(gameData);
								}
								mRecentPlayedGameListAdapter
										.notifyDataSetChanged();
							}
							DialogManager.closeProgressDialog();
						} else {
							HSPResultUtil.showErrorAlertDialog(result);
						}
					}
				});
	}

	/**
	 * for game list adapter.
	 * 
	 * 최근 플레이한 게임 목록 뒤에 추천 게임 목록을 이어서 보여준다.
	 */
	private class GameListAdapter extends ArrayAdapter<GameData> {

		/**
		 * Position of the first recommended row; a recent count of 0 becomes 1 to step over the
		 * placeholder, so the first recommended row is position 1.
		 */
		private final int mRecentPlayedGameSize;
		private final List<GameData> mRecentGameList;
		/**
		 * Game number that may be marked as playing: the current game on one's own profile,
		 * otherwise the profile's recently played game.
		 */
		private final int mRecentPlayedGameNo;
		private final HSPProfile mProfile;

		public GameListAdapter(Context context, int textViewResourceId,
				List<GameData> recentGameList, int recentPlayedGameSize, HSPProfile profile, boolean isMyProfile) {
			super(context, textViewResourceId, recentGameList);
			mRecentGameList = recentGameList;
			
			if(recentPlayedGameSize == 0) {
				mRecentPlayedGameSize = 1;
			} else {
				mRecentPlayedGameSize = recentPlayedGameSize;
			}
			mProfile = profile;
			
			if(isMyProfile) {
				mRecentPlayedGameNo = HSPCore.getInstance().getGameNo();
			}
			else {
				mRecentPlayedGameNo = mProfile.getRecentPlayedGameNo();
			}
		}

		@Override
		public View getView(final int position, View convertView, android.view.ViewGroup parent) {
			// Each call inflates a fresh row and ignores convertView, so the asynchronous icon
			// callback below always writes into the row it was started for.
			final View gameItemView = ResourceUtil.getLayout("hsp_toast_profile_recentplayedgame_item");
			final GameData data = mRecentGameList.get(position);
			final HSPGame game = data.getGame();
			// Position 0 always carries the recent-games group title, even when it is the empty
			// placeholder.
			if(position == 0) {
				// 최근 내역 가장 첫번째 - group title set
				TextView recentPlayedGameGroupTextView = (TextView) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.recommendgame.grouptitle");
				recentPlayedGameGroupTextView.setText(ResourceUtil.getString("hsp.toast.profile.recentplayedgame.recentplayedgame.title"));
				recentPlayedGameGroupTextView.setVisibility(View.VISIBLE);
				
				// A null game here is the placeholder: the empty view is shown, the item is
				// hidden, and the method returns before any game field is read.
				if(game == null) {
					// 최근플레이 게임 목록 없는 경우 - empty view
					View emptyView = gameItemView.findViewWithTag("hsp.profile.recentplayedgame.recommendgame.empty");
					emptyView.setVisibility(View.VISIBLE);
					
					// item view gone 
					View itemView = gameItemView.findViewWithTag("hsp.profile.recentplayedgame.recommendgame.item");
					itemView.setVisibility(View.GONE);
					
					return gameItemView;
				}
			} else {
				// The first row after the recent games gets the recommended title; e.g. with 3
				// recent games that is position 3.
				if(position == mRecentPlayedGameSize) {
					// 최근 내역 보여주고 추천목록하고 구분 추천게임 title보여줌
					TextView recommendGameGroupTextView = (TextView) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.recommendgame.grouptitle");
					recommendGameGroupTextView.setText(ResourceUtil.getString("hsp.toast.profile.recentplayedgame.recommendgame.title"));
					recommendGameGroupTextView.setVisibility(View.VISIBLE);
				}
			}
			game.downloadGameIcon(new HSPGame.HSPDownloadGameIconCB() {
						@Override
						public void onIconDownload(Bitmap bm, HSPResult result) {
							if (result.isSuccess() && null != bm) {
								Drawable drawableImage = BitmapUtil.getRoundPicture(bm);
								ImageView gamePhotoImageView = (ImageView) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.item.image");
								gamePhotoImageView.setImageDrawable(drawableImage);
							}
						}
					});

			TextView gameNameTextView = (TextView) gameItemView
					.findViewWithTag("hsp.profile.recentplayedgame.item.name");
			gameNameTextView.setText(game.getGameName());
			
			TextView recentPlayedTextView = (TextView) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.item.date");
			boolean isOnline = false;
			// Online state is known per member, not per game, so any row whose game number matches
			// mRecentPlayedGameNo is shown as playing.
			Integer onlineVal = mOnlineMap.get(mProfile.getMemberNo());
			// Counts as online only when the member has a positive entry and exposes online
			// status.
			if(onlineVal != null && onlineVal > 0 && mProfile.isOnlineExposed()) {
				isOnline = true;
			}
			
			if(mRecentPlayedGameNo == game.getGameNo() && isOnline) {
				// 최근 게임이고 현재 게임 접속 중이면 "플레이 중" 이라고 표시(!!현재 게임의 하나만 online 상태 인지 알수 없음?? 일단은 게임이 online이면 최근게임에 플레이 중표시)
				recentPlayedTextView.setText(ResourceUtil.getString("hsp.toast.profile.recentplayedgame.gamelist.playing"));
			} else {
				// 지원하지 않는 게임은 "서비스 준비중 입니다" 로 표시
				if(data.getLastPlayedDate() != null) {
					// With a last-played date, supported games show the formatted date and others
					// the not-supported text; with no date the text view is hidden.
					if(game.isSupported()) {
						recentPlayedTextView.setText(DateStringUtil.getDateString(data.getLastPlayedDate()));
					} 
					else {
						recentPlayedTextView.setText(ResourceUtil.getString("hsp.toast.profile.recentplayedgame.gamelist.date.notsupport"));
					}
				}
				else {
					// hide date textview
					recentPlayedTextView.setVisibility(View.GONE);
				}
			}
			
			// game no 가 0 또는 99 인 경우 실행 버튼에 동작을 연결하지 않는다.
			if( (game.getGameNo() == 0 || game.getGameNo() == 99) ) {
				// nothing
			} else {
				// Rows with game number 0 or 99 skip this, so their button gets no click action.
				Button gameExecuteButton = (Button) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.item.playgame");
				gameExecuteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hands the row's game to GameSelectUtil when the play button is pressed.
						GameSelectUtil.onSelectGame(game);
					}
				});
			}
			return gameItemView;
		}
	}
}
