package com.obdano.hsp.ui.view.social.follow;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPSocial;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;
import com.obdano.hsp.ui.view.social.SocialRowAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists members found by a search, among the followers or recommended, each with a follow button,
 * or with the "added" label for a member the user already follows. The lists and the online map are the
 * owning view's own instances; the result list also backs ArrayAdapter, and a member followed here
 * is added to the followed list.
 */
public class FollowAddAdapter extends SocialRowAdapter {
	private static final String TAG = "HSP FollowAddAdapter";
	private List<HSPProfile> mFollowedList;

	public FollowAddAdapter(Context context, int textViewResId, List<HSPProfile> objects, List<HSPProfile> followedList,
			Map<Long, Integer> onlineMap) {
		super(context, textViewResId, objects, onlineMap);
		this.mFollowedList = followedList;
	}

	@Override
	protected void bindRow(final HSPProfile profile, Button addFollowButton, TextView added) {
		addFollowButton.setText(ResourceUtil.getString("hsp.toast.social.button.addfollowing"));
		added.setText(ResourceUtil.getString("hsp.toast.social.list.added"));

		// A followed member's row shows the "added" label in place of the button.
		boolean followed = isFollowed(profile.getMemberNo());
		addFollowButton.setVisibility(followed ? View.GONE : View.VISIBLE);
		added.setVisibility(followed ? View.VISIBLE : View.GONE);

		addFollowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (HSPCore.getInstance().getMemberNo() == profile.getMemberNo()) {
					DialogManager.showAlertDialogWithOkButton(
							ResourceUtil.getString("hsp.toast.social.alert.follow.self.message"), null);
					return;
				}

				// The following count is fetched again on every tap rather than kept locally.
				HSPSocial.queryFollowingMemberCount(new HSPSocial.HSPQueryFollowingMemberCountCB() {
					@Override
					public void onMemberCountReceive(int memberCount, HSPResult result) {
						if (result.isSuccess()) {
							// At 500 or more followed members only the alert is shown and no
							// follow request is sent.
							if (memberCount >= 500) {
								DialogManager.showAlertDialogWithOkButton(
										ResourceUtil.getString("hsp.toast.social.following.max.error.alert"), null);
							} else {
								List<Long> followList = new ArrayList<Long>();
								followList.add(profile.getMemberNo());

								DialogManager.showProgressDialog();
								HSPSocial.followMembers(followList, new HSPSocial.HSPFollowMembersCB() {
									@Override
									public void onMembersFollow(List<Long> memberNos, HSPResult result) {
										if (result.isSuccess()) {
											mFollowedList.add(profile);
											notifyDataSetChanged();
											DialogManager.closeProgressDialog();
										} else {
											Log.w(TAG, "@@@@@> followMembers fail ::" + result);
											HSPResultUtil.showErrorAlertDialog(result);
										}
									}
								});
							}
						} else {
							Log.w(TAG, "@@@@@> queryFollowingMemberCount fail ::" + result);
							HSPResultUtil.showErrorAlertDialog(result);
						}
					}
				});
			}
		});
	}

	private boolean isFollowed(long memberNo) {
		for (HSPProfile followed : mFollowedList) {
			if (followed.getMemberNo() == memberNo) {
				return true;
			}
		}
		return false;
	}
}
