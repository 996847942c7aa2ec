package com.obdano.hsp.ui.view.profile;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.hangame.hsp.HSPMyProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;
import com.hangame.hsp.util.PhoneNumberUtil;

/**
 * Certifies the member's phone number with the four-digit number sent to it by SMS, then agrees to
 * the use of the address book. It shares the phone-number screen's layout, clear buttons and number
 * check. Unlike that screen it just closes when done, leaving the view that opened it in the
 * history: MyProfileAgreementUseContactsView, seeing this action as getReturnViewAction(), then
 * goes on to the screen it was opened for.
 */
public class MyProfileSmsCertificationView extends MyProfileSettingPhoneNumberView {
	private static final String TAG = "MyProfileSmsCertificationView";

	/** The number the last certification number was sent to; null until one is sent. */
	private String mRequestedPhoneNo = null;

	public MyProfileSmsCertificationView(HSPUiUri uri) {
		super(uri);
	}

	/** Binds this screen's own handlers in place of the phone-number screen's. */
	@Override
	protected void showView() {
		clearAlertOnEdit(mPhoneInputView, mPhoneAlertInputView);
		clearAlertOnEdit(mCertificInputView, mCertificAlertInputView);

		View.OnClickListener requestListener = new View.OnClickListener() {
			public void onClick(View v) {
				confirmAndRequest();
			}
		};
		mMainView.findViewWithTag("hsp.profile.myprofile.setting.phonenumber.input.submit").setOnClickListener(requestListener);
		mMainView.findViewWithTag("hsp.profile.myprofile.setting.smscertification.resend").setOnClickListener(requestListener);

		// A code is sent only for the number it was requested for; after the number is edited,
		// submitting asks for a new one first.
		mMainView.findViewWithTag("hsp.profile.myprofile.setting.smscertification.input.submit").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!mPhoneInputView.getText().toString().equals(mRequestedPhoneNo)) {
					confirmAndRequest();
					return;
				}
				int certificationNo = getCertificationNo();
				if (certificationNo != -1) {
					sendCertificationNo(certificationNo);
				}
			}
		});

		mMainView.findViewWithTag("hsp.profile.myprofile.setting.phonenumber.faq.link").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("supports.faq"));
			}
		});
	}

	/** Checks the number, asks the member to confirm it, then has the certification number sent. */
	private void confirmAndRequest() {
		final String phoneNo = mPhoneInputView.getText().toString();
		if (!checkPhoneNumber(phoneNo)) {
			return;
		}
		DialogManager.showAlertDialogWithOkCancelButton(
				ResourceUtil.getString("hsp.toast.profile.myprofile.setting.phonenumber.input.checkalert", PhoneNumberUtil.getFormattedPhoneNumber(phoneNo)),
				ResourceUtil.getString("hsp.toast.profile.myprofile.setting.phonenumber.input.checkalert.agree"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						requestCertificationNo(phoneNo);
					}
				}, ResourceUtil.getString("hsp.common.alert.negative.button"), null);
	}

	private void requestCertificationNo(final String phoneNo) {
		DialogManager.showProgressDialog();
		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
			public void onMyProfileLoad(HSPMyProfile myProfile, HSPResult result) {
				if (!result.isSuccess()) {
					DialogManager.closeProgressDialog();
					HSPResultUtil.showErrorAlertDialog(result);
					return;
				}
				myProfile.requestCertificationNo(phoneNo, new HSPMyProfile.HSPRequestCertificationNoCB() {
					public void onReport(HSPResult result) {
						DialogManager.closeProgressDialog();
						if (result.isSuccess()) {
							mRequestedPhoneNo = phoneNo;
						} else if (result.getCode() == 61444) {
							// The same code the phone-number screen reads as a wrong number.
							showAlert(mPhoneAlertInputView, "hsp.toast.profile.myprofile.setting.phonenumber.input.wronginput");
						} else {
							HSPResultUtil.showErrorAlertDialog(result);
						}
					}
				});
			}
		});
	}

	/** Reports the number, then agrees to the address book use, then closes. */
	private void sendCertificationNo(final int certificationNo) {
		DialogManager.showProgressDialog();
		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
			public void onMyProfileLoad(final HSPMyProfile myProfile, HSPResult result) {
				if (!result.isSuccess()) {
					DialogManager.closeProgressDialog();
					HSPResultUtil.showErrorAlertDialog(result);
					return;
				}
				myProfile.reportPhoneNo(certificationNo, new HSPMyProfile.HSPReportPhoneNoCB() {
					public void onReport(HSPResult result) {
						if (!result.isSuccess()) {
							DialogManager.closeProgressDialog();
							Log.w(TAG, "@@@@@> reportPhoneNo fail ::" + result);
							showAlert(mCertificAlertInputView, "hsp.toast.profile.myprofile.smscertification.alert.notmatch");
							return;
						}
						myProfile.confirmToUseAddressbook(true, new HSPMyProfile.HSPConfirmToUseAddressbookCB() {
							public void onConfirm(HSPResult result) {
								DialogManager.closeProgressDialog();
								if (!result.isSuccess()) {
									HSPResultUtil.showErrorAlertDialog(result);
									return;
								}
								DialogManager.showAlertDialogWithOkButton(null,
										ResourceUtil.getString("hsp.toast.profile.myprofile.setting.phonenumber.success"),
										ResourceUtil.getString("hsp.toast.profile.myprofile.setting.phonenumber.input.checkalert.agree"),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												closeView();
											}
										});
							}
						});
					}
				});
			}
		});
	}

	/**
	 * The typed certification number, or -1 with the alert shown when it is not four digits.
	 */
	private int getCertificationNo() {
		String text = mCertificInputView.getText().toString().trim();
		if (text.length() == 0) {
			showAlert(mCertificAlertInputView, "hsp.toast.profile.myprofile.smscertification.alert.empty");
		} else if (!text.matches("[0-9]{4}")) {
			showAlert(mCertificAlertInputView, "hsp.toast.profile.myprofile.smscertification.alert.notmatch");
		} else {
			return Integer.parseInt(text);
		}
		return -1;
	}

	private static void showAlert(TextView alertView, String key) {
		alertView.setText(ResourceUtil.getString(key));
		alertView.setTextColor(ResourceUtil.getColor("hsp.toast.common.white.red"));
	}

	private static void clearAlertOnEdit(TextView input, final TextView alertView) {
		input.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				alertView.setText("");
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}
}
