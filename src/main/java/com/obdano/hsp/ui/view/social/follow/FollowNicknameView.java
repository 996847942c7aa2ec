/*
 * Searches members by nickname and lists the matches through FollowAddAdapter, which also gets the
 * followed members and their current game numbers. The same search bar appears twice, as a list
 * header and inside the empty view, and both copies are wired the same way and kept in step. At
 * the start the empty view is shown, and loadFollowing fetches followed members so that
 * setNicknameList can build the adapter. submitSearch checks the keyword, asks for up to 101
 * member numbers, merges their game numbers into mOnlineMap, and replaces mProfileList with the
 * loaded profiles. The list then replaces the empty view.
 */
package com.obdano.hsp.ui.view.social.follow;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.hangame.hsp.util.HSPLocaleUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;
import com.hangame.hsp.util.StringUtil;
import com.obdano.hsp.ui.util.EditViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * View for following members found by nickname search.
 */
public class FollowNicknameView extends ContentViewContainer {
	private final static String TAG = "HSP FollowNicknameView";

	private FollowAddAdapter mAdapter;

	/**
	 * Results of the latest successful search; each new result set replaces the old one.
	 */
	private List<HSPProfile> mProfileList;
	/**
	 * Followed members, added when setNicknameList runs.
	 */
	private List<HSPProfile> mFriendList;
	/**
	 * Game numbers merged across every search; entries are never removed here.
	 */
	private Map<Long, Integer> mOnlineMap;

	private View mMainView;
	private ListView mListView;
	private LinearLayout mEmptyView;

	/**
	 * The list copy of the search bar, reachable once results are shown.
	 */
	private EditText mListSearchEditText;
	private Button mListSearchButton;
	/**
	 * The empty-view copy, used before any results or after a search that finds nothing.
	 */
	private EditText mEmptySearchEditText;
	private Button mEmptySearchButton;

	public FollowNicknameView(HSPUiUri uri) {
		super(uri);
		Log.d(TAG, "FollowNicknameView \uc0dd\uc131\uc790 \ud638\ucd9c!!!");
		mProfileList = new ArrayList<HSPProfile>();
		mFriendList = new ArrayList<HSPProfile>();
		mOnlineMap = new HashMap<Long, Integer>();

		mMainView = ResourceUtil.getLayout("hsp_toast_social_list_layout");
		setView(mMainView);

		mListView = (ListView) mMainView.findViewWithTag("hsp.social.list.layout.list");
		mListView.addHeaderView(ResourceUtil.getLayout("hsp_toast_social_list_search", mListView, false));

		mListView.setDivider(ResourceUtil.getDrawable("hsp_toast_common_line_default"));
		mListView.setTextFilterEnabled(true);

		mEmptyView = (LinearLayout) mMainView.findViewWithTag("hsp.social.list.layout.empty");
		// Index 0 places the search bar above the no-data text.
		mEmptyView.addView(ResourceUtil.getLayout("hsp_toast_social_list_search", mEmptyView, false), 0);
		mListView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);

		TextView emptyText = (TextView) mEmptyView.findViewWithTag("hsp.social.list.nodata");
		emptyText.setText(ResourceUtil.getString("hsp.toast.social.follow.nickname.notice"));

		mListSearchEditText = (EditText) mListView.findViewWithTag("hsp.social.list.search.text");
		mListSearchEditText.setHint(ResourceUtil.getString("hsp.toast.social.follow.nickname.search.hint"));
		mListSearchButton = (Button) mListView.findViewWithTag("hsp.social.list.search.button");

		mEmptySearchEditText = (EditText) mEmptyView.findViewWithTag("hsp.social.list.search.text");
		mEmptySearchEditText.setHint(ResourceUtil.getString("hsp.toast.social.follow.nickname.search.hint"));
		mEmptySearchButton = (Button) mEmptyView.findViewWithTag("hsp.social.list.search.button");

		EditViewUtil.initHintEditViewOnFocus(mListSearchEditText, "hsp.toast.social.follow.nickname.search.hint");
		EditViewUtil.initHintEditViewOnFocus(mEmptySearchEditText, "hsp.toast.social.follow.nickname.search.hint");

