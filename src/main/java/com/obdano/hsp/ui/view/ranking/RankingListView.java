/*
 * Shows one member's rankings for one game. The constructor takes gameNo and memberNo from the
 * URI, or HSPCore's current values when a parameter is absent or not a number. It then inflates
 * the list layout and places a separate header above the rows. onCreate starts three independent
 * requests. The profile fills the header nickname and photo, the game fills the header title, and
 * the ranking chain queries scores to build the RankingListAdapter. The header's opponent area
 * checks the follow count before opening the versus picker.
 */
package com.obdano.hsp.ui.view.ranking;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hangame.hsp.HSPCore;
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

import java.util.ArrayList;
import java.util.List;

public class RankingListView extends ContentViewContainer {
    private static final String TAG = "HSP RankingDetailView";

    /**
     * Game whose rankings are listed. It is parsed from the gameNo parameter, or HSPCore's game
     * number is used when that parameter is missing or not an integer.
     */
    private int mGameNo;
    /**
     * Member whose profile and scores are shown. This need not be the signed-in member, since the
     * memberNo parameter can name anyone.
     */
    private long mMemberNo;

    private View mMainView;
    /**
     * Header inflated on its own and added above the rows. All the callbacks and the click
     * listener look up their widgets inside it by tag.
     */
    private View mHeaderView;
    private ListView mRankingListView;
    private RankingListAdapter mRankingListAdapter;

    @SuppressWarnings("deprecation")
    public RankingListView(HSPUiUri uri) {
        super(uri);
        Log.d(TAG, "FollowingListView 생성자 호출!!!");

        // A missing parameter gets the same fallback as an unparsable one. For example,
        // gameNo="abc" is logged and replaced by HSPCore's game number.
        String sGameNo = uri.getParameter("gameNo");
        String sMemberNo = uri.getParameter("memberNo");

        if (sGameNo != null) {
            try {
                mGameNo = Integer.parseInt(sGameNo);
            }
            catch (NumberFormatException e) {
                Log.e(TAG, e.toString(), e);
                mGameNo = HSPCore.getInstance().getGameNo();
            }
        }
        else {
            mGameNo = HSPCore.getInstance().getGameNo();
        }
        if (sMemberNo != null) {
            try {
                mMemberNo = Long.parseLong(sMemberNo);
            }
            catch (NumberFormatException e) {
                Log.e(TAG, e.toString(), e);
                mMemberNo = HSPCore.getInstance().getMemberNo();
            }
        }
        else {
            mMemberNo = HSPCore.getInstance().getMemberNo();
        }

        mMainView = ResourceUtil.getLayout("hsp_toast_ranking_list_layout");
        mHeaderView = ResourceUtil.getLayout("hsp_toast_ranking_list_header");

        setView(mMainView);

        // The layout must contain a ListView tagged hsp.ranking.list.list, because the next line
        // uses it at once.
        mRankingListView = (ListView) mMainView.findViewWithTag("hsp.ranking.list.list");
        // The header is added before any adapter is set, which older ListView versions require. It
        // becomes position 0 of the list.
        mRankingListView.addHeaderView(mHeaderView);

        setClickListener();
    }

