/*
 * Shows one member's profile screen by chaining asynchronous SDK calls and filling the inflated
 * layout from their callbacks. The constructor picks the member from the URI's memberNo parameter
 * and falls back to the signed-in member. showView first records who is online, then loads the
 * profile; from there the header, the detailed profile, the social buttons, the achievement and
 * ranking sections for the running game, and the recent-game list each load on their own callback.
 * mOnlineMap and mRelationType are shared by those callbacks, and the follow, block and unblock
 * handlers keep mRelationType in step with the buttons they swap.
 */
package com.obdano.hsp.ui.view.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hangame.hsp.HSPAchievement;
import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPDetailedProfile;
import com.hangame.hsp.HSPGame;
import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPRanking;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPScore;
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
import com.obdano.hsp.ui.util.DateStringUtil;
import com.obdano.hsp.ui.util.GameData;
import com.obdano.hsp.ui.util.GameDataUtil;
import com.obdano.hsp.ui.util.GameSelectUtil;
import com.obdano.hsp.ui.util.RankingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each async step opens the progress dialog before its request and closes it in its callback on
 * both the success and the failure path, so several requests can be open at once.
 */
public class UserProfileView extends ContentViewContainer {

	private static final String TAG = "UserProfileView";

	/**
	 * Upper bound on recent-game rows passed to the adapter; with 98 dip per row it also caps the
	 * list's fixed height at 19600 dip.
	 */
	private static final int RECENT_PLAYED_GAME_LIST_COUNT = 200;

	/**
	 * Member whose profile is shown; it is the signed-in member when the parameter is absent or
	 * not a number.
	 */
	private long mMemberNo;
	/**
	 * Stays true when memberNo is missing, unparsable or equal to the signed-in member; the
	 * adapter uses it to choose which game number counts as currently played.
	 */
	private boolean mIsMyProfile;
	/**
	 * Relation from the signed-in member toward the shown member. It is first set from the
	 * detailed profile, then rewritten by the follow, block and unblock callbacks, and read when
	 * the follow button is clicked.
	 */
	private HSPDetailedProfile.HSPRelationType mRelationType;
	/**
	 * Maps memberNo to current game number. It is filled before profiles load and read by both the
	 * header and each list row; a positive value together with isOnlineExposed() counts as online.
	 */
	private Map<Long, Integer> mOnlineMap = new HashMap<Long, Integer>();

	/**
	 * Child views below are found once by tag in this layout, so these tags must exist in it.
	 */
	private final ViewGroup mMainView;
	private final ListView mRecentPlayedGameListView;
	private final TextView followButton;
	private final TextView blockButton;

	private ScrollView mScrollView;
	/**
	 * Created on the first successful game-list load; later loads add to it instead of replacing
	 * it.
	 */
	private ArrayAdapter<GameData> mRecentPlayedGameListAdapter;

	public UserProfileView(HSPUiUri uri) {
		super(uri);

		// For example, "abc" throws NumberFormatException, so the own profile is shown and
		// mIsMyProfile stays true.
		String strMemberNo = uri.getParameter("memberNo");
		mIsMyProfile = true;
		if (strMemberNo != null) {
			try {
				mMemberNo = Long.parseLong(strMemberNo);
				if (mMemberNo != HSPCore.getInstance().getMemberNo()) {
					mIsMyProfile = false;
				}
			} catch (NumberFormatException e) {
				Log.e(TAG, e.toString(), e);
				mMemberNo = HSPCore.getInstance().getMemberNo();
			}
		} else {
			mMemberNo = HSPCore.getInstance().getMemberNo();
		}

		mMainView = (ViewGroup) ResourceUtil.getLayout("hsp_toast_profile_userprofile");
		mRecentPlayedGameListView = (ListView) mMainView.findViewWithTag("hsp.profile.recentplayedgame.recentplayedgame.list");
		followButton = (TextView) mMainView.findViewWithTag("hsp.profile.userprofile.social.follow");
		blockButton = (TextView) mMainView.findViewWithTag("hsp.profile.userprofile.social.block");
		mScrollView = (ScrollView) mMainView.findViewWithTag("hsp.profile.userprofile");

		// The layout is set before showView so the async callbacks update a view that is already
		// attached to this container.
		setView(mMainView);

		showView();
	}