		setClickListener();

		loadFollowing();

		// Runs after the text watchers are attached, so they see empty text and give both search
		// buttons their disabled look.
		mListSearchEditText.setText("");
		mEmptySearchEditText.setText("");
	}

	@Override
	protected void onClose() {
		super.onClose();
		if (mAdapter != null)
			mAdapter.clearCache();
	}

	@Override
	protected void onTopBarPressed() {
		mListView.setSelection(0);
	}

	private void setClickListener() {
		mListSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button is enabled only while the field holds text.
				if (mListSearchEditText.getText().length() == 0) {
					mListSearchButton.setEnabled(false);
					mListSearchButton.setTextColor(ResourceUtil.getColor("hsp.common.searchbutton.text.disable"));
					mListSearchButton.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_search_disable"));
				} else {
					mListSearchButton.setEnabled(true);
					mListSearchButton.setTextColor(ResourceUtil.getColor("hsp.common.searchbutton.text"));
					mListSearchButton.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_search"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mListSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Submits on the Done action or the Enter key; returning false leaves the event to
				// the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					submitSearch(mListSearchEditText.getText().toString());
				}
				return false;
			}
		});

		mEmptySearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mEmptySearchEditText.getText().length() == 0) {
					mEmptySearchButton.setEnabled(false);
					mEmptySearchButton.setTextColor(ResourceUtil.getColor("hsp.common.searchbutton.text.disable"));
					mEmptySearchButton.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_search_disable"));
				} else {
					mEmptySearchButton.setEnabled(true);
					mEmptySearchButton.setTextColor(ResourceUtil.getColor("hsp.common.searchbutton.text"));
					mEmptySearchButton.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_search"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mEmptySearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					submitSearch(mEmptySearchEditText.getText().toString());
				}
				return false;
			}
		});

		mListSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitSearch(mListSearchEditText.getText().toString());
			}
		});

		mEmptySearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitSearch(mEmptySearchEditText.getText().toString());
			}
		});
	}

	private void submitSearch(final String searchString) {
		Log.d(TAG, "Search NickName : " + searchString);

		// Length is counted in bytes by StringUtil, not in characters; the checks in turn accept
		// only 4 to 50 bytes, with 0 giving the empty-keyword alert.
		int inputTextLength = StringUtil.getTextByteLength(searchString);
		if (inputTextLength == 0) {
			DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.view.search.empty.keyword.message"), null);
		} else if (inputTextLength > 50) {
			DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.social.alert.longkeyword.message"), null);
		} else if (inputTextLength <= 3) {
			DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.social.alert.shortkeyword.message"), null);
		} else {
			// In the Japan locale only blank input is rejected here; the character check below is
			// skipped.
			if (HSPLocaleUtil.isJapan()) {
				if (StringUtil.isEmpty(searchString.trim())) {
					DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.social.alert.noousekeyword.message"), null);
					return;
				}
			} else {
				// Only Latin letters, digits and Hangul are allowed
				Pattern p = Pattern.compile("[^a-zA-Z0-9\u3131-\u314e\u314f-\u3163\uac00-\ud7a3]");
				Matcher m = p.matcher(searchString);

				// find() on the negated class stops at the first disallowed character, so "ab cd"
				// is rejected because of its space.
				if (m.find()) {
					DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.social.alert.noousekeyword.message"), null);
					return;
				}
			}

			DialogManager.showProgressDialog();

			// One more than the limit is requested to tell whether results were cut off
			HSPSocial.queryMembersWithNickname(searchString, 0, 101, new HSPSocial.HSPQueryMembersWithNicknameCB() {
				@Override
				public void onMembersReceive(final List<Long> memberNos, HSPResult result) {
					Log.d(TAG, "Member No : " + memberNos);

					if (result.isSuccess()) {
						if (memberNos.size() > 0) {
							// Numbers are only looked up when there is at least one match; a
							// failed game-number lookup is ignored.
							HSPProfile.queryCurrentGameNos(memberNos, new HSPProfile.HSPQueryCurrentGameNosCB() {
								@Override
								public void onCurrentGameNosReceive(
										Map<Long, Integer> gameNoMap, HSPResult result) {
									if ((result.isSuccess()) && (gameNoMap != null) && (gameNoMap.size() > 0)) {
										mOnlineMap.putAll(gameNoMap);
									}

									HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
										@Override
										public void onProfilesLoad(
												List<HSPProfile> profiles, HSPResult result) {
											if (result.isSuccess()) {
												// Cleared so that a new search replaces the old
												// results instead of adding to them.
												mProfileList.clear();
												mProfileList.addAll(profiles);

												// Example: 101 profiles means more than 100 matched,
												// so index 100 is removed, 100 stay, and a notice is
												// shown; mProfileList has the same size as profiles
												// right after addAll.
												if (profiles.size() > 100) {
													mProfileList.remove(profiles.size() - 1);
													DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.social.follow.nickname.search.notice.alert"), null);
												}

												mListView.setVisibility(View.VISIBLE);
												mEmptyView.setVisibility(View.GONE);

												Log.d(TAG, "\uac80\uc0c9 \uc720\uc800 \uc22b\uc790!! " + mProfileList.size());

												DeviceController.hideKeyboard();

												// The adapter comes from setNicknameList; while the followed
												// members have failed or not yet loaded, it is made over none.
												if (mAdapter == null)
													setNicknameList(new ArrayList<HSPProfile>());
												mAdapter.notifyDataSetChanged();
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
							// The old results stay in mProfileList but are hidden behind the empty
							// view.
							mListView.setVisibility(View.GONE);
							mEmptyView.setVisibility(View.VISIBLE);

							DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.view.search.notfound.message"), null);
						}
					} else {
						// On failure the view stays as it was, with the error shown in an alert.
						Log.w(TAG, "@@@@@> queryMembersWithNickname fail ::" + result);
						HSPResultUtil.showErrorAlertDialog(result);
					}
				}
			});
		}

		// Runs for rejected and accepted keywords alike, before any reply arrives, so both search
		// bars show the same text, selected so that new typing replaces it.
		mListSearchEditText.setText(searchString);
		mListSearchEditText.selectAll();
		mEmptySearchEditText.setText(searchString);
		mEmptySearchEditText.selectAll();
	}

	private void loadFollowing() {
		DialogManager.showProgressDialog();

		// Only the first 500 followed members are fetched.
		HSPSocial.queryFollowingMembers(0, 500, new HSPSocial.HSPQueryFollowingMembersCB() {
			@Override
			public void onMembersReceive(final List<Long> memberNos, HSPResult result) {
				if (result.isSuccess()) {
					if (memberNos.size() > 0) {
						HSPProfile.loadProfiles(memberNos, new HSPProfile.HSPLoadProfilesCB() {
							@Override
							public void onProfilesLoad(List<HSPProfile> profiles, HSPResult result) {
								if (result.isSuccess()) {
									DialogManager.closeProgressDialog();
									setNicknameList(profiles);
								} else {
									Log.w(TAG, "@@@@@> loadProfiles fail ::" + result);
									HSPResultUtil.showErrorAlertDialog(result);
								}
							}
						});
					} else {
						// An empty list still sets up the adapter
						Log.d(TAG, "@@@@>>> FollowingMembers Empty!!");
						setNicknameList(new ArrayList<HSPProfile>());
						DialogManager.closeProgressDialog();
					}
				} else {
					// With no adapter built here, submitSearch later creates one with no followed
					// members.
					Log.w(TAG, "@@@@@> queryFollowingMembers fail ::" + result);
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}

	/**
	 * Called by loadFollowing and by the submitSearch fallback; each call builds a new adapter and
	 * attaches it to the list.
	 */
	private void setNicknameList(final List<HSPProfile> profiles) {
		mFriendList.addAll(profiles);

		int layoutId = ResourceUtil.getResourceId("hsp_toast_social_list_row", "layout");
		mAdapter = new FollowAddAdapter(ResourceUtil.getContext(), layoutId, mProfileList, mFriendList, mOnlineMap);
		mListView.setAdapter(mAdapter);
	}
}
