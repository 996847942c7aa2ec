/*
 * Shows a two-step phone number verification screen. The user enters a phone number, confirms it
 * in a dialog, and the profile service is asked to send a certification code; the user then enters
 * the four-digit code, which is reported back and, on success, address book use is confirmed
 * before the view closes. The static flag mCheckPhoneNumOk records that a code was requested and
 * decides which step the submit buttons run; editing the phone field resets it. onPause saves the
 * flag to AppBundle and the field texts to fields, and onResume restores them. Views are built in
 * the constructor, while watchers and button handlers are attached later in showView from
 * onCreate.
 */
package com.obdano.hsp.ui.view.profile;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hangame.hsp.HSPMyProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.ui.AppBundle;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;
import com.hangame.hsp.util.PhoneNumberUtil;

public class MyProfileSettingPhoneNumberView extends ContentViewContainer {
    private static final String TAG = "MyProfileSettingPhoneNumberView";
    /**
     * Key under which the verification flag is kept in AppBundle between onPause and onResume.
     */
    private static final String CHECK_PHONENUM_APPKEY = "isCheckPhoneNumOk";
    /**
     * True once a certification code has been requested for the current phone text; static, so
     * every instance of this class shares one value.
     */
    private static boolean mCheckPhoneNumOk = false;
    
    /**
     * The two input rows. Each row's mValue is appended to a hint resource key, so PHONENUM
     * restores "hsp.toast.profile.myprofile.input.text.hint.phonenum" when its field loses focus.
     */
    private enum CheckListType {
        PHONENUM("phonenum"),
        CERTIFICATION("smscertifiction");

        private final String mValue;

        CheckListType(String value) {
            mValue = value;
        }
    }

    protected ViewGroup mMainView;
    protected EditText mPhoneInputView;
    protected TextView mPhoneAlertInputView;
    protected EditText mCertificInputView;
    protected TextView mCertificAlertInputView;
    /**
     * Field texts saved in onPause and written back in onResume; the phone text starts as the
     * phoneNo parameter when one is given.
     */
    protected String mPhoneInputText = "";
    protected String mCertificInputText = "";

    /**
     * Number passed in through the URI parameter "phoneNo"; when it is null the phone field starts
     * empty.
     */
    private final String mPhoneNo;
	
    public MyProfileSettingPhoneNumberView(HSPUiUri uri) {
        super(uri);
        mPhoneNo = uri.getParameter("phoneNo");

        // initView must run before setView because it creates mMainView.
        initView(uri);
        setView(mMainView);
    }

    @Override
    protected void onCreate() {
    	showView();
    }
    
    @Override
    protected void onResume() {
    	// The setText calls below fire the phone TextWatcher, which clears the alert; the alert
    	// shown before them is put back.
    	CharSequence phoneAlert = mPhoneAlertInputView.getText();
    	mPhoneInputView.setText(mPhoneInputText);
    	mPhoneInputView.setSelection(mPhoneInputText.length());
    	mCertificInputView.setText(mCertificInputText);
    	mCertificInputView.setSelection(mCertificInputText.length());
    	mPhoneAlertInputView.setText(phoneAlert);
    	
    	// A missing bundle entry means no code was requested yet, so the flag falls back to false.
    	mCheckPhoneNumOk = (Boolean) ((AppBundle.getBundle(CHECK_PHONENUM_APPKEY) == null) ? false : AppBundle.getBundle(CHECK_PHONENUM_APPKEY));
    	Log.d(TAG, "" + mCheckPhoneNumOk);
    }
    
    @Override
    protected void onPause() {
    	Log.d(TAG, "" + mCheckPhoneNumOk);
    	// The flag is saved so the step reached survives the pause, and the texts are stored so
    	// onResume can refill both fields.
    	AppBundle.setBundle(CHECK_PHONENUM_APPKEY, mCheckPhoneNumOk);
    	mPhoneInputText = mPhoneInputView.getText().toString();
    	mCertificInputText = mCertificInputView.getText().toString();
    }
    
