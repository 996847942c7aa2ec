/*
 * Builds the recommend-this-game screen: a list of device contacts with a search header, backed by
 * MyProfileRecommendThisGameContactsAdapter. On construction, showView chains three asynchronous
 * loads: all contacts, then the user's profile, then the current game. Only when all three succeed
 * does it fill the list, using the sender's phone number and the game name; any failure shows an
 * error dialog. The search header queries contacts by name and replaces the adapter's items,
 * restoring the full list kept in mAllContacts when nothing matches. onClose empties the adapter.
 */
package com.obdano.hsp.ui.view.profile;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPGame;
import com.hangame.hsp.HSPMyProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.ui.UiThreadUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;
import com.hangame.hsp.util.StringUtil;
import com.hangame.hsp.util.contact.Contact;
import com.hangame.hsp.util.contact.ContactProvider;
import com.obdano.hsp.ui.util.GameDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *	이 게임 추천하기의 메인 화면입니다. <br>
 */
public class MyProfileRecommendThisGameView extends ContentViewContainer {

	private static final String TAG = "MyProfileRecommendThisGameView";
	
	// 부모 ViewGroup.
	private final ViewGroup mMainView;
	
	// 추천할 연락처들의 List를 보여주는 영역
	private final ListView mContactsListView;
	
	// 추천할 연락처들의 List를 보여주기 위한 Adapter
	private ArrayAdapter<Contact> mContactAdapter;
	
	// 추천할 연락처들의 모든 리스트
	private List<Contact> mAllContacts;
	
	// 추천할 연락처 리스트의 상단의 검색 영역.
	private final ViewGroup mSearchView;
	
	// 검색 입력창
	private final EditText mSearchInputView;
	
	/**
	 * Background and text colour pairs that the search box's TextWatcher swaps to show the search
	 * button as enabled or disabled.
	 */
	private final Drawable mSearchButtonBackground;
	private final Drawable mSearchButtonDisableBackground;
	private final int mSearchButtonTextColor;
	private final int mSearchButtonDisableTextColor;
	
	
	public MyProfileRecommendThisGameView(HSPUiUri uri) {
		super(uri);
		
		mMainView = (ViewGroup) ResourceUtil.getLayout("hsp_toast_profile_myprofile_recommendthisgame");
		mContactsListView = (ListView) mMainView.findViewWithTag("hsp.profile.myprofile.recommendthisgame.list");
		// Inflated with the list as parent but not attached (false), so its layout params suit a
		// ListView; getHeaderView later attaches it as the list header.
		mSearchView = (ViewGroup) ResourceUtil.getLayout("hsp_toast_profile_myprofile_recommendthisgame_search", mContactsListView, false);
		mSearchInputView = (EditText)mSearchView.findViewWithTag("hsp.profile.myprofile.recommendthisgame.searchcontacts.text");
		
		mSearchButtonBackground = ResourceUtil.getDrawable("hsp_toast_common_btn_search_off");
		mSearchButtonDisableBackground = ResourceUtil.getDrawable("hsp_toast_common_btn_search_disable");
		mSearchButtonTextColor = ResourceUtil.getColor("hsp.common.searchbutton.text");
		mSearchButtonDisableTextColor = ResourceUtil.getColor("hsp.common.searchbutton.text.disable");
		
		setView(mMainView);
		// Called last so that the views above exist before any callback uses them.
		showView();
	}
	
