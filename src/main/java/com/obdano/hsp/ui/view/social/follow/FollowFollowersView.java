/*
 * Shows the user's followers in a paged list, with rows drawn by FollowAddAdapter, which also gets
 * the members the user already follows and each member's current game number. The constructor
 * builds the list and its "more" footer, then calls loadFollowing. loadFollowing fetches up to 500
 * followed members and their profiles, and setFollowingList builds the adapter from them before
 * requesting the first followers page. Each page is appended to mProfileList, and the adapter is
 * then notified. The footer is dropped once a reply shows that no more followers remain.
 */
package com.obdano.hsp.ui.view.social.follow;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPSocial;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View for following members picked from the follower list.
 */
public class FollowFollowersView extends ContentViewContainer {
	private final static String TAG = "HSP FollowFollowersView";

	private FollowAddAdapter mAdapter;

	/**
	 * Followers loaded so far, appended page by page; its size is the offset for the next
	 * followers query.
	 */
	private List<HSPProfile> mProfileList;
	/**
	 * Profiles of members the user follows, filled in setFollowingList and handed to the adapter.
	 */
	private List<HSPProfile> mFriendList;
	/**
	 * Member number to current game number, merged from every page's lookup; nothing here removes
	 * entries.
	 */
	private Map<Long, Integer> mOnlineMap;

	/**
	 * Set by each followers reply; when false, the footer is removed after that page is shown.
	 */
	private boolean mIsMoreData;

	private View mMainView;
	private ListView mListView;
	private View mMoreButton;
	private LinearLayout mEmptyView;

	public FollowFollowersView(HSPUiUri uri) {
		super(uri);
		Log.d(TAG, "FollowFollowersView \uc0dd\uc131\uc790 \ud638\ucd9c!!!");
		mProfileList = new ArrayList<HSPProfile>();
		mFriendList = new ArrayList<HSPProfile>();
		mOnlineMap = new HashMap<Long, Integer>();
		mIsMoreData = false;

		mMainView = ResourceUtil.getLayout("hsp_toast_social_list_layout");
		setView(mMainView);

		mListView = (ListView) mMainView.findViewWithTag("hsp.social.list.layout.list");
		mMoreButton = ResourceUtil.getLayout("hsp_toast_common_list_footer_more");

		mListView.setDivider(ResourceUtil.getDrawable("hsp_toast_common_line_default"));
		// The footer is added here, before setFollowingList calls setAdapter, because older
		// ListView versions accept footers only before an adapter is set.
		mListView.addFooterView(mMoreButton);

		mEmptyView = (LinearLayout) mMainView.findViewWithTag("hsp.social.list.layout.empty");
		TextView emptyText = (TextView) mEmptyView.findViewWithTag("hsp.social.list.nodata");
		emptyText.setText(ResourceUtil.getString("hsp.toast.social.follow.follower.nodata"));

		setClickListener();

		// Must come before any followers request, since mAdapter is only created once the followed
		// members are in.
		loadFollowing();
	}

	@Override
	protected void onClose() {
		super.onClose();
		// The adapter is null if the followed-members load never succeeded.
		if (mAdapter != null)
			mAdapter.clearCache();
	}

	@Override
	protected void onTopBarPressed() {
		mListView.setSelection(0);
	}

	private void setClickListener() {
		mMoreButton.findViewWithTag("hsp.toast.common.list.footer.button.more").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fetches the next page, starting at the number of followers already listed.
				getFollowersList();
			}
		});
	}

	private void loadFollowing() {
		DialogManager.showProgressDialog();

		HSPSocial.queryFollowingMembers(0, 500, new HSPSocial.HSPQueryFollowingMembersCB() {
			@Override
			public void onMembersReceive(final List<Long> memberNos, HSPResult result) {
				if (result.isSuccess()) {
					if (memberNos.size() > 0) {
						HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
							@Override
							public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) {
								if (result.isSuccess()) {
									// Closed here because setFollowingList opens a new progress
									// dialog at once for the followers page.
									DialogManager.closeProgressDialog();
									setFollowingList(profiles);
								} else {
									Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);
									HSPResultUtil.showErrorAlertDialog(result);
								}
							}
						});
					} else {
						Log.d(TAG, "@@@@>>> FollowingMembers Empty!!");
						DialogManager.closeProgressDialog();
						setFollowingList(new ArrayList<HSPProfile>());
					}
				} else {
					// On failure no adapter is built, so no followers page is requested.
					Log.w(TAG, "@@@@@> queryFollowingMembers fail ::" + result);
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}

	private void getFollowersList() {
		DialogManager.showProgressDialog();

		// One more than a page is requested to tell whether more data follows
		HSPSocial.queryFollowers(mProfileList.size(), 26, new HSPSocial.HSPQueryFollowersCB() {
			@Override
			public void onMembersReceive(final List<Long> memberNos, HSPResult result) {
				Log.d(TAG, "Follower Member No : " + memberNos + "::" + memberNos.size());

				// Example: 26 numbers returned means a 27th may exist, so the extra one is
				// dropped, 25 are shown and mIsMoreData is true; 25 or fewer means this is the
				// last page.
				if (memberNos.size() > 25) {
					memberNos.remove(memberNos.size() - 1);
					mIsMoreData = true;
				} else {
					mIsMoreData = false;
				}

				if (result.isSuccess()) {
					HSPProfile.queryCurrentGameNos(memberNos, new HSPProfile.HSPQueryCurrentGameNosCB() {
						@Override
						public void onCurrentGameNosReceive(Map<Long, Integer> gameNoMap, HSPResult result) {
							// A failed or empty game-number lookup is ignored, and the profiles
							// are still loaded.
							if ((result.isSuccess()) && (gameNoMap != null) && (gameNoMap.size() > 0)) {
								mOnlineMap.putAll(gameNoMap);
							}

							HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
								@Override
								public void onProfilesLoad(List<HSPProfile> profiles,
										HSPResult result) {
									if (result.isSuccess()) {
										mProfileList.addAll(profiles);
										mAdapter.notifyDataSetChanged();

										Log.d(TAG, "Friend List loadProfiles !!! ");
										// Only an empty first page gives a count of 0, because
										// pages are only ever appended.
										if (mAdapter.getCount() == 0) {
											mListView.setVisibility(View.GONE);
											mEmptyView.setVisibility(View.VISIBLE);
										} else {
											mListView.setVisibility(View.VISIBLE);
											mEmptyView.setVisibility(View.GONE);
										}

										// Hide the "more" button once all data is loaded
										if (mIsMoreData == false)
											mListView.removeFooterView(mMoreButton);

										DialogManager.closeProgressDialog();
									} else {
										Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);
										HSPResultUtil.showErrorAlertDialog(result);
									}
								}
							});
						}
					});
				} else {
					Log.w(TAG, "@@@@@> queryFollowers fail ::" + result);
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}

	/**
	 * Adds the followed members, builds the adapter over the shared lists, and starts the
	 * followers paging.
	 */
	private void setFollowingList(final List<HSPProfile> profiles) {
		mFriendList.addAll(profiles);

		int layoutId = ResourceUtil.getResourceId("hsp_toast_social_list_row", "layout");
		mAdapter = new FollowAddAdapter(ResourceUtil.getContext(), layoutId, mProfileList, mFriendList, mOnlineMap);
		mListView.setAdapter(mAdapter);

		getFollowersList();
	}
}
