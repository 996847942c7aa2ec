/*
 * Shows address-book contacts as list rows grouped under the first Hangul initial sound of each
 * name, and marks each row by whether its phone number belongs to a followed member. Rows whose
 * number has a profile in the friend map get an online mark when that member's game number is
 * above zero and online status is exposed. Other rows get an invite button. A tap on that button
 * asks for confirmation, loads the user's own profile for the sender phone number, and then sends
 * a recommendation SMS to the contact.
 */
package com.obdano.hsp.ui.view.social.follow;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hangame.hsp.HSPMyProfile;
import com.hangame.hsp.HSPProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPSocial;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.BitmapUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;
import com.hangame.hsp.util.contact.Contact;
import com.obdano.hsp.ui.util.HangulUtils;

import java.util.List;
import java.util.Map;

public class FollowContactsAdapter extends ArrayAdapter<Contact> {
	
	private static final String TAG = "HSP FollowContactsAdapter";
	
	private LayoutInflater mInflater;
	private int mLayout = 0;
	/**
	 * Contact phone number to the profile of the followed member using it; a missing key means the
	 * row offers an invite instead of status.
	 */
	private Map<String, HSPProfile> mFriendMap;
	/**
	 * Member number to that member's current game number; a value above zero is read as online.
	 */
	private Map<Long, Integer> mOnlineMap;

	public FollowContactsAdapter(Context context, int layout,
			List<Contact> objects, Map<String, HSPProfile> friendMap, Map<Long, Integer> onlineMap) {
		super(context, layout, objects);
		
		mLayout = layout;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFriendMap = friendMap;
		mOnlineMap = onlineMap;
	}

