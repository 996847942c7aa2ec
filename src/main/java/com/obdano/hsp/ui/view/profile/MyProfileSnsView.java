/*
 * Shows the user's own linked social accounts as a list and lets each row be linked or unlinked.
 * Building the view starts an async chain: load the user's own profile, then its detailed profile,
 * then build the rows and ask each service who is signed in. Each answer arrives in a callback
 * that writes a nickname into the shared mSnsItemList and redraws the list through the adapter.
 * Row positions depend on locale, because the me2day row exists only in Korea and shifts twitter
 * and facebook down by one. A progress dialog is shown before each async call and closed in its
 * callback.
 */
package com.obdano.hsp.ui.view.profile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hangame.hsp.HSPDetailedProfile;
import com.hangame.hsp.HSPMyProfile;
import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.sns.HSPFacebook;
import com.hangame.hsp.sns.HSPMe2day;
import com.hangame.hsp.sns.HSPTwitter;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.HSPLocaleUtil;
import com.hangame.hsp.util.HSPResultUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The constructor both builds the view and starts loading, so creating an instance immediately
 * triggers the profile and service requests.
 */
public class MyProfileSnsView extends ContentViewContainer {
	
	private final ViewGroup mMainView;
	
	private final ListView mListView;
	/**
	 * Backing list shared by the adapter, the load callbacks and the click handlers; all of them
	 * find rows by position in it, so its order must not change after loadSnsProfile fills it.
	 */
	private List<SnsItem> mSnsItemList = new ArrayList<SnsItem>();
	
	/**
	 * Stays null until loadSnsProfile runs; setSnsItem calls it, so no nickname can be applied
	 * before then.
	 */
	private ArrayAdapter<SnsItem> mAdapter;
	
	/**
	 * These titles also act as row keys: the click handler compares a row's title with them to
	 * pick which service to call.
	 */
	private final String mMe2dayTitle;
	private final String mTwitterTitle;
	private final String mFacebookTitle;
	
	public MyProfileSnsView(HSPUiUri uiUri) {
		super(uiUri);
		
		mMainView = (ViewGroup)ResourceUtil.getLayout("hsp_toast_profile_myprofile_sns_list");
		
		mListView = (ListView)mMainView.findViewWithTag("hsp.profile.myprofile.sns.list");
		
		mMe2dayTitle = ResourceUtil.getString("hsp.toast.profile.myprofile.detail.me2day.title");
		mTwitterTitle = ResourceUtil.getString("hsp.toast.profile.myprofile.detail.twitter.title");
		mFacebookTitle = ResourceUtil.getString("hsp.toast.profile.myprofile.detail.facebook.title");
		
		// The layout is set before showView, so the empty list is on screen while the progress
		// dialog is up.
		setView(mMainView);
		
		showView();
	}

