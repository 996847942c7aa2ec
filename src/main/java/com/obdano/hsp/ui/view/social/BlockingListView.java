/*
 * Screen listing the members the user has blocked. The constructor builds the layout, the footer,
 * the empty panel and an adapter that shares this view's profile list and online map. onCreate
 * then chains three asynchronous calls: it fetches the blocked member numbers, then their current
 * game numbers to fill the online map, then their profiles, which it appends to the shared list.
 * One of the list and the empty panel is visible at a time. The footer button and the empty
 * panel's button both open the "social.block" screen.
 */
package com.obdano.hsp.ui.view.social;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPSocial;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockingListView extends ContentViewContainer {
	private static final String TAG = "HSP BlockingListView";

	private ListView mBlockinglistView;
	private RelativeLayout mBlockingEmptyView;
	
	private View mMainView;
	private BlockingListAdapter mAdapter;
	/**
	 * Passed by reference to the adapter, which removes entries from it when a member is
	 * unblocked.
	 */
	private List<HSPProfile> mProfileList;
	/**
	 * Filled in onCreate before the profiles arrive, so the rows can read each member's online
	 * state.
	 */
	private Map<Long,Integer> mOnlineMap;
	
	public BlockingListView(HSPUiUri uri) {
		super(uri);
		Log.d(TAG, "BlackListView 생성자 호출!!!");
		mProfileList = new ArrayList<HSPProfile>();
		mOnlineMap = new HashMap<Long,Integer>();
		
		mMainView = ResourceUtil.getLayout("hsp_toast_social_blockinglist");
		setView(mMainView);
		int layoutId = ResourceUtil.getResourceId("hsp_toast_social_list_row", "layout");
		mAdapter = new BlockingListAdapter(ResourceUtil.getContext(), layoutId, mProfileList, this, mOnlineMap);
		mBlockinglistView = (ListView)mMainView.findViewWithTag("hsp.social.blockinglist.list");
		// The footer is added before setAdapter, which ListView required before API level 19.
		mBlockinglistView.addFooterView(ResourceUtil.getLayout("hsp_toast_social_list_footer_button", mBlockinglistView, false));
		
		mBlockinglistView.setAdapter(mAdapter);
		mBlockinglistView.setDivider(ResourceUtil.getDrawable("hsp_toast_common_line_default"));
	
		mBlockingEmptyView = (RelativeLayout)mMainView.findViewWithTag("hsp.social.blockinglist.empty");
		((TextView)mBlockingEmptyView.findViewWithTag("hsp.toast.social.list.footer.button.text")).setText(ResourceUtil.getString("hsp.toast.social.list.footer.blockinglist.button"));
		((TextView)mBlockinglistView.findViewWithTag("hsp.toast.social.list.footer.button.text")).setText(ResourceUtil.getString("hsp.toast.social.list.footer.blockinglist.button"));
		
		setClickListener();
	}
	/**
	 * Shows a progress dialog that the success paths close once the list or the empty panel is
	 * shown.
	 */
	@Override
	protected void onCreate() {
		DialogManager.showProgressDialog();
		// 차단 목록을 최대 500명까지 내려받는다.
		HSPSocial.queryBlockingMembers(0, 500, new HSPSocial.HSPQueryBlockingMembersCB() {
			@Override
			public void onMembersReceive(final List<Long> memberNos, final HSPResult result) {
				Log.d(TAG, "Blocking Member No : " + memberNos);
				if(result.isSuccess()) {
					// With no blocked members, the empty panel is shown and the profile queries
					// are skipped.
					if(memberNos.size() == 0) {
						mBlockinglistView.setVisibility(View.GONE);
						mBlockingEmptyView.setVisibility(View.VISIBLE);
						DialogManager.closeProgressDialog();
						return;
					}
					HSPProfile.queryCurrentGameNos(memberNos, new HSPProfile.HSPQueryCurrentGameNosCB() {
						@Override
						public void onCurrentGameNosReceive(
								Map<Long, Integer> gameNoMap,
								HSPResult result) {
							// A failed game number query is not fatal: profiles still load, and
							// every row then shows the offline mark.
							if(result.isSuccess()) {
								if(gameNoMap != null && gameNoMap.size() > 0) {
									mOnlineMap.putAll(gameNoMap);
								}
							}
							
							HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
								@Override
								public void onProfilesLoad(final List<HSPProfile> profiles, HSPResult result) {
									if(result.isSuccess()) {
										// New profiles are appended to the list the adapter
										// already holds, so notifyDataSetChanged is enough to show
										// them.
										mProfileList.addAll(profiles);
										mAdapter.notifyDataSetChanged();
										Log.d(TAG, "Friend List loadProfiles !!! ");
										mBlockinglistView.setVisibility(View.VISIBLE);
										mBlockingEmptyView.setVisibility(View.GONE);
										DialogManager.closeProgressDialog();
									}
									else {
										Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);
										HSPResultUtil.showErrorAlertDialog(result);
									}
								}
							});
							
						}
					});
					
				} 
				else {
					Log.w(TAG, "@@@@@> queryBlockingMembers fail ::" + result);
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}

	@Override
	protected void onClose() {
		super.onClose();
		// Drops the adapter's cached photos when the screen closes.
		if(mAdapter != null) {
			mAdapter.clearCache();
		}
	}
	
	@Override
	protected void onTopBarPressed() {
		// Tapping the top bar jumps back to the first row.
		mBlockinglistView.setSelection(0);
	}
	
	private void setClickListener() {
		
		mBlockingEmptyView.findViewWithTag("hsp.toast.social.list.footer.button").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Empty 차단목록!!!");
				HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.block"));
			}
		});
		
		// 리스트 푸터 버튼 리스너
		mBlockinglistView.findViewWithTag("hsp.toast.social.list.footer.button").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "MyList 차단목록!!!");
				HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.block"));
			}
		});	
		
		mBlockinglistView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					// Only a return to idle rebinds the rows, which loads the photos that were
					// skipped during the scroll.
					case SCROLL_STATE_IDLE:
						mAdapter.setIsScroll(false);
						mAdapter.notifyDataSetChanged();
						break;
					case SCROLL_STATE_TOUCH_SCROLL:
						mAdapter.setIsScroll(true);
						break;
					case SCROLL_STATE_FLING: 
						mAdapter.setIsScroll(true);
						break;
				}
			}
		});
	}
	
	/**
	 * Called by the adapter after the last blocked member is removed.
	 */
	protected void setEmptyView() {
		mBlockinglistView.setVisibility(View.GONE);
		mBlockingEmptyView.setVisibility(View.VISIBLE);
	}
}
