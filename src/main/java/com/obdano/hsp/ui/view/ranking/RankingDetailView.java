package com.obdano.hsp.ui.view.ranking;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPRanking;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPScore;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;
import com.obdano.hsp.ui.util.RankingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One ranking of a game as a list of members in grade order, opened from RankingListAdapter with
 * gameNo, rankingFactor, rankingUnit and _title. It shows one page of
 * RankingConstants.RANKING_PAGE_LIST_COUNT grades at a time, no further than
 * RANKING_MAX_LIST_COUNT. It opens on the page holding the current member's grade (RANKING_AROUND);
 * the previous and next buttons move one page (RANKING_PREVIOUS, RANKING_NEXT).
 */
public class RankingDetailView extends ContentViewContainer {
	private static final String	TAG		= "HSP RankingDetailView";
	private static final int	PAGE	= RankingConstants.RANKING_PAGE_LIST_COUNT;

	private final int mGameNo;
	private final int mRankingFactor;

	private final View mMainView;
	private final ListView mListView;
	private final TextView mEmptyView;
	private final View mPreviousButton;
	private final View mNextButton;

	// The adapter reads these two lists in place; a page clears and refills both together.
	private final List<HSPScore> mScoreList = new ArrayList<HSPScore>();
	private final List<HSPProfile> mProfileList = new ArrayList<HSPProfile>();
	private final RankingDetailAdapter mAdapter;

	/** Key of the ranking shown: the factor with the period RankingListView uses for it. */
	private HSPRanking.HSPRankingKey mRankingKey;
	/** Grade of the first row of the page shown. */
	private int mStartGrade = RankingConstants.RANKING_LIST_START_INDEX;

	public RankingDetailView(HSPUiUri uri) {
		super(uri);

		// A missing or unparsable game number falls back to the current game, as in
		// RankingListView. A missing factor matches no ranking, and the list stays empty.
		mGameNo = parseInt(uri.getParameter("gameNo"), HSPCore.getInstance().getGameNo());
		mRankingFactor = parseInt(uri.getParameter("rankingFactor"), -1);
		String rankingUnit = uri.getParameter("rankingUnit");

		mMainView = ResourceUtil.getLayout("hsp_toast_ranking_detail_layout");
		mListView = (ListView) mMainView.findViewWithTag("hsp.ranking.detail.list");
		mEmptyView = (TextView) mMainView.findViewWithTag("hsp.ranking.detail.empty");
		mPreviousButton = mMainView.findViewWithTag("hsp.ranking.detail.previous");
		mNextButton = mMainView.findViewWithTag("hsp.ranking.detail.next");

		int rowLayout = ResourceUtil.getResourceId("hsp_toast_ranking_detail_row", "layout");
		mAdapter = new RankingDetailAdapter(ResourceUtil.getContext(), rowLayout, mScoreList, mProfileList,
				rankingUnit == null ? "" : rankingUnit);
		mListView.setAdapter(mAdapter);
		mListView.setDivider(ResourceUtil.getDrawable("hsp_toast_common_line_default"));
		mEmptyView.setText(ResourceUtil.getString("hsp.toast.ranking.noranking"));

		setView(mMainView);
		setListener();
	}

	/**
	 * Finds the ranking by its factor among the game's rankings, then opens the page around the
	 * current member.
	 */
	@Override
	protected void onCreate() {
		DialogManager.showProgressDialog();
		HSPRanking.loadRankings(mGameNo, new HSPRanking.HSPLoadRankingsCB() {
			public void onRankingsLoad(List<HSPRanking> rankings, int repFactor, HSPRanking.HSPRankingPeriod repPeriod,
					HSPResult result) {
				if (!result.isSuccess()) {
					Log.w(TAG, "@@@@@> loadRankings fail ::" + result);
					DialogManager.closeProgressDialog();
					HSPResultUtil.showErrorAlertDialog(result);
					return;
				}
				// The representative factor uses the server's period, any other its first
				// listed period, as RankingListView chose when it showed the member's grade.
				for (HSPRanking ranking : rankings) {
					if (ranking.getFactor() == mRankingFactor) {
						HSPRanking.HSPRankingPeriod period = (ranking.getFactor() == repFactor) ? repPeriod
								: (HSPRanking.HSPRankingPeriod) ranking.getPeriods().get(0);
						mRankingKey = HSPRanking.HSPRankingKey.getRankingKey(mRankingFactor, period);
					}
				}
				if (mRankingKey == null) {
					Log.w(TAG, ">>>>>>>> no ranking with factor " + mRankingFactor);
					DialogManager.closeProgressDialog();
					showPage(mStartGrade, new ArrayList<HSPScore>(), new ArrayList<HSPProfile>(), false);
					return;
				}
				loadPage(RankingConstants.RANKING_AROUND);
			}
		});
	}

	@Override
	protected void onClose() {
		super.onClose();
		mAdapter.clearCache();
	}

	@Override
	protected void onTopBarPressed() {
		mListView.setSelection(0);
	}