	protected void initView(HSPUiUri uri) {
    	mMainView = (ViewGroup) ResourceUtil.getLayout("hsp_toast_profile_myprofile_setting_phonenumber");
    	
    	mPhoneInputView = (EditText) mMainView.findViewWithTag("hsp.profile.myprofile.setting.phonenumber.input.text");
    	mPhoneAlertInputView = (TextView) mMainView.findViewWithTag("hsp.toast.profile.myprofile.setting.phonenumber.input.alert");
    	mCertificInputView = (EditText) mMainView.findViewWithTag("hsp.profile.myprofile.smscertification.input.text");
    	mCertificAlertInputView = (TextView) mMainView.findViewWithTag("hsp.profile.myprofile.setting.smscertification.alert");
    	
    	initClearButton("hsp.profile.myprofile.setting.phonenumber.cnsl", mPhoneInputView, CheckListType.PHONENUM);
    	initClearButton("hsp.profile.myprofile.smscertification.input.cnsl", mCertificInputView, CheckListType.CERTIFICATION);
    	
		// The watcher that clears alerts is not attached yet here (showView attaches it from
		// onCreate), so the acceptance message set below stays visible.
		if(mPhoneNo != null) {
			mPhoneInputText = mPhoneNo;
			mPhoneAlertInputView.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.smscertification.accept"));
			mPhoneAlertInputView.setTextColor(ResourceUtil.getColor("hsp.toast.profile.myprofile.modify.title"));
			mPhoneInputView.setText(mPhoneInputText);
    		mPhoneInputView.setSelection(mPhoneInputText.length());
		}
    }
	