    /**
     * The three requests below run independently and may finish in any order. Each one writes only
     * to its own header widgets, and only the ranking chain fills the list.
     */
    protected void onCreate() {
        // loadProfiles takes a list, but here it holds just the one member.
        List<Long> listMemberNo = new ArrayList<Long>();
        listMemberNo.add(mMemberNo);

        // The dialog is closed when the scores arrive or fail, when the rankings fail, or when the
        // profile list comes back empty.
        DialogManager.showProgressDialog();
        HSPProfile.loadProfiles(listMemberNo, new HSPProfile.HSPLoadProfilesCB() {
            public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) {
                if (result.isSuccess()) {
                    // Only the first profile is read, since one member number was requested.
                    if(profiles.size()>0){
                        HSPProfile profile = profiles.get(0);

                        TextView txtNickName = (TextView) mHeaderView.findViewWithTag("hsp.ranking.list.header.nickname.text");
                        txtNickName.setText(profile.getNickname());

                        // Nested async download. On failure it only logs, and the header photo
                        // keeps whatever the layout shows.
                        profile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
                            public void onProfileImageDownload(Bitmap bitmap, HSPResult hspResult) {

                                if (hspResult.isSuccess()) {
                                    // Converts the downloaded bitmap into a circular drawable for
                                    // the header photo.
                                    Drawable circlePhoto = BitmapUtil.getCirclePicture(bitmap);
                                    ImageView myPhoto = (ImageView) mHeaderView.findViewWithTag("hsp.ranking.list.header.myphoto");
                                    myPhoto.setImageDrawable(circlePhoto);
                                }
                                else {
                                    Log.w(TAG, "@@@@@> downloadProfileImage fail ::" + hspResult);
                                }
                            }
                        });

                    }else{
                        DialogManager.closeProgressDialog();
                        Log.w(TAG, ">>>>>>>> loadProfile size 0!!!!");
                    }
                }else {
                    Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);
                    HSPResultUtil.showErrorAlertDialog(result);
                }

            }
        });

        // One-element game lookup. An empty result only logs and leaves the header title as laid
        // out.
        List<Integer> listGameNo = new ArrayList<Integer>();
        listGameNo.add(mGameNo);
        HSPGame.loadGames(listGameNo, new HSPGame.HSPLoadGamesCB() {
            public void onGamesLoad(List<HSPGame> games, HSPResult result) {
                if (result.isSuccess()) {
                    if(games.size()>0){
                        HSPGame game = games.get(0);

                        TextView txtGameName = (TextView) mHeaderView.findViewWithTag("hsp.ranking.list.header.title.gamename.text");
                        txtGameName.setText(game.getGameName());
                    }else{
                        Log.w(TAG, ">>>>>>>>>>>>> loadGames size 0!!!!!");
                    }
                }else {
                    Log.w(TAG, "@@@@@> loadGames fail ::" + result);
                    HSPResultUtil.showErrorAlertDialog(result);
                }
            }
        });

        // This is the only request that leads to rows: loadRankings, then queryScores for
        // mMemberNo over all ranking keys, then the adapter.
        HSPRanking.loadRankings(mGameNo, new HSPRanking.HSPLoadRankingsCB() {
            public void onRankingsLoad(final List<HSPRanking> rankings, final int repFactor, final HSPRanking.HSPRankingPeriod repPeriod, HSPResult result) {
                if (result.isSuccess()) {
                    Log.d(TAG, "repFactor: " + repFactor);
                    // One key per ranking, in the same order as rankings. That same rankings list
                    // is later passed to the adapter together with the scores.
                    List<HSPRanking.HSPRankingKey> rankingList = new ArrayList<HSPRanking.HSPRankingKey>();
                    for(HSPRanking ranking : rankings) {
                        // The representative factor uses repPeriod, and every other ranking uses
                        // its first listed period. For example, with repFactor 2 and factors 1 and
                        // 2, factor 1 gets getPeriods().get(0) and factor 2 gets repPeriod.
                        if(ranking.getFactor() == repFactor)
                            rankingList.add(HSPRanking.HSPRankingKey.getRankingKey(ranking.getFactor(), repPeriod));
                        else
                            rankingList.add(HSPRanking.HSPRankingKey.getRankingKey(ranking.getFactor(), (HSPRanking.HSPRankingPeriod) ranking.getPeriods().get(0)));
                    }

                    // Scores are queried for mMemberNo rather than the signed-in member, so
                    // another member's results can be shown.
                    HSPRanking.queryScores(mMemberNo, mGameNo, rankingList, new HSPRanking.HSPQueryScoresCB() {
                        @Override
                        public void onScoresReceive(List<HSPScore> scores, HSPResult result) {
                            if (result.isSuccess()) {
                                // The row layout is resolved by name at runtime and handed to the
                                // adapter as its row resource.
                                int layoutId = ResourceUtil.getResourceId("hsp_toast_ranking_list_row", "layout");
                                // A new adapter is built on each successful score delivery and
                                // replaces any earlier one on the ListView.
                                mRankingListAdapter = new RankingListAdapter(ResourceUtil.getContext(), layoutId, rankings, scores);
                                mRankingListView.setAdapter(mRankingListAdapter);
                                mRankingListView.setDivider(ResourceUtil.getDrawable("hsp_toast_common_line_default"));
                                mRankingListAdapter.notifyDataSetChanged();
                                // End of the success chain; closes the dialog opened in onCreate.
                                DialogManager.closeProgressDialog();
                            }
                            else {
                                Log.w(TAG, "@@@@@> queryScores fail ::" + result);
                                DialogManager.closeProgressDialog();
                                HSPResultUtil.showErrorAlertDialog(result);
                            }
                        }
                    });
                }else {
                    Log.w(TAG, "@@@@@> loadRankings fail ::" + result);
                    DialogManager.closeProgressDialog();
                    HSPResultUtil.showErrorAlertDialog(result);
                }
            }
        });

    }

    /**
     * Position 0 is the header, so a top bar tap scrolls back to the very top.
     */
    protected void onTopBarPressed() {
        mRankingListView.setSelection(0);
    }

    /**
     * Called once from the constructor, after mHeaderView is inflated.
     */
    private void setClickListener(){

        mHeaderView.findViewWithTag("hsp.ranking.list.header.opponent.layout")
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        DialogManager.showProgressDialog();
                        // A count of zero shows an OK-only alert with the nofriend string. Any
                        // other count launches the ranking.vs.select screen.
                        HSPSocial.queryFollowingMemberCount(new HSPSocial.HSPQueryFollowingMemberCountCB() {
                            public void onMemberCountReceive(int count, HSPResult result) {
                                if (result.isSuccess()) {
                                    if(count == 0)
                                        DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.profile.alert.nofriend.command.add"), null);
                                    else
                                        HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("ranking.vs.select"));
                                    // Closed after either branch. On failure it is closed before
                                    // the error alert is shown.
                                    DialogManager.closeProgressDialog();
                                }
                                else {
                                    Log.w(TAG, "@@@@@> queryFollowingMemberCount fail ::" + result);
                                    DialogManager.closeProgressDialog();
                                    HSPResultUtil.showErrorAlertDialog(result);
                                }
                            }
                        });

                    }
                });

    }

}
