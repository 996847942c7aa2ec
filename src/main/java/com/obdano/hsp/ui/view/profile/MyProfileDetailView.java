/*
 * Shows the signed-in user's profile for editing: photo, nickname, today's words and phone number.
 * The constructor inflates the layout and starts showView, which loads the profile and then the
 * detailed profile before showMyDetailedProfileData fills the fields and binds their listeners. A
 * TextWatcher on each text field keeps mNickNameText and mTodayText equal to what is typed, and it
 * redraws the byte counter and alerts on each change. Submitting validates both fields and reports
 * each valid one separately. mCurValidationCnt counts successful reports, so the view closes only
 * after both succeed. Punishment counts from the detailed profile replace photo and today's-words
 * editing with a punishment alert.
 */
package com.obdano.hsp.ui.view.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hangame.hsp.HSPDetailedProfile;
import com.hangame.hsp.HSPMyProfile;
import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.ui.AppBundle;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.BitmapUtil;
import com.hangame.hsp.util.CalendarUtil;
import com.hangame.hsp.util.ExternalDeviceInfoUtil;
import com.hangame.hsp.util.HSPLocaleUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;
import com.hangame.hsp.util.StringUtil;

import java.util.Date;

/**
 * 마이프로필 상세 정보 보기<br>
 */
public class MyProfileDetailView extends ContentViewContainer {
	/**
	 * Tag passed to Log.d by the focus listener, saveInputVal and both report callbacks.
	 */
	private final String TAG = "MyProfileDetailView";

	/**
	 * Number of successful reports, nickname and today's words, that are needed before the view
	 * closes. The counter below is reset to this value.
	 */
	private final int CHECK_VALIDATION_CNT = 2;

	/**
	 * Counts down as reports succeed. A success seen above 1 lowers it, and a success seen at 1 or
	 * below closes the view. Example: both valid, nickname succeeds (2 to 1), today's words
	 * succeeds (1, so closeView). If only one field passes validation, a single success leaves 1
	 * and the view stays open.
	 */
	private int mCurValidationCnt = CHECK_VALIDATION_CNT;
	/**
	 * Current field text. The TextWatcher in showView rewrites these through saveInputVal on every
	 * edit, and submitInput reads these fields, not the TextViews.
	 */
	private String mNickNameText = null;
	private String mTodayText = null;
	private String mMobileText = null;
	/**
	 * Set only after loadMyProfile succeeds. submitNickname and submitTodayWords call their report
	 * methods on it.
	 */
	private HSPMyProfile mMyProfile;

	/**
	 * Views found by tag in the layout from getViewLayout. The two alert views receive the
	 * validation and report-failure messages.
	 */
	protected final ViewGroup mMainView;
	protected final ImageView mMyProfileImageView;
	protected final ImageView mMyProfileImageCaptionView;
	protected final RelativeLayout mMyProfileImageBtnArea;
	protected final TextView mNickNameAlertView;
	protected final TextView mTodayWordsAlertView;

	public MyProfileDetailView(HSPUiUri uri) {
		super(uri);

		// getViewLayout is protected, so a subclass may supply another layout, but it must carry
		// every tag looked up below.
		mMainView = getViewLayout();
		mMyProfileImageView = (ImageView) mMainView.findViewWithTag("hsp.profile.myprofile.detail.myphoto");
		mMyProfileImageCaptionView = (ImageView) mMainView.findViewWithTag("hsp.profile.myprofile.detail.myphoto.caption");
		mMyProfileImageBtnArea = (RelativeLayout) mMainView.findViewWithTag("hsp.profile.myprofile.detail.myphoto.area");
		mNickNameAlertView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.detail.nickname.alert");
		mTodayWordsAlertView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.detail.todaywords.alert");

		// In the global locale the whole phone-number row is hidden, while
		// showMyDetailedProfileData still fills its text and binds its change button.
		if (HSPLocaleUtil.isGlobal()) {
			mMainView.findViewWithTag("hsp.profile.myprofile.detail.phonenumber").setVisibility(View.GONE);
		}

		setView(mMainView);
		// Starts the asynchronous load. Fields keep their layout defaults until the callbacks run.
		showView();
	}

	
	protected ViewGroup getViewLayout() {
		return (ViewGroup) ResourceUtil.getLayout("hsp_toast_profile_myprofile_detail");
	}
	
