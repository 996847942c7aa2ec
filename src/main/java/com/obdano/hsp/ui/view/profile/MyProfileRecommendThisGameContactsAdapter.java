/*
 * Binds contact rows for the recommend-this-game list and sends a recommendation when a row is
 * tapped. getView groups rows under a heading taken from the contact's sort id when
 * HSPLocaleUtil.isJapan() is true, and otherwise from the first character of the Hangul initial
 * sound of the name. A tap leads to sendEmail in that locale and to sendSMS elsewhere. Each path
 * asks for a confirmation or a choice in a dialog, shows a progress dialog, calls HSPSocial and
 * maps the result code to an alert.
 */
package com.obdano.hsp.ui.view.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPSocial;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.HSPLocaleUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;
import com.hangame.hsp.util.contact.Contact;
import com.obdano.hsp.ui.util.HangulUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The sender phone number and the game name are fixed at construction and shared by every row, so
 * changing them needs a new adapter.
 */
class MyProfileRecommendThisGameContactsAdapter extends ArrayAdapter<Contact> {

	private static final String TAG = "MyProfileRecommendThisGameContactsAdapter";
	private static final String HANGAME_EMAIL = "recommend@sender.example";
	
	/**
	 * The sender's own number, passed as the first argument of sendRecommendingSMS; the recipient
	 * number comes from each contact.
	 */
	private final String mPhoneNo;
	/**
	 * Inserted together with the contact name into the SMS and e-mail confirmation strings.
	 */
	private final String mGameName;
	
