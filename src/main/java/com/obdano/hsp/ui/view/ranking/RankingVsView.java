/*
 * Compares an owner's and an opponent's grades over every ranking of one game. The constructor
 * reads gameNo, ownermemberNo and opponentmemberNo from the URI, using HSPCore's current values as
 * fallbacks. It then inflates the layout with a header and locks the opponent selector when
 * reached from a user profile. onCreate loads both profiles and the game name into the header. In
 * parallel it chains loadRankings, the owner's queryScores and then the opponent's queryScores,
 * filling the two score lists before building a RankingVsAdapter. The progress dialog opened in
 * onCreate closes at the end of that chain or at its first failure.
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

public class RankingVsView extends ContentViewContainer{
    private static final String TAG = "HSP RankingVsView";

    private int mGameNo;
    private long mOwnerMemberNo;
    /**
     * Both member numbers fall back to HSPCore's member number. Without an opponent parameter, the
     * owner is compared with that same member.
     */
    private long mOpponentMemberNo;

    private View mMainView;
    private View mHeaderView;
    /**
     * Created empty in the constructor and filled by addAll in the score callbacks. The adapter
     * reads them by ranking position.
     */
    private List<HSPScore> mOwnerScoreList;
    private List<HSPScore> mOpponentScoreList;
    private ListView mRankingVsView;
    private RankingVsAdapter mRankingVsAdapter;

    @SuppressWarnings("deprecation")
    public RankingVsView(HSPUiUri uri) {
        super(uri);
        Log.d(TAG, "RankingVsView 생성자 호출!!!");

        mOwnerScoreList = new ArrayList<HSPScore>();
        mOpponentScoreList = new ArrayList<HSPScore>();

        // A missing or unparsable value falls back to HSPCore. For example, with no
        // opponentmemberNo the opponent becomes the current member.
        String sGameNo = uri.getParameter("gameNo");
        String sOwnerMemberNo = uri.getParameter("ownermemberNo");
        String sOpponentMemberNo = uri.getParameter("opponentmemberNo");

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
        if (sOwnerMemberNo != null) {
            try {
                mOwnerMemberNo = Long.parseLong(sOwnerMemberNo);
            }
            catch (NumberFormatException e) {
                Log.e(TAG, e.toString(), e);
                mOwnerMemberNo = HSPCore.getInstance().getMemberNo();
            }
        }
        else {
            mOwnerMemberNo = HSPCore.getInstance().getMemberNo();
        }
        if (sOpponentMemberNo != null) {
            try {
                mOpponentMemberNo = Long.parseLong(sOpponentMemberNo);
            }
            catch (NumberFormatException e) {
                Log.e(TAG, e.toString(), e);
                mOpponentMemberNo = HSPCore.getInstance().getMemberNo();
            }
        }
        else {
            mOpponentMemberNo = HSPCore.getInstance().getMemberNo();
        }

        mMainView = ResourceUtil.getLayout("hsp_toast_ranking_vs_layout");
        mHeaderView = ResourceUtil.getLayout("hsp_toast_ranking_vs_header");

        setView(mMainView);

        mRankingVsView = (ListView) mMainView.findViewWithTag("hsp.ranking.vs.list");
        // Added before any adapter is set. The header is position 0, which onTopBarPressed scrolls
        // to.
        mRankingVsView.addHeaderView(mHeaderView);

        setClickListener();

        // Opened from a user profile: the opponent is fixed and cannot be changed
        String prevAction = this.getPreviousView().getAction();
        // Putting the constant first keeps a null action from throwing.
        if("profile.userprofile".equals(prevAction)) {
            // Blocking the click and hiding the arrow together removes both the action and its
            // visual cue.
            mHeaderView.findViewWithTag("hsp.ranking.vs.header.opponent.layout").setClickable(false);
            mHeaderView.findViewWithTag("hsp.ranking.vs.header.opponent.text.arrow").setVisibility(View.GONE);
        }
    }

    /**
     * The header requests and the ranking chain are independent, and only the chain closes the
     * progress dialog.
     */
    protected void onCreate() {

        List<Long> listMemberNo = new ArrayList<Long>();
        listMemberNo.add(mOwnerMemberNo);
        // The callback reads profile 0 as the owner and profile 1 as the opponent, matching this
        // insertion order.
        listMemberNo.add(mOpponentMemberNo);

        DialogManager.showProgressDialog();
        HSPProfile.loadProfiles(listMemberNo, new HSPProfile.HSPLoadProfilesCB() {
            public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) {
                if (result.isSuccess()) {
                    if(profiles.size()>0){
                        HSPProfile ownerProfile = profiles.get(0);

                        TextView txtNickName = (TextView) mHeaderView.findViewWithTag("hsp.ranking.vs.header.nickname.text");
                        txtNickName.setText(ownerProfile.getNickname());

                        // Owner photo; on failure it only logs and the header photo keeps its
                        // layout state.
                        ownerProfile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
                            public void onProfileImageDownload(Bitmap bitmap, HSPResult hspResult) {

                                if (hspResult.isSuccess()) {
                                    Drawable circlePhoto = BitmapUtil.getCirclePicture(bitmap);
                                    ImageView myPhoto = (ImageView) mHeaderView.findViewWithTag("hsp.ranking.vs.header.myphoto");
                                    myPhoto.setImageDrawable(circlePhoto);
                                }
                                else {
                                    Log.w(TAG, "@@@@@> downloadProfileImage fail ::" + hspResult);
                                }
                            }
                        });

                        HSPProfile opponentProfile = profiles.get(1);

                        TextView txtOpponentNickName = (TextView) mHeaderView.findViewWithTag("hsp.ranking.vs.header.opponent.text");
                        txtOpponentNickName.setText(opponentProfile.getNickname());

                        // The opponent photo goes into a separate view that stays hidden until
                        // this callback runs.
                        opponentProfile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
                            public void onProfileImageDownload(Bitmap bitmap, HSPResult hspResult) {

                                if (hspResult.isSuccess()) {
                                    Drawable circlePhoto = BitmapUtil.getCirclePicture(bitmap);
                                    ImageView profileImageFrame = (ImageView) mHeaderView.findViewWithTag("hsp.profile.opponent.photo.contents");
                                    profileImageFrame.setImageDrawable(circlePhoto);
                                }
                                else {
                                    Log.w(TAG, "@@@@@> downloadProfileImage fail ::" + hspResult);
                                }
                                // Runs whether or not the download succeeded: the photo view is
                                // shown and the default placeholder hidden. After a failure the
                                // photo view appears without a new image.
                                mHeaderView.findViewWithTag("hsp.profile.opponent.photo").setVisibility(View.VISIBLE);
                                mHeaderView.findViewWithTag("hsp.profile.opponent.photo.before.dft").setVisibility(View.GONE);

                            }
                        });

                    }else{
                        Log.w(TAG, ">>>>>>>> loadProfile size 0!!!!");
                    }
                }else {
                    Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);
                    HSPResultUtil.showErrorAlertDialog(result);
                }

            }
        });

        List<Integer> listGameNo = new ArrayList<Integer>();
        listGameNo.add(mGameNo);
        // One-element game lookup. An empty result only logs and leaves the title as laid out.
        HSPGame.loadGames(listGameNo, new HSPGame.HSPLoadGamesCB() {
            public void onGamesLoad(List<HSPGame> games, HSPResult result) {
                if (result.isSuccess()) {
                    if(games.size()>0){
                        HSPGame game = games.get(0);

                        TextView txtGameName = (TextView) mHeaderView.findViewWithTag("hsp.ranking.vs.header.title.gamename.text");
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

        HSPRanking.loadRankings(mGameNo, new HSPRanking.HSPLoadRankingsCB() {
            public void onRankingsLoad(final List<HSPRanking> rankings, final int repFactor, final HSPRanking.HSPRankingPeriod repPeriod, HSPResult result) {
                if (result.isSuccess()) {
                    Log.d(TAG, "repFactor: " + repFactor);
                    // Declared final so the nested opponent query reuses the same keys. Both score
                    // lists therefore follow the ranking order passed to the adapter.
                    final List<HSPRanking.HSPRankingKey> rankingList = new ArrayList<HSPRanking.HSPRankingKey>();
                    for(HSPRanking ranking : rankings) {
                        // The representative factor gets repPeriod, and every other ranking gets
                        // its first listed period.
                        if(ranking.getFactor() == repFactor)
                            rankingList.add(HSPRanking.HSPRankingKey.getRankingKey(ranking.getFactor(), repPeriod));
                        else
                            rankingList.add(HSPRanking.HSPRankingKey.getRankingKey(ranking.getFactor(), (HSPRanking.HSPRankingPeriod) ranking.getPeriods().get(0)));
                    }

                    // The owner is queried first and the opponent only after that succeeds, so the
                    // adapter is built once both lists are filled. Either failure ends the chain,
                    // closes the dialog and shows an error.
                    HSPRanking.queryScores(mOwnerMemberNo, mGameNo, rankingList, new HSPRanking.HSPQueryScoresCB() {
                        @Override
                        public void onScoresReceive(List<HSPScore> scores, HSPResult result) {
                            if (result.isSuccess()) {
                                // Appended to the list created in the constructor, not replaced.
                                mOwnerScoreList.addAll(scores);
                                HSPRanking.queryScores(mOpponentMemberNo, mGameNo, rankingList, new HSPRanking.HSPQueryScoresCB() {
                                    @Override
                                    public void onScoresReceive(List<HSPScore> scores, HSPResult result) {
                                        if (result.isSuccess()) {
                                            mOpponentScoreList.addAll(scores);
                                            int layoutId = ResourceUtil.getResourceId("hsp_toast_ranking_vs_row", "layout");
                                            // Row i pairs rankings[i] with owner score i and
                                            // opponent score i.
                                            mRankingVsAdapter = new RankingVsAdapter(ResourceUtil.getContext(), layoutId, rankings, mOwnerScoreList, mOpponentScoreList);
                                            mRankingVsView.setAdapter(mRankingVsAdapter);
                                            mRankingVsView.setDivider(ResourceUtil.getDrawable("hsp_toast_common_line_default"));
                                            DialogManager.closeProgressDialog();
                                        }
                                        else {
                                            Log.w(TAG, "@@@@@> queryScores fail ::" + result);
                                            DialogManager.closeProgressDialog();
                                            HSPResultUtil.showErrorAlertDialog(result);
                                        }
                                    }
                                });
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
     * Scrolls to position 0, which is the header.
     */
    protected void onTopBarPressed() {
        mRankingVsView.setSelection(0);
    }

    /**
     * The opponent area opens the ranking.vs.select picker with no follow-count check. The
     * constructor turns this click off when arriving from a user profile.
     */
    private void setClickListener(){

        mHeaderView.findViewWithTag("hsp.ranking.vs.header.opponent.layout")
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("ranking.vs.select"));
                    }
                });

    }

}
