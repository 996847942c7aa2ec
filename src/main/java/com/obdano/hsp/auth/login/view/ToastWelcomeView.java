/*
 * Builds the welcome screen that offers a device login, several web login routes and, optionally,
 * an agreement checkbox. The constructor inflates a portrait and a landscape layout, wires the
 * same listeners into both, themes both, then shows the one for the current orientation through
 * onRotate. The nickname URI parameter picks the mode: without one, terms links are live and
 * device login needs the box checked; with one, the agreement area becomes a plain description and
 * the nickname is shown trimmed to fit. Click handlers share one lock and mIsProcessing, so an
 * in-flight device login blocks login taps.
 */
package com.obdano.hsp.auth.login.view;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hangame.hsp.HSPResult;
import com.hangame.hsp.auth.AuthPageUrlUtil;
import com.hangame.hsp.auth.lnc.LncInfoManager;
import com.hangame.hsp.auth.login.HSPLoginService;
import com.hangame.hsp.core.HSPInternalState;
import com.hangame.hsp.core.HSPResHandler;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DeviceController;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.ui.view.HSPUiTheme;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;

import java.util.Map;

public class ToastWelcomeView extends ContentViewContainer {

    private final static String TAG = "WelcomeView";

    /**
     * Monitor for every click handler and for the device-login callback; a zero-length array
     * serves only as an object to synchronize on.
     */
    private final Object[] lock = new Object[0];

    /**
     * Reads optional theme overrides by key; applyUiTheme treats a null value from any getter as
     * keeping the layout's own default.
     */
    private class ToastWelcomeViewTheme {
        private final HSPUiTheme theme;

        ToastWelcomeViewTheme() {
            theme = new HSPUiTheme();
        }

        String getBackgroundImagePort() {
            return theme.getUiThemeItem("TOAST_WELCOME_VIEW_BACKGROUND_IMAGE_PORT");
        }

        String getBackgroundImageLand() {
            return theme.getUiThemeItem("TOAST_WELCOME_VIEW_BACKGROUND_IMAGE_LAND");
        }

        String getAgreementTextColor() {
            return theme.getUiThemeItem("TOAST_WELCOME_VIEW_AGREEMENT_TEXT_COLOR");
        }

        String getPlayGuideTextColor() {
            return theme.getUiThemeItem("TOAST_WELCOME_VIEW_PLAYGUIDE_TEXT_COLOR");
        }
    }

    public ToastWelcomeView(HSPUiUri uri) {
        super(uri);
        Log.d(TAG, "WelcomeView");

        // Reset on entry; deviceLogin sets it back to true only when a device login succeeds.
        HSPLoginService.setWelcomeLogin(false);
        mNickname = uri.getParameter("nickname");

        // An empty or missing nickname selects terms mode: nickname absent gives mIsTerms true,
        // nickname "abc" gives false.
        if (TextUtils.isEmpty(mNickname)) mIsTerms = true;
        else mIsTerms = false;

        // Both orientations are inflated once and kept; they hold separate checkboxes, so the
        // checked state carries across rotation only through mIsChecked.
        mPortView = ResourceUtil.getLayout("hsp_auth_toast_welcome_port");
        mLandView = ResourceUtil.getLayout("hsp_auth_toast_welcome_land");

        setViewListener(mPortView);
        setViewListener(mLandView);

        // Runs after setViewListener, so in terms mode the theme colour span is added to the
        // agreement text after the link spans and the white span placed by addLinkOnText.
        applyUiTheme();

        // onRotate chooses the layout and calls setView, so the first display depends on this
        // call.
        onRotate(DeviceController.getOrientation());
    }

