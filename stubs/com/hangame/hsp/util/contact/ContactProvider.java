/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.util.contact;

import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's contacts, read with the ContactsWrapper set by the plug-in; the answer (an
 * ArrayList) is posted to the main Looper. Reading fails when no wrapper is set or the provider
 * cannot be read.
 */
public final class ContactProvider {

    public interface LoadContactsCB {
        void onLoadContacts(List<Contact> contacts, HSPResult result);
    }

    private ContactProvider() {
    }

    public static void loadAllContacts(LoadContactsCB callback) {
        loadContacts(null, callback);
    }

    /** The contacts whose name contains the text (ignoring case); null: all of them. */
    public static void loadContacts(String name, final LoadContactsCB callback) {
        final ArrayList<Contact> contacts = new ArrayList<Contact>();
        HSPResult result;
        ContactsWrapper wrapper = ContactsWrapper.getImpl();
        if (wrapper == null) {
            result = new HSPResult(HSPResult.CODE_FAILURE, "no contacts wrapper set");
        } else {
            try {
                String text = (name != null) ? name.toLowerCase(Locale.getDefault()) : null;
                for (Contact contact : wrapper.getContacts(null)) {
                    if (text == null || (contact.getName() != null && contact.getName().toLowerCase(Locale.getDefault()).contains(text))) {
                        contacts.add(contact);
                    }
                }
                result = HSPResult.getSuccessResult("loadContacts");
            } catch (RuntimeException e) {
                result = new HSPResult(HSPResult.CODE_FAILURE, "contacts cannot be read: " + e);
            }
        }
        final HSPResult answer = result;
        HSPStandIn.post(new Runnable() { public void run() { callback.onLoadContacts(contacts, answer); } });
    }
}