	/**
	 * Rows are recycled, so every visibility, text and listener that can differ between contacts
	 * is set again on each call, not only when the row is first inflated.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//initialization
		FollowContactsViewHolder viewHolder;
		// Inflate and cache the child views once per new row; a recycled row gets them back from
		// its tag.
		if(convertView == null){
			convertView = mInflater.inflate(mLayout, parent, false);
			viewHolder = new FollowContactsViewHolder();
			((RelativeLayout)convertView.findViewWithTag("hsp.social.list.row"))
					.setBackgroundColor(ResourceUtil.getColor("hsp.common.white"));
			viewHolder.userIcon = (ImageView)convertView.findViewWithTag("hsp.social.list.row.photo");
			viewHolder.nickname = (TextView)convertView.findViewWithTag("hsp.social.list.row.nickname");
			viewHolder.onMark = (ImageView)convertView.findViewWithTag("hsp.social.list.row.onoff");
			viewHolder.inviteButton = (Button)convertView.findViewWithTag("hsp.social.list.row.button");
			viewHolder.inviteButton.setText(ResourceUtil.getString("hsp.toast.social.button.invite"));
			convertView.setTag(viewHolder);
			// Starts hidden; the bind step below shows it only for matched, online members.
			viewHolder.onMark.setVisibility(View.GONE);
		}else{
			viewHolder = (FollowContactsViewHolder)convertView.getTag();
		}
		
		Contact item = getItem(position);
		
		// 앞에 남아있는 바인드를 제거. 
		viewHolder.userIcon.setImageDrawable(null);
		if(item!=null){
			Log.d(TAG, "mFriendMap.size : " + mFriendMap.size());
			Log.d(TAG, "PhoneNum : " + item.getPhoneNum());
			
			String name = item.getName();
			// Only the first character of the name's initial-sound string is used as the group
			// key.
			String initialSound = HangulUtils.getHangulInitialSound(name).substring(0, 1);
			
			// The first row always opens a group, so its header is shown without a comparison.
			if(position == 0) {
				TextView nameTitle = (TextView)convertView.findViewWithTag("hsp.social.list.row.grouptext.title");
				nameTitle.setText(initialSound);
				RelativeLayout group = (RelativeLayout)convertView.findViewWithTag("hsp.social.list.row.grouptext");
				group.setVisibility(View.VISIBLE);
			} else {
				String currInitialSound = HangulUtils.getHangulInitialSound(name).substring(0, 1);
				String beforeInitialSound = HangulUtils.getHangulInitialSound(getItem(position-1).getName()).substring(0, 1);
				
				// A header is shown only where the initial changes from the previous row, e.g. two
				// consecutive names with the same initial show it on the first row and hide it on
				// the second. The explicit GONE is needed because a recycled row may still show an
				// old header.
				if(beforeInitialSound.equals(currInitialSound) == false) {
					TextView nameTitle = (TextView)convertView.findViewWithTag("hsp.social.list.row.grouptext.title");
					nameTitle.setText(currInitialSound);
					View group = convertView.findViewWithTag("hsp.social.list.row.grouptext");	
					group.setVisibility(View.VISIBLE);
				} else {
					View group = convertView.findViewWithTag("hsp.social.list.row.grouptext");
					group.setVisibility(View.GONE);
				}
			}
			
			if(item.getUserIcon()!=null){
				viewHolder.userIcon.setImageDrawable(
						BitmapUtil.getCirclePicture(item.getUserIcon()));
			}
			viewHolder.nickname.setText(name);
			
			// The friend map is keyed by the phone number exactly as the contact stores it, so a
			// number formatted differently finds no profile.
			HSPProfile profile = mFriendMap.get(item.getPhoneNum());
			
			if(profile == null) {
				viewHolder.inviteButton.setVisibility(View.VISIBLE);
				viewHolder.onMark.setVisibility(View.GONE);
			} else {
				Integer gameNo = mOnlineMap.get(profile.getMemberNo());
				
				// For example, an entry of 42 to 3 with exposure on shows the mark, while a game
				// number of 0, no entry, or exposure off hides it.
				if(gameNo != null && gameNo > 0 && profile.isOnlineExposed()) {
					viewHolder.onMark.setVisibility(View.VISIBLE);
				} else {
					viewHolder.onMark.setVisibility(View.GONE);
				}

				viewHolder.inviteButton.setVisibility(View.GONE);
			}

			// Phone and name are stored on the button under resource-id keys so the click handler
			// reads the values of the contact currently bound to this recycled button.
			viewHolder.inviteButton.setTag(
					ResourceUtil.getResourceId("hsp.toast.social.follow.contacts.phoneno.tag", "string"), item.getPhoneNum());
			viewHolder.inviteButton.setTag(
					ResourceUtil.getResourceId("hsp.toast.social.follow.contacts.name.tag", "string"), item.getName());
			
			// A new listener replaces the old one on every bind; nothing runs until the user
			// confirms the dialog.
			viewHolder.inviteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					DialogManager.showAlertDialogWithOkCancelButton(
						ResourceUtil.getString("hsp.toast.social.follow.contacts.sendsms"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The progress dialog covers the chained profile load and SMS
								// send.
								DialogManager.showProgressDialog();
								// myProfile 이 필요하므로 여기서 로딩 
								HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
									
									@Override
									public void onMyProfileLoad(HSPMyProfile hspMyProfile, HSPResult hspResult) {
										if(hspResult.isSuccess()){
											// SMS 보내줌
											String receivePhoneNo = (String)v.getTag(ResourceUtil.getResourceId("hsp.toast.social.follow.contacts.phoneno.tag", "string"));
											String receiveName = (String)v.getTag(ResourceUtil.getResourceId("hsp.toast.social.follow.contacts.name.tag", "string"));
											Log.d(TAG, "친구 초대!!!!! TO " + hspMyProfile.getPhoneNo());
											Log.d(TAG, "친구 초대!!!!! RE " + receivePhoneNo + "::"+ receiveName);
											
											// Sends from the user's own phone number, taken from
											// the just-loaded profile, to the contact's number and
											// name.
											HSPSocial.sendRecommendingSMS(hspMyProfile.getPhoneNo(), receivePhoneNo, 
													receiveName, new HSPSocial.HSPSendRecommendingSMSCB() {
												
												@Override
												public void onSMSSend(HSPResult hspResult) {
													if(hspResult.isSuccess()){
														DialogManager.showAlertDialogWithOkButton(
															ResourceUtil.getString("hsp.toast.social.follow.contacts.sendsms.ok"), 
															null);
													}else{
														Log.w(TAG, "@@@@@> sendRecommendingSMS fail ::" + hspResult);
														
														// Two specific result codes get their own messages,
														// invalid phone number and exceeded SMS, and every
														// other failure uses the generic error dialog.
														if(hspResult.getCode() == 61444) {
															DialogManager.showAlertDialogWithOkButton(
																ResourceUtil.getString("hsp.toast.social.follow.contacts.invalid.phonenumber"), 
																null);
														} else if(hspResult.getCode() == 196612) {
															DialogManager.showAlertDialogWithOkButton(
																ResourceUtil.getString("hsp.toast.profile.myprofile.recommendthisgame.alert.exceeded.sms"), 
																null);
														} else {
															HSPResultUtil.showErrorAlertDialog(hspResult);
														}
													}
												}
											});
										}else{
											Log.w(TAG, "@@@@@> loadMyProfile fail ::" + hspResult);
											HSPResultUtil.showErrorAlertDialog(hspResult);
										}
									}
								});
							}
						}, null);
				}
			});
		}else{
			Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> NULL !!" + position+"::"+item );
		}
		return convertView;
	}

	/**
	 * Holds the row's child views so a recycled row skips the tag lookups.
	 */
	private class FollowContactsViewHolder {
		ImageView userIcon;
		TextView nickname;
		ImageView onMark; // 온라인일때 표시해줄 마크~
		Button inviteButton;
	}
}
