/*
 * Reads phone-number rows from the Android contacts provider, sorted by display name, and turns
 * each named row into a Contact. getContacts uses the caller's selection or a default, strips
 * hyphens from numbers, skips rows without a name, and closes the cursor once it has been
 * obtained.
 */
package com.obdano.hsp.util.contact.impl;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.hangame.hsp.util.contact.Contact;
import com.hangame.hsp.util.contact.ContactsWrapper;

import java.util.ArrayList;
import java.util.List;

public class ContactsWrapperUpperEclair extends ContactsWrapper {
	private static final Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	private static final String SORT_ORDER = "display_name COLLATE LOCALIZED ASC";
	/**
	 * Used whenever getContacts receives a null selection.
	 */
	private static final String DEFAULT_SELECTION = "data2 = 2";
	private static final String[] PROJECTION_CONTENT = new String[] {
		ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
		ContactsContract.CommonDataKinds.Phone.NUMBER
	};
	
	
	protected List<Contact> getContacts(String selection) {
		Cursor cursor = null;
		if(selection!=null)
			cursor = contentResolver.query(CONTENT_URI, PROJECTION_CONTENT, selection, null, SORT_ORDER);
		else
			cursor = contentResolver.query(CONTENT_URI, PROJECTION_CONTENT, DEFAULT_SELECTION, null, SORT_ORDER);
		List<Contact> phoneList = new ArrayList<Contact>();
		// A null cursor yields an empty list, never null.
		if(cursor == null)
			return phoneList;
		
		try{		
			int idColumn = -1;
			int nameColumn = -1;
			int numberColumn = -1;
			
			// Column indexes are looked up once before iterating; they stay -1 only for an empty
			// cursor, where the loop body never runs.
			if(!cursor.isAfterLast()) {
				idColumn = cursor.getColumnIndex(PROJECTION_CONTENT[0]);
				nameColumn = cursor.getColumnIndex(PROJECTION_CONTENT[1]);
				numberColumn = cursor.getColumnIndex(PROJECTION_CONTENT[2]);
			}
			
			Contact model = null;
			while (cursor.moveToNext()) {
				long id = cursor.getLong(idColumn);
				String name = cursor.getString(nameColumn);
				String number = cursor.getString(numberColumn);
				
				if(number!=null){
					// For example, "010-1234-5678" becomes "01012345678".
					number = number.replaceAll("-", "");
				}
				
				if (name != null) {//filter phone number which has no name
					model = new Contact();
					model.setContactId(id);
					model.setName(name);
					model.setPhoneNum(number);
					phoneList.add(model);
				}	
			}
		}finally{
			// Runs even if reading a row throws, so the cursor is released.
			cursor.close();
		}
		
		return phoneList;
	}
}
