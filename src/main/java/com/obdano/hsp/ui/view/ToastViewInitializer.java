/*
 * Registers each UI name with the view class that renders it, so that a lookup such as
 * HSPUiFactory.getUiUri("more") in ToastGnbView can resolve to these classes. Several names share
 * one class, and some calls pass a third argument, an option string in key=value form joined by
 * "&". All names registered here are distinct.
 */
package com.obdano.hsp.ui.view;

import android.content.Context;

import com.hangame.hsp.ui.HSPUiFactory;
import com.obdano.hsp.ui.view.achievement.AchievementView;
import com.obdano.hsp.ui.view.achievement.vs.AchievementCompareView;
import com.obdano.hsp.ui.view.more.MoreView;
import com.obdano.hsp.ui.view.more.PasswordChangeWebView;
import com.obdano.hsp.ui.view.profile.MyProfileAccountInfoResetView;
import com.obdano.hsp.ui.view.profile.MyProfileAccountInfoView;
import com.obdano.hsp.ui.view.profile.MyProfileAccountView;
import com.obdano.hsp.ui.view.profile.MyProfileAgreementUseContactsView;
import com.obdano.hsp.ui.view.profile.MyProfileDetailView;
import com.obdano.hsp.ui.view.profile.MyProfilePhotoCropView;
import com.obdano.hsp.ui.view.profile.MyProfilePhotoPickView;
import com.obdano.hsp.ui.view.profile.MyProfileRecommendThisGameView;
import com.obdano.hsp.ui.view.profile.MyProfileSettingPhoneNumberView;
import com.obdano.hsp.ui.view.profile.MyProfileSettingPrivacyView;
import com.obdano.hsp.ui.view.profile.MyProfileSettingView;
import com.obdano.hsp.ui.view.profile.MyProfileSmsCertificationView;
import com.obdano.hsp.ui.view.profile.MyProfileSnsView;
import com.obdano.hsp.ui.view.profile.MyProfileView;
import com.obdano.hsp.ui.view.profile.RecentPlayedGameListView;
import com.obdano.hsp.ui.view.profile.UserProfileDetailView;
import com.obdano.hsp.ui.view.profile.UserProfileImageView;
import com.obdano.hsp.ui.view.profile.UserProfileView;
import com.obdano.hsp.ui.view.profile.VsSelectFriendView;
import com.obdano.hsp.ui.view.ranking.RankingDetailView;
import com.obdano.hsp.ui.view.ranking.RankingListView;
import com.obdano.hsp.ui.view.ranking.RankingVsView;
import com.obdano.hsp.ui.view.social.BlockView;
import com.obdano.hsp.ui.view.social.BlockingListView;
import com.obdano.hsp.ui.view.social.FollowView;
import com.obdano.hsp.ui.view.social.FollowingListView;
import com.obdano.hsp.ui.view.social.follow.FollowContactsView;
import com.obdano.hsp.ui.view.social.follow.FollowFollowersView;
import com.obdano.hsp.ui.view.social.follow.FollowNicknameView;
import com.obdano.hsp.ui.view.social.follow.sns.FollowSnsMe2dayView;
import com.obdano.hsp.ui.view.social.follow.sns.FollowSnsTwitterView;

/**
 * Toast UI 컴포넌트를 HSPUIFactory에 등록한다.
 */
public final class ToastViewInitializer {

