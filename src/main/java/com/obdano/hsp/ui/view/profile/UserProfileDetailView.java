/*
 * Shows one member's detailed profile: photo, nickname, today's words, connection state, gender,
 * age, address-book name and linked Me2day, Twitter and Facebook names. The constructor resolves
 * the member number, shows or hides rows by locale and calls showView. showView chains
 * queryCurrentGameNos, loadProfiles and loadDetailedProfile, then passes the results to
 * showDetailedProfileData. mOnlineMap is filled in the first callback and read in the last step.
 * Each slow request shows the progress dialog and closes it in its own callback.
 */
package com.obdano.hsp.ui.view.profile;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPDetailedProfile;
import com.hangame.hsp.HSPGame;
import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPResult;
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
import com.obdano.hsp.ui.util.GameDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 프로필 상세 정보 보는 뷰 
 * 
 */
public class UserProfileDetailView extends ContentViewContainer {

	private static final String TAG = "UserProfileDetailView";

	/**
	 * 메인 뷰
	 */
	private final ViewGroup mMainView;
	
	/**
	 * Member number mapped to current game number, filled by queryCurrentGameNos and read once in
	 * showDetailedProfileData.
	 */
	private Map<Long, Integer> mOnlineMap = new HashMap<Long, Integer>();

	/**
	 * 사용자 회원번호
	 */
	private long mMemberNo;

	public UserProfileDetailView(HSPUiUri uriData) {
		super(uriData);

		// A missing or unparsable memberNo shows the logged-in user's own profile.
		String memberNo = uriData.getParameter("memberNo");
		if (memberNo != null) {
			try {
				mMemberNo = Long.parseLong(memberNo);
			} catch (NumberFormatException e) {
				Log.e(TAG, e.toString(), e);
				mMemberNo = HSPCore.getInstance().getMemberNo();
			}
		} else {
			mMemberNo = HSPCore.getInstance().getMemberNo();
		}

		// load UI
		mMainView = (ViewGroup) ResourceUtil
				.getLayout("hsp_toast_profile_userprofile_detail");
		
		// The Me2day row is made visible only in Korea; showDetailedProfileData fills its text
		// only under the same check.
		if (HSPLocaleUtil.isKorea()) {
			mMainView.findViewWithTag(
					"hsp.profile.userprofile.detail.me2day").setVisibility(
					View.VISIBLE);
		}
		
		// Global locales hide gender, age and address-book name; showDetailedProfileData skips
		// filling those rows under the same check.
		if(HSPLocaleUtil.isGlobal()) {
			mMainView.findViewWithTag(
					"hsp.profile.userprofile.detail.gender").setVisibility(
					View.GONE);
			mMainView.findViewWithTag(
					"hsp.profile.userprofile.detail.age").setVisibility(
					View.GONE);
			mMainView.findViewWithTag(
					"hsp.profile.userprofile.detail.addressname").setVisibility(
					View.GONE);
		}
		
		// set View
		
		setView(mMainView);

		showView();
	}

	/**
	 * 프로필 정보를 요청해 보여줌  
	 */
	private void showView() {
		// The first close comes from the profile image callback, after the whole request chain has
		// reached showDetailedProfileData.
		DialogManager.showProgressDialog();

		final List<Long> memberNos = new ArrayList<Long>();
		memberNos.add(mMemberNo);

		// 게임 접속 중인정보 요청
		HSPProfile.queryCurrentGameNos(memberNos,
				new HSPProfile.HSPQueryCurrentGameNosCB() {
					public void onCurrentGameNosReceive(
							Map<Long, Integer> currentGameNoMap,
							HSPResult result) {

						// A failed or empty result leaves mOnlineMap empty, which later shows the
						// connection state as off.
						if (result.isSuccess() && currentGameNoMap != null) {
							if (currentGameNoMap.size() > 0) {
								mOnlineMap.putAll(currentGameNoMap);
							}
						}


						// load profile
						HSPProfile.loadProfiles(memberNos,
								new HSPProfile.HSPLoadProfilesCB() {
									public void onProfilesLoad(
											final List<HSPProfile> profiles,
											HSPResult result) {
										if (result.isSuccess()) {
											// 상세 프로필 정보 요청
											HSPProfile profile = profiles.get(0);
											// Only one member number was requested, so the
											// detailed profile is loaded for the first profile in
											// the list.
											profile.loadDetailedProfile(new HSPProfile.HSPLoadDetailedProfileCB() {
														public void onDetailedProfileLoad(
																HSPDetailedProfile detailedProfile,
																HSPResult result) {
															// The basic profile and the detailed profile are
															// both needed, so rendering waits until this
															// innermost callback succeeds.
															if (result
																	.isSuccess()) {
																// set view
																showDetailedProfileData(
																		profiles.get(0),
																		detailedProfile);
															} else {
																HSPResultUtil
																		.showErrorAlertDialog(result);
															}
														}
													});
										} else {
											HSPResultUtil
													.showErrorAlertDialog(result);
										}
									}
								});
					}
				});
	}

