/*
 * Contacts-use consent screen under my profile. It rebuilds its state on every resume. When it
 * regains focus after SMS certification, it forwards to a follow-up screen or closes, depending on
 * the view that opened it. Otherwise it clears the consent checkbox and wires the OK button. A
 * checked box launches phone number setting, in Japan after a SIM operator check. An unchecked box
 * offers a dialog to leave or to agree again.
 */
package com.obdano.hsp.ui.view.profile;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.hangame.hsp.HSPResult;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.HSPLocaleUtil;
import com.hangame.hsp.util.Log;
import com.obdano.hsp.ui.util.TelephonyUtil;

public class MyProfileAgreementUseContactsView extends ContentViewContainer {
	private static final String TAG = "MyProfileAgreementUseContactsView";
	
	private final ViewGroup mMainView = (ViewGroup) ResourceUtil.getLayout("hsp_toast_profile_myprofile_agreement_usecontacts");

	private final String phoneNo;
	
	public MyProfileAgreementUseContactsView(HSPUiUri uri) {
		super(uri);

		// phoneNo comes from the launching URI and may be null. It is forwarded only when
		// non-empty.
		this.phoneNo = uri.getParameter("phoneNo");
		
		setView(mMainView);
	}
	
	
	@Override
	protected void onResume() {
		// Running showView on every resume, not in the constructor, lets the screen react when it
		// is resumed after SMS certification.
		showView();
	}
	
	private void showView() {
		// This branch runs only when the view that handed control back here is SMS certification.
		if ("profile.myprofile.smscertification".equalsIgnoreCase(getReturnViewAction())) {
			final String previousViewAction = getPreviousView().getAction();
		
			// Only these two previous actions lead on to another screen, after setting "_history"
			// to false on this view's URI. Any other previous view just closes this one.
			if ("profile.myprofile".equalsIgnoreCase(previousViewAction)) {
				getUiUri().setParameter("_history", "false");
				HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("profile.myprofile.recommendthisgame"));
			} else if ("social.follow".equalsIgnoreCase(previousViewAction)) {
				getUiUri().setParameter("_history", "false");
				HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.follow.contacts"));
			} else {
				closeView();
			}
		} else {
			final CheckBox agreement = (CheckBox)mMainView.findViewWithTag("hsp.profile.myprofile.agreement.usecontacts.check");
			// The checkbox is cleared each time the screen is shown, so consent has to be given
			// again after each resume.
			agreement.setChecked(false);
			
			// The previous action is captured as final because the OK listener below uses it to
			// pick the unchecked-case dialog.
			final String previousViewAction = getPreviousView().getAction();
			Log.v(TAG, "previousViewAction=" + previousViewAction);
			
			// The extra explanatory alert appears only when this screen was opened from the
			// profile detail view.
			if ("profile.myprofile.detail".equalsIgnoreCase(previousViewAction)) {
				DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.profile.myprofile.agreement.usecontacts.alert.myprofile"), null);
			}
			
			mMainView.findViewWithTag("hsp.profile.myprofile.agreement.usecontacts.ok").setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.v(TAG, "OnClick: " + agreement.isChecked());
					if (agreement.isChecked()) {
						final HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.setting.phonenumber");
						// The comparison is case-insensitive against "", so this is simply a
						// non-null and non-empty check.
						if (phoneNo != null && !"".equalsIgnoreCase(phoneNo)) {
							uri.setParameter("phoneNo", phoneNo);
						}
						
						// In Japan the SIM operator is checked first, under a progress dialog. The
						// phone number screen is launched whatever the check returns, with
						// "simOperatorAu" set only when the check returns true; the result object
						// is not inspected.
						if (HSPLocaleUtil.isJapan()) {
							DialogManager.showProgressDialog();
							TelephonyUtil.checkSimOperatorIsAu(new TelephonyUtil.CheckSimOperatorIsAuCB() {
								@Override
								public void onCheck(boolean isSimOperatorAu, HSPResult result) {
									DialogManager.closeProgressDialog();
									
									if (isSimOperatorAu) {
										uri.setParameter("simOperatorAu", "true");
									}
									HSPUiLauncher.getInstance().launch(uri);
								}
							});
						} else {
							HSPUiLauncher.getInstance().launch(uri);
						}
					} else {
						// When opened from social follow, the positive "back" button closes this
						// screen. The "reagree" button has no listener, so it only dismisses the
						// dialog and the screen stays.
						if ("social.follow".equalsIgnoreCase(previousViewAction)) {
							DialogManager.showAlertDialogWithOkCancelButton(
									ResourceUtil.getString("hsp.toast.profile.myprofile.agreement.usecontacts.alert.unchecked.follow"),
									ResourceUtil.getString("hsp.toast.profile.myprofile.agreement.usecontacts.alert.unchecked.follow.back"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											closeView();
										}
									},
									ResourceUtil.getString("hsp.toast.profile.myprofile.agreement.usecontacts.alert.unchecked.reagree"),
									null);
						} else {
							// From any other origin, the positive button uses the common label and
							// also closes this screen, while "reagree" again just dismisses the
							// dialog.
							DialogManager.showAlertDialogWithOkCancelButton(
									ResourceUtil.getString("hsp.toast.profile.myprofile.agreement.usecontacts.alert.unchecked.myprofile"),
									ResourceUtil.getString("hsp.common.alert.positive.button"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											closeView();
										}
									},
									ResourceUtil.getString("hsp.toast.profile.myprofile.agreement.usecontacts.alert.unchecked.reagree"),
									null);
						}
					}
				}
			});
		}
	}
}
