/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp;

import com.hangame.hsp.util.contact.Contact;
import com.hangame.hsp.util.contact.ContactProvider;

import java.util.Date;
import java.util.List;

/** A member's detailed profile, read from the member in {@link HSPStandIn} on every call. */
public final class HSPDetailedProfile {

    public enum HSPGender {
        HSP_GENDER_MALE,
        HSP_GENDER_FEMALE
    }

    public enum HSPIDPCode {
        HSP_IDP_ME2DAY,
        HSP_IDP_TWITTER,
        HSP_IDP_FACEBOOK
    }

    public enum HSPPunishmentType {
        HSP_PUNISHTYPE_TODAYWORDS,
        HSP_PUNISHTYPE_PROFILEIMAGE
    }

    public enum HSPRelationType {
        HSP_RELATIONTYPE_NONE,
        HSP_RELATIONTYPE_FOLLOW,
        HSP_RELATIONTYPE_BLOCK
    }

    public interface HSPLoadNameInAddressBookCB {
        void onNameLoad(String name, HSPResult result);
    }

    private final long mMemberNo;

    HSPDetailedProfile(long memberNo) {
        mMemberNo = memberNo;
    }

    private HSPStandIn.Member member() {
        HSPStandIn.Member member = HSPStandIn.members.get(mMemberNo);
        // A member deleted after loading reads as an empty one.
        return (member != null) ? member : new HSPStandIn.Member(mMemberNo, null);
    }

    public String getTodayWords() {
        return member().todayWords;
    }

    public String getGameUserData() {
        return member().gameUserData;
    }

    public int getAge() {
        return member().age;
    }

    public boolean isAgeExposed() {
        return member().ageExposed;
    }

    public HSPGender getGender() {
        return member().gender;
    }

    public boolean isGenderExposed() {
        return member().genderExposed;
    }

    public String getIdpID(HSPIDPCode idp) {
        return member().idpIds.get(idp);
    }

    public boolean isIdpIDExposed(HSPIDPCode idp) {
        return member().idpExposed.contains(idp);
    }

    /** How the signed-in member stands to this one. */
    public HSPRelationType getRelationTypeFromMe() {
        HSPStandIn.Member me = HSPStandIn.signedInMember();
        if (me != null && me.follows.contains(mMemberNo)) return HSPRelationType.HSP_RELATIONTYPE_FOLLOW;
        if (me != null && me.blocks.contains(mMemberNo)) return HSPRelationType.HSP_RELATIONTYPE_BLOCK;
        return HSPRelationType.HSP_RELATIONTYPE_NONE;
    }

    public int getPunishmentCount(HSPPunishmentType type) {
        Integer count = member().punishmentCount.get(type);
        return (count != null) ? count : 0;
    }

    public Date getPunishmentEndDate(HSPPunishmentType type) {
        return member().punishmentEndDate.get(type);
    }

    /**
     * The name under which this member's phone number is stored in the device's address book, or
     * null when the member has no phone number or no contact has it.
     */
    public void loadNameInAddressBook(final HSPLoadNameInAddressBookCB callback) {
        final String phoneNo = member().phoneNo;
        if (phoneNo == null) {
            final HSPResult result = HSPResult.getSuccessResult("loadNameInAddressBook");
            HSPStandIn.post(new Runnable() { public void run() { callback.onNameLoad(null, result); } });
            return;
        }
        ContactProvider.loadAllContacts(new ContactProvider.LoadContactsCB() {
            public void onLoadContacts(List<Contact> contacts, HSPResult result) {
                String name = null;
                if (result.isSuccess()) {
                    for (Contact contact : contacts) {
                        if (phoneNo.equals(contact.getPhoneNum())) {
                            name = contact.getName();
                            break;
                        }
                    }
                }
                callback.onNameLoad(name, result);
            }
        });
    }
}
