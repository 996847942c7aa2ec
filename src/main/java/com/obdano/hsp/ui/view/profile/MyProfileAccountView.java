/*
 * Account summary screen under my profile. It loads the player's own profile, shows the display
 * member number, and wires rows that launch the account info screen and the account reset screen.
 * Each launch passes the hangameId along when the profile has one. Subclasses can swap in a
 * different layout through getViewLayout and change the loading through showView.
 */
package com.obdano.hsp.ui.view.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hangame.hsp.HSPMyProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.HSPLocaleUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.obdano.hsp.ui.util.ProfileUtil;

public class MyProfileAccountView extends ContentViewContainer {
	
	/**
	 * getViewLayout is called during field initialization. An override runs before the subclass's
	 * own fields are initialized, so it must not rely on them.
	 */
	protected final ViewGroup mMainView = getViewLayout();
	
	public MyProfileAccountView(HSPUiUri uri) {
		super(uri);
		setView(mMainView);
		
		showView();
	}
	
	protected ViewGroup getViewLayout() {
		return (ViewGroup) ResourceUtil.getLayout("hsp_toast_profile_myprofile_account");
	}
	
	protected void showView() {
		DialogManager.showProgressDialog();
		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
			@Override
			public void onMyProfileLoad(HSPMyProfile profile, HSPResult result) {
				// Only a successful load reaches showAccountInfo, which closes the progress dialog
				// itself. The failure branch closes it here before alerting.
				if (result.isSuccess()) {	
					showAccountInfo(profile);
				} else {
					DialogManager.closeProgressDialog();
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}
	
	private void showAccountInfo(HSPMyProfile myProfile) {
		final long displayMemberNo = ProfileUtil.getDisplayMemberNo(myProfile.getMemberNo());
		
		((TextView)mMainView.findViewWithTag("hsp.profile.myprofile.detail.memberno.text"))
			.setText(Long.toString(displayMemberNo));
		
		// The member number row becomes clickable, and the reset notice appears, only for the
		// Korea or global locale. The reset row's listener below is attached in every locale.
		if (HSPLocaleUtil.isKorea() || HSPLocaleUtil.isGlobal()) {
			mMainView.findViewWithTag("hsp.profile.myprofile.detail.memberno").setOnClickListener(getMemberNoOnClickListener(myProfile));
			mMainView.findViewWithTag("hsp.profile.myprofile.detail.reset.notice").setVisibility(View.VISIBLE);
		}
		mMainView.findViewWithTag("hsp.profile.myprofile.detail.reset").setOnClickListener(getResetOnClickListener(myProfile));
		
		DialogManager.closeProgressDialog();
	}
	
	/**
	 * This is protected so subclasses can replace what tapping the member number does.
	 */
	protected View.OnClickListener getMemberNoOnClickListener(final HSPMyProfile myProfile) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.accountinfo");
				
				String hangameId = myProfile.getHangameID();
				// Only a null ID is skipped here; an empty string is still passed as the
				// "hangameId" parameter.
				if (hangameId != null) {
					uri.setParameter("hangameId", hangameId);
				}
				
				HSPUiLauncher.getInstance().launch(uri);
			}
		};
	}
	
	private View.OnClickListener getResetOnClickListener(final HSPMyProfile myProfile) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This does the same as the member number listener, but opens the reset screen
				// instead of the account info screen.
				HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile.accountinfo.reset");
				
				String hangameId = myProfile.getHangameID();
				if (hangameId != null) {
					uri.setParameter("hangameId", hangameId);
				}
				
				HSPUiLauncher.getInstance().launch(uri);
			}
		};
	}
}