	/**
	 * Works out the first grade of the page to show and queries it. The progress dialog is up when
	 * this is called; every path ends by closing it.
	 */
	private void loadPage(int direction) {
		if (direction == RankingConstants.RANKING_PREVIOUS) {
			queryPage(Math.max(RankingConstants.RANKING_LIST_START_INDEX, mStartGrade - PAGE));
		} else if (direction == RankingConstants.RANKING_NEXT) {
			queryPage(mStartGrade + PAGE);
		} else {
			List<HSPRanking.HSPRankingKey> keys = new ArrayList<HSPRanking.HSPRankingKey>();
			keys.add(mRankingKey);
			HSPRanking.queryScores(HSPCore.getInstance().getMemberNo(), mGameNo, keys, new HSPRanking.HSPQueryScoresCB() {
				public void onScoresReceive(List<HSPScore> scores, HSPResult result) {
					if (!result.isSuccess()) {
						Log.w(TAG, "@@@@@> queryScores fail ::" + result);
						DialogManager.closeProgressDialog();
						HSPResultUtil.showErrorAlertDialog(result);
						return;
					}
					// The page holding the member's grade: grade 37 opens the page from 26. Without
					// a grade, or with one past the listed maximum, the list opens at the top.
					int grade = (scores == null || scores.isEmpty()) ? 0 : scores.get(0).getGrade();
					if (RankingUtil.IsOutOfRangeRankingGrade(grade) || grade > RankingConstants.RANKING_MAX_LIST_COUNT) {
						queryPage(RankingConstants.RANKING_LIST_START_INDEX);
					} else {
						queryPage((grade - 1) / PAGE * PAGE + RankingConstants.RANKING_LIST_START_INDEX);
					}
				}
			});
		}
	}

	/**
	 * Asks for one row more than a page: that extra row only tells whether a next page exists.
	 * Then loads the profiles of the page's members and shows them beside their scores.
	 */
	private void queryPage(final int startGrade) {
		HSPRanking.queryScoresInRange(mGameNo, mRankingKey, startGrade, RankingConstants.RANKING_PAGE_LIST_MORE_COUNT,
				new HSPRanking.HSPQueryScoresCB() {
					public void onScoresReceive(List<HSPScore> scores, HSPResult result) {
						if (!result.isSuccess()) {
							Log.w(TAG, "@@@@@> queryScoresInRange fail ::" + result);
							DialogManager.closeProgressDialog();
							HSPResultUtil.showErrorAlertDialog(result);
							return;
						}
						final boolean hasNext = scores.size() > PAGE
								&& startGrade + PAGE <= RankingConstants.RANKING_MAX_LIST_COUNT;
						final List<HSPScore> pageScores = new ArrayList<HSPScore>(scores.subList(0,
								Math.min(PAGE, scores.size())));
						if (pageScores.isEmpty()) {
							DialogManager.closeProgressDialog();
							showPage(startGrade, pageScores, new ArrayList<HSPProfile>(), false);
							return;
						}

						List<Long> memberNos = new ArrayList<Long>();
						for (HSPScore score : pageScores) {
							memberNos.add(score.getMemberNo());
						}
						HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
							public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) {
								DialogManager.closeProgressDialog();
								if (!result.isSuccess()) {
									Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);
									HSPResultUtil.showErrorAlertDialog(result);
									return;
								}
								// Matched by member number, so each profile sits at its score's
								// index whatever order the profiles come back in.
								Map<Long, HSPProfile> profileMap = new HashMap<Long, HSPProfile>();
								for (HSPProfile profile : profiles) {
									profileMap.put(profile.getMemberNo(), profile);
								}
								List<HSPProfile> pageProfiles = new ArrayList<HSPProfile>();
								for (HSPScore score : pageScores) {
									pageProfiles.add(profileMap.get(score.getMemberNo()));
								}
								showPage(startGrade, pageScores, pageProfiles, hasNext);
							}
						});
					}
				});
	}

	private void showPage(int startGrade, List<HSPScore> scores, List<HSPProfile> profiles, boolean hasNext) {
		mStartGrade = startGrade;
		mScoreList.clear();
		mScoreList.addAll(scores);
		mProfileList.clear();
		mProfileList.addAll(profiles);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(0);

		mEmptyView.setVisibility(scores.isEmpty() ? View.VISIBLE : View.GONE);
		mPreviousButton.setEnabled(startGrade > RankingConstants.RANKING_LIST_START_INDEX);
		mNextButton.setEnabled(hasNext);
	}

	private void setListener() {
		mPreviousButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DialogManager.showProgressDialog();
				loadPage(RankingConstants.RANKING_PREVIOUS);
			}
		});
		mNextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DialogManager.showProgressDialog();
				loadPage(RankingConstants.RANKING_NEXT);
			}
		});

		// Photos are loaded only while the list is idle; going idle rebinds the visible rows.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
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

	private static int parseInt(String value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			Log.e(TAG, e.toString(), e);
			return defaultValue;
		}
	}
}
