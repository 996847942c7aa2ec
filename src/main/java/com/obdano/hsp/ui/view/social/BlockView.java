/*
 * Screen that loads up to 500 followed members and lists them through BlockAdapter, with a search
 * header that filters by nickname. onCreate starts an async chain of followed member numbers, then
 * current game numbers, then profiles, and setFollowingList fills the list or shows the empty
 * view. The profile list and online map are created here and shared by reference with the adapter,
 * so filling them here is what the adapter displays. A scroll listener toggles the adapter's
 * scrolling flag so photos load only when the list is at rest.
 */
package com.obdano.hsp.ui.view.social;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPSocial;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DeviceController;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;
import com.hangame.hsp.util.StringUtil;
import com.obdano.hsp.ui.util.EditViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockView extends ContentViewContainer {
	private final static String TAG = "HSP BlockView";
	
	private View mMainView;
	
	private EditText mListSearchEditText;
	private Button mListSearchButton;
	private LinearLayout mEmptyView;
	private ListView mListView;
	private BlockAdapter mAdapter;
	
	/**
	 * Same object as the adapter's backing list and its initial filtered list.
	 */
	private List<HSPProfile> mProfileList;
	/**
	 * Filled by the game-number query and read by the adapter to pick each row's online mark.
	 */
	private Map<Long, Integer> mOnlineMap;
		
	public BlockView(HSPUiUri uri) {
		super(uri);
		
		Log.d(TAG, "BlockView 생성자 호출!!!");
		
		mProfileList = new ArrayList<HSPProfile>();
		mOnlineMap = new HashMap<Long, Integer>();		

		// Get main view
		mMainView = ResourceUtil.getLayout("hsp_toast_social_list_layout");
		setView(mMainView);
		
		int layoutId = ResourceUtil.getResourceId("hsp_toast_social_list_row", "layout");
		mAdapter = new BlockAdapter(ResourceUtil.getContext(), layoutId , mProfileList, mOnlineMap);
		
		// UI
		this.mListView = (ListView)mMainView.findViewWithTag("hsp.social.list.layout.list");
		
		// The search bar is a list header, so it scrolls with the rows and occupies list position
		// 0.
		View search = ResourceUtil.getLayout("hsp_toast_social_list_search", this.mListView, false);
		// Added before setAdapter, because older ListView versions refuse headers added after an
		// adapter is set.
		this.mListView.addHeaderView(search);
		this.mListView.setAdapter(mAdapter);
		this.mListView.setDivider(ResourceUtil.getDrawable("hsp_toast_common_line_default"));
		this.mListView.setTextFilterEnabled(true);
		
		// Looked up through the list because the field lives in the header view, not directly in
		// the main layout.
		this.mListSearchEditText = (EditText) mListView.findViewWithTag("hsp.social.list.search.text");
		this.mListSearchEditText.setHint(ResourceUtil.getString("hsp.toast.social.block.search.hint"));
		EditViewUtil.initHintEditViewOnFocus(this.mListSearchEditText, "hsp.toast.social.block.search.hint");
		
		this.mListSearchButton = (Button) this.mListView.findViewWithTag("hsp.social.list.search.button");
		
		this.mEmptyView = (LinearLayout) mMainView.findViewWithTag("hsp.social.list.layout.empty");
		((TextView)mEmptyView.findViewWithTag("hsp.social.list.nodata")).setText(ResourceUtil.getString("hsp.toast.social.block.nodata"));
		
		setClickListener();
		
		// Setting empty text fires the text watcher, so the search button starts out disabled.
		this.mListSearchEditText.setText("");
	}
	
	@Override
	protected void onCreate() {
		// Starts loading only once the container is created, not in the constructor.
		loadFollowing();		
	}
	
	@Override
	protected void onClose() {		
		super.onClose();
		// Drops cached photos when the screen closes.
		if(this.mAdapter != null){
			this.mAdapter.clearCache();
		}
	}
	
	private void setClickListener() {
		this.mListSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Enables the search button only when the field has text, with matching text color
				// and background.
				if(BlockView.this.mListSearchEditText.getText().length() == 0) {
					BlockView.this.mListSearchButton.setEnabled(false);
					BlockView.this.mListSearchButton.setTextColor(ResourceUtil.getColor("hsp.common.searchbutton.text.disable"));
					BlockView.this.mListSearchButton.setBackgroundDrawable( ResourceUtil.getDrawable("hsp_toast_common_btn_search_disable"));
				} else {
					BlockView.this.mListSearchButton.setEnabled(true);
					BlockView.this.mListSearchButton.setTextColor(ResourceUtil.getColor("hsp.common.searchbutton.text"));
					BlockView.this.mListSearchButton.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_search"));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		this.mListSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the IME Done action and a hardware Enter key run the search.
				if(  actionId == EditorInfo.IME_ACTION_DONE
						|| ( event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)	)
				{
					submitSearch();
				}
				// Returning false lets the default editor action handling continue as well.
				return false;
			}
		});
		
		this.mListSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitSearch();
			}
		});
		
		this.mListView.setOnScrollListener(new ListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Drag and fling mark the adapter as scrolling so it skips photo downloads; idle
				// clears the flag.
				switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_FLING:
						BlockView.this.mAdapter.setIsScroll(true);
						break;
						
					case OnScrollListener.SCROLL_STATE_IDLE:
						BlockView.this.mAdapter.setIsScroll(false);
						// Rebinds visible rows so photos skipped during scrolling are loaded now.
						BlockView.this.mAdapter.notifyDataSetChanged();
						break;
						
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						BlockView.this.mAdapter.setIsScroll(true);
						break;
						
					default:
						break;						
				}
			}
		});		
	}
	
	private void submitSearch() {
		String searchString = BlockView.this.mListSearchEditText.getText().toString();
		Log.d(TAG, "Search Name : " + searchString);
		
		// Length is measured in bytes by StringUtil, so the 50 limit applies to bytes, not
		// characters.
		int inputTextLength = StringUtil.getTextByteLength(searchString);
		if (inputTextLength == 0) {
			DialogManager.showAlertDialogWithOkButton(
					ResourceUtil.getString("hsp.toast.view.search.empty.keyword.message"),
					null
			);
		} else if (inputTextLength > 50) {
			DialogManager.showAlertDialogWithOkButton(
				ResourceUtil.getString("hsp.toast.social.alert.longkeyword.message"),
				null
			);
		} else {
			// Filtering runs asynchronously; the listener runs once results are published.
			BlockView.this.mAdapter.getFilter().filter(searchString,
					new Filter.FilterListener() {
						public void onFilterComplete(int count) {
							Log.d(TAG, "adapter.getCount() : " + count);
							if (count == 0) {
								// With no matches, an empty query restores the full list before
								// the not-found alert appears.
								BlockView.this.mAdapter.getFilter().filter("");
								DialogManager.showAlertDialogWithOkButton(
									ResourceUtil.getString("hsp.toast.view.search.notfound.message"), null
								);
							}
							DeviceController.hideKeyboard();
						}
					}
			);
		}
		// Runs on every path, so the next typed character replaces the whole query.
		mListSearchEditText.selectAll();
	}
	
	private void loadFollowing() {
		DialogManager.showProgressDialog();
		// Requests followed members starting at offset 0, at most 500.
		HSPSocial.queryFollowingMembers(0, 500, new HSPSocial.HSPQueryFollowingMembersCB() {
			@Override
			public void onMembersReceive(final List<Long> memberNos, HSPResult result) {
				Log.d(TAG, "Following Member No : " + memberNos);
				if(result.isSuccess()) {
					// An empty follow list shows the empty view and ends the chain here.
					if(memberNos.size() == 0) {
						mListView.setVisibility(View.GONE);
						mEmptyView.setVisibility(View.VISIBLE);
						DialogManager.closeProgressDialog();
						
					} else {
						HSPProfile.queryCurrentGameNos(memberNos, new HSPProfile.HSPQueryCurrentGameNosCB() {
							@Override
							public void onCurrentGameNosReceive(Map<Long, Integer> gameNoMap, HSPResult result) {
								
								// A failed or empty game-number result is tolerated; profiles
								// still load and every row shows offline.
								if(result.isSuccess() && gameNoMap != null && gameNoMap.size() > 0)
									mOnlineMap.putAll(gameNoMap);
								
								// The progress dialog is closed in both branches of this last
								// step.
								HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
									@Override
									public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) {
										if(result.isSuccess()) {
											DialogManager.closeProgressDialog();
											setFollowingList(profiles);
										} else {
											Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);
											DialogManager.closeProgressDialog();
											HSPResultUtil.showErrorAlertDialog(result);
										}
									}
								});
							}
						});
					}
				} else {
					Log.w(TAG, "@@@@@> queryFollowingMembers fail ::"+ result);
					DialogManager.closeProgressDialog();
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}
	
	private void setFollowingList(List<HSPProfile> list) {
		if (list.size() > 0) {
			// Appending to the shared list makes the rows visible to the adapter directly.
			this.mProfileList.addAll(list);
			
			// Also feeds the filter source, which is a separate copy.
			this.mAdapter.setAllItemList(list);
			this.mAdapter.notifyDataSetChanged();
			
			this.mListView.setVisibility(View.VISIBLE);
		    // Position 1 is the first profile row, so the search header starts scrolled out of
		    // view.
		    this.mListView.setSelection(1);
			
		    this.mEmptyView.setVisibility(View.GONE);
		} else {
			this.mListView.setVisibility(View.GONE);
			this.mEmptyView.setVisibility(View.VISIBLE);
		}
	}
}