	private void showView() {
		
		// Each branch of the two callbacks below closes this dialog, whether the load succeeds or
		// fails.
		DialogManager.showProgressDialog();
		
		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
			
			@Override
			public void onMyProfileLoad(HSPMyProfile profile, HSPResult result) {
				if (result.isSuccess()) {
					// The chain continues only if the own profile loads; the detailed profile
					// supplies the per-service IDs used as fallback names.
					profile.loadDetailedProfile(new HSPProfile.HSPLoadDetailedProfileCB() {
						
						@Override
						public void onDetailedProfileLoad(HSPDetailedProfile profile, HSPResult result) {
							if (result.isSuccess()) {
								loadSnsProfile(profile);
								
								DialogManager.closeProgressDialog();
							} else {
								DialogManager.closeProgressDialog();
								HSPResultUtil.showErrorAlertDialog(result);
							}
						}
					});
				} else {
					DialogManager.closeProgressDialog();
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}
	
	/**
	 * Each service follows the same pattern. If verifyAuthentication succeeds, the name comes from
	 * the result JSON. Otherwise, if the stored ID is non-empty, requestUserName is tried. If both
	 * paths fail, the row keeps its unlinked "none" state.
	 */
	private void loadSnsProfile(HSPDetailedProfile myProfile) {

		// Row order fixes the indices used everywhere later. In Korea, me2day is 0, twitter 1 and
		// facebook 2. Elsewhere, twitter is 0 and facebook 1.
		if (HSPLocaleUtil.isKorea()) {
			mSnsItemList.add(new SnsItem(mMe2dayTitle, null, false));
		}
		mSnsItemList.add(new SnsItem(mTwitterTitle, null, false));
		
		mSnsItemList.add(new SnsItem(mFacebookTitle, null, false));
		
		int layoutId = ResourceUtil.getResourceId("hsp.profile.myprofile.sns.list.row", "layout");
		
		// The adapter must exist before any verify call below, because their callbacks reach
		// setSnsItem and notifyDataSetChanged.
		mAdapter = new ItemListAdapter(ResourceUtil.getContext(), layoutId, mSnsItemList);
        mListView.setAdapter(mAdapter);
        
        if (HSPLocaleUtil.isKorea()) {
        	DialogManager.showProgressDialog();
        	
        	// Declared final so the nested callback can use it as a fallback name.
        	final String me2dayId = myProfile.getIdpID(HSPDetailedProfile.HSPIDPCode.HSP_IDP_ME2DAY);
			HSPMe2day.verifyAuthentication(new HSPMe2day.HSPMe2dayVerifyAuthenticationCB() {
				
				@Override
				public void onAuthenticationVerify(Map<String, Object> resultJson,
						HSPResult hspResult) {
					
					if (hspResult.isSuccess()) {
						String name = (String)resultJson.get("nickname");
						
						// Index 0 is me2day here, since this code runs only in Korea, where me2day
						// was added first.
						setSnsItem(mSnsItemList.get(0), name);
					} else if (me2dayId != null && me2dayId.length() > 0){
						HSPMe2day.requestUserName(me2dayId, new HSPMe2day.HSPMe2dayRequestUserNameCB() {
							
							@Override
							public void onUserNameReceive(String name, HSPResult hspResult) {
								// A failed lookup or a null name falls back to the raw ID. For
								// example, ID "abc" with a failed lookup shows "abc", and the row
								// is still marked linked.
								if ( ! hspResult.isSuccess() || name == null) {
									name = me2dayId;
								}
								
								setSnsItem(mSnsItemList.get(0), name);
							}
						});
					}
					
					// This closes as soon as the verify result arrives; a requestUserName started
					// above finishes later, after the dialog is gone.
					DialogManager.closeProgressDialog();
				}
			});
		}
		
		DialogManager.showProgressDialog();
		
		final String twitterId = myProfile.getIdpID(HSPDetailedProfile.HSPIDPCode.HSP_IDP_TWITTER);
		
		HSPTwitter.verifyAuthentication(new HSPTwitter.HSPTwitterVerifyAuthenticationCB() {
			
			@Override
			public void onAuthenticationVerify(Map<String, Object> resultJson,
					HSPResult hspResult) {
				
				if (hspResult.isSuccess()) {
					String name = (String)resultJson.get("screen_name");
					
					// Same locale rule as the row order: twitter is index 1 in Korea and 0
					// elsewhere.
					if (HSPLocaleUtil.isKorea()) {
						setSnsItem(mSnsItemList.get(1), name);
					} else {
						setSnsItem(mSnsItemList.get(0), name);
					}
				} else if (twitterId != null && twitterId.length() > 0){
					HSPTwitter.requestUserName(twitterId, new HSPTwitter.HSPTwitterRequestUserNameCB() {
						
						@Override
						public void onUserNameReceive(String name, HSPResult hspResult) {
							if ( ! hspResult.isSuccess() || name == null) {
								name = twitterId;
							}
							
							if (HSPLocaleUtil.isKorea()) {
								setSnsItem(mSnsItemList.get(1), name);
							} else {
								setSnsItem(mSnsItemList.get(0), name);
							}
						}
					});
				}
				
				DialogManager.closeProgressDialog();
			}
		});
		
		
		DialogManager.showProgressDialog();
		
		final String facebookId = myProfile.getIdpID(HSPDetailedProfile.HSPIDPCode.HSP_IDP_FACEBOOK);
		
		HSPFacebook.verifyAuthentication(new HSPFacebook.HSPFacebookVerifyAuthenticationCB() {
			
			@Override
			public void onAuthenticationVerify(Map<String, Object> resultJson,
					HSPResult hspResult) {
				
				if (hspResult.isSuccess()) {
					String name = (String)resultJson.get("name");
					
					// Facebook is index 2 in Korea and 1 elsewhere. Outside Korea the list has
					// only two rows, so index 2 would be out of range there.
					if (HSPLocaleUtil.isKorea()) {
						setSnsItem(mSnsItemList.get(2), name);
					} else {
						setSnsItem(mSnsItemList.get(1), name);
					}
				} else if (facebookId != null && facebookId.length() > 0){
					HSPFacebook.requestUserName(facebookId, new HSPFacebook.HSPFacebookRequestUserNameCB() {
						
						@Override
						public void onUserNameReceive(String name, HSPResult hspResult) {
							if ( ! hspResult.isSuccess() || name == null) {
								name = facebookId;
							}
							
							if (HSPLocaleUtil.isKorea()) {
								setSnsItem(mSnsItemList.get(2), name);
							} else {
								setSnsItem(mSnsItemList.get(1), name);
							}
						}
					});
				}
				
				DialogManager.closeProgressDialog();
			}
		});
	}
	
	/**
	 * Marks the row linked and redraws every row from mSnsItemList, so the nickname and unlink
	 * button appear through getView.
	 */
	private void setSnsItem(SnsItem snsItem, String name) {
		snsItem.setNickname(name);
		snsItem.setLoggedIn(true);
		
		mAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Repaints one row view as unlinked directly rather than through the adapter. The logout
	 * handlers pair this with resetting the item's fields, so a later getView draws the same
	 * state.
	 */
	private void setLogoutUI(View convertView) {
		((TextView)convertView.findViewWithTag("hsp.profile.myprofile.sns.list.row.nickname")).setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.none"));
		((TextView)convertView.findViewWithTag("hsp.profile.myprofile.sns.list.row.nickname")).setTextColor(ResourceUtil.getColor("hsp.toast.profile.myprofile.sns.no.nickname"));
		
		((Button)convertView.findViewWithTag("hsp.profile.myprofile.sns.list.row.interlock")).setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.sns.interlock"));
		((Button)convertView.findViewWithTag("hsp.profile.myprofile.sns.list.row.interlock")).setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_page"));
	}
	
	/**
	 * Adapts mSnsItemList to rows. The resource id given to super does not decide the row's look,
	 * because getView inflates its own layout.
	 */
	private class ItemListAdapter extends ArrayAdapter<SnsItem> {

		public ItemListAdapter(Context context, int textViewResourceId,
				List<SnsItem> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Every call inflates a new row and ignores the passed convertView, so each returned
			// view and its click listener belong to exactly one position.
			convertView = ResourceUtil.getLayout("hsp_toast_profile_myprofile_sns_list_row");
			
			// Reads the outer list directly; it is the same list handed to super, so it matches
			// getItem(position).
			final SnsItem snsItem = mSnsItemList.get(position);
			
			final View snsItemView = convertView;
			
			((TextView)convertView.findViewWithTag("hsp.profile.myprofile.sns.list.row.title")).setText(snsItem.title);
			
			final Button loginButton = ((Button)convertView.findViewWithTag("hsp.profile.myprofile.sns.list.row.interlock"));
			
			// Unlinked rows show the dimmed "none" text and a link button; linked rows show the
			// nickname and an unlink button with a different background.
			if ( !snsItem.loggedIn ) {
				((TextView)convertView.findViewWithTag("hsp.profile.myprofile.sns.list.row.nickname")).setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.none"));
				((TextView)convertView.findViewWithTag("hsp.profile.myprofile.sns.list.row.nickname")).setTextColor(ResourceUtil.getColor("hsp.toast.profile.myprofile.sns.no.nickname"));
				
				loginButton.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.sns.interlock"));
				loginButton.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_page"));
			} else {
				((TextView)convertView.findViewWithTag("hsp.profile.myprofile.sns.list.row.nickname")).setText(snsItem.nickname);
				
				loginButton.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.sns.clear.interlock"));
				loginButton.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_lock"));
			}
			
			// The listener captures this row's item and view. It picks the service by comparing
			// the title, then chooses login or logout from loggedIn.
			loginButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each login or logout callback below closes this dialog as its first step.
					DialogManager.showProgressDialog();
					
					if (mMe2dayTitle.equals(snsItem.title)) {
						if ( !snsItem.loggedIn ) {
							HSPMe2day.login(true, new HSPMe2day.HSPMe2dayLoginCB() {
								
								@Override
								public void onLogin(HSPResult result) {
									DialogManager.closeProgressDialog();
									
									// A success marks the row linked with the account's nickname.
									if (result.isSuccess()) {
										// The nickname comes from a separate verify after login.
										// If that verify fails, the row stays unlinked and no
										// error is shown.
										HSPMe2day.verifyAuthentication(new HSPMe2day.HSPMe2dayVerifyAuthenticationCB() {
											
											@Override
											public void onAuthenticationVerify(Map<String, Object> resultJson,
													HSPResult hspResult) {
												if (hspResult.isSuccess()) {
													setSnsItem(snsItem, (String)resultJson.get("nickname"));
												}
											}
										});
									}
									
									// Failures with code 16389 are passed over silently; any other
									// failed login shows the error alert.
									if ( !result.isSuccess() && result.getCode() != 16389) {
										HSPResultUtil.showErrorAlertDialog(result);
									}
								}
							});
						} else {
							HSPMe2day.logout(new HSPMe2day.HSPMe2dayLogoutCB() {
								
								@Override
								public void onLogout(HSPResult result) {
									DialogManager.closeProgressDialog();
									
									if (result.isSuccess()) {
										setLogoutUI(snsItemView);
										// Index 0 is safe here because a me2day row exists only in
										// Korea, where it is first. No notifyDataSetChanged
										// follows, since setLogoutUI already repainted the row.
										SnsItem me2dayItem = mSnsItemList.get(0);
										me2dayItem.setNickname(null);
										me2dayItem.setLoggedIn(false);
										
										DialogManager.closeProgressDialog();
									} else {
										if (result.getCode() != 16389) {
											HSPResultUtil.showErrorAlertDialog(result);
										}
									}
								}
							});
						}
					} else if (mTwitterTitle.equals(snsItem.title)) {
						if ( !snsItem.loggedIn ) {
							HSPTwitter.login(true, new HSPTwitter.HSPTwitterLoginCB() {
								
								@Override
								public void onLogin(HSPResult result) {
									DialogManager.closeProgressDialog();
									
									if (result.isSuccess()) {
										HSPTwitter.verifyAuthentication(new HSPTwitter.HSPTwitterVerifyAuthenticationCB() {
											
											@Override
											public void onAuthenticationVerify(Map<String, Object> resultJson,
													HSPResult hspResult) {
												if (hspResult.isSuccess()) {
													setSnsItem(snsItem, (String)resultJson.get("screen_name"));
												}
											}
										});
									}
									
									if ( !result.isSuccess()  && result.getCode() != 16389) {
										HSPResultUtil.showErrorAlertDialog(result);
									}
								}
							});
						} else {
							HSPTwitter.logout(new HSPTwitter.HSPTwitterLogoutCB() {
								
								@Override
								public void onLogout(HSPResult result) {
									DialogManager.closeProgressDialog();
									
									if (result.isSuccess()) {
										setLogoutUI(snsItemView);
										
										// Picks the twitter row by the locale index rather than
										// the captured snsItem; both resolve to the same row.
										SnsItem twitterItem;
										if (HSPLocaleUtil.isKorea()) {
											twitterItem = mSnsItemList.get(1);
										} else {
											twitterItem = mSnsItemList.get(0);
										}
										twitterItem.setNickname(null);
										twitterItem.setLoggedIn(false);
									} else {
										if (result.getCode() != 16389) {
											HSPResultUtil.showErrorAlertDialog(result);
										}
									}
								}
							});
						}
					} else if (mFacebookTitle.equals(snsItem.title)) {
						if ( !snsItem.loggedIn ) {
							HSPFacebook.login(true, new HSPFacebook.HSPFacebookLoginCB() {
								
								@Override
								public void onLogin(HSPResult result) {
									DialogManager.closeProgressDialog();
									
									if (result.isSuccess()) {
										HSPFacebook.verifyAuthentication(new HSPFacebook.HSPFacebookVerifyAuthenticationCB() {
											
											@Override
											public void onAuthenticationVerify(Map<String, Object> resultJson,
													HSPResult hspResult) {
												if (hspResult.isSuccess()) {
													setSnsItem(snsItem, (String)resultJson.get("name"));
												}
											}
										});
									}
									
									if ( !result.isSuccess()  && result.getCode() != 16389) {
										HSPResultUtil.showErrorAlertDialog(result);
									}
								}
							});
						} else {
							HSPFacebook.logout(new HSPFacebook.HSPFacebookLogoutCB() {
								
								@Override
								public void onLogout(HSPResult result) {
									DialogManager.closeProgressDialog();
									
									if (result.isSuccess()) {
										setLogoutUI(snsItemView);
										
										// Same locale indexing as the load path: facebook is 2 in
										// Korea and 1 elsewhere.
										SnsItem facebookItem;
										if (HSPLocaleUtil.isKorea()) {
											facebookItem = mSnsItemList.get(2);
										} else {
											facebookItem = mSnsItemList.get(1);
										}
										facebookItem.setNickname(null);
										facebookItem.setLoggedIn(false);
									} else {
										if (result.getCode() != 16389) {
											HSPResultUtil.showErrorAlertDialog(result);
										}
									}
								}
							});
						}
					}
				}
			});

			return snsItemView;
		}
	}
	
	/**
	 * State for one row. The title is fixed at construction; the nickname and loggedIn are changed
	 * by setSnsItem and by the logout handlers, and getView reads them to draw the row.
	 */
	private static class SnsItem {
		private String title;
		private String nickname;
		private boolean loggedIn;
		
		private void setNickname(String nickname) {
			this.nickname = nickname;
		}
		
		private void setLoggedIn(boolean loggedIn) {
			this.loggedIn = loggedIn;
		}
		
		private SnsItem(String title, String nickname, boolean loggedIn) {
			this.title = title;
			this.nickname = nickname;
			this.loggedIn = loggedIn;
		}
	}
}
