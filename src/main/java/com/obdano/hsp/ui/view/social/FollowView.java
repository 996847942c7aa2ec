/*
 * Menu screen offering ways to add friends, where each entry opens another screen through the
 * launcher. Before wiring the listeners, the constructor hides the me2day entry outside Korea and
 * the contacts entry in the global locale. The contacts entry first loads the user's own profile.
 * It opens the contacts screen if address book use is enabled, and otherwise the contacts
 * agreement screen.
 */
package com.obdano.hsp.ui.view.social;

import android.view.View;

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
import com.hangame.hsp.util.Log;

public class FollowView extends ContentViewContainer {
	private static final String TAG = "HSP FollowView";

	private View mMainView;

	public FollowView(HSPUiUri uri) {
		super(uri);
		Log.d(TAG, "FollowView 생성자 호출!!!");


		mMainView = ResourceUtil.getLayout("hsp_toast_social_follow");
		setView(mMainView);
		
		// Hidden entries still receive listeners in setClickListener, but a view with GONE
		// visibility cannot be tapped.
		if(!HSPLocaleUtil.isKorea()) {
			mMainView.findViewWithTag("hsp.social.follow.sns.me2day").setVisibility(View.GONE);
		}
		if(HSPLocaleUtil.isGlobal()) {
			mMainView.findViewWithTag("hsp.social.follow.contacts").setVisibility(View.GONE);
		}
		
		setClickListener();
	}

	private void setClickListener() {
		//별명으로 추가하기 버튼 리스너 
		mMainView.findViewWithTag("hsp.social.follow.nickname").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "별명으로 친구 추가!!!");
				HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.follow.nickname"));
			}
		});

		mMainView.findViewWithTag("hsp.social.follow.follower").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "나를 추가한 사람 추가!!!");
				HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.follow.followers"));
			}
		});
		
		mMainView.findViewWithTag("hsp.social.follow.recommend").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "추천 친구 추가하기");
				HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.recommendlist"));
			}
		});
		mMainView.findViewWithTag("hsp.social.follow.contacts").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "내주소록 친구 추가!!!");

				// The screen to open depends on the user's own profile, so the profile is loaded
				// first. If loading fails, an error dialog is shown instead of either screen.
				DialogManager.showProgressDialog();
				HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
					@Override
					public void onMyProfileLoad(HSPMyProfile profile,
							HSPResult result) {
						if(result.isSuccess()) {
							// Without address book use enabled, the user is sent to the agreement
							// screen rather than the contacts list.
							if(profile.useAddressBook()) {
								HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.follow.contacts"));								
							}
							else {
								HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("profile.myprofile.agreement.usecontacts"));
							}
						}
						else {
							Log.w(TAG, "@@@@@> loadMyProfile fail ::" + result);
							HSPResultUtil.showErrorAlertDialog(result);
						}
					}
				});
				
				
			}
		});
		
		mMainView.findViewWithTag("hsp.social.follow.sns.me2day").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "me2day 친구 추가!!!");
				HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.follow.sns.me2day"));
			}
		});				
		mMainView.findViewWithTag("hsp.social.follow.sns.twitter").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "twitter 팔로잉 추가!!!");
				HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("social.follow.sns.twitter"));
			}
		});
		
	}


}
