/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.util.contact;

import android.content.ContentResolver;

import com.hangame.hsp.ui.ResourceUtil;

import java.util.List;

/**
 * Reads the device's address book through the platform's contacts provider; a plug-in sets the
 * implementation. setImpl gives it the host activity's ContentResolver.
 */
public abstract class ContactsWrapper {

    private static ContactsWrapper sImpl = null;

    protected ContentResolver contentResolver;

    public static void setImpl(ContactsWrapper impl) {
        impl.contentResolver = ResourceUtil.getContext().getContentResolver();
        sImpl = impl;
    }

    static ContactsWrapper getImpl() {
        return sImpl;
    }

    /** The contacts matching the selection (a where clause of the phone data; null: the implementation's default). */
    protected abstract List<Contact> getContacts(String selection);
}
