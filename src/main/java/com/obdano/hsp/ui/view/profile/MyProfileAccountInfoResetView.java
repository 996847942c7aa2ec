/*
 * Account reset screen under my profile. It loads the player's own profile, then that member's
 * recently played games. It then fills one list: a header that explains the reset, a row per
 * recent game, and a footer whose button asks for confirmation before resetting the account. A
 * successful reset closes every view. A progress dialog stays up from the first load until the
 * list is built, and any failed load or reset shows an error alert instead.
 */
package com.obdano.hsp.ui.view.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPGame;
import com.hangame.hsp.HSPMyProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.BitmapUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.obdano.hsp.ui.util.DateStringUtil;
import com.obdano.hsp.ui.util.GameData;
import com.obdano.hsp.ui.util.GameDataUtil;

import java.util.List;

/**
 * 마이프로필 > 계정 정보 (계정 초기화)
 */
public class MyProfileAccountInfoResetView extends ContentViewContainer {
	
	/**
	 * Field initializers run in order, so the main layout is inflated before mGameList looks up
	 * its list view inside it.
	 */
	private final ViewGroup mMainView = (ViewGroup) ResourceUtil.getLayout("hsp_toast_profile_myprofile_accountinfo_reset");
	
	private final ListView mGameList = (ListView) mMainView.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.recentplayedgamelist");
	
	public MyProfileAccountInfoResetView(HSPUiUri uri) {
		super(uri);
		setView(mMainView);
		
		// Loading starts from the constructor, after setView, so the container already holds
		// mMainView when the asynchronous callbacks later fill it.
		showView();
	}
	
	@Override
	protected void onTopBarPressed() {
		// Position 0 is the header view added in showMyAccountInfo, so this scrolls back to the
		// very top of the screen.
		mGameList.setSelection(0);
	}
	
