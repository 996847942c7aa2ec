package com.obdano.hsp.ui.view.profile;

import static com.obdano.hsp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;

import com.hangame.hsp.HSPStandIn;
import com.hangame.hsp.ui.HSPUiLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Phone number and address book: MyProfileSettingPhoneNumberView, MyProfileSmsCertificationView,
 * MyProfileAgreementUseContactsView, MyProfileRecommendThisGameView with its contacts adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAndContactsScreensTest {

    /**
     * Tags shared across tests; the phone alert is a text view on the screen rather than a dialog,
     * so it is read with text().
     */
    private static final String PHONE = "hsp.profile.myprofile.setting.phonenumber.input.text";
    private static final String PHONE_ALERT = "hsp.toast.profile.myprofile.setting.phonenumber.input.alert";
    private static final String CODE = "hsp.profile.myprofile.smscertification.input.text";

    private HSPStandIn.Member alice;

    @Before
    public void setUp() {
        alice = startAsAlice();
    }

    @Test
    public void phoneNumberIsCheckedThenCertifiedAndSaved() {
        open("profile.myprofile.setting.phonenumber");
        // Submitting an empty field shows the no-input message in the inline alert.
        click("hsp.profile.myprofile.setting.phonenumber.input.submit");
        assertEquals(string("hsp.toast.profile.myprofile.setting.phonenumber.input.noinput"), text(PHONE_ALERT));
        // A seven-digit number is refused as wrong input.
        type(PHONE, "0101234");
        click("hsp.profile.myprofile.setting.phonenumber.input.submit");
        assertEquals(string("hsp.toast.profile.myprofile.setting.phonenumber.input.wronginput"), text(PHONE_ALERT));

        type(PHONE, "01099998888");
        click("hsp.profile.myprofile.setting.phonenumber.input.submit");
        // A valid number brings up a dialog, which ok() confirms before the code is typed.
        ok();
        type(CODE, Integer.toString(HSPStandIn.certificationNo));
        click("hsp.profile.myprofile.setting.smscertification.input.submit");
        // The first outbox entry is the certification message, carrying the number and the code.
        assertEquals("certification 01099998888 " + HSPStandIn.certificationNo, HSPStandIn.outbox.get(0));
        assertEquals("01099998888", alice.phoneNo);
        // Certifying also turns on address-book use.
        assertTrue(alice.useAddressBook);
        assertEquals(string("hsp.toast.profile.myprofile.setting.phonenumber.success"), dialogMessage());
    }

    @Test
    public void agreementAsksForTheTickThenOpensThePhoneNumberScreen() {
        open("profile.myprofile.detail");
        // The agreement opens over the detail screen and carries a phoneNo parameter forward.
        open("profile.myprofile.agreement.usecontacts", "phoneNo", "01012345678");
        // Opening the agreement shows an explanatory alert first; ok() dismisses it.
        assertEquals(string("hsp.toast.profile.myprofile.agreement.usecontacts.alert.myprofile"), dialogMessage());
        ok();
        click("hsp.profile.myprofile.agreement.usecontacts.ok");
        // OK without the tick shows the unchecked alert, which is dismissed directly because no
        // positive action is wanted.
        assertEquals(string("hsp.toast.profile.myprofile.agreement.usecontacts.alert.unchecked.myprofile"), dialogMessage());
        dialog().dismiss();

        ((CheckBox) view("hsp.profile.myprofile.agreement.usecontacts.check")).setChecked(true);
        click("hsp.profile.myprofile.agreement.usecontacts.ok");
        assertEquals("profile.myprofile.setting.phonenumber", current());
        // The phone-number screen receives the same phoneNo as its parameter and prefills its
        // input with it.
        assertEquals("01012345678", HSPUiLauncher.getInstance().getCurrentView().getParameter("phoneNo"));
        assertEquals("01012345678", text(PHONE));
    }

    @Test
    public void smsCertificationChecksTheCodeThenReturnsToTheAgreementWhichGoesOn() {
        // The screens are stacked in order: own profile, agreement, certification.
        open("profile.myprofile");
        open("profile.myprofile.agreement.usecontacts");
        open("profile.myprofile.smscertification");
        type(PHONE, "01099998888");
        click("hsp.profile.myprofile.setting.phonenumber.input.submit");
        ok();
        // A wrong code shows the not-match text inline and saves nothing.
        type(CODE, "12");
        click("hsp.profile.myprofile.setting.smscertification.input.submit");
        assertEquals(string("hsp.toast.profile.myprofile.smscertification.alert.notmatch"), text("hsp.profile.myprofile.setting.smscertification.alert"));

        type(CODE, Integer.toString(HSPStandIn.certificationNo));
        click("hsp.profile.myprofile.setting.smscertification.input.submit");
        assertEquals("01099998888", alice.phoneNo);
        assertTrue(alice.useAddressBook);
        // ok() closes the success alert, after which the screen below continues the flow.
        ok();
        // Opened from the own profile, the agreement goes on to recommending the game.
        assertEquals("profile.myprofile.recommendthisgame", current());
    }

    @Test
    public void recommendThisGameListsContactsFindsThemAndSendsAnSms() {
        // No contacts provider (the query answers null): no contacts, no error.
        open("profile.myprofile.recommendthisgame");
        // No alert shows even though the query has no rows.
        assertEquals(null, dialog());
        assertTrue(view("hsp.profile.myprofile.recommendthisgame.empty").isShown());
        // back() closes the empty screen so it can be reopened with contacts present.
        back();
        // Bob's number has dashes and Carol's does not; only Carol's is sent below.
        contacts(new Object[] {1L, "Bob", "010-2222-3333"}, new Object[] {2L, "Carol", "01044445555"});
        alice.phoneNo = "01099998888";
        open("profile.myprofile.recommendthisgame");
        ListView list = view("hsp.profile.myprofile.recommendthisgame.list");
        assertEquals(3, list.getCount());  // the search header and two contacts
        // The group header shows the first letter of the first contact's name.
        assertEquals("B", text("hsp.profile.myprofile.recommendthisgame.contactslist.grouptext.title"));

        type("hsp.profile.myprofile.recommendthisgame.searchcontacts.text", "car");
        click("hsp.profile.myprofile.recommendthisgame.searchcontacts.button");
        // Searching "car" leaves the search header and Carol.
        assertEquals(2, list.getCount());
        // The click finds the first item by tag, which is now Carol.
        click("hsp.profile.myprofile.recommendthisgame.contactslist.item");
        assertEquals(string("hsp.profile.myprofile.recommendthisgame.alert.send.sms", "Carol", "Dragon Friends"), dialogMessage());
        ok();
        // The outbox holds only this message, sent to Carol's number as stored.
        assertEquals(Arrays.asList("sms 01044445555 Carol"), HSPStandIn.outbox);
    }
}
