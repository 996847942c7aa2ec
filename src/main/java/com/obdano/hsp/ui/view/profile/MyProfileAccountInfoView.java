/*
 * Account info screen under my profile. It shows the member number, nickname and hangameId from
 * the loaded profile. When there is no ID, a connect button requests account mapping. The
 * reconnect button asks for confirmation, logs out, and closes every view on success. A progress
 * dialog covers the profile load and closes once the fields are filled, or before the error alert
 * if the load fails.
 */
package com.obdano.hsp.ui.view.profile;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPMyProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.obdano.hsp.ui.util.ProfileUtil;

public class MyProfileAccountInfoView extends ContentViewContainer {
	
	private final ViewGroup mMainView = (ViewGroup) ResourceUtil.getLayout("hsp_toast_profile_myprofile_accountinfo");
	
	public MyProfileAccountInfoView(HSPUiUri uri) {
		super(uri);
		setView(mMainView);
		
		// Loading starts right after setView, so the asynchronous callback fills views that
		// already belong to this container.
		showView();
	}
	
	private void showView() {
		DialogManager.showProgressDialog();
		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
			@Override
			public void onMyProfileLoad(HSPMyProfile profile, HSPResult result) {
				if (result.isSuccess()) {
					showMyAccountInfo(profile);
				} else {
					DialogManager.closeProgressDialog();
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}
	
	private void showMyAccountInfo(HSPMyProfile myProfile) {
		// The number shown is the value from ProfileUtil.getDisplayMemberNo, not the raw member
		// number from the profile.
		final long memberSno = ProfileUtil.getDisplayMemberNo(myProfile.getMemberNo());
		final String nickname = myProfile.getNickname();
		final String hangameId = myProfile.getHangameID();
		
		((TextView)mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.memberno.text"))
			.setText(Long.toString(memberSno));
		((TextView)mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.nickname.text"))
			.setText(nickname);
		
		// A non-null, non-empty ID is shown as text. Otherwise the connect button is wired and
		// made visible in its place.
		if (hangameId != null && hangameId.length() > 0) {
			((TextView)mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.hangameid.text")).setText(hangameId);
		} else {
			Button connect = (Button)mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.hangameid.connect");
			connect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogManager.showProgressDialog();
					HSPCore.getInstance().requestMappingToAccount(new HSPCore.HSPRequestMappingToAccountCB() {
						@Override
						public void onIdpIDMap(HSPResult result) {
							// This callback only closes the progress dialog; the mapping result is
							// not inspected here.
							DialogManager.closeProgressDialog();
						}
					});
				}
			});
			connect.setVisibility(View.VISIBLE);
		}
		
		Button reconnect = (Button)mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.hangameid.reconnect");
		reconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.toast.profile.myprofile.accountinfo.hangameid.reconnect.alert"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The confirmation is dismissed before the progress dialog is shown for
						// the logout.
						dialog.dismiss();
						
						DialogManager.showProgressDialog();
						HSPCore.getInstance().logout(new HSPCore.HSPLogoutCB() {
							@Override
							public void onLogout(HSPResult result) {				
								// The progress dialog is closed on both outcomes, before success
								// or failure is handled.
								DialogManager.closeProgressDialog();
								
								if (result.isSuccess()) {
									// A successful logout closes every view; a failure shows the
									// error alert and leaves this screen open.
									closeAllView();
								} else {
									HSPResultUtil.showErrorAlertDialog(result);
								}
							}
						});
					}
				}, null);
			}
		});
		reconnect.setVisibility(View.VISIBLE);
		
		DialogManager.closeProgressDialog();
	}
}