	/**
	 * The profile is loaded first because the recent game list is requested by its member number.
	 * The progress dialog opened here is closed at the end of showMyAccountInfo, or before the
	 * error alert when a load fails.
	 */
	private void showView() {
		DialogManager.showProgressDialog();
		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
			@Override
			public void onMyProfileLoad(final HSPMyProfile profile, HSPResult result) {
				if (result.isSuccess()) {
					// The profile parameter is final so this nested callback can pass it on to
					// showMyAccountInfo together with the game list.
					GameDataUtil.getRecentPlayedGameList(profile.getMemberNo(), new GameDataUtil.RecentPlayedGameListCallback() {
						@Override
						public void onLoadRecentPlayedGameList(List<GameData> recentGameDataList, List<GameData> recommendGameDataList, HSPResult result) {
							if (result.isSuccess()) {
								showMyAccountInfo(profile, recentGameDataList);
							} else {
								DialogManager.closeProgressDialog();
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
	
	private void showMyAccountInfo(HSPMyProfile myProfile, List<GameData> recentGameDataList) {
		// A new header and footer are inflated on each call and are then attached to the list as
		// extra rows.
		View headerView = ResourceUtil.getLayout("hsp_toast_profile_myprofile_accountinfo_reset_header");
		View footerView = ResourceUtil.getLayout("hsp_toast_profile_myprofile_accountinfo_reset_footer");
		
		final String nickname = myProfile.getNickname();
		final String hangameId = myProfile.getHangameID();
		
		// A hangameId counts as present only when it is non-null and non-empty. In that case, the
		// notice and ID rows are shown and the ID-specific description is used. Otherwise the
		// description string is formatted with the nickname.
		if (hangameId != null && hangameId.length() > 0) {
			headerView.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.hangameid.notice").setVisibility(View.VISIBLE);
			headerView.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.hangameid").setVisibility(View.VISIBLE);
			((TextView)headerView.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.hangameid.text")).setText(hangameId);
			((TextView)headerView.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.description")).setText(ResourceUtil.getString("hsp.toast.profile.myprofile.accountinfo.reset.hangameid.description"));
		} else {
			((TextView)headerView.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.description")).setText(ResourceUtil.getString("hsp.toast.profile.myprofile.accountinfo.reset.nohangameid.description", nickname));
		}
		
		Button reconnect = (Button)footerView.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.hangameid.reset");
		reconnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String alertMessage;
				// This applies the same present-ID rule as the header, using the captured final
				// value, to pick the confirmation text.
				if (hangameId != null && hangameId.length() > 0) {
					alertMessage = ResourceUtil.getString("hsp.toast.profile.myprofile.accountinfo.reset.hangameid.reset.alert.hid");
				} else {
					alertMessage = ResourceUtil.getString("hsp.toast.profile.myprofile.accountinfo.reset.hangameid.reset.alert.nohid");
				}
				
				// Only OK triggers the reset. The cancel listener is null, so Cancel just
				// dismisses the dialog.
				DialogManager.showAlertDialogWithOkCancelButton(alertMessage, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The confirmation is dismissed before the progress dialog is shown, so
						// only the progress dialog is on screen while the reset runs.
						dialog.dismiss();
						
						DialogManager.showProgressDialog();
						HSPCore.getInstance().resetAccount(new HSPCore.HSPResetAccountCB() {
							@Override
							public void onAccountReset(HSPResult result) {
								// The progress dialog is closed before branching, so it goes away
								// on both success and failure.
								DialogManager.closeProgressDialog();
								
								if (result.isSuccess()) {
									// After a successful reset, every open view is closed instead
									// of only this one.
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
		
		// On older Android releases, headers and footers must be added before setAdapter, so these
		// two calls come first.
		mGameList.addHeaderView(headerView);
		mGameList.addFooterView(footerView);
		
		// getView below inflates its row layout by name, so this id only reaches the ArrayAdapter
		// constructor.
		final int layoutId = ResourceUtil.getResourceId("hsp.profile.myprofile.accountinfo.reset.item", "layout");
		ListAdapter adapter = new GameListAdapter(ResourceUtil.getContext(),
				layoutId, recentGameDataList);
		mGameList.setAdapter(adapter);
		
		// This closes the progress dialog opened in showView once the list is in place.
		DialogManager.closeProgressDialog();
	}
	
	private class GameListAdapter extends ArrayAdapter<GameData> {
		
		/**
		 * This is the same list that was handed to the superclass, and getView indexes into it by
		 * adapter position.
		 */
		private final List<GameData> mGameDataList;
		
		public GameListAdapter(Context context, int textViewResourceId,
				List<GameData> gameDataList) {
			super(context, textViewResourceId, gameDataList);
			
			mGameDataList = gameDataList;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View gameItemView;
			// A recycled row is reused when the list supplies one; otherwise a new row is inflated
			// by layout name.
			if (convertView == null) {
				gameItemView = ResourceUtil.getLayout("hsp_toast_profile_myprofile_accountinfo_reset_item");
			} else {
				gameItemView = convertView;
			}
			
			GameData data = mGameDataList.get(position);
			HSPGame game = data.getGame();
			//Game Icon Image View
			game.downloadGameIcon(new HSPGame.HSPDownloadGameIconCB() {
				@Override
				public void onIconDownload(Bitmap icon, HSPResult result) {
					if (result.isSuccess() && icon != null) {
						Drawable drawableImage = BitmapUtil.getRoundPicture(icon);
						((ImageView)gameItemView.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.item.image")).setImageDrawable(drawableImage);
					}
				}
			});
			
			((TextView)gameItemView.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.item.name")).setText(game.getGameName());
			((TextView)gameItemView.findViewWithTag("hsp.profile.myprofile.accountinfo.reset.item.date")).setText(ResourceUtil.getString("hsp.toast.profile.myprofile.accountinfo.reset.gamelist.date", DateStringUtil.getDateString(data.getLastPlayedDate())));
						
			return gameItemView;
		}
	}
}