	/**
	 * A single pass of registerUiUri calls, one per name.
	 */
	public static void initialize(Context context) {
		// "gnb" names ToastGnbView, the tab bar that requests several of the names below.
		HSPUiFactory.registerUiUri("gnb", ToastGnbView.class.getName());

		// The mine tab requests "profile.myprofile". Any name starting with "profile" makes
		// ToastGnbView.setGnbItem highlight mine.
		HSPUiFactory.registerUiUri("profile.myprofile", MyProfileView.class.getName());
		HSPUiFactory.registerUiUri("profile.myprofile.detail", MyProfileDetailView.class
				.getName());
		// The nickname and todaywords names both map to MyProfileSettingView.
		HSPUiFactory.registerUiUri("profile.myprofile.setting.nickname",
				MyProfileSettingView.class.getName());
		HSPUiFactory.registerUiUri("profile.myprofile.setting.todaywords", MyProfileSettingView.class
				.getName());
		
		HSPUiFactory.registerUiUri("profile.myprofile.photopick", MyProfilePhotoPickView.class
				.getName());
		// Photo crop is registered with two options, "_history=false" and "_gnbShow=false".
		HSPUiFactory.registerUiUri("profile.myprofile.photocrop", MyProfilePhotoCropView.class
				.getName(), "_history=false&_gnbShow=false");
		HSPUiFactory.registerUiUri("profile.myprofile.setting.phonenumber",
				MyProfileSettingPhoneNumberView.class.getName());
		HSPUiFactory.registerUiUri("profile.myprofile.setting.privacy",
				MyProfileSettingPrivacyView.class.getName());

		// "settings" reuses the privacy settings class. Its prefix matches no branch in
		// setGnbItem, so it highlights no tab.
		HSPUiFactory.registerUiUri("settings", MyProfileSettingPrivacyView.class
				.getName());

		HSPUiFactory.registerUiUri("settings.account", MyProfileAccountView.class
				.getName());
		// The account info pages can each be reached by two names: "profile.myprofile.accountinfo"
		// and "settings.account.mapping" open one class, and the two ".reset" names open another.
		HSPUiFactory.registerUiUri("profile.myprofile.accountinfo",
				MyProfileAccountInfoView.class.getName());
		HSPUiFactory.registerUiUri("profile.myprofile.accountinfo.reset",
				MyProfileAccountInfoResetView.class.getName());

		HSPUiFactory.registerUiUri("settings.account.mapping",
				MyProfileAccountInfoView.class.getName());
		HSPUiFactory.registerUiUri("settings.account.reset",
				MyProfileAccountInfoResetView.class.getName());

		HSPUiFactory.registerUiUri("settings.sns",
				MyProfileSnsView.class.getName());

		// The image viewer is registered with "_gnbShow=false" only, with no history option.
		HSPUiFactory.registerUiUri("profile.imageview",
				UserProfileImageView.class.getName(), "_gnbShow=false");
		HSPUiFactory.registerUiUri("profile.myprofile.smscertification",
				MyProfileSmsCertificationView.class.getName());

		// 전화번호 연계 동의 팝업
		HSPUiFactory.registerUiUri("profile.myprofile.agreement.usecontacts",
				MyProfileAgreementUseContactsView.class.getName());

		// 해당 게임 추천하기 페이지
		HSPUiFactory.registerUiUri("profile.myprofile.recommendthisgame",
				MyProfileRecommendThisGameView.class.getName());
		// 최근 플레이 한 게임 리스트 페이지
		HSPUiFactory.registerUiUri("profile.recentplayedgamelist",
		RecentPlayedGameListView.class.getName());
		// User profile names also start with "profile", so they fall under the mine tab.
		HSPUiFactory.registerUiUri("profile.userprofile",
				UserProfileView.class.getName());
		HSPUiFactory.registerUiUri("profile.userprofile.detail",
				UserProfileDetailView.class.getName());
		// Achievement and ranking names are mapped to the mine tab by the prefix checks in
		// setGnbItem as well.
		HSPUiFactory.registerUiUri("achievement.list",
				AchievementView.class.getName());
		HSPUiFactory.registerUiUri("achievement.vs",
				AchievementCompareView.class.getName());
		// VsSelectFriendView serves both "achievement.vs.select" and "ranking.vs.select", each
		// registered with "_history=false".
		HSPUiFactory.registerUiUri("achievement.vs.select", VsSelectFriendView.class
				.getName(), "_history=false");
		HSPUiFactory.registerUiUri("ranking.list",
				RankingListView.class.getName());
		HSPUiFactory.registerUiUri("ranking.detail",
				RankingDetailView.class.getName());
		HSPUiFactory.registerUiUri("ranking.vs",
				RankingVsView.class.getName());
		HSPUiFactory.registerUiUri("ranking.vs.select", VsSelectFriendView.class
				.getName(), "_history=false");
		// The friend tab opens this name. Both "social.*" names below it highlight the friend tab.
		HSPUiFactory.registerUiUri("social.followinglist",
				FollowingListView.class.getName());
		//hangame recommend 지원 페이지
		HSPUiFactory.registerUiUri("social.recommendlist",
				FollowingListView.class.getName(), "socialListType=recommendList");
		
		HSPUiFactory.registerUiUri("social.blockinglist",
				BlockingListView.class.getName());
		HSPUiFactory.registerUiUri("social.follow",
				FollowView.class.getName());
		HSPUiFactory.registerUiUri("social.block",
				BlockView.class.getName());
		HSPUiFactory.registerUiUri("social.follow.contacts",
				FollowContactsView.class.getName());
		HSPUiFactory.registerUiUri("social.follow.followers",
				FollowFollowersView.class.getName());
		HSPUiFactory.registerUiUri("social.follow.sns.me2day",
				FollowSnsMe2dayView.class.getName());
		HSPUiFactory.registerUiUri("social.follow.sns.twitter",
				FollowSnsTwitterView.class.getName());
		HSPUiFactory.registerUiUri("social.follow.nickname",
				FollowNicknameView.class.getName());

		// The more tab opens this name. Tapping any tab while it is current clears the
		// notification badge.
		HSPUiFactory.registerUiUri("more", MoreView.class
				.getName());

		// This is the only registration here that passes "useHSPWebUiBase=true".
		HSPUiFactory.registerUiUri("modify.password", PasswordChangeWebView.class.getName(), "useHSPWebUiBase=true");
	}
}
