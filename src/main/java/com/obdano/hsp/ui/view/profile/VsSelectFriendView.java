/*
 * Shows the members the user follows in a searchable list. The constructor only builds the views
 * and binds a FollowingListAdapter to three lists. onCreate starts a chain of requests, each begun
 * inside the previous one's callback: following member numbers, then their current game numbers,
 * then their profiles, then the games they last played. Only when the last request succeeds are
 * the lists refilled in place and the adapter refreshed. Searching passes the typed text to the
 * adapter's filter, and a search with no match restores the full list.
 */
package com.obdano.hsp.ui.view.profile;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.hangame.hsp.HSPGame;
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
import com.obdano.hsp.ui.view.social.FollowingListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VsSelectFriendView extends ContentViewContainer {
	
	
	private final static String TAG = "HSP VsSelectFriendView";

	private ViewGroup mMainView = null;
	private FollowingListAdapter mFriendSelectAdapter = null;
	
	/**
	 * These three lists are the same objects passed to the adapter in the constructor. They are
	 * never reassigned, only cleared and refilled, so the adapter keeps working on current data.
	 */
	private List<HSPProfile> mProfileList;
	private Map<Long, Integer> mOnlineMap;
	private List<HSPGame> mGameList;
	
	private ListView mFriendListView = null;
	private EditText mSearchEditText = null;
	private Button mSearchButton = null;
	
	public VsSelectFriendView(HSPUiUri uri) {
		super(uri);
		Log.d(TAG, "VsSelectFriendView 생성자 호출!!!");
		mProfileList = new ArrayList<HSPProfile>();
		mOnlineMap = new HashMap<Long, Integer>();
		mGameList = new ArrayList<HSPGame>();
		mMainView = (ViewGroup) ResourceUtil.getLayout("hsp_toast_profile_select_vs_friend_layout");
		
		int layoutId = ResourceUtil.getResourceId("hsp_toast_social_list_row", "layout");
		mFriendSelectAdapter = new FollowingListAdapter(ResourceUtil.getContext(), layoutId, uri.getAction(), mProfileList, mGameList, mOnlineMap);
		
		mFriendListView = (ListView) mMainView.findViewWithTag("hsp.profile.select.vs.friendlist");
        // The header is added before setAdapter and takes list position 0. This is why
        // loadGameData later selects position 1, the first friend row.
        mFriendListView.addHeaderView(ResourceUtil.getLayout("hsp_toast_social_list_search", mFriendListView, false));
		mFriendListView.setAdapter(mFriendSelectAdapter);
		mFriendListView.setDivider(ResourceUtil.getDrawable("hsp_toast_common_line_default"));
		mFriendListView.setTextFilterEnabled(true);
		
		// The search field and button belong to the header layout, so they are looked up through
		// the list view rather than through mMainView.
		mSearchEditText = (EditText)mFriendListView.findViewWithTag("hsp.social.list.search.text");
    	mSearchButton = (Button)mFriendListView.findViewWithTag("hsp.social.list.search.button");
    	
		setClickListener();
    	
    	// The watcher is already registered, so setting empty text here runs onTextChanged and the
    	// search button starts in its disabled look.
    	mSearchEditText.setText("");
        EditViewUtil.initHintEditViewOnFocus(mSearchEditText, "hsp.toast.view.search.friendlist");
		
		setView(mMainView);
	}

	
	protected void onCreate() 
	{
		loadFollowing();
	}

	@SuppressWarnings("deprecation")
	private void setClickListener() 
	{
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s,int start,int before,int count) 
			{
                // The check reads the field's current text, not the s argument. An empty field
                // disables the button and swaps both its text colour and background to the
                // disabled resources.
                if (mSearchEditText.getText().length() == 0) {
                    mSearchButton.setEnabled(false);
                    mSearchButton.setTextColor(ResourceUtil.getColor("hsp.common.searchbutton.text.disable"));
                    mSearchButton.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_search_disable"));
                } else {
                    mSearchButton.setEnabled(true);
                    mSearchButton.setTextColor(ResourceUtil.getColor("hsp.common.searchbutton.text"));
                    mSearchButton.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_search"));
                }
			}
			public void beforeTextChanged(CharSequence s,int start,int count,int after) {}
			public void afterTextChanged(Editable s) {}
		});
    	mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
    	{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				// Either the IME Done action or an Enter key event submits the search. Returning
				// false leaves the event unconsumed.
				if(actionId == EditorInfo.IME_ACTION_DONE || 
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
					submitSearch();
				
				return false;
			}
		});
    	
    	mSearchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Log.d(TAG, "내 친구 목록내 검색!!!");
				submitSearch();
			}
		});
	}

	private void submitSearch()
	{
		String searchString = mSearchEditText.getText().toString();
		
		Log.d(TAG, "Search Friend Lsit : "+searchString);
		
		// The length is measured in bytes by StringUtil, so the 50 limit applies to that byte
		// count, not to the number of characters.
		int inputTextLength = StringUtil.getTextByteLength(searchString);
		
		if(inputTextLength == 0)
			DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.view.search.empty.keyword.message"), null);
        else if (inputTextLength > 50) {
            DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.social.alert.longkeyword.message"), null);
        } else{
			// The filter reports the number of matches to the listener. With zero matches the
			// filter is run again with an empty string, which restores the full list, and an alert
			// is shown. The keyboard is hidden in both cases.
			mFriendSelectAdapter.getFilter().filter(searchString, new Filter.FilterListener() 
			{
				public void onFilterComplete(int count) 
				{
					Log.d(TAG, "adapter.getCount() : "+count);
					
					if (count == 0) {
						mFriendSelectAdapter.getFilter().filter("");
						DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.view.search.notfound.message"), null);
					}
					DeviceController.hideKeyboard();
				}
			});
		}

		// This runs on every path, including after an alert, so the next thing typed replaces the
		// previous keyword.
		mSearchEditText.selectAll();
	}
	private void loadFollowing()
	{
		DialogManager.showProgressDialog();
		
		HSPSocial.queryFollowingMembers(0, 500, new HSPSocial.HSPQueryFollowingMembersCB()
		{
            public void onMembersReceive(final List<Long> memberNos, final HSPResult result) {
				Log.d(TAG, "Following Member No : " +memberNos);
				if(result.isSuccess())
				{
					if(memberNos.size() > 0){
						HSPProfile.queryCurrentGameNos(memberNos, new HSPProfile.HSPQueryCurrentGameNosCB() {
							
                            public void onCurrentGameNosReceive(Map<Long, Integer> gameNoMap, HSPResult result) {
								// A failed or empty game number lookup is not fatal: the profiles
								// still load and mOnlineMap stays as it was. putAll merges the new
								// entries, so entries from earlier loads are kept.
								if(result.isSuccess()){
									if(gameNoMap != null && gameNoMap.size() > 0){
										mOnlineMap.putAll(gameNoMap);
									}
								}
								
                                HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
									
                                    public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) {
										if(result.isSuccess())
										{
											// The dialog is closed here because loadGameData opens
											// its own progress dialog straight away.
											DialogManager.closeProgressDialog();
											loadGameData(profiles);
										}
										else
										{
											Log.w(TAG, "@@@@@> code["+result.getCode()+"] "+result.getDetail());
											HSPResultUtil.showErrorAlertDialog(result);
										}
									}
								});
							}
						});
					}
					else{
						Log.d(TAG, "@@@@>>> FollowingMembers Empty!!");
						DialogManager.closeProgressDialog();
						// An empty following list still goes through loadGameData. That path
						// clears the lists and refreshes the adapter with no rows.
						loadGameData(new ArrayList<>());
					}
				}
				else
				{
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}
	
    private void loadGameData(final List<HSPProfile> profiles) {
        DialogManager.showProgressDialog();

        // Collects each distinct recently played game number, in first-seen order. For example,
        // profiles whose recent games are 7, 7 and 12 give the list [7, 12].
        List<Integer> gameNoList = new ArrayList<Integer>();
        for (HSPProfile profile : profiles) {
            if (!gameNoList.contains(profile.getRecentPlayedGameNo())) {
                gameNoList.add(profile.getRecentPlayedGameNo());
            }
        }
        HSPGame.loadGames(gameNoList, new HSPGame.HSPLoadGamesCB() {

            public void onGamesLoad(List<HSPGame> games, HSPResult result) {
				if(result.isSuccess())
				{
					Log.d(TAG, ">>>> games count : "+games.size());
					
					// The lists are replaced only after the games load successfully, so a failure
					// leaves the previous rows on screen. setAllItemList receives the refilled
					// profile list. setSelection(1) scrolls to the first friend row, just past the
					// search header.
					mProfileList.clear();
					mProfileList.addAll(profiles);
					mGameList.clear();
					mGameList.addAll(games);
					
					mFriendSelectAdapter.setAllItemList(mProfileList);
					mFriendSelectAdapter.notifyDataSetChanged();
					mFriendListView.setSelection(1);
					Log.d(TAG, "Friend List loadProfiles !!! ");
					
                    DialogManager.closeProgressDialog();
				}
				else
				{
					Log.w(TAG, "@@@@@> code["+result.getCode()+"] "+result.getDetail());
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});	
	}	
}
