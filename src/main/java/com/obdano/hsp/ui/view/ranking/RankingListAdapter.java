/*
 * Binds one row per ranking from a ranking list and a score list read by the same position,
 * reusing row views through a view holder. Each row shows the ranking's name and the score's
 * grade, or a no-ranking text when the grade is out of range. A tap opens the "ranking.detail"
 * screen with the game number, the ranking factor, the unit and the name as title.
 */
package com.obdano.hsp.ui.view.ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPRanking;
import com.hangame.hsp.HSPScore;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.Log;
import com.obdano.hsp.ui.util.RankingUtil;

import java.util.List;

public class RankingListAdapter extends ArrayAdapter<HSPRanking> {
	private static final String			TAG			= "HSP RankingListAdapter";
	private List<HSPRanking>			mRankingList	= null;
	/**
	 * Must have at least as many entries as mRankingList, since the row count comes from the
	 * ranking list.
	 */
	private List<HSPScore>				mScoreList	= null;
	private int							mLayout		= 0;
	private LayoutInflater				mInflater;

	public RankingListAdapter(Context context, int layout, List<HSPRanking> ranking, List<HSPScore> score) {
		super(context, layout, ranking);
		mLayout = layout;
		mRankingList = ranking;
		mScoreList = score;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RankingListViewHolder viewHolder;

		if (null == convertView) {
			convertView = mInflater.inflate(mLayout, parent, false);
			
			viewHolder = new RankingListViewHolder();
			
			viewHolder.rowLayout = (RelativeLayout) convertView.findViewWithTag("hsp.ranking.list.row");
			viewHolder.rankingName = (TextView) convertView.findViewWithTag("hsp.ranking.list.row.text.title");
			viewHolder.ranking = (TextView) convertView.findViewWithTag("hsp.ranking.list.row.text.score");
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RankingListViewHolder) convertView.getTag();
		}
		
		final HSPRanking ranking = mRankingList.get(position);
		HSPScore score = mScoreList.get(position);
		
		if ((null != ranking) && (null != score)) {
			Log.d(TAG, ">>>> position : " + position + "::" + ranking.getName() + "::" + ranking.getUnit() + "::" + score.getGrade());
			
			// Replaces the row's lookup tag with the ranking factor, which the click listener
			// reads back from the clicked view. This is harmless because the tag lookup runs only
			// once, at inflation.
			viewHolder.rowLayout.setTag(ranking.getFactor());
			viewHolder.rankingName.setText(ranking.getName());
			
			// For an in-range grade such as 12, the row shows "12" followed by the grade suffix
			// string.
			if(RankingUtil.IsOutOfRangeRankingGrade(score.getGrade())){
				viewHolder.ranking.setText(ResourceUtil.getString("hsp.toast.ranking.noranking"));
			}else{
				viewHolder.ranking.setText(score.getGrade() + ResourceUtil.getString("hsp.toast.ranking.grade"));
			}

			viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Log.d(TAG, "Select ranking Factor >>>>>>>>>>>>>>>>>>>>>>>> " + view.getTag().toString());
					// The factor comes from the view's tag and the unit and title from the
					// captured ranking, so all of them describe the row as last bound.
					HSPUiUri uri = HSPUiFactory.getUiUri("ranking.detail");
		        	uri.setParameter("gameNo", Integer.toString(HSPCore.getInstance().getGameNo()));
		        	uri.setParameter("rankingFactor",  view.getTag().toString());
		        	uri.setParameter("rankingUnit",  ranking.getUnit());
		        	uri.setParameter("_title",  ranking.getName());
		        	HSPUiLauncher.getInstance().launch(uri);
				}
			});
		}else{
			// A null entry leaves the row with its previous texts and click listener.
			Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> NULL !!" +position + "::" + ranking + "::"+ score);
		}

		return convertView;
	}
	private class RankingListViewHolder {
		RelativeLayout rowLayout;
		TextView		rankingName;
		TextView		ranking;
	}
}