	/**
	 * Wires a clear icon to a field: tapping it empties the field, and the icon is shown only
	 * while the field has focus, when the hint is also hidden.
	 */
	private void initClearButton(String buttonTag, final EditText inputView, final CheckListType checkType) {
		final ImageView clearButton = (ImageView) mMainView.findViewWithTag(buttonTag);
		clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputView.setText("");
            }
        });
		inputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					inputView.setHint("");
					clearButton.setVisibility(View.VISIBLE);
				} else {
					inputView.setHint(ResourceUtil.getString("hsp.toast.profile.myprofile.input.text.hint." + checkType.mValue));
					clearButton.setVisibility(View.GONE);
				}
		    }
        });
		
	}
	
    /**
     * Runs from onCreate, after the constructor has built the views, and attaches the watchers and
     * the button handlers.
     */
    protected void showView() {
    	editTextInitialize(mPhoneInputView, mPhoneAlertInputView, CheckListType.PHONENUM);
    	editTextInitialize(mCertificInputView, mCertificAlertInputView, CheckListType.CERTIFICATION);

    	mMainView.findViewWithTag("hsp.profile.myprofile.setting.phonenumber.input.submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
			    submitInput(CheckListType.PHONENUM);
            }
        });

    	mMainView.findViewWithTag("hsp.profile.myprofile.setting.smscertification.input.submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
			    submitInput(CheckListType.CERTIFICATION);
            }
        });

    	mMainView.findViewWithTag("hsp.profile.myprofile.setting.smscertification.resend").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Resetting the flag sends submitInput down the phone branch, so a new code is
            	// requested for the number now in the field.
            	mCheckPhoneNumOk = false;
			    submitInput(CheckListType.CERTIFICATION);
            }
        });
    	
    	mMainView.findViewWithTag("hsp.profile.myprofile.setting.phonenumber.faq.link").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
			    HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("supports.faq"));
            }
        });
    }

	/**
	 * With the flag false, either submit button validates the phone number and, after the user
	 * agrees in the dialog showing the formatted number, requests a code. With the flag true, only
	 * the certification button acts, validating and sending the entered code; the phone button
	 * then does nothing.
	 */
	private void submitInput(CheckListType checkType) {
		if(!mCheckPhoneNumOk) {
			final String phoneNo = mPhoneInputView.getText().toString();
			if(checkPhoneNumber(phoneNo)) {
				DialogManager.showAlertDialogWithOkCancelButton(
					ResourceUtil.getString("hsp.toast.profile.myprofile.setting.phonenumber.input.checkalert", PhoneNumberUtil.getFormattedPhoneNumber(phoneNo)),
					ResourceUtil.getString("hsp.toast.profile.myprofile.setting.phonenumber.input.checkalert.agree"),
		        	new DialogInterface.OnClickListener() {
	    			    public void onClick(DialogInterface dialog, int which) {
	    			    	dialog.dismiss();
	    			    	requestCertificationNo(phoneNo, mPhoneInputView);
	    			    }
	    			}, ResourceUtil.getString("hsp.common.alert.negative.button"), null
	            );
			}
		}
		else if(CheckListType.CERTIFICATION == checkType){
            int certificationNo = getAndCheckCertificationNo();
            if(certificationNo != -1) {
            	sendCertificationNo(certificationNo);
            }
		}
	}
	
	/**
	 * Chains three calls, each started only when the previous one succeeds: load the profile,
	 * report the code, then confirm address book use with true. The progress dialog is closed once
	 * on each exit path.
	 */
	private void sendCertificationNo(final int certificationNo) {
		Log.d(TAG, "sendCertificationNo() PhoneNo: " + mPhoneNo);
		
		DialogManager.showProgressDialog();
		
		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
			@Override
			public void onMyProfileLoad(final HSPMyProfile myProfile, HSPResult result) {
				if(result.isSuccess()) {
					myProfile.reportPhoneNo(certificationNo, new HSPMyProfile.HSPReportPhoneNoCB() {
						@Override
						public void onReport(HSPResult result) {
							if(result.isSuccess()) {
								myProfile.confirmToUseAddressbook(true, new HSPMyProfile.HSPConfirmToUseAddressbookCB() {
									@Override
									public void onConfirm(HSPResult result) {
										DialogManager.closeProgressDialog();
										if(result.isSuccess()) {
											DialogManager.showAlertDialogWithOkButton(
									            null, ResourceUtil.getString("hsp.toast.profile.myprofile.setting.phonenumber.success"), ResourceUtil.getString("hsp.toast.profile.myprofile.setting.phonenumber.input.checkalert.agree"),
									        	new DialogInterface.OnClickListener() {
									    			public void onClick(DialogInterface dialog, int which) {
									    				dialog.dismiss();
									    				Log.d(TAG, getPreviousView().getAction());
									    				// Case-insensitive match on the previous view's
									    				// action; only then is its "_history" parameter set
									    				// to "false" before this view closes.
									    				if("profile.myprofile.agreement.usecontacts".equalsIgnoreCase(getPreviousView().getAction())) {
									    					getPreviousView().setParameter("_history", "false");
									    				}
									    				closeView();
									    			}
									    		}
								            );
										} else {
											HSPResultUtil.showErrorAlertDialog(result);
										}
									}
								});
							} else {
								DialogManager.closeProgressDialog();
								// A rejected report is shown as a mismatch on the code row rather
								// than in an error dialog.
								mCertificAlertInputView.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.smscertification.alert.notmatch"));
								mCertificAlertInputView.setTextColor(ResourceUtil.getColor("hsp.toast.common.white.red"));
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
	 * Loads the profile, then asks it to send a code to phoneNo. The flag is set only on success,
	 * which switches the next certification submit to the code branch.
	 */
	private void requestCertificationNo(final String phoneNo, final TextView inputView) {
		DialogManager.showProgressDialog();
		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
			@Override
			public void onMyProfileLoad(final HSPMyProfile myProfile, HSPResult result) {
				if(result.isSuccess()) {
					myProfile.requestCertificationNo(phoneNo, new HSPMyProfile.HSPRequestCertificationNoCB() {
						@Override
		                public void onReport(HSPResult result) {
							DialogManager.closeProgressDialog();
		                    if(result.isSuccess()) {
		                    	mCheckPhoneNumOk = true;
		                    } else if(result.getCode() == 61444){
		                    	mPhoneAlertInputView.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.setting.phonenumber.input.wronginput"));
								mPhoneAlertInputView.setTextColor(ResourceUtil.getColor("hsp.toast.common.white.red"));
		                    } else {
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
     * Returns true only for non-empty text that passes PhoneNumberUtil's length check. On failure
     * it writes the red alert itself, and it never clears an earlier alert.
     */
    protected boolean checkPhoneNumber(String inputText) {
    	String msg = "";
    	boolean isValid = false;
		if(inputText.length() == 0) {
			msg = ResourceUtil.getString("hsp.toast.profile.myprofile.setting.phonenumber.input.noinput");
			mPhoneAlertInputView.setText(msg);
			mPhoneAlertInputView.setTextColor(ResourceUtil.getColor("hsp.toast.common.white.red"));
		} else if(!PhoneNumberUtil.checkPhoneNumberLength(inputText)) {
			msg = ResourceUtil.getString("hsp.toast.profile.myprofile.setting.phonenumber.input.wronginput");
			mPhoneAlertInputView.setText(msg);
			mPhoneAlertInputView.setTextColor(ResourceUtil.getColor("hsp.toast.common.white.red"));
		} else {
			isValid = true;
		}
		
		return isValid;
    }

    /**
     * Returns the parsed code, or -1 after writing a red alert. Text is trimmed first, so " 1234 "
     * gives 1234, "123" gives the mismatch alert, and "12a4" has four characters but throws in
     * parseInt, which the catch turns into the same mismatch alert.
     */
    private int getAndCheckCertificationNo() {
        int certificationNo = -1;
        try {
            String certificationNoStr = mCertificInputView.getText().toString().trim();
            int certificationNoStrLength = certificationNoStr.length();

            if(certificationNoStrLength == 0) {
                mCertificAlertInputView.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.smscertification.alert.empty"));
                mCertificAlertInputView.setTextColor(ResourceUtil.getColor("hsp.toast.common.white.red"));
            } else if (certificationNoStrLength != 4) {
                mCertificAlertInputView.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.smscertification.alert.notmatch"));
                mCertificAlertInputView.setTextColor(ResourceUtil.getColor("hsp.toast.common.white.red"));
            } else {
                certificationNo = Integer.parseInt(certificationNoStr);
            }
        } catch (Exception e) {
            mCertificAlertInputView.setText(ResourceUtil.getString("hsp.toast.profile.myprofile.smscertification.alert.notmatch"));
            mCertificAlertInputView.setTextColor(ResourceUtil.getColor("hsp.toast.common.white.red"));
        }
        return certificationNo;
    }
    
    /**
     * Clears the compound drawables and installs a touch handler and a text watcher on one row.
     */
    private void editTextInitialize(final EditText editText, final TextView editTxtAlertView, final CheckListType checkType) {
        editText.setCompoundDrawables(null, null, null, null);
        editText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right drawable. A release past width minus right padding, for
                // example x above 260 for width 300 and padding 40, counts as a tap on it and
                // empties the field.
                if (editText.getCompoundDrawables()[2] != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (event.getX() > editText.getWidth() - editText.getPaddingRight()) {
                            editText.setText("");
                            editText.setCompoundDrawables(null, null, null, null);
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch, so focus and cursor
                // placement work as usual.
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editText.setCompoundDrawables(null, null, null, null);
                // Any edit drops the row's alert. On the phone row it also resets the flag, so a
                // changed number must be confirmed and sent again before a code can be submitted.
                editTxtAlertView.setText("");
                if(CheckListType.PHONENUM == checkType) {
                	mCheckPhoneNumOk = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }
}