	/**
	 * 받아온 프로필 정보를 보여줌  
	 */
	private void showDetailedProfileData(final HSPProfile profile,
			final HSPDetailedProfile detailedProfile) {
		// Opened for the image download and closed in its callback whatever the result.
		DialogManager.showProgressDialog();
		// 프로필 대표 이미지 request
		profile.downloadProfileImage(true,
				new HSPProfile.HSPDownloadProfileImageCB() {
					@Override
					public void onProfileImageDownload(Bitmap bm,
							HSPResult result) {
						DialogManager.closeProgressDialog();
						ImageView myPhoto = (ImageView) mMainView
								.findViewWithTag("hsp.profile.userprofile.detail.myphoto");
						// A tap handler is attached only when an image actually arrived; it opens
						// the profile.imageview screen with the profile's image URL.
						if (result.isSuccess() && bm != null) {
							Drawable drawableImage = BitmapUtil
									.getCirclePicture(bm);
							myPhoto.setImageDrawable(drawableImage);
							myPhoto.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									HSPUiUri uri = HSPUiFactory.getUiUri("profile.imageview");
									uri.setParameter("imageUrl", profile.getProfileImageURL(false));
									HSPUiLauncher.getInstance().launch(uri);
								}
							});
						}
					}
				});

		// 프로필 nickname 표시
		TextView nickname = (TextView) mMainView
				.findViewWithTag("hsp.profile.userprofile.detail.nickname.text");
		nickname.setText(profile.getNickname());

		// 프로필 todayWords 표시
		TextView todayWords = (TextView) mMainView
				.findViewWithTag("hsp.profile.userprofile.detail.todaywords.text");
		todayWords.setText(detailedProfile.getTodayWords());

		// 접속 중이면 recentgame no로 현재 game명 표시.
		// onlinemap에 존재하고 online 이면서 online을 공개를해야만 정보를 표시해줌
		boolean isOnline = false;
		// Online needs an entry for the member, a value above 0 and exposed online status; e.g. a
		// value of 0 shows the off text.
		Integer onlineVal = mOnlineMap.get(profile.getMemberNo());
		if(onlineVal != null && onlineVal > 0 && profile.isOnlineExposed()) {
			isOnline = true;
		}
		
		if( isOnline ) {
			// 게임이름 표시
			DialogManager.showProgressDialog();
			// The game name comes from the profile's recently played game number, fetched
			// asynchronously, and is written into the connection-state text.
			GameDataUtil.getGame( profile.getRecentPlayedGameNo(), new GameDataUtil.GetGameCallback() {
				
				@Override
				public void onLoadGameName(HSPGame game, HSPResult result) {
					DialogManager.closeProgressDialog();
					if(result.isSuccess()) {
						TextView connectstate = (TextView) mMainView.findViewWithTag("hsp.profile.userprofile.detail.connectstate.text");
						connectstate.setText(game.getGameName());
					} else {
						HSPResultUtil.showErrorAlertDialog(result);
					}
				}
			});
			
		} else {
			// 현재 접속 중인 게임이 없으면 접속 안함 표시
			TextView connectstate = (TextView) mMainView.findViewWithTag("hsp.profile.userprofile.detail.connectstate.text");
			connectstate.setText(ResourceUtil.getString("hsp.toast.toast.view.connectstate.off"));
		}

		// Gender, age and address-book name are filled only outside global locales, matching the
		// rows hidden in the constructor.
		if( !HSPLocaleUtil.isGlobal() ) {
		
		// 성별 & 나이 표시
		if (detailedProfile.isGenderExposed()) {
			HSPDetailedProfile.HSPGender gender = detailedProfile.getGender();
			// Exposed gender maps male and female to their strings and any other value to the
			// "none" text.
			if (gender == HSPDetailedProfile.HSPGender.HSP_GENDER_MALE) {
				TextView genderTextView = (TextView) mMainView
						.findViewWithTag("hsp.profile.userprofile.detail.gender.text");
				genderTextView.setText(ResourceUtil
						.getString("hsp.toast.toast.view.gender.male"));
			} else if (gender == HSPDetailedProfile.HSPGender.HSP_GENDER_FEMALE) {
				TextView genderTextView = (TextView) mMainView
						.findViewWithTag("hsp.profile.userprofile.detail.gender.text");
				genderTextView
						.setText(ResourceUtil
								.getString("hsp.toast.toast.view.gender.female"));
			} else {
				TextView genderTextView = (TextView) mMainView
						.findViewWithTag("hsp.profile.userprofile.detail.gender.text");
				genderTextView
						.setText(ResourceUtil
								.getString("hsp.toast.toast.profile.userprofile.detail.none"));
			}
		} else {
			TextView genderTextView = (TextView) mMainView
					.findViewWithTag("hsp.profile.userprofile.detail.gender.text");
			genderTextView.setText(ResourceUtil
					.getString("hsp.toast.toast.profile.userprofile.detail.private"));
		}

		if (detailedProfile.isAgeExposed()) {
			int age = detailedProfile.getAge();
			// An age of 0 or below shows the "none" text instead of a number.
			if (age <= 0) {
				TextView ageTextView = (TextView) mMainView
						.findViewWithTag("hsp.profile.userprofile.detail.age.text");
				ageTextView
						.setText(ResourceUtil
								.getString("hsp.toast.toast.profile.userprofile.detail.none"));
			} else {
				TextView ageTextView = (TextView) mMainView
						.findViewWithTag("hsp.profile.userprofile.detail.age.text");
				ageTextView.setText(Integer.toString(age));
			}
		} else {
			TextView ageTextView = (TextView) mMainView
					.findViewWithTag("hsp.profile.userprofile.detail.age.text");
			ageTextView.setText(ResourceUtil
					.getString("hsp.toast.profile.userprofile.detail.private"));
		}

		// 핸드폰 주소록에 등록한 이름 표시
		DialogManager.showProgressDialog();
		detailedProfile
				.loadNameInAddressBook(new HSPDetailedProfile.HSPLoadNameInAddressBookCB() {
					public void onNameLoad(String nameInAddressBook,
							HSPResult result) {
						DialogManager.closeProgressDialog();
						if (result.isSuccess()) {
							// A null name on success leaves the row's layout text unchanged.
							if (nameInAddressBook != null) {
								TextView contactnameTextView = (TextView) mMainView
										.findViewWithTag("hsp.profile.userprofile.detail.contactname.text");
								contactnameTextView
										.setText(nameInAddressBook);
							}
						} else {
							HSPResultUtil.showErrorAlertDialog(result);
						}
					}
				});
		}

		// me2day 닉네임이 있으면 표시; 한국에서만 표시
		if (HSPLocaleUtil.isKorea()) {

			// Filled only when the ID is non-empty: if exposed, the Me2day user name is requested
			// and the raw ID is used when that fails; otherwise the private text is shown.
			final String me2dayID = detailedProfile
					.getIdpID(HSPDetailedProfile.HSPIDPCode.HSP_IDP_ME2DAY);
			if (me2dayID != null && me2dayID.length() > 0) {
				if( detailedProfile.isIdpIDExposed(HSPDetailedProfile.HSPIDPCode.HSP_IDP_ME2DAY) ) {
					// set id
					
					HSPMe2day.requestUserName(me2dayID, new HSPMe2day.HSPMe2dayRequestUserNameCB() {
						@Override
						public void onUserNameReceive(String userName, HSPResult result) {
							String me2dayName;
							if(result.isSuccess() && userName != null) {
								me2dayName = userName;
							} else {
								me2dayName = me2dayID;
								Log.d(TAG, "get user Me2day nickname fail :: "+result);
							}
							
							TextView me2dayTextView = (TextView) mMainView
									.findViewWithTag("hsp.profile.userprofile.detail.me2day.text");
							me2dayTextView.setText(me2dayName);
						}
					});
					
				} else {
					TextView me2dayTextView = (TextView) mMainView
							.findViewWithTag("hsp.profile.userprofile.detail.me2day.text");
					me2dayTextView.setText(ResourceUtil.getString("hsp.toast.toast.profile.userprofile.detail.private"));
				}
			}
		}

		// twitter 닉네임이 있으면 표시
		final String idpTwitterId = detailedProfile
				.getIdpID(HSPDetailedProfile.HSPIDPCode.HSP_IDP_TWITTER);
		// An empty or null Twitter ID leaves the row untouched; an exposed one requests the screen
		// name and falls back to the ID on failure.
		if (idpTwitterId != null && idpTwitterId.length() > 0) {
			if( detailedProfile.isIdpIDExposed(HSPDetailedProfile.HSPIDPCode.HSP_IDP_TWITTER) ) {
				// set id
				HSPTwitter.requestUserName(idpTwitterId,
						new HSPTwitter.HSPTwitterRequestUserNameCB() {
							public void onUserNameReceive(String userName,
									HSPResult result) {
								String twitterScreenName;
								if(result.isSuccess() && userName != null) {
									twitterScreenName = userName;
								} else {
									twitterScreenName = idpTwitterId;
									Log.d(TAG, "get user Twiter screenName fail :: "+result);
								}
								
								TextView twitterNicknameTextView = (TextView) mMainView
										.findViewWithTag("hsp.profile.userprofile.detail.twitter.text");
								twitterNicknameTextView.setText(twitterScreenName);
							}
						});
			} else {
				TextView twitterNicknameTextView = (TextView) mMainView
						.findViewWithTag("hsp.profile.userprofile.detail.twitter.text");
				twitterNicknameTextView.setText(ResourceUtil.getString("hsp.toast.toast.profile.userprofile.detail.private"));
			}
		}

		// facebook 닉네임이 있으면 표시
		final String facebookId;
		facebookId = detailedProfile
				.getIdpID(HSPDetailedProfile.HSPIDPCode.HSP_IDP_FACEBOOK);
		// Same rule as Twitter: the name is requested when exposed, the ID is used on failure, and
		// the private text is shown when not exposed.
		if (facebookId != null && facebookId.length() > 0) {
			
			// idp 공개여부에 따라 비공개 인경우 대체 문자열 삽입
			if( detailedProfile.isIdpIDExposed(HSPDetailedProfile.HSPIDPCode.HSP_IDP_FACEBOOK) ) {
				HSPFacebook.requestUserName(facebookId, new HSPFacebook.HSPFacebookRequestUserNameCB() {
					@Override
					public void onUserNameReceive(String userName, HSPResult result) {
						String facebookName;
						if(result.isSuccess() && userName != null) {
							facebookName = userName;
						} else {
							facebookName = facebookId;
							Log.d(TAG, "get user facebook screenName fail :: "+result);
						}
						
						TextView facebookNicknameTextView = (TextView) mMainView
								.findViewWithTag("hsp.profile.userprofile.detail.facebook.text");
						facebookNicknameTextView.setText(facebookName);
					}
				});
			} else {
				TextView facebookNicknameTextView = (TextView) mMainView
						.findViewWithTag("hsp.profile.userprofile.detail.facebook.text");
				facebookNicknameTextView.setText(ResourceUtil.getString("hsp.toast.toast.profile.userprofile.detail.private"));
			}
		}
		
		// Runs as soon as all requests have been issued, not after their callbacks have run.
		DialogManager.closeProgressDialog();
	}

}