	public MyProfileRecommendThisGameContactsAdapter(Context context,
			int layout, ArrayList<Contact> itemList, String phoneNo, String gameName) {
		super(context, layout, itemList);
		
		Log.v(TAG, "MyProfileRecommendThisGameContactsAdapter() : " + itemList.size());
		
		mPhoneNo = phoneNo;
		mGameName = gameName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Log.v(TAG, "getView() : " + position);
		
		// A recycled row is reused as it is, so every visible part below is reset on each call:
		// the group heading visibility, the name and the click listener.
		View contactsListView = (convertView == null) ? ResourceUtil.getLayout("hsp_toast_profile_myprofile_recommendthisgame_contactslist") : convertView;
		
		final Contact contact = getItem(position);
		
		if(contact != null) {
			
			Log.d(TAG, "Name : " + contact.getName());
			Log.d(TAG, "PhoneNum : " + contact.getPhoneNum());
			Log.d(TAG, "Email : " + contact.getEmail());

			// 초성 문자로 구분되는 Group UI
			//
			String sound = getSound(contact);
			// A heading shows only where the sound differs from the previous row's sound; for
			// sounds A, A, B at positions 0, 1, 2, headings appear at 0 and 2, and position 0
			// always gets one because it has no predecessor.
			if(position == 0) {
				setGroupText(contactsListView, sound);
			} else {
				String beforeSound = getSound(getItem(position-1));
				if(!beforeSound.equals(sound)) {
					setGroupText(contactsListView, sound);
				} else {
					// Hidden explicitly because a recycled row may still show a heading from its
					// earlier position.
					contactsListView.findViewWithTag("hsp.profile.myprofile.recommendthisgame.contactslist.grouptext").setVisibility(View.GONE);
				}
			}
			
			// 연락처(이름) UI
			//
			TextView nameText = (TextView)contactsListView.findViewWithTag("hsp.profile.myprofile.recommendthisgame.contactslist.item.name");
			nameText.setText(contact.getName());
			
			View button = contactsListView.findViewWithTag("hsp.profile.myprofile.recommendthisgame.contactslist.item");
			
			// A new listener is attached on every call so that a tap acts on the contact now bound
			// to this row, captured as the final local.
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(HSPLocaleUtil.isJapan()) {
						sendEmail(contact);
					} else {
						sendSMS(contact);
					}
					
				}
			});
		}
		
		return contactsListView;
	}
	
	
	private void setGroupText(View contactsListView, String sound) {
		
		Log.v(TAG, "setGroupText(): " + sound);
		
		TextView nameTitle = (TextView)contactsListView.findViewWithTag("hsp.profile.myprofile.recommendthisgame.contactslist.grouptext.title");
		nameTitle.setText(sound);
		contactsListView.findViewWithTag("hsp.profile.myprofile.recommendthisgame.contactslist.grouptext").setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Both rows compared in getView go through this same rule, so the grouping assumes the
	 * contacts are ordered by the same key; substring(0, 1) keeps only the first character.
	 */
	private String getSound(Contact contact) {
		
		return HSPLocaleUtil.isJapan() ? contact.getSortId() : HangulUtils.getHangulInitialSound(contact.getName()).substring(0, 1);
	}
	
	
	private void sendSMS(final Contact contact) {
		
		// With no phone number no request is sent, and the user only gets an OK alert.
		if(contact.getPhoneNum() == null) {
			
			// 핸드폰 번호가 없을 경우.
			DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.profile.myprofile.recommendthisgame.alert.nophonenumber"), null);
			
		} else {
			
			DialogManager.showAlertDialogWithOkCancelButton(
					ResourceUtil.getString("hsp.profile.myprofile.recommendthisgame.alert.send.sms", contact.getName(), mGameName),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Runs only on OK; the cancel listener is null, so Cancel just closes
							// the dialog.
							dialog.dismiss();
							
							DialogManager.showProgressDialog();
							
							HSPSocial.sendRecommendingSMS(mPhoneNo, contact.getPhoneNum(), contact.getName(), new HSPSocial.HSPSendRecommendingSMSCB() {
								
								@Override
								public void onSMSSend(HSPResult result) {
									
									// Success, code 196612 and code 61444 each get their own
									// message string; any other failure falls back to the generic
									// error dialog of HSPResultUtil.
									if(result.isSuccess()) {
										DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.profile.myprofile.recommendthisgame.alert.sended.sms"), null);
									} else if(result.getCode() == 196612) {
										DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.profile.myprofile.recommendthisgame.alert.exceeded.sms"), null);
									} else if(result.getCode() == 61444){
										
										// SMS 전송이 실패한 경우 별도의 메시지 출력
										//
										DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.common.error.msg.sendsmsfail"), null);
									} else {
										HSPResultUtil.showErrorAlertDialog(result);
									}
								}
							});
							
						}
					},
					null);
		}
		
	}
	
	
	/**
	 * Lists the contact's addresses in a chooser dialog titled with the confirmation message;
	 * picking one sends to that address through the String overload, and the negative button only
	 * dismisses the dialog.
	 */
	private void sendEmail(final Contact contact) {
		
		final List<String> emailList = contact.getEmailList();
		String message = ResourceUtil.getString("hsp.toast.profile.myprofile.recommendthisgame.alert.send.email", contact.getName(), mGameName);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ResourceUtil.getActivity());
		builder.setCancelable(true);
		builder.setTitle(message);
		
		ListAdapter emailListAdapter = new EmailArrayAdapter(contact.getEmailList());
		
		builder.setAdapter(emailListAdapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// which is the tapped row of EmailArrayAdapter, and that adapter was built from
				// the contact's e-mail list, so it indexes emailList.
				sendEmail(emailList.get(which));
			}
		});
		
		builder.setNegativeButton(
				ResourceUtil.getString("hsp.common.alert.negative.button"),
				
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		
		DialogManager.showAlertDialog(builder);
	}
	
	
	private void sendEmail(String email) {
		
		DialogManager.showProgressDialog();
		
		// The sender is the fixed class constant, not the user's own address; only the recipient
		// varies.
		HSPSocial.sendRecommendingEmail(HANGAME_EMAIL, email, new HSPSocial.HSPSendRecommendingEmailCB() {
			
			@Override
			public void onEmailSend(HSPResult result) {
				
				if(result.isSuccess()) {
					DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.profile.myprofile.recommendthisgame.alert.sended.email"), null);
				} else if(result.getCode() == 196612) {
					DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.toast.profile.myprofile.recommendthisgame.alert.exceeded.email"), null);
				} else {
					HSPResultUtil.showErrorAlertDialog(result);
				}
			}
		});
	}
	
	
	/**
	 * Shows each address as the whole row: the root of the inflated layout is cast straight to
	 * TextView, so that layout must be a single TextView.
	 */
	private class EmailArrayAdapter extends ArrayAdapter<String> {
		
		public EmailArrayAdapter(List<String> emailList) {
			// Resource id 0 is passed because getView below inflates its own layout instead of
			// using ArrayAdapter's default view creation.
			super(ResourceUtil.getContext(), 0, emailList);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView == null) {
				convertView = ResourceUtil.getLayout("hsp_toast_profile_myprofile_recommendthisgame_emaillist");
			}
			
			String email = getItem(position);
			
			TextView emailItem = (TextView)convertView;
			emailItem.setText(email);
			return convertView;
		}
		
	}
}
