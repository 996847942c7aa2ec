/*
 * Builds a profile-settings screen that loads the signed-in user's profile and fills four sections
 * from it: push notification, privacy checkboxes, linked SNS accounts and account info. Loading is
 * a callback chain: loadMyProfile stores the profile, fills the account section, and starts
 * loadDetailedProfile. That second load sets up the checkboxes, the SNS rows and the reset row.
 * Checkbox and button handlers send changes back through HSPMyProfile, HSPMessage or the SNS
 * classes. The three SNS nickname fields are shared between each row's display code and its click
 * handler, and they decide whether a click links or unlinks the account.
 */
package com.obdano.hsp.ui.view.profile;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPDetailedProfile;
import com.hangame.hsp.HSPGame;
import com.hangame.hsp.HSPMappingType;
import com.hangame.hsp.HSPMessage;
import com.hangame.hsp.HSPMyProfile;
import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.auth.login.HSPSilosService;
import com.hangame.hsp.sns.HSPFacebook;
import com.hangame.hsp.sns.HSPMe2day;
import com.hangame.hsp.sns.HSPTwitter;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.BitmapUtil;
import com.hangame.hsp.util.HSPLocaleUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;
import com.hangame.hsp.util.PreferenceUtil;
import com.hangame.hsp.util.StringUtil;
import com.obdano.hsp.ui.util.GameDataUtil;
import com.obdano.hsp.ui.util.HSPUIThemeUtil;
import com.obdano.hsp.ui.util.ProfileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyProfileSettingPrivacyView extends ContentViewContainer {
	/**
	 * Used only by the debug log in the contacts checkbox handler.
	 */
	private static final String TAG = "ProfileChangeExposePrivacyView";

	private List<CheckItem> mCheckItemList = new ArrayList<CheckItem>();
	/**
	 * Null or empty means the account counts as unlinked. It is filled by a successful
	 * verifyAuthentication or a requestUserName reply, and set to "" after a successful logout.
	 */
	private String mSnsMe2dayNickname;
	private String mSnsTwitterNickname;
	private String mSnsFacebookNickname;
	/**
	 * Set in the loadMyProfile callback before initItems runs, so the checkbox handlers that read
	 * it only exist once it is non-null.
	 */
	private HSPMyProfile mMyProfile;
	/**
	 * Field initializers run after super(uri) and before the constructor body, so this inflated
	 * layout exists when setView is called. Every later lookup finds its child views by tag.
	 */
	private final ViewGroup mMainView = (ViewGroup) ResourceUtil.getLayout("hsp_toast_profile_myprofile_setting_privacy");
	private final ListView mItemListView = (ListView) mMainView.findViewWithTag("hsp.profile.myprofile.setting.privacy.list");
	private final String mConnectedTitle = ResourceUtil.getString("hsp.toast.profile.myprofile.setting.privacy.connected.title");
	/**
	 * These titles are written into the SNS rows only once each row's verifyAuthentication
	 * callback runs.
	 */
	private final String mSnsMe2dayTitle = ResourceUtil.getString("hsp.toast.profile.myprofile.detail.me2day.title");
	private final String mSnsTwitterTitle = ResourceUtil.getString("hsp.toast.profile.myprofile.detail.twitter.title");
	private final String mSnsFacebookTitle = ResourceUtil.getString("hsp.toast.profile.myprofile.detail.facebook.title");

	/**
	 * setView must come before showView because the load callbacks look up child views in
	 * mMainView. applyUiTheme sets section visibility straight away, while initItems may later
	 * hide the push header too, so the last write to that header decides.
	 */
	public MyProfileSettingPrivacyView(HSPUiUri uri) {
		super(uri);

		setView(mMainView);
		showView();

		applyUiTheme();
	}

	/**
	 * The account section is filled right after the detailed-profile request starts, so it does
	 * not wait for that second load. Push, privacy, SNS and the reset row wait for both loads to
	 * succeed; on either failure only an error alert is shown.
	 */
	private void showView() {
		// The progress dialog is also closed from showMyAccountInfo and initItems once they run.
		DialogManager.showProgressDialog();

		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
			public void onMyProfileLoad(final HSPMyProfile profile, HSPResult result) {
				if (result.isSuccess()) {
					mMyProfile = profile;

					profile.loadDetailedProfile(new HSPProfile.HSPLoadDetailedProfileCB() {
						public void onDetailedProfileLoad(HSPDetailedProfile detailedProfile, HSPResult result) {
							if (result.isSuccess()) {
								initItems(profile, detailedProfile);

								loadSnsProfile(detailedProfile);

								// The reset row gets its handler only after the detailed load
								// succeeds, and it captures the profile passed to this callback.
								mMainView.findViewWithTag("hsp.profile.myprofile.detail.reset_toast")
										.setOnClickListener(getResetOnClickListener(profile));

							} else {
								HSPResultUtil.showErrorAlertDialog(result);
							}
						}
					});

					showMyAccountInfo(profile);

				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});

		DialogManager.closeProgressDialog();
	}

	/**
	 * Opens the account-reset screen. The hangameId parameter is added whenever the ID is
	 * non-null, even if it is an empty string, and left off when it is null.
	 */
	private View.OnClickListener getResetOnClickListener(final HSPMyProfile myProfile) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.accountinfo.reset");
				String hangameId = myProfile.getHangameID();
				if (hangameId != null) {
					uri.setParameter("hangameId", hangameId);
				}
				HSPUiLauncher.getInstance().launch(uri);
			}
		};
	}

	/**
	 * Fills the member number and nickname, then picks one of two button sets depending on whether
	 * the profile has a non-empty Hangame ID. The reconnect button is wired and shown in both
	 * cases.
	 */
	private void showMyAccountInfo(final HSPMyProfile myProfile) {

		// The raw member number goes through ProfileUtil.getDisplayMemberNo before display, so the
		// label may differ from getMemberNo().
		long memberSno = ProfileUtil.getDisplayMemberNo(myProfile.getMemberNo());
		String nickname = myProfile.getNickname();
		String hangameId = myProfile.getHangameID();

		TextView memberSnoView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.memberno.text");
		memberSnoView.setText(Long.toString(memberSno));

		TextView nicknameView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.nickname.text");
		nicknameView.setText(nickname);

		if (null != hangameId && 0 < hangameId.length()) {
			TextView hangameIdView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.hangameid.text");
			hangameIdView.setText(hangameId);

			// The password-change row appears only when the member ID type equals "neid", compared
			// without regard to case; other types with an ID show the ID alone.
			if (true == "neid".equalsIgnoreCase(HSPSilosService.getMemberIDType())) {
				View modifyPasswordLayout = mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.modify.password.layout");
				modifyPasswordLayout.setVisibility(View.VISIBLE);

				Button modifyPassword = (Button) mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.modify.password");
				modifyPassword.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogManager.showProgressDialog();
						HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("modify.password"));
					}
				});
				modifyPassword.setVisibility(View.VISIBLE);
			}

		} else {
			Button paycoLogin = (Button) mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.payco.login");
			paycoLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogManager.showProgressDialog();
					HSPCore.getInstance().requestMappingToAccount(HSPMappingType.EMAIL, new HSPCore.HSPRequestMappingToAccountCB() {
						@Override
						public void onIdpIDMap(HSPResult result) {
							// The callback only closes the progress dialog; it neither reads the
							// result nor redraws this screen.
							DialogManager.closeProgressDialog();
						}
					});
				}
			});
			paycoLogin.setVisibility(View.VISIBLE);

			Button hangameLogin = (Button) mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.hangameid.login");
			hangameLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogManager.showProgressDialog();
					HSPCore.getInstance().requestMappingToAccount(HSPMappingType.HANGAME, new HSPCore.HSPRequestMappingToAccountCB() {
						@Override
						public void onIdpIDMap(HSPResult result) {
							DialogManager.closeProgressDialog();
						}
					});
				}
			});
			hangameLogin.setVisibility(View.VISIBLE);

			TextView hangameIdDescription = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.hangameid.description");
			hangameIdDescription.setVisibility(View.VISIBLE);
		}

		// Logout is gated behind an OK/Cancel alert. The cancel side passes no listener, so
		// choosing it starts no logout.
		Button reconnect = (Button) mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.hangameid.reconnect");
		reconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The alert is dismissed first, then the progress dialog covers the logout
						// call until onLogout closes it.
						dialog.dismiss();
						DialogManager.showProgressDialog();

						HSPCore.getInstance().logout(new HSPCore.HSPLogoutCB() {
							@Override
							public void onLogout(HSPResult result) {
								DialogManager.closeProgressDialog();
								if (result.isSuccess()) {
									// After a successful logout every open view is closed. On
									// failure the screen stays open and shows the error.
									closeAllView();
								} else {
									HSPResultUtil.showErrorAlertDialog(result);
								}
							}
						});
					}
				};
				String message = ResourceUtil.getString("hsp.toast.profile.myprofile.accountinfo.hangameid.reconnect.alert");
				DialogManager.showAlertDialogWithOkCancelButton(message, okListener, null);
			}
		});
		reconnect.setVisibility(View.VISIBLE);

		DialogManager.closeProgressDialog();
	}

	/**
	 * Builds the me2day, Twitter and Facebook rows with one shared pattern: verify the current
	 * session, fall back to the stored IDP ID, render the row, then attach a link or unlink
	 * handler. Only the me2day row is limited to the Korea locale; the other two are always
	 * requested.
	 */
	private void loadSnsProfile(final HSPDetailedProfile detailedProfile) {
		if (HSPLocaleUtil.isKorea()) {
			// The IDP ID stored on the detailed profile is used only as a fallback when the live
			// session check fails.
			final String me2dayId = detailedProfile.getIdpID(HSPDetailedProfile.HSPIDPCode.HSP_IDP_ME2DAY);
			HSPMe2day.verifyAuthentication(new HSPMe2day.HSPMe2dayVerifyAuthenticationCB() {
				public void onAuthenticationVerify(Map<String, Object> myData, HSPResult result) {
					if (result.isSuccess()) {
						mSnsMe2dayNickname = (String) myData.get("nickname");

					} else if (me2dayId != null && me2dayId.length() > 0) {
						HSPMe2day.requestUserName(me2dayId, new HSPMe2day.HSPMe2dayRequestUserNameCB() {
							@Override
							public void onUserNameReceive(String userName, HSPResult result) {

								String nickname;
								if (result.isSuccess() && userName != null) {
									nickname = userName;
								} else {
									nickname = me2dayId;
								}
								mSnsMe2dayNickname = nickname;
								((TextView) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.me2day.nickname")).setText(nickname);
								((Button) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.me2day.interlock")).setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.sns.clear.interlock"));
							}
						});
					}
					// The title and first rendering run on every verify outcome, including a
					// failure with no stored ID, which leaves the row in its unlinked look.
					TextView snsTitleView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.me2day.title");
					snsTitleView.setText(mSnsMe2dayTitle);

					Button interlock = (Button) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.me2day.interlock");
					// This reads the nickname field as it stands right now. A name that comes back
					// later through requestUserName updates the field and this label together. The
					// click listener below reads the field again at click time.
					if (StringUtil.isEmpty(mSnsMe2dayNickname)) {
						TextView nicknameView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.me2day.nickname");
						nicknameView.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.none"));
						nicknameView.setTextColor(ResourceUtil.getColor("hsp.toast.profile.myprofile.sns.no.nickname"));
						interlock.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.sns.interlock"));
						// Both branches set the same background and differ only in label text and,
						// for the unlinked case, the grey nickname colour.
						interlock.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_page"));
					} else {
						TextView nicknameView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.me2day.nickname");
						nicknameView.setText(mSnsMe2dayNickname);

						interlock.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.sns.clear.interlock"));
						interlock.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_page"));
					}

					// The field is read again at click time, so a nickname filled in later by
					// requestUserName turns the next click into an unlink.
					interlock.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogManager.showProgressDialog();

							if (StringUtil.isEmpty(mSnsMe2dayNickname)) {
								// A successful login does not change the row or the nickname field
								// in this callback.
								HSPMe2day.login(true, new HSPMe2day.HSPMe2dayLoginCB() {
									@Override
									public void onLogin(HSPResult result) {
										DialogManager.closeProgressDialog();
										// A failure with code 16389 is passed over without an
										// alert; any other failure shows the error dialog.
										if (!result.isSuccess() && result.getCode() != 16389) {
											HSPResultUtil.showErrorAlertDialog(result);
										}
									}
								});

							} else {
								// Success resets the row to its unlinked look and empties the
								// nickname, so the next click goes to login again.
								HSPMe2day.logout(new HSPMe2day.HSPMe2dayLogoutCB() {
									@Override
									public void onLogout(HSPResult result) {
										DialogManager.closeProgressDialog();
										if (result.isSuccess()) {
											TextView nicknameView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.me2day.nickname");
											nicknameView.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.none"));
											nicknameView.setTextColor(ResourceUtil.getColor("hsp.toast.profile.myprofile.sns.no.nickname"));
											Button interlock = (Button) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.me2day.interlock");
											interlock.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.sns.interlock"));
											interlock.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_page"));

											mSnsMe2dayNickname = "";

											DialogManager.closeProgressDialog();

										} else if (result.getCode() != 16389) {
											HSPResultUtil.showErrorAlertDialog(result);
										}
									}
								});
							}
						}
					});
				}
			});
		} else {
			// Outside the Korea locale the whole me2day row is hidden and no me2day request is
			// made.
			View snsMe2dayLayout = mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.me2day");
			snsMe2dayLayout.setVisibility(View.GONE);
		}

		// Twitter follows the me2day pattern but without the locale gate, and it takes its
		// nickname from the "screen_name" entry of the verify data.
		final String twitterId = detailedProfile.getIdpID(HSPDetailedProfile.HSPIDPCode.HSP_IDP_TWITTER);
		HSPTwitter.verifyAuthentication(new HSPTwitter.HSPTwitterVerifyAuthenticationCB() {
			public void onAuthenticationVerify(Map<String, Object> myData, HSPResult result) {
				if (result.isSuccess()) {
					mSnsTwitterNickname = (String) myData.get("screen_name");
				} else if (twitterId != null && twitterId.length() > 0) {
					HSPTwitter.requestUserName(twitterId, new HSPTwitter.HSPTwitterRequestUserNameCB() {
						@Override
						public void onUserNameReceive(String userName, HSPResult result) {

							String screenName;
							if (result.isSuccess() && userName != null) {
								screenName = userName;
							} else {
								screenName = twitterId;
							}
							mSnsTwitterNickname = screenName;
							((TextView) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.twitter.nickname")).setText(screenName);
							((Button) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.twitter.interlock")).setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.sns.clear.interlock"));
						}
					});
				}
				TextView snsTitleView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.twitter.title");
				snsTitleView.setText(mSnsTwitterTitle);
				Button interlock = (Button) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.twitter.interlock");

				// This uses the same rule as the me2day row: the label shows whatever the field
				// holds at this moment, and a later requestUserName result updates both.
				if (StringUtil.isEmpty(mSnsTwitterNickname)) {
					TextView nicknameView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.twitter.nickname");
					nicknameView.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.none"));
					nicknameView.setTextColor(ResourceUtil.getColor("hsp.toast.profile.myprofile.sns.no.nickname"));
					interlock.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.sns.interlock"));
					interlock.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_page"));
				} else {
					TextView nicknameView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.twitter.nickname");
					nicknameView.setText(mSnsTwitterNickname);

					interlock.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.sns.clear.interlock"));
					interlock.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_page"));
				}

				// Same link or unlink choice as the me2day row, made from mSnsTwitterNickname at
				// click time.
				interlock.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogManager.showProgressDialog();

						if (StringUtil.isEmpty(mSnsTwitterNickname)) {
							HSPTwitter.login(true, new HSPTwitter.HSPTwitterLoginCB() {
								@Override
								public void onLogin(HSPResult result) {
									DialogManager.closeProgressDialog();
									if (!result.isSuccess() && result.getCode() != 16389) {
										HSPResultUtil.showErrorAlertDialog(result);
									}
								}
							});

						} else {
							// Success resets the Twitter row and clears the field. Code 16389 is
							// again passed over without an alert.
							HSPTwitter.logout(new HSPTwitter.HSPTwitterLogoutCB() {
								@Override
								public void onLogout(HSPResult result) {
									DialogManager.closeProgressDialog();
									if (result.isSuccess()) {
										Button interlock = (Button) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.twitter.interlock");
										TextView nicknameView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.twitter.nickname");
										nicknameView.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.none"));
										nicknameView.setTextColor(ResourceUtil.getColor("hsp.toast.profile.myprofile.sns.no.nickname"));
										interlock.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.sns.interlock"));
										interlock.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_page"));

										mSnsTwitterNickname = "";

									} else if (result.getCode() != 16389) {
										HSPResultUtil.showErrorAlertDialog(result);
									}
								}
							});
						}
					}
				});
			}
		});

		// Facebook follows the same pattern, taking its nickname from the "name" entry of the
		// verify data.
		final String facebookId = detailedProfile.getIdpID(HSPDetailedProfile.HSPIDPCode.HSP_IDP_FACEBOOK);
		HSPFacebook.verifyAuthentication(new HSPFacebook.HSPFacebookVerifyAuthenticationCB() {
			public void onAuthenticationVerify(Map<String, Object> myData, HSPResult result) {
				if (result.isSuccess()) {
					mSnsFacebookNickname = (String) myData.get("name");
				} else if (facebookId != null && facebookId.length() > 0) {
					HSPFacebook.requestUserName(facebookId, new HSPFacebook.HSPFacebookRequestUserNameCB() {
						@Override
						public void onUserNameReceive(String userName, HSPResult result) {
							String name;
							if (result.isSuccess() && userName != null) {
								name = userName;
							} else {
								name = facebookId;
							}
							mSnsFacebookNickname = name;
							((TextView) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.facebook.nickname")).setText(name);
							((Button) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.facebook.interlock")).setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.sns.clear.interlock"));
						}
					});
				}
				TextView snsTitleView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.facebook.title");
				snsTitleView.setText(mSnsFacebookTitle);

				Button interlock = (Button) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.facebook.interlock");

				// Rendering uses the field as it stands now; a later requestUserName reply updates
				// both the field and the label.
				if (StringUtil.isEmpty(mSnsFacebookNickname)) {
					TextView nicknameView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.facebook.nickname");
					nicknameView.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.none"));
					nicknameView.setTextColor(ResourceUtil.getColor("hsp.toast.profile.myprofile.sns.no.nickname"));
					interlock.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.sns.interlock"));
					interlock.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_page"));
				} else {
					TextView nicknameView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.facebook.nickname");
					nicknameView.setText(mSnsFacebookNickname);

					interlock.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.sns.clear.interlock"));
					interlock.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_page"));
				}

				// Button.OnClickListener is the View.OnClickListener interface reached through
				// Button, so this handler has the same type as the other rows' handlers.
				interlock.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogManager.showProgressDialog();

						if (StringUtil.isEmpty(mSnsFacebookNickname)) {
							HSPFacebook.login(true, new HSPFacebook.HSPFacebookLoginCB() {
								@Override
								public void onLogin(HSPResult result) {
									DialogManager.closeProgressDialog();
									if (!result.isSuccess() && result.getCode() != 16389) {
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
										Button interlock = (Button) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.facebook.interlock");
										TextView nicknameView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.sns.list.facebook.nickname");

										nicknameView.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.none"));
										nicknameView.setTextColor(ResourceUtil.getColor("hsp.toast.profile.myprofile.sns.no.nickname"));

										interlock.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.sns.interlock"));
										interlock.setBackgroundDrawable(ResourceUtil.getDrawable("hsp_toast_common_btn_page"));

										mSnsFacebookNickname = "";

									} else if (result.getCode() != 16389) {
										HSPResultUtil.showErrorAlertDialog(result);
									}
								}
							});
						}
					}
				});
			}
		});
	}

	/**
	 * Sets up the push row and the two privacy checkboxes. Each checkbox is set to its stored
	 * state before its listener is attached.
	 */
	private void initItems(final HSPMyProfile profile, HSPDetailedProfile detailedProfile) {
		// In the global locale the privacy title block is hidden, but the checkboxes below it are
		// still set up.
		if (HSPLocaleUtil.isGlobal()) {
			mMainView.findViewWithTag("hsp.profile.myprofile.setting.privacy.title.layout").setVisibility(View.GONE);
		}

		// Push Setting
		if (HSPCore.getInstance().getConfiguration().isUsePush()) {
			// Reads "usePush" from the game-scoped preferences and defaults to true when it is
			// absent. The toggle handler calls HSPMessage.setPushNotification and does not write
			// this preference itself.
			boolean usePush = PreferenceUtil.getPreferencesWithGameNo().getBoolean("usePush", true);

			CheckBox usePushCheckbox = (CheckBox) mMainView.findViewWithTag("hsp.profile.myprofile.setting.push.item.checkbox");
			// As with the contacts and connected checkboxes, the state is set before the listener
			// is attached, so loading does not trigger a server call.
			usePushCheckbox.setChecked(usePush);
			usePushCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					HSPMessage.setPushNotification(isChecked);
				}
			});

			// Fills the push row's title and icon with this game's name and rounded icon. If the
			// game lookup fails, both keep their layout defaults.
			GameDataUtil.getGame(HSPCore.getInstance().getGameNo(), new GameDataUtil.GetGameCallback() {
				@Override
				public void onLoadGameName(HSPGame game, HSPResult result) {
					if (result.isSuccess()) {
						TextView titleView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.setting.push.item.title");
						titleView.setText(game.getGameName());

						game.downloadGameIcon(new HSPGame.HSPDownloadGameIconCB() {
							@Override
							public void onIconDownload(final Bitmap bm, HSPResult result) {
								Drawable drawableImage = BitmapUtil.getRoundPicture(bm);
								ImageView icon = (ImageView) mMainView.findViewWithTag("hsp.profile.myprofile.setting.push.item.image");
								icon.setImageDrawable(drawableImage);
							}
						});
					}
				}
			});

		} else {
			View pushTagView = mMainView.findViewWithTag("hsp.profile.myprofile.setting.push.header");
			pushTagView.setVisibility(View.GONE);
		}

		// Privacy Setting
		initConnectedCheckEvent(profile.isOnlineExposed());

		// Checking opens the address-book agreement screen with the profile's phone number and
		// makes no server call here. Unchecking calls confirmToUseAddressbook(false) directly.
		CheckBox contactsCheckbox = (CheckBox) mMainView.findViewWithTag("hsp.profile.myprofile.setting.privacy.contacts.item.checkbox");
		contactsCheckbox.setChecked(profile.useAddressBook());
		contactsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.d(TAG, "isChecked :: " + isChecked);

				if (isChecked) {
					HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.agreement.usecontacts");
					uri.setParameter("phoneNo", mMyProfile.getPhoneNo());
					HSPUiLauncher.getInstance().launch(uri);

				} else {
					DialogManager.showProgressDialog();

					mMyProfile.confirmToUseAddressbook(isChecked, new HSPMyProfile.HSPConfirmToUseAddressbookCB() {
						@Override
						public void onConfirm(HSPResult result) {
							DialogManager.closeProgressDialog();
							// On failure only the alert is shown; the checkbox keeps the state the
							// user set.
							if (!result.isSuccess()) {
								HSPResultUtil.showErrorAlertDialog(result);
							}
						}
					});
				}
			}
		});

		DialogManager.closeProgressDialog();
	}

	/**
	 * Shows the online-exposure flag and sends each later toggle to confirmToExposeOnline behind a
	 * progress dialog.
	 */
	private void initConnectedCheckEvent(boolean checkItem) {
		CheckBox connectedCheckBox = (CheckBox) mMainView.findViewWithTag("hsp.profile.myprofile.setting.privacy.connected.item.checkbox");
		// Set before the listener below is attached, so the initial state does not trigger
		// confirmToExposeOnline.
		connectedCheckBox.setChecked(checkItem);

		connectedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DialogManager.showProgressDialog();

				mMyProfile.confirmToExposeOnline(isChecked, new HSPMyProfile.HSPConfirmToExposeOnlineCB() {
					@Override
					public void onConfirm(HSPResult result) {
						DialogManager.closeProgressDialog();
						if (!result.isSuccess()) {
							HSPResultUtil.showErrorAlertDialog(result);
						}
					}
				});
			}
		});
	}

	/**
	 * Pairs a title with a checked flag; mCheckItemList holds values of this type.
	 */
	private static class CheckItem {
		private String title;
		private boolean checked;

		private CheckItem(String title, boolean checked) {
			this.title = title;
			this.checked = checked;
		}
	}

	/**
	 * Sets the visibility of the push, privacy, SNS, account and reset sections from
	 * HSPUIThemeUtil, one lookup per section.
	 */
	private void applyUiTheme() {
		LinearLayout pushLayout = (LinearLayout) mMainView.findViewWithTag("hsp.profile.myprofile.setting.push.header");
		LinearLayout privacyLayout = (LinearLayout) mMainView.findViewWithTag("hsp.profile.myprofile.setting.privacy.layout");
		LinearLayout snsLayout = (LinearLayout) mMainView.findViewWithTag("hsp.profile.myprofile.setting.sns.layout");
		LinearLayout accountLayout = (LinearLayout) mMainView.findViewWithTag("hsp.profile.myprofile.setting.account.layout");
		// The same tag names the reset row that showView gives a click handler, so hiding it here
		// also hides that entry point.
		RelativeLayout accountResetLayout = (RelativeLayout) mMainView.findViewWithTag("hsp.profile.myprofile.detail.reset_toast");
		
		pushLayout.setVisibility(HSPUIThemeUtil.visiblePushLayoutOfPrivacySetting());
		privacyLayout.setVisibility(HSPUIThemeUtil.visiblePrivacyLayoutOfPrivacySetting());
		snsLayout.setVisibility(HSPUIThemeUtil.visibleSnsLayoutOfPrivacySetting());
		accountLayout.setVisibility(HSPUIThemeUtil.visibleAccountLayoutOfPrivacySetting());
		accountResetLayout.setVisibility(HSPUIThemeUtil.visibleAccountResetLayoutOfPrivacySetting());
	}
}