	@Override
	protected void onClose() {
		super.onPause();

		// The adapter is null if the game list never loaded, so it is only cleared when present.
		if (mRecentPlayedGameListAdapter != null) {
			mRecentPlayedGameListAdapter.clear();
		}
	}

	@Override
	protected void onRotate(int orientation) {

		Log.d(TAG, "dev: rotate");
		super.onRotate(orientation);
		// After rotation the scroll position resets to the top.
		mScrollView.smoothScrollTo(0, 0);
	}

	/**
	 * Starts the chain: current-game lookup, then profile load, then header and game list. The
	 * profile load runs even if the lookup fails; the member then shows as offline.
	 */
	private void showView() {

		final List<Long> memberNos = new ArrayList<Long>();
		memberNos.add(mMemberNo);

		DialogManager.showProgressDialog();
		// The lookup must finish before showUserProfileData and the adapter read mOnlineMap, which
		// is why the profile load is nested inside this callback.
		HSPProfile.queryCurrentGameNos(memberNos, new HSPProfile.HSPQueryCurrentGameNosCB() {

			@Override
			public void onCurrentGameNosReceive(Map<Long, Integer> gameNoMap, HSPResult result) {
				if (result.isSuccess() && gameNoMap != null && gameNoMap.size() > 0) {
					mOnlineMap.putAll(gameNoMap);
				}

				HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {

					@Override
					public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) {
						if (result.isSuccess()) {

							// Only one memberNo was requested, so the first profile is the shown
							// member.
							showUserProfileData(profiles.get(0));
							showGameList(profiles.get(0), mIsMyProfile);

						} else {
							// On success this dialog is closed later by showGameList's callback;
							// here, on failure, it is closed directly.
							DialogManager.closeProgressDialog();
							HSPResultUtil.showErrorAlertDialog(result);
						}
					}
				});
			}
		});
	}

	/**
	 * Loads the member's recent games and binds them to the list, creating the adapter the first
	 * time and appending to it afterwards.
	 */
	private void showGameList(final HSPProfile profile, final boolean isMyProfile) {

		GameDataUtil.getRecentPlayedGameList(profile.getMemberNo(), new GameDataUtil.RecentPlayedGameListCallback() {

			@Override
			public void onLoadRecentPlayedGameList(List<GameData> recentGameDataList, List<GameData> recommendGameDataList, HSPResult result) {
				if (result.isSuccess()) {

					List<GameData> gameDataList = new ArrayList<GameData>();

					// The list is truncated to the cap, for example 250 games become 200 and 3
					// stay 3.
					gameDataList.addAll(recentGameDataList.subList(0, Math.min(recentGameDataList.size(), RECENT_PLAYED_GAME_LIST_COUNT)));
					// With no games, one placeholder row is added so the list still shows its
					// title; the adapter renders the empty state when that row's game is null.
					if (gameDataList.isEmpty()) {
						gameDataList.add(GameData.NULL_GAMEDATA);
					}

					Log.d(TAG, recentGameDataList.toString());
					Log.d(TAG, recommendGameDataList.toString());

					if (mRecentPlayedGameListAdapter == null) {

						// The ListView sits inside a ScrollView, so it is sized to show every row:
						// for example 3 rows give 294 dip, converted to pixels. The height is
						// computed only when the adapter is first created.
						int uiheight = gameDataList.size() * 98;
						mRecentPlayedGameListView.getLayoutParams().height = BitmapUtil.dipToPx(uiheight);

						// The uncapped recent-game count is passed, not the size of the truncated
						// list.
						mRecentPlayedGameListAdapter = new GameListAdapter(ResourceUtil.getContext(), ResourceUtil.getResourceId("hsp.profile.recentplayedgame", "layout"),
								gameDataList, recentGameDataList.size(), profile, isMyProfile);
						mRecentPlayedGameListView.setAdapter(mRecentPlayedGameListAdapter);
					} else {
						// On later loads the rows are appended and the list height is left
						// unchanged.
						for (GameData item : gameDataList) {
							mRecentPlayedGameListAdapter.add(item);
						}
					}

					mRecentPlayedGameListAdapter.notifyDataSetChanged();

					Drawable divider = ResourceUtil.getDrawable("hsp_toast_common_line_default");
					mRecentPlayedGameListView.setDivider(divider);

					// Scrolls back to the top after the list changes the content height.
					mScrollView.smoothScrollTo(0, 0);

					DialogManager.closeProgressDialog();

				} else {
					DialogManager.closeProgressDialog();
					HSPResultUtil.showErrorAlertDialog(result);
				}

			}

		});
	}

	/**
	 * Fills the header from the basic profile and starts three independent loads: the profile
	 * image, the running game's data and the detailed profile.
	 */
	private void showUserProfileData(final HSPProfile userProfile) {

		// show user profile data

		DialogManager.showProgressDialog();
		// Only a successful, non-null bitmap replaces the photo; otherwise the layout's default
		// image stays.
		userProfile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {

			@Override
			public void onProfileImageDownload(Bitmap profileImage, HSPResult result) {

				DialogManager.closeProgressDialog();
				if (result.isSuccess() && profileImage != null) {
					ImageView imageview = (ImageView) mMainView.findViewWithTag("hsp.profile.userprofile.basic.myphoto");
					Drawable drawableImage = BitmapUtil.getCirclePicture(profileImage);
					imageview.setImageDrawable(drawableImage);
				}
			}
		});

		TextView textview = (TextView) mMainView.findViewWithTag("hsp.profile.userprofile.basic.nickname");
		textview.setText(userProfile.getNickname());

		List<Long> memberList = new ArrayList<Long>();
		memberList.add(userProfile.getMemberNo());

		boolean isOnline = false;
		Integer gameId = mOnlineMap.get(userProfile.getMemberNo());
		// Same online rule as in the adapter: a positive current game number and the member allows
		// exposure.
		if (gameId != null && gameId.intValue() > 0 && userProfile.isOnlineExposed()) {
			isOnline = true;
		}

		Drawable drawableImage;
		if (isOnline) {
			drawableImage = ResourceUtil.getDrawable("hsp_toast_common_user_on");
			ResourceUtil.getString("hsp.toast.view.connectstate.on");
		} else {
			drawableImage = ResourceUtil.getDrawable("hsp_toast_common_user_off");
			ResourceUtil.getString("hsp.toast.view.connectstate.off");
		}
		ImageView imageview = (ImageView) mMainView.findViewWithTag("hsp.profile.userprofile.basic.connectstate.image");
		imageview.setImageDrawable(drawableImage);

		// Uses the game this UI is running in, not the shown member's current game.
		showPlayingGameData(userProfile);

		DialogManager.showProgressDialog();
		// Social buttons and detailed fields depend on this response; on failure they keep their
		// layout defaults.
		userProfile.loadDetailedProfile(new HSPProfile.HSPLoadDetailedProfileCB() {

			@Override
			public void onDetailedProfileLoad(HSPDetailedProfile detailedProfile, HSPResult result) {

				DialogManager.closeProgressDialog();
				if (result.isSuccess()) {

					showUserDetailedProfileData(userProfile, detailedProfile);

				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});

	}

	/**
	 * Fills the detailed fields and sets the follow and block buttons from the relation the server
	 * reports.
	 */
	private void showUserDetailedProfileData(final HSPProfile userProfile, final HSPDetailedProfile userDetailedProfile) {

		// show user detailed profile data

		DialogManager.showProgressDialog();
		userDetailedProfile.loadNameInAddressBook(new HSPDetailedProfile.HSPLoadNameInAddressBookCB() {

			@Override
			public void onNameLoad(String nameInAddressBook, HSPResult result) {
				// name in address book

				DialogManager.closeProgressDialog();
				if (result.isSuccess()) {
					if (nameInAddressBook == null) {
						ResourceUtil.getString("hsp.toast.view.noexist");
					}
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}

			}
		});

		TextView textview = (TextView) mMainView.findViewWithTag("hsp.profile.userprofile.basic.todaywords");
		textview.setText(userDetailedProfile.getTodayWords());

		// Game user data is drawn into the ScrollView's first child, the container that holds the
		// profile sections.
		GameUserDataViewHelper.showGameUserData(userDetailedProfile.getGameUserData(), (ViewGroup) mScrollView.getChildAt(0));

		mRelationType = userDetailedProfile.getRelationTypeFromMe();
		// NONE gives Follow and Block, BLOCK gives Follow and Unblock, FOLLOW gives a disabled
		// Following and Block; any other relation leaves both buttons as the layout defines them.
		switch (mRelationType) {
		case HSP_RELATIONTYPE_NONE:

			// set follow button
			setFollowButton(userProfile, userDetailedProfile);

			// set block button
			setBlockButton(userProfile, userDetailedProfile);

			break;

		case HSP_RELATIONTYPE_BLOCK:

			// set follow button
			setFollowButton(userProfile, userDetailedProfile);

			// set unblock button
			setUnBlockButton(userProfile, userDetailedProfile);

			break;

		case HSP_RELATIONTYPE_FOLLOW:

			// set following button
			setFollowingButton();

			// set block button
			setBlockButton(userProfile, userDetailedProfile);

			break;

		default:
			break;
		}

		DialogManager.closeProgressDialog();
	}

	/**
	 * Resolves the running game through HSPCore's game number, then starts its achievement and
	 * ranking loads together.
	 */
	private void showPlayingGameData(final HSPProfile userProfile) {

		// show playing game data

		DialogManager.showProgressDialog();
		GameDataUtil.getGame(HSPCore.getInstance().getGameNo(), new GameDataUtil.GetGameCallback() {
			@Override
			public void onLoadGameName(HSPGame loadGame, HSPResult result) {
				DialogManager.closeProgressDialog();
				if (result.isSuccess()) {
					showPlayingGameAchievementData(loadGame.getGameNo(), userProfile);
					showPlayingGameRankingData(loadGame.getGameNo(), userProfile);
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});

	}

	/**
	 * Shows the achievement section with the member's achieved score when the game has any
	 * achievements, and hides it otherwise.
	 */
	private void showPlayingGameAchievementData(final int playingGameNo, final HSPProfile userProfile) {

		DialogManager.showProgressDialog();
		HSPAchievement.loadAchievements(playingGameNo, userProfile.getMemberNo(), new HSPAchievement.HSPLoadAchievementsCB() {

			@Override
			public void onAchievementsLoad(List<HSPAchievement> listAchievements, int totalScore, int totalCount, int totalAchievedScore, int totalAchievedCount, HSPResult result) {

				DialogManager.closeProgressDialog();
				if (result.isSuccess()) {

					RelativeLayout basicProfileLayout = (RelativeLayout) mMainView.findViewWithTag("hsp.profile.userprofile.basic");
					Log.d(TAG, "height :: before :: " + basicProfileLayout.getLayoutParams().height);

					// totalCount is the game's achievement count, so a game with none hides the
					// whole section even when the member has a score.
					if (totalCount > 0) {

						mMainView.findViewWithTag("hsp.profile.userprofile.achievement").setVisibility(View.VISIBLE);

						TextView scoreTextView = (TextView) mMainView.findViewWithTag("hsp.profile.userprofile.achievement.score");
						scoreTextView.setText(ResourceUtil.getString("hsp.toast.profile.basic.achievement.score", totalAchievedScore));

						mMainView.findViewWithTag("hsp.profile.userprofile.achievement").setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								HSPUiUri achievementUri;
								// Own profile opens the achievement list; another member opens the
								// comparison view, with the shown member as owner and the
								// signed-in member as opponent.
								if (HSPCore.getInstance().getMemberNo() == userProfile.getMemberNo()) {
									achievementUri = HSPUiFactory.getUiUri("achievement.list");
									achievementUri.setParameter("gameNo", Integer.toString(HSPCore.getInstance().getGameNo()));
									achievementUri.setParameter("memberNo", Long.toString(userProfile.getMemberNo()));
								} else {
									achievementUri = HSPUiFactory.getUiUri("achievement.vs");
									achievementUri.setParameter("gameNo", Integer.toString(HSPCore.getInstance().getGameNo()));
									achievementUri.setParameter("ownermemberNo", Long.toString(userProfile.getMemberNo()));
									achievementUri.setParameter("opponentmemberNo", Long.toString(HSPCore.getInstance().getMemberNo()));
								}
								HSPUiLauncher.getInstance().launch(achievementUri);
							}
						});

					} else {
						mMainView.findViewWithTag("hsp.profile.userprofile.achievement").setVisibility(View.GONE);
					}

					Log.d(TAG, "height :: after :: " + basicProfileLayout.getLayoutParams().height);

				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}

			}
		});

	}

	/**
	 * Loads the game's rankings to find the representative one and sizes the basic profile block
	 * to match.
	 */
	private void showPlayingGameRankingData(final int playingGameNo, final HSPProfile userProfile) {

		DialogManager.showProgressDialog();
		HSPRanking.loadRankings(playingGameNo, new HSPRanking.HSPLoadRankingsCB() {

			@Override
			public void onRankingsLoad(List<HSPRanking> rankings, int repFactor, HSPRanking.HSPRankingPeriod repPeriod, HSPResult result) {

				DialogManager.closeProgressDialog();
				if (result.isSuccess()) {

					Log.d(TAG, "repFactor: " + repFactor);
					RelativeLayout basicProfileLayout = (RelativeLayout) mMainView.findViewWithTag("hsp.profile.userprofile.basic");

					// A repFactor of -1 means no representative ranking: the ranking row and
					// divider are hidden, and the block is 314.67 dip if the achievement row is
					// visible, otherwise 244 dip.
					if (repFactor == -1) {

						mMainView.findViewWithTag("hsp.profile.userprofile.ranking").setVisibility(View.GONE);
						mMainView.findViewWithTag("hsp.profile.userprofile.listdivide").setVisibility(View.GONE);

						if (mMainView.findViewWithTag("hsp.profile.userprofile.achievement").isShown()) {
							basicProfileLayout.getLayoutParams().height = BitmapUtil.dipToPx(314.67f);
						} else {
							basicProfileLayout.getLayoutParams().height = BitmapUtil.dipToPx(244.0f);
						}

					} else {

						// With a representative ranking the block is always 314.67 dip. The loop
						// only fills the ranking row for the first ranking whose factor equals
						// repFactor; if none matches, the row keeps its layout state.
						basicProfileLayout.getLayoutParams().height = BitmapUtil.dipToPx(314.67f);

						for (HSPRanking myRanking : rankings) {
							if (myRanking.getFactor() != repFactor) {
								continue;
							}
							// set ranking data
							setRepRanking(playingGameNo, userProfile.getMemberNo(), repFactor, repPeriod, myRanking.getName());
							break;
						}

					}

					Log.d(TAG, "height :: before :: " + basicProfileLayout.getLayoutParams().height);
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}

			}
		});

	}

	/**
	 * Shows the ranking row, adds the divider only when the achievement row is on screen, and
	 * queries the member's score for the single key built from repFactor and repPeriod.
	 */
	private void setRepRanking(final int playingGameNo, final long memberNo, final int repFactor, HSPRanking.HSPRankingPeriod repPeriod, final String rankingName) {

		mMainView.findViewWithTag("hsp.profile.userprofile.ranking").setVisibility(View.VISIBLE);
		if (mMainView.findViewWithTag("hsp.profile.userprofile.achievement").isShown()) {
			mMainView.findViewWithTag("hsp.profile.userprofile.listdivide").setVisibility(View.VISIBLE);
		}

		TextView nameTextView = (TextView) mMainView.findViewWithTag("hsp.profile.userprofile.ranking.name");
		nameTextView.setText(rankingName);

		List<HSPRanking.HSPRankingKey> rankingKeys = new ArrayList<HSPRanking.HSPRankingKey>();
		rankingKeys.add(HSPRanking.HSPRankingKey.getRankingKey(repFactor, repPeriod));

		DialogManager.showProgressDialog();
		HSPRanking.queryScores(memberNo, playingGameNo, rankingKeys, new HSPRanking.HSPQueryScoresCB() {
			@Override
			public void onScoresReceive(List<HSPScore> scores, HSPResult result) {
				DialogManager.closeProgressDialog();

				if (result.isSuccess()) {

					TextView rankingGradeTextView = (TextView) mMainView.findViewWithTag("hsp.profile.userprofile.ranking.grade");
					// A missing score or a grade that RankingUtil reports as out of range shows
					// the "no grade" text instead of a number.
					if (scores == null || scores.size() == 0 || RankingUtil.IsOutOfRangeRankingGrade(scores.get(0).getGrade()) == true) {
						rankingGradeTextView.setText(ResourceUtil.getString("hsp.toast.profile.basic.ranking.grade.none"));
					} else {
						rankingGradeTextView.setText(ResourceUtil.getString("hsp.toast.profile.basic.ranking.grade", scores.get(0).getGrade()));
					}
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});

		// Same routing as the achievement row: own list for oneself, otherwise a comparison view
		// with the shown member as owner.
		mMainView.findViewWithTag("hsp.profile.userprofile.ranking").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				HSPUiUri rankingUri;
				if (HSPCore.getInstance().getMemberNo() == memberNo) {
					rankingUri = HSPUiFactory.getUiUri("ranking.list");
					rankingUri.setParameter("gameNo", Integer.toString(HSPCore.getInstance().getGameNo()));
					rankingUri.setParameter("memberNo", Long.toString(memberNo));
				} else {
					rankingUri = HSPUiFactory.getUiUri("ranking.vs");
					rankingUri.setParameter("gameNo", Integer.toString(HSPCore.getInstance().getGameNo()));
					rankingUri.setParameter("ownermemberNo", Long.toString(memberNo));
					rankingUri.setParameter("opponentmemberNo", Long.toString(HSPCore.getInstance().getMemberNo()));
				}
				HSPUiLauncher.getInstance().launch(rankingUri);

			}

		});
	}

	/**
	 * Puts the follow button in its clickable Follow state, undoing setFollowingButton's label,
	 * check image and disabled click.
	 */
	private void setFollowButton(final HSPProfile userProfile, final HSPDetailedProfile userDetailedProfile) {

		// set follow button

		followButton.setText(ResourceUtil.getString("hsp.toast.profile.userprofile.social.follow"));

		mMainView.findViewWithTag("hsp.profile.userprofile.social.follow.checkimg").setVisibility(View.GONE);

		followButton.setClickable(true);
		followButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View followButton) {

				// Following oneself is refused with an alert before any request is sent.
				if (HSPCore.getInstance().getMemberNo() == userProfile.getMemberNo()) {

					DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.social.alert.follow.self.message"), null);

				} else {

					// follow user

					DialogManager.showProgressDialog();
					HSPSocial.queryFollowingMemberCount(new HSPSocial.HSPQueryFollowingMemberCountCB() {

						@Override
						public void onMemberCountReceive(int followingMemberCount, HSPResult result) {
							DialogManager.closeProgressDialog();
							if (result.isSuccess()) {

								// overFollowing
								if (followingMemberCount >= 500) {

									DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.profile.userprofile.social.alert.overfollowing"), null);

								} else {

									// mRelationType is read at click time, so a member blocked
									// from this screen gets a confirmation first; the dialog's
									// cancel action is null.
									if (mRelationType == HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK) {

										// Block User
										DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.toast.profile.userprofile.social.alert.followblock",
												userProfile.getNickname()), new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {

												followMember(userProfile, userDetailedProfile);
											}
										}, null);

									} else {
										// Normal otherMember
										followMember(userProfile, userDetailedProfile);
									}
								}
							} else {
								HSPResultUtil.showErrorAlertDialog(result);
							}
						}
					});

				}
			}
		});

	}

	/**
	 * Follows the single shown member; on success it records FOLLOW and redraws both buttons to
	 * match the FOLLOW case of the relation switch.
	 */
	private void followMember(final HSPProfile userProfile, final HSPDetailedProfile userDetailedProfile) {

		final List<Long> memberNos = new ArrayList<Long>();
		memberNos.add(userProfile.getMemberNo());

		DialogManager.showProgressDialog();
		HSPSocial.followMembers(memberNos, new HSPSocial.HSPFollowMembersCB() {

			@Override
			public void onMembersFollow(List<Long> followedMemberNos, HSPResult result) {
				DialogManager.closeProgressDialog();
				if (result.isSuccess()) {

					mRelationType = HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_FOLLOW;

					// set following button
					setFollowingButton();

					// set block button
					setBlockButton(userProfile, userDetailedProfile);

				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}

			}
		});

	}

	/**
	 * Following state: label changed, click disabled and check image shown; only setFollowButton
	 * undoes it.
	 */
	private void setFollowingButton() {
		// set following button

		followButton.setText(ResourceUtil.getString("hsp.toast.profile.userprofile.social.following"));

		followButton.setClickable(false);

		mMainView.findViewWithTag("hsp.profile.userprofile.social.follow.checkimg").setVisibility(View.VISIBLE);
	}

	/**
	 * Puts the block button in its Block state by replacing its click listener. Clicking checks
	 * for a self-block and the 500-member limit, then blocks the shown member.
	 */
	private void setBlockButton(final HSPProfile userProfile, final HSPDetailedProfile userDetailedProfile) {

		// set block button

		blockButton.setText(ResourceUtil.getString("hsp.toast.profile.userprofile.social.block"));
		blockButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View blockButton) {

				if (HSPCore.getInstance().getMemberNo() == userProfile.getMemberNo()) {

					DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.social.alert.block.self.message"), null);

				} else {
					// block user

					DialogManager.showProgressDialog();
					HSPSocial.queryBlockingMemberCount(new HSPSocial.HSPQueryBlockingMemberCountCB() {

						@Override
						public void onMemberCountReceive(int blockingMemberCount, HSPResult result) {
							DialogManager.closeProgressDialog();

							if (result.isSuccess()) {

								// overBlocking
								if (blockingMemberCount >= 500) {

									DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.profile.userprofile.social.alert.overblocking"), null);

								} else {

									final List<Long> memberNos = new ArrayList<Long>();
									memberNos.add(userProfile.getMemberNo());

									// This request opens no progress dialog of its own; the count
									// query's dialog is already closed.
									HSPSocial.blockMembers(memberNos, new HSPSocial.HSPBlockMembersCB() {

										@Override
										public void onMembersBlock(List<Long> blockedMemberNos, HSPResult result) {

											if (result.isSuccess()) {

												// The buttons change only if the server lists this
												// member among those blocked, even when the result
												// is a success.
												if (blockedMemberNos.contains(userProfile.getMemberNo())) {

													mRelationType = HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_BLOCK;

													// set unblock and follow buttons
													setUnBlockButton(userProfile, userDetailedProfile);

													// Resetting to Follow matches the BLOCK case of the
													// relation switch.
													setFollowButton(userProfile, userDetailedProfile);
												}
											} else {
												HSPResultUtil.showErrorAlertDialog(result);
											}
										}
									});
								}
							} else {
								HSPResultUtil.showErrorAlertDialog(result);
							}
						}
					});
				}
			}
		});

	}

	/**
	 * Puts the block button in its Unblock state. Unblocking has no self check or count limit; on
	 * success the relation becomes NONE and only the block button is reset.
	 */
	private void setUnBlockButton(final HSPProfile userProfile, final HSPDetailedProfile userDetailedProfile) {

		// set unblock button

		blockButton.setText(ResourceUtil.getString("hsp.toast.profile.userprofile.social.unblock"));
		blockButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View unblockButton) {

				final List<Long> memberNos = new ArrayList<Long>();
				memberNos.add(userProfile.getMemberNo());

				DialogManager.showProgressDialog();
				HSPSocial.unblockMembers(memberNos, new HSPSocial.HSPUnblockMembersCB() {

					@Override
					public void onMembersUnblock(HSPResult result) {
						DialogManager.closeProgressDialog();
						if (result.isSuccess()) {

							mRelationType = HSPDetailedProfile.HSPRelationType.HSP_RELATIONTYPE_NONE;

							// set block button
							setBlockButton(userProfile, userDetailedProfile);

						} else {
							HSPResultUtil.showErrorAlertDialog(result);
						}
					}

				});
			}

		});
	}

	/**
	 * Builds recent-game rows; it reads the outer mOnlineMap, so online status reflects the lookup
	 * done before the profile loaded.
	 */
	private class GameListAdapter extends ArrayAdapter<GameData> {

		private final List<GameData> mRecentGameList;
		private final int mRecentPlayedGameSize;
		private final HSPProfile mProfile;

		private final int mRecentPlayedGameNo;

		public GameListAdapter(Context context, int textViewResourceId, List<GameData> recentPlayedGameList, int recentPlayedGameSize, HSPProfile profile, boolean isMyProfile) {
			super(context, textViewResourceId, recentPlayedGameList);

			mRecentGameList = recentPlayedGameList;

			// A count of 0 is stored as 1, matching the single placeholder row the caller adds.
			if (recentPlayedGameSize == 0) {
				mRecentPlayedGameSize = 1;
			} else {
				mRecentPlayedGameSize = recentPlayedGameSize;
			}

			mProfile = profile;

			// For the own profile the running game counts as currently played; for others it is
			// the profile's recent game.
			if (isMyProfile) {
				mRecentPlayedGameNo = HSPCore.getInstance().getGameNo();
			} else {
				mRecentPlayedGameNo = mProfile.getRecentPlayedGameNo();
			}
		}

		/**
		 * Each call inflates a new row and ignores convertView, so the icon download starts again
		 * whenever a row is rebuilt.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final View gameItemView = ResourceUtil.getLayout("hsp_toast_profile_recentplayedgame_item");
			GameData gameData = mRecentGameList.get(position);
			final HSPGame game = gameData.getGame();

			// Only the first row shows the group title, and a first row with no game shows the
			// empty state and returns before any game field is read.
			if (position == 0) {

				TextView recentPlayedGameGroupTextView = (TextView) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.recommendgame.grouptitle");
				recentPlayedGameGroupTextView.setText(ResourceUtil.getString("hsp.toast.profile.recentplayedgame.recentplayedgame.title"));
				recentPlayedGameGroupTextView.setVisibility(View.VISIBLE);

				if (game == null) {
					gameItemView.findViewWithTag("hsp.profile.recentplayedgame.recommendgame.empty").setVisibility(View.VISIBLE);
					gameItemView.findViewWithTag("hsp.profile.recentplayedgame.recommendgame.item").setVisibility(View.GONE);
					return gameItemView;
				}
			}

			// The callback writes into this row's own view, captured as gameItemView.
			game.downloadGameIcon(new HSPGame.HSPDownloadGameIconCB() {

				@Override
				public void onIconDownload(Bitmap gameIconBitmap, HSPResult result) {
					if (result.isSuccess() && gameIconBitmap != null) {
						Drawable drawableImage = BitmapUtil.getRoundPicture(gameIconBitmap);
						ImageView imageView = (ImageView) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.item.image");
						imageView.setImageDrawable(drawableImage);
					}

				}
			});

			TextView nameTextView = (TextView) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.item.name");
			nameTextView.setText(game.getGameName());

			TextView dateTextView = (TextView) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.item.date");
			TextView userStatusView = (TextView) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.user.onoff");

			boolean isOnline = false;
			Integer gameId = mOnlineMap.get(mProfile.getMemberNo());
			if (gameId != null && gameId.intValue() > 0 && mProfile.isOnlineExposed()) {
				isOnline = true;
			}

			// if playing
			if (mRecentPlayedGameNo == game.getGameNo() && isOnline) {

				dateTextView.setText(ResourceUtil.getString("hsp.toast.profile.recentplayedgame.gamelist.playing"));
				userStatusView.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_list_user_on"));

			} else {

				// A row without a last-played date hides both the date and the status icon.
				if (gameData.getLastPlayedDate() != null) {

					if (game.isSupported()) {

						dateTextView.setText(DateStringUtil.getDateString(gameData.getLastPlayedDate()));

					} else { // if not support

						// Unsupported games show a fixed text and the offline icon instead of the
						// date.
						dateTextView.setText(ResourceUtil.getString("hsp.toast.profile.recentplayedgame.gamelist.date.notsupport"));
						userStatusView.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_list_user_off"));
					}

				} else {
					dateTextView.setVisibility(View.GONE);
					userStatusView.setVisibility(View.GONE);
				}
			}

			boolean isTestGame = false;
			// Game numbers 0 and 99 get no play-button listener.
			if (game.getGameNo() == 0 || game.getGameNo() == 99) {
				isTestGame = true;
			}

			if (isTestGame == false) {

				Button playGameButton = (Button) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.item.playgame");
				playGameButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View startGameButton) {

						// Starting the selected game is left to GameSelectUtil.
						GameSelectUtil.onSelectGame(game);
					}
				});
			}

			return gameItemView;
		}
	}
}