    /**
     * Called once per layout; each layout gets its own listener instances, all sharing lock and
     * this view's flags.
     */
    private void setViewListener(final View view) {

        // Device login is the only route that checks the agreement, and it is skipped while a
        // previous device login is still running.
        view.findViewWithTag("hsp.auth.welcome.device.login.btn").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                synchronized (lock) {
                    Log.d(TAG, "Device Login: " + mIsProcessing);
                    if (!mIsProcessing) {
                        if (checkAgreement()) deviceLogin();
                    }
                }
            }
        });
        
        LinearLayout hangameLinearLayout =  (LinearLayout) view.findViewWithTag("hsp.auth.welcome.hangame.login.btn");
        hangameLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                synchronized (lock) {
                    Log.d(TAG, "Hangame Login: " + mIsProcessing);
                    if (!mIsProcessing) {
                        // Opens the auth.login web view on the standard login page with provider
                        // "hangame" and _closecurrentview set to true.
                        HSPUiUri uri = HSPUiFactory.getUiUri("auth.login");
                        uri.setParameter("weburl", AuthPageUrlUtil.getLoginPageUrl());
                        uri.setParameter("oAuthProviderName", "hangame");
                        uri.setParameter("_closecurrentview", "true");

                        HSPUiLauncher.getInstance().launch(uri);
                    }
                }
            }
        });


        LinearLayout paycoEmailLinearLayout = (LinearLayout) view.findViewWithTag("hsp.auth.welcome.hangame.email.login.btn");  
        paycoEmailLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                synchronized (lock) {
                    Log.d(TAG, "Payco Email Login: " + mIsProcessing);
                    if (!mIsProcessing) {
                        HSPUiUri uri = HSPUiFactory.getUiUri("auth.login");

                        // The email login URL is looked up under emailToastLoginUrl; if the key is
                        // absent the cast yields null and that is what goes into weburl.
                        final Map<String, Object> loginUrlMap = LncInfoManager.getLoginUrlMap();
                        String loginEmailUrl = (String) loginUrlMap.get("emailToastLoginUrl");
                        uri.setParameter("weburl", loginEmailUrl);
                        uri.setParameter("oAuthProviderName", "neid");
                        uri.setParameter("_closecurrentview", "true");

                        HSPUiLauncher.getInstance().launch(uri);
                    }
                }
            }
        });


        TextView paycoJoinTextView = (TextView) view.findViewWithTag("hsp.toast.auth.welcome.playguide.description");
        paycoJoinTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This handler does not check mIsProcessing, so it launches even while a device
                // login is running.
                synchronized (lock) {
                    final Map<String, Object> loginUrlMap = LncInfoManager.getLoginUrlMap();
                    String toastUrl = (String) loginUrlMap.get("toastLoginUrl");

                    // The base from toastLoginUrl is followed directly by login.nhn, so the base
                    // must carry its own trailing separator; svcUrl is sent empty and viewType is
                    // app_join.
                    String loginUrl = toastUrl + "login.nhn?snsCd=neid&clientId=" + LncInfoManager.getIdpClientId() + "&clientType=OAUTH&svcUrl=&viewType=app_join";

                    HSPUiUri uri = HSPUiFactory.getUiUri("auth.login");
                    uri.setParameter("weburl", loginUrl);
                    uri.setParameter("oAuthProviderName", "neid");
                    uri.setParameter("_closecurrentview", "true");

                    HSPUiLauncher.getInstance().launch(uri);
                }
            }
        });


        // Terms mode: the checkbox feeds mIsChecked, and two phrases inside the agreement text
        // become links to the terms screens.
        if (mIsTerms) {

            CheckBox checkBox = (CheckBox) view.findViewWithTag("hsp.toast.auth.welcome.agreement.checkbox");
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Shared by both layouts' checkboxes; onRotate copies it back into whichever
                    // layout becomes visible.
                    mIsChecked = isChecked;
                }
            });


            // 토스트 게임 이용약관
        	ClickableSpan commonTerms = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    HSPUiUri uri = HSPUiFactory.getUiUri("supports.terms.hangame");
                    uri.setParameter("_gnbShow", "false");
                    uri.setParameter("_history", "false");
                    uri.setParameter("_closecurrentview", "true");

                    HSPUiLauncher.getInstance().launch(uri);
                }

            };
            addLinkOnText(view, commonTerms, "hsp.toast.auth.welcome.agreement.term");
            
        
            // 개인정보취급방침 약관
            ClickableSpan privacyTerms = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    HSPUiUri uri = HSPUiFactory.getUiUri("supports.terms.personal.collection");
                    uri.setParameter("_gnbShow", "false");
                    uri.setParameter("_history", "false");
                    uri.setParameter("_closecurrentview", "true");

                    HSPUiLauncher.getInstance().launch(uri);
                }
            };
            addLinkOnText(view, privacyTerms, "hsp.toast.auth.welcome.agreement.privacy");
           
        } else {
        	// Nickname mode: the checkbox is hidden and the agreement text is replaced with the
        	// device login description; checkAgreement then passes without looking at any
        	// checkbox.
        	view.findViewWithTag("hsp.toast.auth.welcome.agreement.checkbox").setVisibility(View.GONE);
        	( (TextView) view.findViewWithTag("hsp.toast.auth.welcome.agreement.textview")).setText(ResourceUtil.getString("hsp.toast.auth.welcome.agreement.device.login.description"));
        }
        
        
    }

    private void addLinkOnText(View view, ClickableSpan onClick, String linkTextTag) {

        int linkTextColor = Color.WHITE;

        TextView goCommonTermsTextView = (TextView) view.findViewWithTag("hsp.toast.auth.welcome.agreement.textview");
        // LinkMovementMethod is what lets taps on ClickableSpan ranges reach their onClick.
        goCommonTermsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        String contents = goCommonTermsTextView.getText().toString();
        String linkString = ResourceUtil.getString(linkTextTag);

        SpannableString s = (SpannableString) goCommonTermsTextView.getText();
        s.setSpan(onClick, contents.indexOf(linkString), contents.indexOf(linkString) + linkString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(linkTextColor), 0, contents.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


    }



    @Override
    public void onRotate(int orientation) {

        // Display size in pixels from the activity; only the width feeds the nickname fit.
        int width = ResourceUtil.getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int height = ResourceUtil.getActivity().getWindowManager().getDefaultDisplay().getHeight();

        TextView deviceLoginView = null;
        TextView deviceLoginIdView;
        TextView deviceLoginIdViewPre;

        // Full width is the fallback, but it is only used when a nickname exists, which always
        // replaces it below.
        float textWidth = width;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            setView(mPortView);
            deviceLoginIdView = (TextView) mPortView.findViewWithTag("hsp.auth.welcome.device.login.id.textview");
            deviceLoginIdViewPre = (TextView) mPortView.findViewWithTag("hsp.auth.welcome.device.login.textview.pre");

            if (!mIsTerms) {}
            else {            	
                CheckBox checkBox = (CheckBox) mPortView.findViewWithTag("hsp.toast.auth.welcome.agreement.checkbox");
                checkBox.setChecked(mIsChecked);
            }

            if (!TextUtils.isEmpty(mNickname)) {
                deviceLoginView = (TextView) mPortView.findViewWithTag("hsp.auth.welcome.device.login.textview");
                // Portrait budget is the screen width minus 11.5 widths of the nickname's first
                // character: width 1080 and a 40 px glyph leave 1080 − 460 = 620 px.
                textWidth = width - (deviceLoginView.getPaint().measureText(mNickname.substring(0,1)) * 11.5f);
            }

        } else {

            setView(mLandView);
            deviceLoginIdView = (TextView) mLandView.findViewWithTag("hsp.auth.welcome.device.login.id.textview");
            deviceLoginIdViewPre = (TextView) mLandView.findViewWithTag("hsp.auth.welcome.device.login.textview.pre");

            if (!mIsTerms) {}
            else {
                CheckBox checkBox = (CheckBox) mLandView.findViewWithTag("hsp.toast.auth.welcome.agreement.checkbox");
                checkBox.setChecked(mIsChecked);
            }

            if (!TextUtils.isEmpty(mNickname)) {
                deviceLoginView = (TextView) mLandView.findViewWithTag("hsp.auth.welcome.device.login.textview");
                // Landscape uses half the width (integer division), 11 glyph widths and a further
                // 100 px: width 1920 and a 40 px glyph give 960 − 440 − 100 = 420 px.
                textWidth = (width / 2) - (deviceLoginView.getPaint().measureText(mNickname.substring(0,1)) * 11.0f) - 100.0f;
            }
        }

        // deviceLoginView is non-null only when a nickname exists, so this branch chooses between
        // showing and hiding the nickname rows.
        if (deviceLoginView != null) {
            deviceLoginIdView.setVisibility(View.VISIBLE);
            deviceLoginIdViewPre.setVisibility(View.VISIBLE);
            // getAdjustNickName writes trial prefixes into deviceLoginView while measuring, so
            // that view's real label has to be set after this call.
            deviceLoginIdView.setText(getAdjustNickName(deviceLoginView, textWidth));
            deviceLoginView.setText(ResourceUtil.getString("hsp.toast.auth.login.saved.id.login"));

        } else {
            Log.d(TAG, "nickname is null");
            deviceLoginIdView.setVisibility(View.GONE);
            deviceLoginIdViewPre.setVisibility(View.GONE);

        }
    }

    /**
     * Called from a click handler that already holds lock; the flag is set here and cleared when
     * the response arrives, whatever its code.
     */
    private void deviceLogin() {

        mIsProcessing = true;
        DialogManager.showProgressDialog(false);

        HSPLoginService.deviceLogin(new HSPResHandler() {
			public void onReceive(Object context, HSPResult result, byte[] recData) {
                // Closed first, before any branch, so the dialog never outlives the request.
                DialogManager.closeProgressDialog();

                synchronized (lock) {
                    mIsProcessing = false;
                }

                // A non-zero code is a failure. The two listed codes close all views without an
                // alert; any other failure shows the error alert and leaves this screen open for
                // another try.
                if (result.getCode() != 0) {
                    Log.e(TAG, "directLogin failed: " + result.getCode());

                    if (result.getCode() == -2130706321 || result.getCode() == 1310831) {
                        closeAllView();
                    } else {
                        HSPResultUtil.showErrorAlertDialog(result);
                    }
                } else {
                    // Success sets the welcome-login flag that the constructor cleared, then
                    // closes every view.
                    HSPLoginService.setWelcomeLogin(true);
                    closeAllView();
                }

            }
        });

    }


    /**
     * Mirrors the agreement checkbox across both layouts.
     */
    private boolean mIsChecked = false;
    /**
     * True from deviceLogin until its callback runs; read and written under lock.
     */
    private boolean mIsProcessing = false;
    /**
     * The initial value is always overwritten in the constructor from the nickname.
     */
    private boolean mIsTerms = true;
    private final String mNickname;
    private final View mPortView;
    private final View mLandView;


    /**
     * Returns true outright in nickname mode. In terms mode it returns mIsChecked and, when that
     * is false, also shows an OK-only alert, so the click handler simply drops the tap.
     */
    private boolean checkAgreement() {

        boolean result = true;

        if(!mIsTerms) {}
        else {

            if (!mIsChecked) {
                DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.common.alert.title"),
                        ResourceUtil.getString("hsp.toast.auth.welcome.msg.alert.agreement"), null);
            }


            result = mIsChecked;
        }

        return result;
    }

    /**
     * Grows a prefix of "[nickname]" one character at a time until its measured width exceeds
     * textWidth, then keeps the first i−2 characters and appends "...". Example: a 10-character
     * title that first overflows at i=6 becomes its first 4 characters plus "...". If nothing
     * overflows, the whole bracketed title is returned. Math.max stops the end index from going
     * negative for i below 2.
     */
    private String getAdjustNickName(TextView textView, float textWidth) {

        String title = "["+mNickname+"]";

        for (int i = 0; i < title.length(); i++) {
            textView.setText(title.substring(0, i + 1));

            if (textView.getPaint().measureText(title.substring(0, i + 1)) > textWidth) {
                Log.d(TAG, "title.substring(0, i+1) : "+title.substring(0, i+1));
                title = title.substring(0, Math.max(0, i-2)) + "...";
                break;
            }
        }

        return title;
    }

    /**
     * Each of the four theme keys is optional; a null value leaves that layout colour or image
     * untouched.
     */
    private void applyUiTheme() {

        ToastWelcomeViewTheme theme = new ToastWelcomeViewTheme();
        int textColor;

        ImageView welcomeBgPort = (ImageView) mPortView.findViewWithTag("hsp.auth.welcome.bg");
        ImageView welcomeBgLand = (ImageView) mLandView.findViewWithTag("hsp.auth.welcome.bg");

        // agreement text color
        String agreementTextColorString = theme.getAgreementTextColor();

        if (agreementTextColorString != null) {

            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException on a string it cannot parse.
            textColor = Color.parseColor(agreementTextColorString);

            TextView portAgreementTextView =  (TextView) mPortView.findViewWithTag("hsp.toast.auth.welcome.agreement.textview");
            TextView landAgreementTextView = (TextView) mLandView.findViewWithTag("hsp.toast.auth.welcome.agreement.textview");
            portAgreementTextView.setTextColor(textColor);
            landAgreementTextView.setTextColor(textColor);

            // A full-length ForegroundColorSpan is added besides setTextColor, because spans in
            // the text, such as the white one from addLinkOnText, colour it over the TextView's
            // own text colour.
            TextView termsViewPort = (TextView) mPortView.findViewWithTag("hsp.toast.auth.welcome.agreement.textview");
            termsViewPort.setMovementMethod(LinkMovementMethod.getInstance());
            String contents = termsViewPort.getText().toString();
            SpannableString s = (SpannableString) termsViewPort.getText();
            s.setSpan(new ForegroundColorSpan(textColor), 0, contents.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextView termsViewLand = (TextView) mLandView.findViewWithTag("hsp.toast.auth.welcome.agreement.textview");
            termsViewLand.setMovementMethod(LinkMovementMethod.getInstance());
            String contentsLand = termsViewLand.getText().toString();
            SpannableString sLand = (SpannableString) termsViewLand.getText();
            sLand.setSpan(new ForegroundColorSpan(textColor), 0, contentsLand.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        // play guide text color
        String playGuideTextColorString = theme.getPlayGuideTextColor();
        if (playGuideTextColorString != null) {

            textColor = Color.parseColor(playGuideTextColorString);

            TextView portPlayGuideTextView =  (TextView) mPortView.findViewWithTag("hsp.toast.auth.welcome.playguide.description");
            TextView landPlayGuideTextView = (TextView) mLandView.findViewWithTag("hsp.toast.auth.welcome.playguide.description");
            portPlayGuideTextView.setTextColor(textColor);
            landPlayGuideTextView.setTextColor(textColor);

        }
        
        //background_image_port
        String backgroundImagePort = theme.getBackgroundImagePort();
        if (backgroundImagePort != null) {
        	Drawable background = ResourceUtil.getDrawable(backgroundImagePort);
        	// A null drawable leaves the portrait layout's own image in place; the landscape
        	// branch below works the same way.
        	if (background != null) welcomeBgPort.setImageDrawable(background);
		}
        
        //background_image_land
        String backgroundImageLand = theme.getBackgroundImageLand();
        if (backgroundImageLand != null) {
        	Drawable background = ResourceUtil.getDrawable(backgroundImageLand);
        	if (background != null) welcomeBgLand.setImageDrawable(background);
        }
        

    }
    
    /**
     * Beyond the base pause, this releases HSPInternalState's lock each time this view pauses.
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	HSPInternalState.unlock();
    }
}