	private void showView() {
		DialogManager.showProgressDialog();

		ContactProvider.loadAllContacts(new ContactProvider.LoadContactsCB() {

			@Override
			public void onLoadContacts(final List<Contact> contacts, HSPResult result) {
				
				if(result.isSuccess()) {
					
					HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
						
						@Override
						public void onMyProfileLoad(final HSPMyProfile myProfile, HSPResult result) {
							if(result.isSuccess()) {
								
								// 현재 게임 정보를 가져온다.
								GameDataUtil.getGame(HSPCore.getInstance().getGameNo(), new GameDataUtil.GetGameCallback() {
									
									@Override
									public void onLoadGameName(HSPGame game, HSPResult result) {
										if(result.isSuccess()) {
											
											// A copy is kept because ArrayAdapter works on the
											// list it was given, so clearing the adapter during a
											// search also empties contacts; this copy survives and
											// restores the full list.
											mAllContacts = new ArrayList<Contact>(contacts);
											String phoneNo = myProfile.getPhoneNo();
											showContactsList(contacts, phoneNo, game.getGameName());
										}
										else {
											HSPResultUtil.showErrorAlertDialog(result);
										}
									}
								});
							}
							else {
								HSPResultUtil.showErrorAlertDialog(result);
							}
						}
					});
				}
				else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}
	
	@Override
	protected void onClose() {
		
		// Adapter의 항목을 비운다.
		
		if(mContactAdapter != null) {
			// The adapter itself is kept, so a later showContactsList would append to it rather
			// than create a new one.
			mContactAdapter.clear();
		}
	}
	
	
	/**
	 * 추천할 연락처 리스트를 보여줍니다.
	 * @param contacts
	 */
	private void showContactsList(List<Contact> contacts, String phoneNo, String gameName) {
		
		// A null or empty result hides the list and shows the empty-message view instead, and the
		// search header is not added in that case.
		if(contacts == null || contacts.size() == 0) {
			
			// 추천할 연락처가 없을 경우, 리스트를 제거하고 메시지를 출력함.
			//
			mContactsListView.setVisibility(View.GONE);
			mMainView.findViewWithTag("hsp.profile.myprofile.recommendthisgame.empty").setVisibility(View.VISIBLE);
		} else {
			
			// 모든 리스트를 표시
			//
			Log.v(TAG, "contacts list size = " + contacts.size());
			
			// The first call creates the adapter and adds the search header; later calls append
			// the new contacts to the existing adapter.
			if(mContactAdapter == null) {
				
				// The cast requires contacts to be an ArrayList; the adapter then wraps that same
				// list object.
				mContactAdapter = new MyProfileRecommendThisGameContactsAdapter(ResourceUtil.getContext(), ResourceUtil.getResourceId("hsp.profile.myprofile.recommendthisgame.contactslist", "layout"),
						(ArrayList<Contact>)contacts, phoneNo, gameName);
				
				mContactsListView.addHeaderView(getHeaderView());
				mContactsListView.setAdapter(mContactAdapter);
			} else {
				for(Contact contact : contacts) {
					mContactAdapter.add(contact);
				}
				
				mContactAdapter.notifyDataSetChanged();
			}
			
			// Position 0 is the search header, so selecting 1 scrolls the first contact to the top
			// of the list.
			mContactsListView.setSelection(1);
			mContactsListView.setTextFilterEnabled(true);
			
		}
		
		DialogManager.closeProgressDialog();
	}
	
	
	private View getHeaderView() {
		
		mSearchInputView.setHint(ResourceUtil.getString("hsp.toast.profile.myprofile.recommendthisgame.searchcontacts.hint"));
		
		//
		// 검색 버튼
		//
		final Button searchButton = (Button)mSearchView.findViewWithTag("hsp.profile.myprofile.recommendthisgame.searchcontacts.button");
		
		mSearchInputView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// An empty box makes the button unclickable and switches it to the disabled
				// drawable and colour; any text enables it again.
				if(StringUtil.isEmpty(mSearchInputView.getText().toString())){
					searchButton.setClickable(false);
					searchButton.setBackgroundDrawable(mSearchButtonDisableBackground);
					searchButton.setTextColor(mSearchButtonDisableTextColor);
				}else{
					searchButton.setClickable(true);
					searchButton.setBackgroundDrawable(mSearchButtonBackground);
					searchButton.setTextColor(mSearchButtonTextColor);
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
		
		// 소프트 키입력 리스너
		//
		mSearchInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Handles both the IME Done action and a hardware Enter key; event may be null for
				// IME actions, hence the null check.
				if(actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					submitSearchInput();
				}
				
				// Returning false leaves the action to the default handling as well.
				return false;
			}
		});
		
		// 검색 버튼 리스너
		//
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitSearchInput();
			}
		});
		
		return mSearchView;
	}
	
	
	private void submitSearchInput() {
		
		// 검색 이름을 기준으로 연락처 리스트 조회
		//
		String searchName = mSearchInputView.getText().toString();
		Log.d(TAG, "Search Name : " + searchName);
		
		// This check also guards the editor-action path, which does not depend on whether the
		// button is clickable.
		if(searchName == null || searchName.length() == 0) {
			return;
		}
		
		DialogManager.showProgressDialog();
		
		ContactProvider.loadContacts(searchName, new ContactProvider.LoadContactsCB() {

			@Override
			public void onLoadContacts(final List<Contact> contacts, HSPResult result) {
				
				// The progress dialog is closed before the result is examined, so it goes away on
				// both success and failure.
				DialogManager.closeProgressDialog();
				
				if(result.isSuccess()) {

					if(contacts.isEmpty()) {
						
						// The adapter and its list are only changed inside UI-thread runnables
						// here; with no match the full list from mAllContacts is restored and a
						// not-found alert follows.
						UiThreadUtil.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								mContactAdapter.clear();
								
								for(Contact contact : mAllContacts) {
									mContactAdapter.add(contact);
								}
								
								mContactAdapter.notifyDataSetChanged();
								
								DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.view.search.notfound.message"), null);
							}
						});
						
					} else {
						
						UiThreadUtil.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								// Matches replace the shown rows, while mAllContacts stays
								// untouched for a later restore.
								mContactAdapter.clear();
								
								for(Contact contact : contacts) {
									mContactAdapter.add(contact);
								}
								
								mContactAdapter.notifyDataSetChanged();
							}
						});
						
					}
				}
				else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
		
		// Runs right after the request is issued, not after the results arrive; selecting the text
		// lets the next typing replace the query.
		mSearchInputView.selectAll();
	}
}
