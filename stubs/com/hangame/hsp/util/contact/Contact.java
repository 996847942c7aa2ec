/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.util.contact;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A contact of the device's address book, as a ContactsWrapper reads it: id, name, phone number. */
public final class Contact {

    private long mContactId;
    private String mName;
    private String mPhoneNum;
    private final List<String> mEmailList = new ArrayList<String>();

    public Contact() {
    }

    public void setContactId(long contactId) {
        mContactId = contactId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPhoneNum(String phoneNum) {
        mPhoneNum = phoneNum;
    }

    public String getName() {
        return mName;
    }

    public String getPhoneNum() {
        return mPhoneNum;
    }

    /** The first e-mail address: none, as the wrapper reads no addresses. */
    public String getEmail() {
        return null;
    }

    public List<String> getEmailList() {
        return mEmailList;
    }

    /** The sort group of the contact: the name's first character in upper case ("" for no name). */
    public String getSortId() {
        return (mName == null || mName.length() == 0) ? "" : mName.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    /** The contact's photo: none, as the wrapper reads no photos. */
    public Bitmap getUserIcon() {
        return null;
    }

    @Override
    public String toString() {
        return "Contact[" + mContactId + ", " + mName + ", " + mPhoneNum + "]";
    }
}
