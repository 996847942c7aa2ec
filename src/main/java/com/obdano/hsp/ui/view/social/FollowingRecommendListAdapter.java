package com.obdano.hsp.ui.view.social;

import android.content.Context;

import com.hangame.hsp.HSPProfile;
import com.obdano.hsp.ui.view.social.follow.FollowAddAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the members recommended to the user, each with a follow button: none of them is followed
 * yet, and a member followed here shows the "added" label. The list and the online map are the
 * owning view's own instances, and the list also backs ArrayAdapter.
 */
public class FollowingRecommendListAdapter extends FollowAddAdapter {

	public FollowingRecommendListAdapter(Context context, int textViewResId, List<HSPProfile> objects, Map<Long, Integer> onlineMap) {
		super(context, textViewResId, objects, new ArrayList<HSPProfile>(), onlineMap);
	}
}
