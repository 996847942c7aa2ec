/*
 * Edits either the user's nickname or today-words line, picked from the URI action in the
 * constructor. The constructor inflates the layout and calls showView(), which loads the profile
 * under a progress dialog. For today-words it also loads the detailed profile, and it shows a
 * punishment alert instead of the editor when a today-words punishment count is above zero.
 * showView(String) fills the field and wires the editor, clear-icon, text watcher and submit
 * button; each edit runs setInputText, which keeps mInputText and its byte length current.
 * submitInput checks the value through checkNickname or checkTodayWords, both built on checkInput,
 * before reporting it, and closes the view on success.
 */
package com.obdano.hsp.ui.view.profile;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hangame.hsp.HSPDetailedProfile;
import com.hangame.hsp.HSPMyProfile;
import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DeviceController;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.CalendarUtil;
import com.hangame.hsp.util.HSPLocaleUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;
import com.hangame.hsp.util.StringUtil;

import java.util.Date;

public class MyProfileSettingView extends ContentViewContainer {

  private static final String TAG = "MyProfileSettingView";

  private static final String INPUT_ITEM_NICKNAME = "nickname"; // 닉네임
  private static final String INPUT_ITEM_TODAYWORDS = "todaywords"; // 한마디

  /**
   * mInputItem is the suffix added to resource keys for the description, no-input and max-length
   * messages, so both modes share one set of lookups. mMaxInputLength is a byte limit checked
   * against StringUtil.getTextByteLength rather than a character count; it is 0 for an
   * unrecognized action.
   */
  private final String mInputItem;
  private final int mMaxInputLength;

  /**
   * Assigned only in the load callback, before showView(String) wires the submit button, so the
   * report calls in submitNickname and submitTodayWords run against a loaded profile.
   */
  private HSPMyProfile mMyProfile;

  private final ViewGroup mMainView;
  private final TextView mInputTextLengthView;
  private final EditText mInputTextView;
  private final ScrollView mScrollView;

  /**
   * A recognized action sets exactly one of these to true; with both false, showView's callback
   * and submitInput do nothing.
   */
  private final boolean mIsNickname;
  private final boolean mIsTodaywords;

  private int mInputTextLength = 0;
  /**
   * Stays null until showView(String) fills the field; onResume uses null to skip focusing an
   * editor that is not ready yet.
   */
  private String mInputText = null;

  public MyProfileSettingView(HSPUiUri uri) {
    super(uri);

    mMainView = (ViewGroup)ResourceUtil.getLayout("hsp_toast_profile_myprofile_setting");
    mInputTextLengthView = (TextView)mMainView.findViewWithTag("hsp.profile.myprofile.setting.input.length");
    mInputTextView = (EditText)mMainView.findViewWithTag("hsp.profile.myprofile.setting.input.text");
    mScrollView = (ScrollView)mMainView.findViewWithTag("setting.scroll");

    // The action match ignores case, so any casing of the action string selects the same mode.
    if ("profile.myprofile.setting.nickname".equalsIgnoreCase(uri.getAction())) {
      mMaxInputLength = 21;
      mInputItem = INPUT_ITEM_NICKNAME; // 닉네임
      mIsNickname = true;
      mIsTodaywords = false;
    } else if ("profile.myprofile.setting.todaywords".equalsIgnoreCase(uri.getAction())) {
      mMaxInputLength = 30;
      mInputItem = INPUT_ITEM_TODAYWORDS; // 한마디
      mIsNickname = false;
      mIsTodaywords = true;
    } else {
      Log.e(TAG, "Invaild URI: "+uri);
      mInputItem = null;
      mMaxInputLength = 0;
      mIsNickname = false;
      mIsTodaywords = false;
      closeView(); // 파라미터 오류로 화면 생성 불가능한 경우
    }
    setView(mMainView);
    showView();

  }


  @Override
  protected void onTopBarPressed() {
  	// Posted through the scroll view with a 100 ms delay, so the scroll back to the top runs later
  	// on the UI thread, not inside the top-bar press handler.
  	mScrollView.postDelayed(
        new Runnable() {
          public void run() {
          	mScrollView.smoothScrollTo(0, 0);
          }
        }, 100
        );
  	
  }

	@Override
	protected void onResume()
	{
		// On a resume before the profile has loaded, nothing is focused. After that, the cursor
		// goes to the end of the current text and the keyboard is shown again.
		if(mInputText != null)
		{
			mInputTextView.setSelection(mInputText.length());
			mInputTextView.requestFocus();
			DeviceController.showKeyboard(mInputTextView);
		}
	}

