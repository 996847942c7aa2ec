/*
 * Turns three parallel lists into comparison rows. Each position shows the ranking name, the
 * owner's grade and the opponent's grade, all read at the same index. The score lists must
 * therefore be at least as long as the ranking list that ArrayAdapter counts, or get(position)
 * throws. Rows are recycled through a holder stored in the row view's tag.
 */
package com.obdano.hsp.ui.view.ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hangame.hsp.HSPRanking;
import com.hangame.hsp.HSPScore;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.Log;
import com.obdano.hsp.ui.util.RankingUtil;

import java.util.List;

public class RankingVsAdapter extends ArrayAdapter<HSPRanking> {
    private static final String TAG = "HSP RankingVsAdapter";

    private List<HSPRanking> mRankingList = null;
    /**
     * Indexed by the same position as mRankingList. Row i pairs ranking i with score i.
     */
    private List<HSPScore> mOwnerScoreList;
    private List<HSPScore> mOpponentScoreList;
    private LayoutInflater mInflater = null;
    /**
     * Row layout resource id, inflated for each new row.
     */
    private int mLayout = 0;

    public RankingVsAdapter(Context context, int textViewResourceId, List<HSPRanking> rankingObjects, List<HSPScore> ownerScoreObjects, List<HSPScore> opponentScoreObjects) {
        super(context, textViewResourceId, rankingObjects);
        mLayout = textViewResourceId;
        mRankingList = rankingObjects;
        mOwnerScoreList = ownerScoreObjects;
        mOpponentScoreList = opponentScoreObjects;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches a row's tagged children so a recycled row skips the findViewWithTag lookups.
     */
    private class RankingListViewHolder {
        RelativeLayout rowLayout;
        TextView ranking;
        TextView ownerScore;
        TextView opponentScore;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        RankingListViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with parent but not attached, as the ListView attaches rows itself.
            convertView = mInflater.inflate(mLayout, parent, false);

            viewHolder = new RankingListViewHolder();
            viewHolder.rowLayout = (RelativeLayout) convertView.findViewWithTag("hsp.ranking.vs.row");
            viewHolder.ranking = (TextView) convertView.findViewWithTag("hsp.ranking.vs.row.text.title");
            viewHolder.ownerScore = (TextView) convertView.findViewWithTag("hsp.ranking.vs.row.text.score");
            viewHolder.opponentScore = (TextView) convertView.findViewWithTag("hsp.ranking.vs.row.compare.score");

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (RankingListViewHolder) convertView.getTag();
        }

        HSPRanking ranking = mRankingList.get(position);
        HSPScore ownerScore = mOwnerScoreList.get(position);
        HSPScore opponentScore = mOpponentScoreList.get(position);

        // If any of the three entries is null, nothing is set and the row keeps the texts of its
        // recycled view.
        if(ranking!=null && ownerScore!=null && opponentScore!=null){
            Log.d(TAG, ">>>> position : " + position + "::"+ ranking.getName()+"::"+ranking.getUnit());

            // The inner row layout's tag holds the ranking factor. The holder stays on
            // convertView's own tag.
            viewHolder.rowLayout.setTag(ranking.getFactor());
            viewHolder.ranking.setText(ranking.getName());
            if(ownerScore!=null)
                viewHolder.ownerScore.setText(getGrade(ownerScore.getGrade()));
            if(opponentScore!=null)
                viewHolder.opponentScore.setText(getGrade(opponentScore.getGrade()));

        }else{
            Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> NULL !!"+position+"::"+ranking+"::"+ownerScore+"::"+opponentScore);
        }

        return convertView;

    }

    /**
     * Grades that RankingUtil reports out of range show the no-ranking string. Any other grade
     * becomes the number plus the grade suffix string; for example, 5 yields "5" followed by that
     * suffix.
     */
    private String getGrade(int grade) {
        return RankingUtil.IsOutOfRangeRankingGrade(grade) ? ResourceUtil.getString("hsp.toast.ranking.noranking") : grade + ResourceUtil.getString("hsp.toast.ranking.grade");
    }

}