	/**
	 * 마이프로필을 불러와 화면에 뿌려준다.
	 */
	protected void showView() {
		// On success this dialog is closed by showMyDetailedProfileData and by each six-argument
		// showView call. The failure branches only call HSPResultUtil.showErrorAlertDialog.
		DialogManager.showProgressDialog();
				
		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
			public void onMyProfileLoad(final HSPMyProfile profile, HSPResult result) {
				if (result.isSuccess()) {
					mMyProfile = profile;
					
					// Display waits for this second load because today's words and the punishment
					// counts come from the detailed profile.
					profile.loadDetailedProfile(new HSPProfile.HSPLoadDetailedProfileCB() {
						public void onDetailedProfileLoad(HSPDetailedProfile detailedProfile, HSPResult result) {
							if (result.isSuccess()) {
								showMyDetailedProfileData(profile, detailedProfile);
							} else {
								HSPResultUtil.showErrorAlertDialog(result);
							}
						}
					});
					
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});

		// Bound at once, before either load has finished.
		mMainView.findViewWithTag("hsp.profile.myprofile.setting.input.submit").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitInput();
			}
		});
	}
	
	/**
	 * MyProfile 데이터를 화면에 표시한다.
	 * @param myProfile MyProfile
	 * @param myDetailedProfile 상세 Profile
	 */
	private void showMyDetailedProfileData(final HSPMyProfile myProfile, final HSPDetailedProfile myDetailedProfile) {
		ImageView myPhoto = null;
		
		// A positive count means the photo is punished. The caption then opens the punishment
		// alert, the photo is not downloaded, and mMyProfileImageBtnArea gets no listener from
		// this class.
		final int profileImagePunishmentCount = myDetailedProfile.getPunishmentCount(HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_PROFILEIMAGE);
		if (profileImagePunishmentCount > 0) {
			// Same tagged view as mMyProfileImageCaptionView.
			myPhoto = (ImageView) mMainView.findViewWithTag("hsp.profile.myprofile.detail.myphoto.caption");
			
			myPhoto.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					// Count and end date come from the detailed profile captured when the view
					// loaded.
					showPunishmentAlert(profileImagePunishmentCount, myDetailedProfile.getPunishmentEndDate(HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_PROFILEIMAGE));
				}
			});
			
		} else {
			// 마이프로필 이미지 세팅
			showMyProfileImage(myProfile);
		}
		
		// 닉네임 세팅
		mCurValidationCnt = CHECK_VALIDATION_CNT;
		// Field and mNickNameText start from the loaded nickname. The showView call below stores
		// it again through saveInputVal.
		mNickNameText = myProfile.getNickname();
		final TextView nickNameView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.detail.nickname.text");
		nickNameView.setText(mNickNameText);

		final TextView nickNameLengthView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.detail.nickname.lengh");
		// Clearing the field fires the TextWatcher, so the stored text becomes empty and the
		// empty-input alert appears.
		final ImageView nicknameClearButton = (ImageView) mMainView.findViewWithTag("hsp.profile.myprofile.detail.nickname.textcnsl");

		nicknameClearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nickNameView.setText("");
			}

		});

		// Since the TextWatcher is added inside showView after the initial setText, filling the
		// field does not count as an edit. Stored value and counter are set explicitly instead.
		showView(mNickNameText, nickNameView, nickNameLengthView, CheckListType.NICKNAME, mNickNameAlertView, nicknameClearButton);

		// 오늘의 한 마디
		mTodayText = myDetailedProfile.getTodayWords();
		final TextView todayWordsView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.detail.todaywords.text");
		todayWordsView.setText(mTodayText);

		TextView todayWordsLengthView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.detail.todaywords.lengh");
		
		// While punished, tapping the row shows the alert. Otherwise mTodayText is taken from the
		// field, so an edit not yet submitted is kept.
		mMainView.findViewWithTag("hsp.profile.myprofile.detail.todaywords").setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Read from the detailed profile loaded with the view, so a later punishment shows
				// here only after a reload such as the one in submitTodayWords.
				int punishmentCount = myDetailedProfile.getPunishmentCount(HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_TODAYWORDS);
				if (punishmentCount > 0) {
					showPunishmentAlert(punishmentCount, myDetailedProfile.getPunishmentEndDate(HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_TODAYWORDS));
				} else {
					mTodayText = todayWordsView.getText().toString();
				}
			}
		});
		
		final ImageView todayWordsClearButton = (ImageView) mMainView.findViewWithTag("hsp.profile.myprofile.detail.todaywords.textcnsl");
		todayWordsClearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				todayWordsView.setText("");
			}
		});

		showView(mTodayText, todayWordsView, todayWordsLengthView, CheckListType.TODAYWORDS, mTodayWordsAlertView, todayWordsClearButton);

		// With a null number the text keeps the layout's default in normal weight. The change
		// button then opens the agreement screen with a null "phoneNo" parameter.
		final String phoneNo = myProfile.getPhoneNo();
		TextView phoneNoView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.detail.phonenumber.text");
		if (phoneNo != null) {
			phoneNoView.setText(phoneNo);
			phoneNoView.setTypeface(null, Typeface.BOLD);
		} else {
			phoneNoView.setTypeface(null, Typeface.NORMAL);
		}
		
		// 변경 버튼
		if (phoneNo != null && myProfile.useAddressBook()) {
			mMainView.findViewWithTag("hsp.profile.myprofile.detail.phonenumber.change").setOnClickListener(
					getPhoneNumberOnClickListener(phoneNo));
		} else {
			mMainView.findViewWithTag("hsp.profile.myprofile.detail.phonenumber.change").setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.agreement.usecontacts");
					uri.setParameter("phoneNo", phoneNo);
					HSPUiLauncher.getInstance().launch(uri);
				}
			});
		}
		// Closed here as well as inside each showView call above.
		DialogManager.closeProgressDialog();
	}
	
	/**
	 * 제재 알림 노출 및 제재 안내 화면 호출
	 *@param count 횟수
	 *@param endDate 제재 종료일
	 */
	private void showPunishmentAlert(int count, Date endDate) {
		// Example: count 3 gives limit 1, and count 12 gives limit 30. Count, limit and the
		// formatted end date fill the alert string.
		int limit = count < 10 ? 1 : 30;
		
        // Only the second button has a listener, which opens the punishment terms screen. The
        // first passes null.
        DialogManager.showAlertDialogWithOkCancelButton(
                ResourceUtil.getString("hsp.toast.profile.myprofile.detail.punish.alert", count, limit, CalendarUtil.getPunishmentDateString(endDate)),
                ResourceUtil.getString("hsp.common.alert.positive.button"),
                null,
                ResourceUtil.getString("hsp.toast.profile.myprofile.detail.punish.alert.go"),
                new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
    					HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("supports.terms.punish"));
                    }
                });
	}
	

	/**
	 * 이미지 다운로드
	 *@param myProfile HSPMyProfile 데이터
	 */
	private void showMyProfileImage(final HSPMyProfile myProfile) {
		// A failed result is dropped: no image, caption or listener is set, and no alert is shown.
		myProfile.downloadProfileImage(true, new HSPProfile.HSPDownloadProfileImageCB() {
			public void onProfileImageDownload(Bitmap image, HSPResult result) {
				if (result.isSuccess()) {
					Drawable drawableImage = null;
					// A success with a null bitmap means no photo is set, so the caption offers
					// adding one instead of modifying.
					if (image != null) { // image 값이 null인 경우의 예외처리
						// Cropped to a circle before display.
						drawableImage = BitmapUtil.getCirclePicture(image);
						mMyProfileImageView.setImageDrawable(drawableImage);
						mMyProfileImageCaptionView.setImageDrawable(ResourceUtil.getDrawable("hsp_toast_profile_modify_photo_btn"));
					} else {
						mMyProfileImageCaptionView.setImageDrawable(ResourceUtil.getDrawable("hsp_toast_profile_add_photo_btn"));
					}
					mMyProfileImageCaptionView.setVisibility(View.VISIBLE);
					// hasImage decides whether the menu offers delete as well as pick.
					mMyProfileImageBtnArea.setOnClickListener(getProfileImageOnClickListener(myProfile, image != null ? true : false));
				}

			}
		});
	}

	/**
	 * 이미지 형태의 프로필 버튼 클릭 리스너
	 *@param myProfile HSPMyProfile 데이터
	 *@param hasImage 이미지 있는지 여부
	 */
	private View.OnClickListener getProfileImageOnClickListener(final HSPMyProfile myProfile, final boolean hasImage) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// Index 0 is always pick, and index 1 exists only with an image. So which in the
				// item callback maps directly: 0 picks, 1 deletes.
				String[] itemList = null;
				if (!hasImage) {
					itemList = new String[1];
				} else {
					itemList = new String[2];
					itemList[1] = ResourceUtil.getString("hsp.toast.profile.myprofile.detail.myphoto.alert.delete");
				}
				itemList[0] = ResourceUtil.getString("hsp.toast.profile.myprofile.detail.myphoto.alert.pick");
                AlertDialog.Builder builder = new AlertDialog.Builder(ResourceUtil.getActivity());
                builder.setCancelable(true);
                builder.setTitle(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.myphoto.alert"));
                builder.setItems(itemList, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            // Picking needs a usable SD card holding at least one image. Otherwise
                            // a one-button alert names the check that failed.
                            if (ExternalDeviceInfoUtil.isSdcardUsable()) {
                                if (ExternalDeviceInfoUtil.hasImages()) {
                                	// The "_util_call" bundle entry is set to null before the
                                	// picker screen is launched.
                                	AppBundle.setBundle("_util_call", null);
                                    HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("profile.myprofile.photopick"));
                                } else {
                                    DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.photocrop.image.none"), null);
                                }
                            } else {
                                DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.view.sdcard.notusable"), null);
                            }
                        } else if (which == 1) {
                            // The delete request is sent only from the confirmation's listener.
                            DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.myphoto.delete.alert"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    myProfile.deleteProfileImage(new HSPMyProfile.HSPDeleteProfileImageCB() {
                                        public void onDelete(HSPResult result) {
                                            if (result.isSuccess()) {
                                                // After a delete, the placeholder photo and the add
                                                // caption return. The area's listener is rebuilt
                                                // with hasImage false, so the next menu lists only
                                                // pick.
                                                mMyProfileImageView.setImageDrawable(ResourceUtil.getDrawable("hsp_toast_profile_photo_100"));
                                                mMyProfileImageCaptionView.setImageDrawable(ResourceUtil.getDrawable("hsp_toast_profile_add_photo_btn"));
                                                mMyProfileImageBtnArea.setOnClickListener(getProfileImageOnClickListener(myProfile, false));
                                            } else {
                                                HSPResultUtil.showErrorAlertDialog(result);
                                            }
                                        }
                                    });
                                }
                            }, null);
                        }
                    }
                });
                // Negative button only dismisses the menu.
                builder.setNegativeButton(ResourceUtil.getString("hsp.common.alert.negative.button"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                DialogManager.showAlertDialog(builder);
			}
		};
	}

	/**
	 * Age as its plain decimal form: 25 gives "25".
	 */
	protected String getAgeString(int age) {
		return Integer.toString(age);
	}

	/**
	 * The age and gender listeners show the same one-button alert.
	 */
	protected View.OnClickListener getAgeOnClickListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.none.alert"), null);
			}
		};
	}

	protected View.OnClickListener getGenderOnClickListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.profile.myprofile.detail.none.alert"), null);
			}
		};
	}

	/**
	 * Opens the phone-number setting screen with the current number as "phoneNo".
	 */
	protected View.OnClickListener getPhoneNumberOnClickListener(final String phoneNo) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.setting.phonenumber");
				uri.setParameter("phoneNo", phoneNo);
				HSPUiLauncher.getInstance().launch(uri);
			}
		};
	}

	/**
	 * Private overload for one input field. It shows the text, stores it, draws the byte counter,
	 * and binds touch, focus and text-change handling. checkType picks the stored variable, the
	 * limit and the resource-key suffix.
	 */
	private void showView(String inputText, final TextView inputTextView, final TextView inputLengthView, final CheckListType checkType, final TextView inputAlertView, final ImageView clearButton) {
		inputTextView.setText(inputText);
		saveInputVal(inputText, checkType);
		setInputLengthView(inputText, inputLengthView, checkType);
		// With compound drawables removed, the touch listener below returns at its first check
		// until a right drawable is set.
		inputTextView.setCompoundDrawables(null, null, null, null);
		inputTextView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 of getCompoundDrawables is the right-hand drawable.
				if (inputTextView.getCompoundDrawables()[2] == null) {
					return false;
				}

				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}

				// The tap counts only inside the right padding. With width 300 and padding 40, an
				// x above 260 clears the field. Returning false on every path leaves the view's
				// own touch handling running.
				if (event.getX() > inputTextView.getWidth() - inputTextView.getPaddingRight()) {
					inputTextView.setText("");
					inputTextView.setCompoundDrawables(null, null, null, null);
				}
				return false;
			}
		});

		// focus 콜백
		inputTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "focus : " + hasFocus);
				// On focus the hint is blanked and the clear button shown. On blur the hint
				// becomes the type's empty-input string, such as the key ending
				// "noinput.nickname", and the button is hidden.
				if (hasFocus == true) {
					inputTextView.setHint("");
					clearButton.setVisibility(ImageView.VISIBLE);
				} else {
					inputTextView.setHint(ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.noinput." + checkType.mValue));
					clearButton.setVisibility(ImageView.GONE);
				}
			}
		});

		inputTextView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The alert is cleared before setInputLengthView runs, so an exceed or empty alert
				// for the new text is not wiped. The stored field value follows every edit.
				inputTextView.setCompoundDrawables(null, null, null, null);
				inputTextView.setTextColor(ResourceUtil.getColor("hsp.toast.profile.myprofile.modify.contents"));
				inputAlertView.setText("");
				saveInputVal(s.toString(), checkType);
				setInputLengthView(s.toString(), inputLengthView, checkType);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}

		});

		// Closed once per field, in addition to the close in showMyDetailedProfileData.
		DialogManager.closeProgressDialog();
	}

	/**
	 * 인자로 받은 닉네임 및 오늘의 한마디를 각각 변수에 저장한다.
	 *@param inputText 닉네임 및 오늘의 한마디
	 */
	private void saveInputVal(String inputText, CheckListType check) {
		// Logged before and after so the change to the stored values shows in the log.
		Log.d(TAG, inputText + " : " + mNickNameText + " : " + mTodayText);
		// MOBILEPHONE, or any type other than the first two, falls to the last branch.
		if (check == CheckListType.NICKNAME) {
			mNickNameText = inputText;
		} else if (check == CheckListType.TODAYWORDS) {
			mTodayText = inputText;
		} else {
			mMobileText = inputText;
		}
		Log.d(TAG, inputText + " : " + mNickNameText + " : " + mTodayText);

	}

	/**
	 * 닉네임 및 오늘의 한마디의 Byte를 화면에 표시한다.
	 *@param inputText 닉네임 및 오늘의 한마디
	 *@param inputTxtLengthView Byte를 표시할 view
	 *@param checkType Byte를 체크할 체크리스트
	 */
	private void setInputLengthView(String inputText, TextView inputTxtLengthView, CheckListType checkType) {
		// The counter shows StringUtil's byte length against mMaxLength, such as "5/21 byte".
		int inputTextLength = StringUtil.getTextByteLength(inputText);
		
		String inputTextLengthText = Integer.toString(inputTextLength);

		String textLengthString = inputTextLengthText + "/" + checkType.mMaxLength + " byte";
		SpannableStringBuilder sps = new SpannableStringBuilder();
		SpannableString ss = new SpannableString(textLengthString);

		ForegroundColorSpan exceedTextColorSpan = new ForegroundColorSpan(ResourceUtil.getColor("hsp.toast.profile.myprofile.setting.input.length.exceed"));
		ForegroundColorSpan okTextColorSpan = new ForegroundColorSpan(ResourceUtil.getColor("hsp.toast.profile.myprofile.setting.input.length.ok"));

		TextView inputAlertView;
		// Every type other than NICKNAME uses the today's-words alert view.
		if (checkType == CheckListType.NICKNAME) {
			inputAlertView = mNickNameAlertView;
		} else if (checkType == CheckListType.TODAYWORDS) {
			inputAlertView = mTodayWordsAlertView;
		} else {
			inputAlertView = mTodayWordsAlertView;
		}

		// Over the limit, 25 for a nickname gives "25/21 byte" with "25" in the exceed colour plus
		// the max alert. Zero gives "0/21 byte" with no span and the empty-input alert. Otherwise
		// the number takes the ok colour and the alert view is left untouched.
		if (inputTextLength > checkType.mMaxLength) {
			// The span covers only the digits, not "/21 byte".
			ss.setSpan(exceedTextColorSpan, 0, inputTextLengthText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			inputAlertView.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.max." + checkType.mValue));
			inputAlertView.setTextColor(ResourceUtil.getColor("hsp.toast.common.white.red"));
		} else if (inputTextLength == 0) {
			inputAlertView.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.noinput." + checkType.mValue));
			inputAlertView.setTextColor(ResourceUtil.getColor("hsp.toast.common.white.red"));
		} else {
			ss.setSpan(okTextColorSpan, 0, inputTextLengthText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		sps.append(ss);
		inputTxtLengthView.setText(sps);
	}

	/**
	 * 버튼 클릭 시 닉네임 및 오늘의 한마디를 검증 후 전송한다.
	 */
	private void submitInput() {
		// Reset on each tap so a new submission starts counting from the full number again.
		mCurValidationCnt = CHECK_VALIDATION_CNT;
		// checkNickname writes its own alert on failure, so nothing more is shown here.
		boolean isValid = checkNickname();
		
		// 닉네임 validate 체크
		if (isValid) {	
			// 사용자가 입력한 닉네임이 4Byte 미만일 때
			if (StringUtil.getTextByteLength(mNickNameText) < 4) {
				// Under 4 bytes the user is asked first. Only the listener that calls
				// submitNickname sends the nickname, and the re-enter listener does nothing.
				// Today's words below is checked and sent without waiting for this dialog.
				DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.min.nickname"), null,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								submitNickname();
							}
						}, ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.min.nickname.reenter"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});
			} else {
				submitNickname();
			}
		}
		
		// 오늘의 한마디 validate 체크
		if (checkTodayWords()) {
			submitTodayWords();
		}
	}

	/**
	 * 오늘의 한마디 제재 알림 노출
	 *@param detailedProfile 상세 profile
	 */
	private void showTodayWordsPunishmentAlert(HSPDetailedProfile detailedProfile) {
		// Same alert text and limit rule as showPunishmentAlert. Here the first button closes the
		// view, and the second marks this view's uri "_history" as "false" before opening the
		// punishment terms screen.
		final int count = detailedProfile.getPunishmentCount(HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_TODAYWORDS);
		Date endDate = detailedProfile.getPunishmentEndDate(HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_TODAYWORDS);
		int limit = count < 10 ? 1 : 30;
		DialogManager.showAlertDialogWithOkCancelButton(
				ResourceUtil.getString("hsp.toast.profile.myprofile.detail.punish.alert", count, limit, CalendarUtil.getPunishmentDateString(endDate)),
				ResourceUtil.getString("hsp.common.alert.positive.button"),
				new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	closeView();
                    }
                }, 
				ResourceUtil.getString("hsp.toast.profile.myprofile.detail.punish.alert.go"),
				new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	getUiUri().setParameter("_history", "false");
						HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("supports.terms.punish"));
                    }
                });
	}
	
	/**
	 * 닉네임 변경 시 화면에 출력
	 */
	private void submitNickname() {
        DialogManager.showProgressDialog();
        
        mMyProfile.reportNickname(mNickNameText.toString(), new HSPMyProfile.HSPReportNicknameCB() {
        	public void onReport(HSPResult result) {
        		// Closed first in the callback, whatever the result.
        		DialogManager.closeProgressDialog();
        		
				if (result.isSuccess()) {
					Log.d(TAG, "mCurValidationCnt :: " + mCurValidationCnt);
					
					// Shared countdown: whichever report succeeds second closes the view.
					if (mCurValidationCnt <= 1) {
						closeView();
					} else {
						mCurValidationCnt--;
					}
				} else if (result.getCode() == 131099) {
					mNickNameAlertView.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.filtering"));
				} else if (result.getCode() == 131086) {
					mNickNameAlertView.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.max.nickname"));
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
	    });
	}
	
	private void submitTodayWords() {
        DialogManager.showProgressDialog();
        
        mMyProfile.reportTodayWords(mTodayText.toString(), new HSPMyProfile.HSPReportTodayWordsCB() {
        	public void onReport(HSPResult result) {
        		// Closed first in the callback, whatever the result.
        		DialogManager.closeProgressDialog();
        		
				if (result.isSuccess()) {
					Log.d(TAG, "mCurValidationCnt :: " + mCurValidationCnt);
					
					if (mCurValidationCnt <= 1) {
						closeView();
					} else {
						mCurValidationCnt--;
					}
				} else if (result.getCode() == 131074) {
					mTodayWordsAlertView.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.filtering"));
					mTodayWordsAlertView.setTextColor(ResourceUtil.getColor("hsp.toast.common.white.red"));
				} else if (result.getCode() == 131087) {
					mTodayWordsAlertView.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.max.todaywords"));
					mTodayWordsAlertView.setTextColor(ResourceUtil.getColor("hsp.toast.common.white.red"));
				} else if (result.getCode() == 131101) {
					HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
						public void onMyProfileLoad(final HSPMyProfile profile, HSPResult result) {
							if (result.isSuccess()) {
								profile.loadDetailedProfile(new HSPProfile.HSPLoadDetailedProfileCB() {
									public void onDetailedProfileLoad(HSPDetailedProfile detailedProfile, HSPResult result) {
										if (result.isSuccess()) {
											showTodayWordsPunishmentAlert(detailedProfile);
										} else {
											HSPResultUtil.showErrorAlertDialog(result);
										}
									}
								});
							} else {
								HSPResultUtil.showErrorAlertDialog(result);
							}
						}
					});
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
	    });
	}

	/**
	 * 닉네임 및 오늘의 한마디 길이에 따른 체크
	 *@param inputText 닉네임 및 오늘의 한마디
	 *@param checkType 길이체크를 할 타입
	 */
	protected boolean checkInput(String inputText, CheckListType checkType) {
		// String.length() counts chars, while setInputLengthView shows StringUtil's byte length, so
		// the same mMaxLength is measured two different ways.
		boolean isValid = false;
		int length = 0;

		try {
			// A null inputText throws here. The catch leaves length at 0, so null is reported as
			// empty input.
			length = inputText.length();
		} catch (Exception e) {
			Log.d(TAG, "length is o because checkInput is String");
		}

		// Alert view chosen as in setInputLengthView.
		TextView inputAlertView;
		if (checkType == CheckListType.NICKNAME) {
			inputAlertView = mNickNameAlertView;
		} else if (checkType == CheckListType.TODAYWORDS) {
			inputAlertView = mTodayWordsAlertView;
		} else {
			inputAlertView = mTodayWordsAlertView;
		}

		// Empty input gets the noinput alert, and input over mMaxLength characters gets the max
		// alert. Both are red and both return false. Example: a 22-character nickname fails
		// against 21, and a 21-character one passes.
		if (length == 0) {
			inputAlertView.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.noinput." + checkType.mValue));
			inputAlertView.setTextColor(ResourceUtil.getColor("hsp.toast.common.white.red"));
		} else if (length > checkType.mMaxLength) {
			inputAlertView.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.max." + checkType.mValue));
			inputAlertView.setTextColor(ResourceUtil.getColor("hsp.toast.common.white.red"));
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * 닉네임 체크. <br>
	 * 1) 길이 <br>
	 * 2) 식별자에 쓸 수 없는 특수문자 포함 불가 <br>
	 */
	private boolean checkNickname() {
		boolean isValid = false;

		if (checkInput(mNickNameText, CheckListType.NICKNAME)) {
			// Every char must pass Character.isJavaIdentifierPart. Letters, digits, '_' and '$'
			// pass, while a space or '-' stops the loop with the special-character alert. For
			// example, "ab_1" passes and "ab c" fails at the space.
			for (char ch : mNickNameText.toCharArray()) {
				if (Character.isJavaIdentifierPart(ch) == false) {
					mNickNameAlertView.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.special.nickname"));
					mNickNameAlertView.setTextColor(ResourceUtil.getColor("hsp.toast.common.white.red"));
					return isValid;
				}
			}
			isValid = true;
		}
		return isValid;
	}

	/**
	 * 한마디 체크. <br>
	 * 1) 길이 체크 <br>
	 * 2) 빈 한마디 체크 <br>
	 */
	private boolean checkTodayWords() {
		boolean isValid = false;

		if (checkInput(mTodayText, CheckListType.TODAYWORDS)) {
			// Text that passed the length check may still be blank by StringUtil.isSpace, and it
			// then gets the empty-input alert.
			if (StringUtil.isSpace(mTodayText)) {
				mTodayWordsAlertView.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.noinput.todaywords"));
				mTodayWordsAlertView.setTextColor(ResourceUtil.getColor("hsp.toast.common.white.red"));
			} else {
				isValid = true;
			}
		}
		return isValid;

	}
	
	/**
	 * Each type carries the resource-key suffix used for its hint and alert strings, and the limit
	 * used by checkInput and the counter: nickname 21, today's words 30, mobile phone 30.
	 */
	private enum CheckListType {
		NICKNAME("nickname", 21), TODAYWORDS("todaywords", 30), MOBILEPHONE("mobilephone", 30);

		private final String mValue;
		private final int mMaxLength;

		CheckListType(String value, int maxLength) {
			mValue = value;
			mMaxLength = maxLength;
		}

	}

}
