/*
 * Builds the follow-by-contacts screen: a list with a search row as its header, filled from the
 * address book once followed members have been matched to contact phone numbers. Loading is a
 * chain of callbacks: followed member numbers, then their current game numbers into the online
 * map, then their profiles, then all contacts, then a phone-to-member lookup that fills the friend
 * map keyed by phone number. Only after that chain finishes is the adapter created and attached. A
 * search replaces the adapter's contents with matching contacts, while the friend and online maps
 * stay as loaded, so matched rows keep their status.
 */
package com.obdano.hsp.ui.view.social.follow;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.hangame.hsp.ui.UiThreadUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;
import com.hangame.hsp.util.StringUtil;
import com.hangame.hsp.util.contact.Contact;
import com.hangame.hsp.util.contact.ContactProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FollowContactsView extends ContentViewContainer {
	private final static String TAG = "HSP FollowContactsView";
	
	private View mMainView;
	private LinearLayout mAddressBookEmptyView;
	protected ListView mFollowContactsListView;
	private EditText mSearchEditText;
	private Button mSearchButton;
	
	/**
	 * All address-book contacts, set when contacts load and handed to the adapter as its backing
	 * list.
	 */
	protected ArrayList<Contact> mAddressList;
	/**
	 * Followed members' profiles keyed by contact phone number, filled by setFollowingList and
	 * shared with the adapter.
	 */
	protected HashMap<String, HSPProfile> mFriendMap;
	/**
	 * Member number to current game number for followed members; shared with the adapter for the
	 * online mark.
	 */
	protected Map<Long, Integer> mOnlineMap;
	
	protected ArrayAdapter<Contact> mAdapter;
	
	/**
	 * The search row is added as a header before any adapter is set, and the data load starts at
	 * the end of construction.
	 */
	public FollowContactsView(HSPUiUri uri) {
		super(uri);
		Log.d(TAG, "FollowContactsView 생성자 호출!!!");
		
		mFriendMap = new HashMap<String, HSPProfile>();
		mOnlineMap = new HashMap<Long, Integer>();
		mMainView = ResourceUtil.getLayout("hsp_toast_social_list_layout");
		
		setView(mMainView);
		mFollowContactsListView = (ListView)mMainView.findViewWithTag("hsp.social.list.layout.list");
		mAddressBookEmptyView = (LinearLayout)mMainView.findViewWithTag("hsp.social.list.layout.empty");
		// As a header the search row takes list position 0, which is why setFollowingList later
		// selects position 1.
		mFollowContactsListView.addHeaderView(ResourceUtil.getLayout("hsp_toast_social_list_search", 
				mFollowContactsListView, false));
		mFollowContactsListView.setTextFilterEnabled(true);
		mFollowContactsListView.setDivider(ResourceUtil.getDrawable("hsp_toast_common_line_default"));
		mSearchEditText = (EditText)mFollowContactsListView.findViewWithTag("hsp.social.list.search.text");
		mSearchButton = (Button)mFollowContactsListView.findViewWithTag("hsp.social.list.search.button");

		final String searchEditHint = ResourceUtil.getString("hsp.toast.social.follow.contacts.search.hint");
		mSearchEditText.setHint(searchEditHint);
		mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "focus : " + hasFocus);
				if(hasFocus) {
					// The hint is cleared on focus and restored on blur so it never shows while
					// the user is typing.
					mSearchEditText.setHint("");
				} else {
					mSearchEditText.setHint(searchEditHint);
				}
			}
		});
		
		setClickListener();
		
		loadFollowing();
		
		// Setting empty text runs the text watcher, so the search button starts in its disabled
		// look.
		mSearchEditText.setText("");
		
	}

	/**
	 * Must run after mAddressList is assigned, because the adapter takes that list and both shared
	 * maps as they are at call time.
	 */
	protected void setAdapter() {
		int layout = ResourceUtil.getResourceId("hsp_toast_social_list_row", "layout");
		mAdapter = new FollowContactsAdapter(ResourceUtil.getContext(), layout, mAddressList, mFriendMap, mOnlineMap);
	}

	private void setClickListener() {
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The search button is enabled and styled only while the field holds at least one
				// character.
				if(mSearchEditText.getText().length() == 0) {
					mSearchButton.setEnabled(false);
					mSearchButton.setTextColor(ResourceUtil.getColor("hsp.common.searchbutton.text.disable"));
					mSearchButton.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_search_disable"));
				} else {
					mSearchButton.setEnabled(true);
					mSearchButton.setTextColor(ResourceUtil.getColor("hsp.common.searchbutton.text"));
					mSearchButton.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_search"));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Done action or an Enter key both submit; returning false leaves the default
				// editor handling in place.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					
					submitSearch();
				}
				return false;
			}
		});
		
		
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitSearch();
			}
		});
	}
	
	/**
	 * Validates the keyword, then loads matching contacts asynchronously and swaps them into the
	 * adapter on the UI thread.
	 */
	private void submitSearch() {
		String searchString = mSearchEditText.getText().toString();
		Log.d(TAG, "Search Name : " + searchString);
		
		// The limit is measured in bytes as counted by StringUtil, not in characters, so fewer
		// Hangul characters than Latin ones may fit under 50.
		int inputTextLength = StringUtil.getTextByteLength(searchString);
		
		if(inputTextLength == 0) {
			DialogManager.showAlertDialogWithOkButton(
					ResourceUtil.getString("hsp.toast.view.search.empty.keyword.message"), null);
		} else if(inputTextLength > 50) {
			DialogManager.showAlertDialogWithOkButton(
					ResourceUtil.getString("hsp.toast.friend.alert.longkeyword.message"), null);
		} else {
			// 검색 결과 가져옴
			ContactProvider.loadContacts(searchString, new ContactProvider.LoadContactsCB() {
				@Override
				public void onLoadContacts(final List<Contact> contacts, HSPResult hspResult) {
					if(hspResult.isSuccess()) {
						// With no match the current list is kept and only an alert is shown.
						if(contacts.isEmpty()) {
							DialogManager.showAlertDialogWithOkButton(
									ResourceUtil.getString("hsp.toast.view.search.notfound.message"), null);
							DeviceController.hideKeyboard();
						} else {
							UiThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Clear, add and notify are done on the UI thread because the
								// callback may arrive on another thread.
								mAdapter.clear();
								for (Contact contact : contacts) {
									mAdapter.add(contact);
								}
								mAdapter.notifyDataSetChanged();
							}
						});
						}
					} else {
						HSPResultUtil.showErrorAlertDialog(hspResult);
					}
				}
			});
		}
		
		// Selecting the whole text lets the next typing replace the previous keyword.
		mSearchEditText.selectAll();
	}
	
	/**
	 * Starts the load chain for up to 500 followed members, beginning at offset 0.
	 */
	private void loadFollowing() {
		DialogManager.showProgressDialog();
		HSPSocial.queryFollowingMembers(0, 500, new HSPSocial.HSPQueryFollowingMembersCB() {
			@Override
			public void onMembersReceive(final List<Long> memberNos, HSPResult hspResult) {
				Log.d(TAG, "Follow Member No : " + memberNos);
				if(hspResult.isSuccess()) {
					if(memberNos.size() > 0) {
						HSPProfile.queryCurrentGameNos(memberNos, new HSPProfile.HSPQueryCurrentGameNosCB() {
							@Override
							public void onCurrentGameNosReceive(Map<Long, Integer> gameNoMap, HSPResult hspResult) {
								// A failed game-number query is not fatal; the online map simply
								// stays empty and profiles are still loaded.
								if(hspResult.isSuccess()){
									if(gameNoMap != null && gameNoMap.size() > 0) {
										mOnlineMap.putAll(gameNoMap);
									}
								}
								
								HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
									@Override
									public void onProfilesLoad(List<HSPProfile> profiles, HSPResult hspResult) {
										if(hspResult.isSuccess()){
											DialogManager.closeProgressDialog();	
											// Profiles go on to be matched against contacts, and
											// the list is built there.
											setFollowingList(profiles);
										}else{
											Log.w(TAG, "@@@@@> loadProfiles fail ::" + hspResult);
											HSPResultUtil.showErrorAlertDialog(hspResult);
										}
									}
								});
								
							}
						});
					} else {
						// With no followed members the list is still built, with every contact
						// offering an invite.
						Log.w(TAG, "@@@@@> queryFollowingMembers fail ::" + hspResult);
						DialogManager.closeProgressDialog();
						setFollowingList(new ArrayList<HSPProfile>());
					}
					
				}else{
					Log.w(TAG, "@@@@@> queryFollowingMembers fail ::" + hspResult);
					HSPResultUtil.showErrorAlertDialog(hspResult);
				}
			}
		});
	}
	
	/**
	 * Finishes the load chain: loads all contacts, asks which contact phone numbers belong to the
	 * given members, fills mFriendMap, then attaches the adapter or shows the empty view.
	 */
	private void setFollowingList(final List<HSPProfile> profiles) {
		DialogManager.showProgressDialog();
		ContactProvider.loadAllContacts(new ContactProvider.LoadContactsCB() {
			@Override
			public void onLoadContacts(final List<Contact> contacts, HSPResult hspResult) {
				if(hspResult.isSuccess()) {
					mAddressList = (ArrayList<Contact>)contacts;
					
					// PhoneNo 리스트 만들어 주고 
					List<String> phoneNos = new ArrayList<String>();
					for ( Iterator<Contact> iterator = mAddressList.iterator(); iterator.hasNext(); ) {
						Contact contact = iterator.next();
						phoneNos.add(contact.getPhoneNum());
					}
					
					// MemberNo 리스트 만들어 줌
					List<Long> memberNos = new ArrayList<Long>();
					for (Iterator<HSPProfile> iterator = profiles.iterator(); iterator.hasNext();) {
						HSPProfile profile = iterator.next();
						memberNos.add(profile.getMemberNo());
					}
					
					// PhoneNo가 있는, Follow한 친구만 가져옴
					HSPSocial.queryMembersWithPhoneNo(phoneNos, memberNos, new HSPSocial.HSPQueryMembersWithPhoneNoCB() {
						@Override
						public void onMembersReceive(Map<String, Long> memberNoMap, HSPResult hspResult) {
							if(hspResult.isSuccess()) {
								// contacts 리스트에서 하나씩 꺼내면서, Adapter에서 phoneNo로 가져가기 위해서, PhoneNo를 Key로 Friend Profile 저장함
								for (Iterator<Contact> iterator = mAddressList.iterator(); iterator.hasNext();) {
									Contact contact = iterator.next();
									Long memberNo = memberNoMap.get(contact.getPhoneNum());
									
									if(memberNo != null) {
										for(Iterator<HSPProfile> iter = profiles.iterator(); iter.hasNext();) {
											HSPProfile profile = iter.next();
											
											if(memberNo == profile.getMemberNo()) {
												mFriendMap.put(contact.getPhoneNum(), profile);
												break;
											}
										}
									}
								}
								
								Log.d(TAG, "Adapter Friend List loadProfiles !!! ");
								// The adapter is created only here, after both shared maps are
								// filled.
								setAdapter();
								mFollowContactsListView.setAdapter(mAdapter);
								// An empty address book hides the list and shows the empty view
								// with its no-data text.
								if(mAddressList.size() == 0) {
									mFollowContactsListView.setVisibility(View.GONE);
									mAddressBookEmptyView.setVisibility(View.VISIBLE);
									TextView nodataTextView = (TextView)mAddressBookEmptyView.findViewWithTag("hsp.social.list.nodata");
									nodataTextView.setText(
											ResourceUtil.getString("hsp.toast.social.follow.contacts.nodata"));
								} else {
									mFollowContactsListView.setVisibility(View.VISIBLE);
									// Selects the first contact row so the list opens past the
									// search header at position 0.
									mFollowContactsListView.setSelection(1); // 쌓여있는 서치 정보를 없애기 위해서 포커스를 (1)로 옮김...
									mAddressBookEmptyView.setVisibility(View.GONE);
								}
								DialogManager.closeProgressDialog();
							}else{
								Log.w(TAG, "@@@@@> queryMembersWithPhoneNo fail ::" + hspResult);
								HSPResultUtil.showErrorAlertDialog(hspResult);
							}
						}
					});
				} else {
					HSPResultUtil.showErrorAlertDialog(hspResult);
				}
			}
		});
	}	
}
