package com.obdano.hsp.ui.view.social;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Filter;
import android.widget.TextView;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPGame;
import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the members the user follows: photo, nickname, online mark and, at the right of the row,
 * the name of the member's recent game taken from the game list. The lists and the online map are
 * the owning view's own instances, refilled by it.
 *
 * Opened as "achievement.vs.select" or "ranking.vs.select" (VsSelectFriendView), a tap on a row
 * opens achievement.vs or ranking.vs comparing the user (owner) with that member (opponent) in
 * the running game. Otherwise a tap opens the member's profile, as BlockAdapter does.
 */
public class FollowingListAdapter extends SocialRowAdapter {
	private Filter mFilter;

	private List<HSPProfile> mAllItemList;

	private List<HSPGame> mGameList;
	private String mUiAction;

	public FollowingListAdapter(Context context, int textViewResId, String uiAction, List<HSPProfile> objects,
			List<HSPGame> gameList, Map<Long, Integer> onlineMap) {
		super(context, textViewResId, objects, onlineMap);
		this.mUiAction = uiAction;
		// The filter reads from this copy, so clearing and refilling the backing list (objects)
		// with a search result never loses the unfiltered rows.
		this.mAllItemList = new ArrayList<HSPProfile>(objects);
		this.mGameList = gameList;
	}

	@Override
	protected void bindRow(HSPProfile profile, Button button, TextView gameName) {
		// Friends are only listed here, so the row's button is never shown.
		button.setVisibility(View.GONE);

		// The recent game's name, when the owning view has loaded that game.
		HSPGame recentGame = findGame(profile.getRecentPlayedGameNo());
		if (recentGame != null) {
			gameName.setText(recentGame.getGameName());
			gameName.setVisibility(View.VISIBLE);
		} else {
			gameName.setText("");
			gameName.setVisibility(View.GONE);
		}
	}

	@Override
	protected void openRow(HSPProfile profile) {
		if ("achievement.vs.select".equals(mUiAction) || "ranking.vs.select".equals(mUiAction)) {
			// "achievement.vs.select" opens "achievement.vs", "ranking.vs.select" opens
			// "ranking.vs".
			HSPUiUri uri = HSPUiFactory.getUiUri(mUiAction.substring(0, mUiAction.length() - ".select".length()));
			uri.setParameter("gameNo", Integer.toString(HSPCore.getInstance().getGameNo()));
			uri.setParameter("ownermemberNo", Long.toString(HSPCore.getInstance().getMemberNo()));
			uri.setParameter("opponentmemberNo", Long.toString(profile.getMemberNo()));
			HSPUiLauncher.getInstance().launch(uri);
		} else {
			super.openRow(profile);
		}
	}

	private HSPGame findGame(int gameNo) {
		for (HSPGame game : mGameList) {
			if (game.getGameNo() == gameNo) {
				return game;
			}
		}
		return null;
	}

	/**
	 * Replaces the contents but keeps the same list object, which the filter reads. It must be
	 * called whenever the backing list is refilled, or searches match old data.
	 */
	public void setAllItemList(List<HSPProfile> allItemList) {
		mAllItemList.clear();
		mAllItemList.addAll(allItemList);
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new FollowingFilter();
		}
		return mFilter;
	}

	private class FollowingFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// An empty query returns the whole source list. Otherwise a row matches when its
			// lowercased nickname contains the lowercased query, e.g. "ki" matches "Kim".
			String query = (constraint == null) ? "" : constraint.toString().toLowerCase();

			FilterResults result = new FilterResults();
			if (query.length() > 0) {
				List<HSPProfile> matches = new ArrayList<HSPProfile>();
				for (HSPProfile m : new ArrayList<HSPProfile>(mAllItemList)) {
					if (m.getNickname().toLowerCase().contains(query)) {
						matches.add(m);
					}
				}
				result.count = matches.size();
				result.values = matches;
			} else {
				List<HSPProfile> all = new ArrayList<HSPProfile>(mAllItemList);
				result.values = all;
				result.count = all.size();
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// results.values is always a new list, never the backing list, so clear() below
			// cannot empty it before it is copied back.
			List<HSPProfile> filtered = (List<HSPProfile>) results.values;

			setNotifyOnChange(false);
			clear();
			addAll(filtered);
			notifyDataSetChanged();
		}
	}
}