  private void showView() {
    // This progress dialog is closed in showView(String), or just before the punishment alert in
    // the today-words path.
    DialogManager.showProgressDialog();
    HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
      @Override
      public void onMyProfileLoad(HSPMyProfile profile, HSPResult result) {
        if (result.isSuccess()) {
          mMyProfile = profile;
          if (mIsNickname) {
            showView(mMyProfile.getNickname());
          } else if (mIsTodaywords) {
            // Today-words text comes from the detailed profile, so a second load is needed. Its
            // punishment count is checked first, and any positive count replaces the editor with
            // the alert.
            profile.loadDetailedProfile(new HSPProfile.HSPLoadDetailedProfileCB() {
              @Override
              public void onDetailedProfileLoad(HSPDetailedProfile detailedProfile, HSPResult result) {
                if (result.isSuccess()) {
                  int punishCount = detailedProfile.getPunishmentCount(HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_TODAYWORDS);
                  if (punishCount > 0) {
                    DialogManager.closeProgressDialog();
                    showTodayWordsPunishmentAlert(detailedProfile);
                  } else {
                    showView(detailedProfile.getTodayWords());
                  }
                } else {
                  HSPResultUtil.showErrorAlertDialog(result);
                }
              }
            });
          }
        } else {
          HSPResultUtil.showErrorAlertDialog(result);
        }
      }
    });
  }

  private void showView(String inputText) {
    // input value prefill
    if (inputText != null) {
      // A null prefill becomes "", so later length() calls and byte counting always get a string.
      mInputText = inputText;
    } else {
      mInputText = "";
    }

    // input description
    TextView descView = (TextView)mMainView.findViewWithTag("hsp.profile.myprofile.setting.description");
    // The key is built from mInputItem, for example
    // "hsp.profile.myprofile.setting.description.nickname".
    descView.setText(ResourceUtil.getString("hsp.profile.myprofile.setting.description."+mInputItem));
    // input value
    mInputTextView.setText(mInputText);
    // The text watcher is only added further down, so this setText does not reach it; setInputText
    // is called directly so the counter starts with the prefilled value.
    setInputText(mInputText);
    // ime ok button action
    mInputTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME actions can arrive with a null KeyEvent, hence the null check. An Enter key counts
        // on its down event only, so one press submits once. Returning false leaves default
        // editor handling in place.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
          submitInput();
        }
        return false;
      }
    });
    // clear compound drawable button
    final Drawable clearIcon = ResourceUtil.getContext().getResources().getDrawable(android.R.drawable.presence_offline);
    // setCompoundDrawables uses the drawable's own bounds, so they are set to its intrinsic size
    // here. Without them the icon would not be laid out. The icon is shown only when the text is
    // not empty.
    clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
    mInputTextView.setCompoundDrawables(null, null, (StringUtil.isEmpty(mInputText) ? null : clearIcon), null);
    mInputTextView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Index 2 is the right-hand drawable. With no clear icon showing, touches go to normal
        // handling.
        if (mInputTextView.getCompoundDrawables()[2] == null) {
          return false;
        }

        if (event.getAction() != MotionEvent.ACTION_UP) {
          return false;
        }
        // The hit area is the strip of icon width inside the right padding. Example: width 400,
        // padding 10, icon 32 clears on x above 358. Returning false below still lets the EditText
        // handle the touch for cursor and focus.
        if (event.getX() > mInputTextView.getWidth() - mInputTextView.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
          // Clearing the text fires onTextChanged, which resets the counter to 0 and removes the
          // icon again.
          mInputTextView.setText("");
          mInputTextView.setCompoundDrawables(null, null, null, null);
        }
        return false;
      }
    });
    // input text length count
    mInputTextView.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
      }
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit: it shows or hides the clear icon, then setInputText updates
        // mInputText and recolors the counter.
        mInputTextView.setCompoundDrawables(null, null, (StringUtil.isEmpty(mInputTextView.getText().toString()) ? null : clearIcon), null);
        setInputText(s.toString());
      }
    });
    // submit button
    mMainView.findViewWithTag("hsp.profile.myprofile.setting.input.submit").setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submitInput();
      }
    });
    DialogManager.closeProgressDialog();
    // Puts the cursor after the prefilled text and opens the keyboard once the editor is ready.
    mInputTextView.setSelection(mInputText.length());
    mInputTextView.requestFocus();
    DeviceController.showKeyboard(mInputTextView);
  }

  private void setInputText(String inputText) {
    mInputText = inputText;
    // The length is counted in bytes by StringUtil, not in characters. Example: 25 bytes in
    // nickname mode shows "25/21 byte" with only "25" in the exceed color, because the span covers
    // just the digits, from 0 to inputTextLengthText.length().
    mInputTextLength = StringUtil.getTextByteLength(mInputText);
    String inputTextLengthText = Integer.toString(mInputTextLength);
    String textLengthString = inputTextLengthText + "/" + mMaxInputLength + " byte";
    SpannableStringBuilder sps = new SpannableStringBuilder();
    SpannableString ss = new SpannableString(textLengthString);
    ForegroundColorSpan exceedTextColorSpan = new ForegroundColorSpan(ResourceUtil.getColor("hsp.profile.myprofile.setting.input.length.exceed"));
    ForegroundColorSpan okTextColorSpan = new ForegroundColorSpan(ResourceUtil.getColor("hsp.profile.myprofile.setting.input.length.ok"));
    if (mInputTextLength > mMaxInputLength) {
      ss.setSpan(exceedTextColorSpan, 0, inputTextLengthText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    } else {
      ss.setSpan(okTextColorSpan, 0, inputTextLengthText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    sps.append(ss);
    mInputTextLengthView.setText(sps);
  }

  private void submitInput() {
    if (mIsNickname) {
      if (checkNickname()) {
        // A nickname that passes the checks but is under 4 bytes needs confirmation. The first
        // button's listener dismisses the dialog and submits anyway; the second puts focus back in
        // the field so the user can type again.
        if (mInputTextLength < 4) {
          DialogManager.showAlertDialogWithOkCancelButton(
              ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.min.nickname"),
              null,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                  dialogInterface.dismiss();
                  submitNickname();
                }
              }, ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.min.nickname.reenter"),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                  mInputTextView.setSelection(mInputText.length());
                  mInputTextView.requestFocus();
                  DeviceController.showKeyboard(mInputTextView);
                }
              }
          );
        } else {
          submitNickname();
        }
      }
    } else if (mIsTodaywords) {
      // checkTodayWords shows its own alert on failure, so a false result here simply ends the
      // submit.
      if (checkTodayWords()) { // 한마디의 경우 띄어쓰기만 있는 경우 submit 불가하므로 띄어쓰기만 있는 경우 checkTodayWords()에서 오류처리함
        submitTodayWords();
      }
    }
  }

  private void showTodayWordsPunishmentAlert(final HSPDetailedProfile detailedProfile) {

  	int punishCount = detailedProfile.getPunishmentCount(HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_TODAYWORDS);
    Date punishEndDate = detailedProfile.getPunishmentEndDate(HSPDetailedProfile.HSPPunishmentType.HSP_PUNISHTYPE_TODAYWORDS);
    int punishDays;
    // Counts under 10 give 1 day and 10 or more give 30; for example, 3 gives 1 and 12 gives 30.
    // The day count goes into the message with the count and the formatted end date.
    if(punishCount < 10) {
      punishDays = 1;
    } else {
      punishDays = 30;
    }
    // The first button closes this view. The second leaves it open, sets "_history" to "false" on
    // its URI, and launches the terms punishment screen.
    DialogManager.showAlertDialogWithOkCancelButton(
            ResourceUtil.getString("hsp.toast.profile.myprofile.detail.punish.alert", punishCount, punishDays, CalendarUtil.getPunishmentDateString(punishEndDate)),
            ResourceUtil.getString("hsp.common.alert.positive.button"),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int which) {
                closeView();
              }
            }, ResourceUtil.getString("hsp.toast.profile.myprofile.detail.punish.alert.go"),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int which) {
                getUiUri().setParameter("_history", "false");
                HSPUiLauncher.getInstance().launch(
                        HSPUiFactory.getUiUri("supports.terms.punish")
                );
              }
            });

  }

  private void submitNickname() {
    // Each result branch runs after closeProgressDialog, so every outcome dismisses this progress
    // dialog before any alert appears.
    DialogManager.showProgressDialog();
    mMyProfile.reportNickname(mInputText.toString(), new HSPMyProfile.HSPReportNicknameCB() {
      @Override
      public void onReport(HSPResult result) {
        DialogManager.closeProgressDialog();
        if (result.isSuccess()) {
          closeView();
        } else if (result.getCode() == 131099) { // 필터링 결과 오류
          DialogManager.showAlertDialogWithOkButton(
                  ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.filtering"),
                  null
          );
        } else if (result.getCode() == 131086) { // 잘못된 파라미터
          DialogManager.showAlertDialogWithOkButton(
                  ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.max."+mInputItem), // 닉네임을 21Byte 초과로 입력한 경우
                  null
          );
        } else {
          HSPResultUtil.showErrorAlertDialog(result);
        }
      }
    });
  }

  private void submitTodayWords() {
    DialogManager.showProgressDialog();
    // The result codes checked here differ from the nickname ones in submitNickname. A today-words
    // punishment code (131101) leads to a fresh profile load so the alert can be shown.
    mMyProfile.reportTodayWords(mInputText.toString(), new HSPMyProfile.HSPReportTodayWordsCB() {
      @Override
      public void onReport(HSPResult result) {
        DialogManager.closeProgressDialog();
        if (result.isSuccess()) {
          closeView();
        } else if(result.getCode() == 131074) { // 필터링 결과 오류
          DialogManager.showAlertDialogWithOkButton(
                  ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.filtering"),
                  null
          );
        } else if(result.getCode() == 131087) { // 잘못된 파라미터
          DialogManager.showAlertDialogWithOkButton(
                  ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.max."+mInputItem), // 한마디를 30Byte 초과로 입력한 경우
                  null
          );
        } else if (result.getCode() == 131101) { // 한마디 패널티
          // The detailed profile is loaded again so the alert shows the punishment count and end
          // date as they stand after this report.
          HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
            @Override
            public void onMyProfileLoad(HSPMyProfile profile, HSPResult result) {
              if (result.isSuccess()) {
                profile.loadDetailedProfile(new HSPProfile.HSPLoadDetailedProfileCB() {
                  @Override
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
   * Shows at most one alert and returns true only when the byte length is between 1 and
   * mMaxInputLength inclusive. Example: today-words at 30 bytes passes and at 31 fails. It is
   * protected, so both mode checks call it first.
   */
  protected boolean checkInput() {
    boolean result = false;
    if(mInputTextLength == 0) { // 글자수 0바이트
      DialogManager.showAlertDialogWithOkButton(
              ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.noinput."+mInputItem),
              null
      );
    } else if(mInputTextLength > mMaxInputLength) { // 글자수 초과
      DialogManager.showAlertDialogWithOkButton(
              ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.max."+mInputItem),
              null
      );
    } else {
      result = true;
    }
    return result;
  }

  /**
   * Outside the Japan locale, every character must pass Character.isJavaIdentifierPart: letters,
   * digits, underscore and currency symbols pass, but a space or hyphen fails, so "ab cd" is
   * rejected. In the Japan locale only input that StringUtil.isSpace accepts is rejected.
   */
  private boolean checkNickname() {
    boolean result = false;
    if (checkInput()) {
      if(!HSPLocaleUtil.isJapan()) {
        char[] chars = mInputText.toCharArray();
        for (char ch : chars) {
          if (!Character.isJavaIdentifierPart(ch)) {
            DialogManager.showAlertDialogWithOkButton(
                    ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.special.nickname"),
                    null
            );
            // result is still false here; the special-character alert has already been shown.
            return result;
          }
        }
      } else { // 일본어이면
        // Reuses the no-input message, so blank input in the Japan locale shows the same alert as
        // empty input.
        if(StringUtil.isSpace(mInputText)) {
          DialogManager.showAlertDialogWithOkButton(
                  ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.noinput."+mInputItem),
                  null
          );
          return result;
        }
      }
      return true;
    }
    return result;
  }

  /**
   * Builds on checkInput's length checks and adds the blank-text rejection, showing the no-input
   * message again when the blank check fails.
   */
  private boolean checkTodayWords() {
      boolean result = false;
      if(checkInput()) {
        if (StringUtil.isSpace(mInputText)) { // 한마디 저장시 blank는 받지 않음
          DialogManager.showAlertDialogWithOkButton(
                  ResourceUtil.getString("hsp.toast.profile.myprofile.setting.input.noinput." + mInputItem),
                  null
          );
        } else {
          return true;
        }
      }
      return result;
  }

}
