/*
 * Builds a profile screen that shows a member's nickname, photo, achievement and
 * representative-ranking summaries, today's words and a list of recently played games, filling
 * each part from separate asynchronous SDK callbacks. The constructor resolves which member to
 * show and calls showView, which starts two independent chains. One is loadMyProfile →
 * showMyProfileData, which fans out to the photo download, achievements, rankings and the detailed
 * profile. The other is queryCurrentGameNos → loadProfiles → showGameList. The online map filled
 * by the second chain is read later by the inner adapter when it renders rows, and the achievement
 * and ranking callbacks both resize the shared basic-info view.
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
import com.hangame.hsp.HSPMyProfile;
import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPRanking;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPScore;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.AppUtil;
import com.hangame.hsp.util.BitmapUtil;
import com.hangame.hsp.util.HSPLocaleUtil;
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

public class MyProfileView extends ContentViewContainer {
    private static final String TAG = "MyProfileView";

    /**
     * Upper bound on how many recent-game rows are copied into the list; longer server lists are
     * truncated with subList in showGameList.
     */
    private static final int RECENT_PLAYED_GAME_LIST_COUNT = 200;

    private final ListView mRecentPlayedGameListView;
    private final ViewGroup mMainView;

    /**
     * Created lazily on the first successful game-list load. Later loads append to it instead of
     * replacing it, and onClose empties it.
     */
    private ArrayAdapter<GameData> mRecentPlayedGameListAdapter;
    private long mMemberNo;
    /**
     * True unless a parseable memberNo parameter names a member other than the logged-in one; the
     * adapter uses it to choose which game number means "currently playing".
     */
    private boolean mIsMyProfile;
    private ScrollView mScrollView;
    
    /**
     * Member number → game number from queryCurrentGameNos. The adapter treats a value above zero
     * as online. It is only filled when that query succeeds with a non-empty map, so on failure
     * every row shows as offline.
     */
    private Map<Long, Integer> mOnlineMap = new HashMap<Long, Integer>();

    /**
     * Member resolution: a missing memberNo parameter or one that fails Long.parseLong falls back
     * to HSPCore's own member number with mIsMyProfile left true. A parsed value different from
     * HSPCore's number, for example "12345" while logged in as 999, makes this a foreign profile.
     */
    public MyProfileView(HSPUiUri uri) {
        super(uri);
        mMainView = (ViewGroup) ResourceUtil.getLayout("hsp_toast_profile_myprofile");

        String memberNoStr = uri.getParameter("memberNo");
        mIsMyProfile = true;

        if (memberNoStr != null) {
            try {
                mMemberNo = Long.parseLong(memberNoStr);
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

        // Both views are looked up by tag in the inflated layout before setView, and the async
        // callbacks later write into them.
        mRecentPlayedGameListView = (ListView) mMainView.findViewWithTag("hsp.profile.myprofile.recentplayedgame.list");
        mScrollView = (ScrollView) mMainView.findViewWithTag("hsp.profile.myprofile.scroll");

        setView(mMainView);

        showView();
    }

    @Override
    protected void onClose() {
        super.onPause();

        // Removing the rows also drops the GameData objects the list was holding; the adapter
        // itself stays, so a later load appends into it.
        if (mRecentPlayedGameListAdapter != null) {
            mRecentPlayedGameListAdapter.clear();
        }
    }

    private void showView() {
        // detail button
        final View detailButton = mMainView.findViewWithTag("hsp.profile.myprofile.basic.detail");
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("profile.myprofile.detail"));
            }
        });

        // request my profile
        DialogManager.showProgressDialog();
        HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
            @Override
            public void onMyProfileLoad(HSPMyProfile myProfile, HSPResult result) {
                if (result.isSuccess()) {
                    showMyProfileData(myProfile);
                } else {
                    HSPResultUtil.showErrorAlertDialog(result);
                }
            }
        });
        
        // Single-element list so the same request shape serves both queryCurrentGameNos and
        // loadProfiles, and profiles.get(0) later picks the only result.
        final List<Long> memberNos = new ArrayList<Long>();
        memberNos.add(mMemberNo);

        // Online status is queried first and loadProfiles is started only from inside its
        // callback, so mOnlineMap is already filled (or known to be empty) before any list row is
        // built.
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
                            // Index 0 is the profile for mMemberNo, since that is the only number
                            // requested.
                            HSPProfile profile = profiles.get(0);

                            showGameList(profile, mIsMyProfile);
                        } else {
                            HSPResultUtil.showErrorAlertDialog(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the member's recent games and either creates the adapter or appends rows to the
     * existing one. The progress dialog is closed only on the success path.
     */
    private void showGameList(final HSPProfile profile, final boolean isMyProfile) {
        GameDataUtil.getRecentPlayedGameList(profile.getMemberNo(), new GameDataUtil.RecentPlayedGameListCallback() {
            @Override
            public void onLoadRecentPlayedGameList(List<GameData> recentPlayedGameDataList,
                    List<GameData> recommendGameDataList, HSPResult result) {
                if(result.isSuccess()) {
                    List<GameData> gameDataList = new ArrayList<GameData>();
                    // Copies at most RECENT_PLAYED_GAME_LIST_COUNT entries: for 350 games min(350,
                    // 200) gives rows 0–199, and for 3 games it copies all 3.
                    gameDataList.addAll(recentPlayedGameDataList.subList(0, Math.min(recentPlayedGameDataList.size(), RECENT_PLAYED_GAME_LIST_COUNT)));

                    if (gameDataList.isEmpty()) {
                    	// An empty result still gets one row so the adapter can render the "no
                    	// games" state at position 0 instead of showing nothing.
                    	gameDataList.add(GameData.NULL_GAMEDATA);
                    }

                    Log.d(TAG, recentPlayedGameDataList.toString());

                    if (mRecentPlayedGameListAdapter == null) {
                        // The list height is fixed to 95 dip per row so every row is laid out at
                        // once, for example 4 rows → dipToPx(380). This is only done on first
                        // creation, so rows appended later do not change the height.
                        mRecentPlayedGameListView.getLayoutParams().height = BitmapUtil.dipToPx(95 * gameDataList.size());
                        mRecentPlayedGameListAdapter = new GameListAdapter(ResourceUtil.getContext(),
                                ResourceUtil.getResourceId("hsp.profile.recentplayedgame", "layout"),
                                gameDataList, gameDataList.size(), profile, isMyProfile);
                        mRecentPlayedGameListView.setAdapter(mRecentPlayedGameListAdapter);

                    } else {
                        // With an existing adapter the new rows are added after the old ones
                        // rather than replacing them.
                        for (GameData gameData : gameDataList) {
                            mRecentPlayedGameListAdapter.add(gameData);
                        }
                    }
                    mRecentPlayedGameListAdapter.notifyDataSetChanged();

                    Drawable line = ResourceUtil.getDrawable("hsp_toast_common_line_default");
                    mRecentPlayedGameListView.setDivider(line);

                    // Scrolls back to the top once the list has changed height, so the screen
                    // opens at the profile header.
                    mScrollView.smoothScrollTo(0, 0);

                    DialogManager.closeProgressDialog();
                } else {
                    HSPResultUtil.showErrorAlertDialog(result);
                }
                Log.d(TAG, "jjw after game list");
            }
        });
    }

    /**
     * Renders one recent-game row: icon, name, a status text that is either "playing", a
     * last-played date or hidden, an on/off indicator and a launch button.
     */
    private class GameListAdapter extends ArrayAdapter<GameData> {
        private final HSPProfile mProfile;
        /**
         * Game number counted as "now playing": HSPCore's current game for one's own profile,
         * otherwise the profile's recent played game number.
         */
        private final int mRecentPlayedGameNo;

        public GameListAdapter(Context context, int textViewResourceId, List<GameData> gameDataList,
                int recentPlayedGameCount, HSPProfile profile, boolean isMyProfile) {
            super(context, textViewResourceId, gameDataList);
            mProfile = profile;

            if (isMyProfile) {
                mRecentPlayedGameNo = HSPCore.getInstance().getGameNo();
            } else {
                mRecentPlayedGameNo = mProfile.getRecentPlayedGameNo();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// A fresh item layout is inflated on every call and convertView is not used, so each
        	// row is built from scratch.
        	Log.d(TAG, "position : " + position + " || Count : " + getCount());

        	final View gameItemView = ResourceUtil.getLayout("hsp_toast_profile_recentplayedgame_item");
        	Log.d(TAG, "parent : " + parent.getLayoutParams().height);
            final TextView recommendGameGroupTextView = (TextView) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.recommendgame.grouptitle");

            GameData data = getItem(position);
            final HSPGame game = data.getGame();
          
            // Only the first row shows the group title. If that row carries no game, its
            // empty-state view replaces the item view and the method returns early, before
            // anything reads the game.
            if (position == 0) {
                recommendGameGroupTextView.setText(ResourceUtil.getString("hsp.toast.profile.recentplayedgame.recentplayedgame.title"));
                recommendGameGroupTextView.setVisibility(View.VISIBLE);

                if (game == null) {
                    final View emptyView = gameItemView.findViewWithTag("hsp.profile.recentplayedgame.recommendgame.empty");
                    emptyView.setVisibility(View.VISIBLE);

                    final View mainView = gameItemView.findViewWithTag("hsp.profile.recentplayedgame.recommendgame.item");
                    mainView.setVisibility(View.GONE);

                    return gameItemView;
                }
            }

            // The icon arrives asynchronously and is set on the captured gameItemView. A failed
            // download or a null bitmap leaves the layout's default image.
            game.downloadGameIcon(new HSPGame.HSPDownloadGameIconCB() {
                @Override
                public void onIconDownload(Bitmap bitmap, HSPResult result) {
                    if (result.isSuccess()) {
                        if (bitmap != null) {
                            final Drawable drawableImage = BitmapUtil.getRoundPicture(bitmap);
                            ImageView gameIcon = (ImageView) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.item.image");
                            gameIcon.setImageDrawable(drawableImage);
                        }
                    }
                }
            });

            final TextView nameTextView = (TextView) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.item.name");
            nameTextView.setText(game.getGameName());

            final TextView dateView = (TextView) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.item.date");
            final TextView userStatusView = (TextView) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.user.onoff");
            boolean isOnline = false;
            // The online check uses the profile's member number, so every row of one list shares
            // the same online state. The value must be positive and the profile must expose its
            // online status.
            Integer onlineVal = mOnlineMap.get(mProfile.getMemberNo());
            if (onlineVal != null && onlineVal.intValue() > 0 && mProfile.isOnlineExposed()) {
                isOnline = true;
            }

            // A row reads "playing" only when its game number equals mRecentPlayedGameNo and the
            // member is online. Otherwise a non-null last-played date is shown, formatted only for
            // supported games, with the off indicator. Without a date, both the date and the
            // indicator are hidden.
            if (mRecentPlayedGameNo == game.getGameNo() && isOnline) {
                /* playing now */
                dateView.setText(ResourceUtil.getString("hsp.toast.profile.recentplayedgame.gamelist.playing"));
                userStatusView.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_list_user_on"));
            } else if (data.getLastPlayedDate() != null) {
                /* last played date */
                if (game.isSupported()) {
                    dateView.setText(DateStringUtil.getDateString(data.getLastPlayedDate()));
                } else {
                    dateView.setText(ResourceUtil.getString("hsp.toast.profile.recentplayedgame.gamelist.date.notsupport"));
                }
                userStatusView.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_list_user_off"));
            } else {
            	dateView.setVisibility(View.GONE);
            	userStatusView.setVisibility(View.GONE);
            }

            // Rows whose game number is 0 or 99 get no click listener on the launch button; every
            // other row hands its game to GameSelectUtil.
            boolean hideButton = (game.getGameNo() == 0 || game.getGameNo() == 99);

            if (!hideButton) {
                Button launchGameButton = (Button) gameItemView.findViewWithTag("hsp.profile.recentplayedgame.item.playgame");
                launchGameButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GameSelectUtil.onSelectGame(game);
				    }
				});
            }
            notifyDataSetChanged();

            return gameItemView;
        }
    }

    /**
     * Fills the header from the loaded profile and starts the photo, achievement, ranking and
     * detailed-profile requests. Each request opens the progress dialog and its callback closes
     * it.
     */
    private void showMyProfileData(HSPMyProfile myProfile) {
    	int lastPlayGameNo = myProfile.getRecentPlayedGameNo();
        // Achievements and rankings are requested for HSPCore's current game, not for the
        // profile's recent played game.
        int playingGameno = HSPCore.getInstance().getGameNo();

        // photo
        DialogManager.showProgressDialog(); 
        // The photo is drawn as a circle from the downloaded bitmap. Failure or a null image only
        // closes the dialog and keeps the layout's default photo.
        myProfile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
            @Override
            public void onProfileImageDownload(Bitmap image, HSPResult result) {
            	DialogManager.closeProgressDialog();
                if (result.isSuccess() && image != null) {
                    final ImageView myPhoto = (ImageView) mMainView.findViewWithTag("hsp.profile.myprofile.basic.myphoto");
                    final Drawable drawableImage = BitmapUtil.getCirclePicture(image);
                    myPhoto.setImageDrawable(drawableImage);
                }
            }
        });
        // nickname
        final TextView nicknameTextView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.basic.nickname");
        nicknameTextView.setText(myProfile.getNickname());

        // request achievements count
        DialogManager.showProgressDialog();
        loadAchievements(playingGameno, myProfile.getMemberNo());

        // request rankings count
        loadRankings(playingGameno, myProfile.getMemberNo());

        // request today word.
        DialogManager.showProgressDialog();
        myProfile.loadDetailedProfile(new HSPProfile.HSPLoadDetailedProfileCB() {
            @Override
            public void onDetailedProfileLoad(HSPDetailedProfile myDetailedProfile, HSPResult result) {
            	DialogManager.closeProgressDialog();
                if (result.isSuccess()) {
                    showMyDetailedProfileData(myDetailedProfile);
                } else {
                    HSPResultUtil.showErrorAlertDialog(result);
                }
            }
        });
        // Runs right after the requests are started, before any of their callbacks arrive.
        DialogManager.closeProgressDialog();
    }

    /**
     * Shows the achievement section with the member's total score only when the game has at least
     * one achievement, and hides it otherwise. loadRankings later checks that visibility when
     * sizing the basic view.
     */
    private void loadAchievements(int gameno, long memberNo) {
        DialogManager.showProgressDialog();
        HSPAchievement.loadAchievements(gameno, memberNo, new HSPAchievement.HSPLoadAchievementsCB() {
            @Override
            public void onAchievementsLoad(List<HSPAchievement> achievements, int totalAchievementScore,
                    int achievementCount, int myTotalAchievementScore, int myAchievementCount, HSPResult result) {
                DialogManager.closeProgressDialog();
                if(result.isSuccess()) {
                    RelativeLayout basicView = (RelativeLayout)mMainView.findViewWithTag("hsp.profile.myprofile.basic");
                    Log.d(TAG, "height :: before :: " + basicView.getLayoutParams().height);
                    if (achievementCount > 0) {
                        View achievementView = mMainView.findViewWithTag("hsp.profile.myprofile.achievement");
                        achievementView.setVisibility(View.VISIBLE);
                        Log.d(TAG, "height :: before :: " + basicView.getLayoutParams().height);
                        
                        TextView achievementScoreTextView = (TextView)mMainView.findViewWithTag("hsp.profile.myprofile.achievement.score");
                        achievementScoreTextView.setText(ResourceUtil.getString("hsp.toast.profile.basic.achievement.score", myTotalAchievementScore));
                        // The achievement list opens for HSPCore's current game and member number,
                        // not for the memberNo argument.
                        mMainView.findViewWithTag("hsp.profile.myprofile.achievement").setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HSPUiUri uri = HSPUiFactory.getUiUri("achievement.list");
                                uri.setParameter("gameNo", Integer.toString(HSPCore.getInstance().getGameNo()));
                                uri.setParameter("memberNo", Long.toString(HSPCore.getInstance().getMemberNo()));

                                HSPUiLauncher.getInstance().launch(uri);
                            }
                        });
                    } else {
                        mMainView.findViewWithTag("hsp.profile.myprofile.achievement").setVisibility(View.GONE);
                        Log.d(TAG, "height :: " + basicView.getLayoutParams().height);
                    }
                } else {
                    HSPResultUtil.showErrorAlertDialog(result);
                }
            }
        });
    }

    /**
     * Looks up the game's representative ranking (reprFactor) and either shows its summary or
     * hides the ranking section. In both cases it sets the basic view height.
     */
    private void loadRankings(final int gameno, final long memberNo) {
        DialogManager.showProgressDialog();
        HSPRanking.loadRankings(gameno, new HSPRanking.HSPLoadRankingsCB() {
            @Override
            public void onRankingsLoad(List<HSPRanking> rankings, int reprFactor,
                    HSPRanking.HSPRankingPeriod reprPeriod, HSPResult result) {
                DialogManager.closeProgressDialog();
                if(result.isSuccess()) {
                    Log.d(TAG, "repFactor: " + reprFactor);
                    RelativeLayout basicView = (RelativeLayout)mMainView.findViewWithTag("hsp.profile.myprofile.basic");
                    Log.d(TAG, "height :: before :: " + basicView.getLayoutParams().height);
                    // Any reprFactor other than -1 sets the height to 274 dip and shows the first
                    // ranking whose factor matches. If no ranking matches, the height is still
                    // changed but setRepRanking is never called.
                    if (reprFactor != -1) {
                        basicView.getLayoutParams().height = BitmapUtil.dipToPx(274.0F);
                        for (final HSPRanking ranking : rankings) {
                            if (ranking.getFactor() == reprFactor) {
                                setRepRanking(gameno, memberNo, reprFactor, reprPeriod, ranking.getName());
                                break;
                            }
                        }
                    } else {
                        mMainView.findViewWithTag("hsp.profile.myprofile.ranking").setVisibility(View.GONE);

                        // With no representative ranking the height depends on the achievement
                        // section: 274 dip if it is showing, otherwise 199.33 dip. isShown
                        // reflects only what the achievement callback has done so far, so the
                        // result depends on which callback finishes first.
                        if(mMainView.findViewWithTag("hsp.profile.myprofile.achievement").isShown()) {
                            basicView.getLayoutParams().height = BitmapUtil.dipToPx(274.0F);
                        } else {
                            basicView.getLayoutParams().height = BitmapUtil.dipToPx(199.33f);
                        }

                        Log.d(TAG, "height :: " + basicView.getLayoutParams().height);
                    }
                } else {
                    HSPResultUtil.showErrorAlertDialog(result);
                }
            }
        });
    }

    /**
     * Shows the ranking summary: its name right away, then the member's grade from a one-key score
     * query. A divider is added only when the achievement section is already showing.
     */
    private void setRepRanking(final int gameno, final long memberNo, final int reprFactor,
            final HSPRanking.HSPRankingPeriod reprPeriod, final String rankingName) {
        final View rankingView = mMainView.findViewWithTag("hsp.profile.myprofile.ranking");
        rankingView.setVisibility(View.VISIBLE);
        
        if(mMainView.findViewWithTag("hsp.profile.myprofile.achievement").isShown()) {
            View divideView = mMainView.findViewWithTag("hsp.profile.myprofile.listdivide");
            divideView.setVisibility(View.VISIBLE);
        }
        
        TextView rankingTextView = (TextView)mMainView.findViewWithTag("hsp.profile.myprofile.ranking.name");
        rankingTextView.setText(rankingName);
        
        List<HSPRanking.HSPRankingKey> rankingKeys = new ArrayList<HSPRanking.HSPRankingKey>();
        // One key built from the representative factor and period, so scores.get(0) is the grade
        // for that ranking.
        rankingKeys.add(HSPRanking.HSPRankingKey.getRankingKey(reprFactor, reprPeriod));

        DialogManager.showProgressDialog();
        HSPRanking.queryScores(memberNo, gameno, rankingKeys, new HSPRanking.HSPQueryScoresCB() {
            @Override
            public void onScoresReceive(List<HSPScore> scores, HSPResult result) {
                DialogManager.closeProgressDialog();
                if (result.isSuccess()) {
                    // A null or empty score list, or a grade that RankingUtil treats as out of
                    // range, shows the "no grade" string. Otherwise the grade is formatted into
                    // the grade string.
                    if (scores == null || scores.size() == 0 || RankingUtil.IsOutOfRangeRankingGrade(scores.get(0).getGrade())) {
                        TextView rankingGradeTextView = (TextView)mMainView.findViewWithTag("hsp.profile.myprofile.ranking.grade");
                        rankingGradeTextView.setText(ResourceUtil.getString("hsp.toast.profile.basic.ranking.grade.none"));
                    } else {
                        TextView rankingGradeTextView = (TextView)mMainView.findViewWithTag("hsp.profile.myprofile.ranking.grade");
                        rankingGradeTextView.setText(ResourceUtil.getString("hsp.toast.profile.basic.ranking.grade", scores.get(0).getGrade()));
                    }
                } else {
                    HSPResultUtil.showErrorAlertDialog(result);
                }
            }
        });

        rankingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the achievement link, this opens the ranking list for HSPCore's current
                // game and member, not for the gameno and memberNo arguments.
                HSPUiUri uri = HSPUiFactory.getUiUri("ranking.list");
                uri.setParameter("gameNo", Integer.toString(HSPCore.getInstance().getGameNo()));
                uri.setParameter("memberNo", Long.toString(HSPCore.getInstance().getMemberNo()));

                HSPUiLauncher.getInstance().launch(uri);
            }
        });
    }

    /**
     * Attaches the "recommend this game" click handler, which depends on SMS support and locale.
     * On SMS devices, Korea or global locales confirm and then launch SMS with message, or alert
     * on failure when message is null. Japan opens the recommend screen instead, and other locales
     * do nothing on click. Devices without SMS only get a not-supported alert.
     */
    private void setRecommendGame(final String message) {
        if (AppUtil.isSmsSupport()) {
            mMainView.findViewWithTag("hsp.profile.myprofile.playinggame.recommendgame").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (HSPLocaleUtil.isKorea() || HSPLocaleUtil.isGlobal()) {
                        if (message != null) {
                            // The null passed last gives the cancel button no action of its own,
                            // so cancelling just dismisses the dialog.
                            DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.toast.profile.myprofile.playinggame.recommendgame.sms.alert"),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            AppUtil.launchSmsActivity(message);
                                        }
                                    },
                                    null
                                );
                        } else {
                            DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.profile.myprofile.playinggame.recommendgame.fail.alert"),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            ; // doNothing
                                        }
                                    }
                                );
                        }
                    } else if (HSPLocaleUtil.isJapan()) {
                        HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.recommendthisgame");
                        HSPUiLauncher.getInstance().launch(uri);
                    }
                }
            });
         } else { // SMS Unsupported Terminal case 
            mMainView.findViewWithTag("hsp.profile.myprofile.playinggame.recommendgame").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.profile.myprofile.playinggame.recommendgame.not.support.alert"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ; // doNothing
                                }
                            }
                        );
                }
            });
        }
    }

    private void showMyDetailedProfileData(HSPDetailedProfile myDetailedProfile) {
        final TextView todayWordsTv = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.basic.todaywords");
        // Today's words are shown as returned; the detailed profile is used for nothing else here.
        todayWordsTv.setText(myDetailedProfile.getTodayWords());
    }
}
