package com.obdano.hsp.ui.view.profile;

import static com.obdano.hsp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.hangame.hsp.HSPDetailedProfile.HSPIDPCode;
import com.hangame.hsp.HSPStandIn;
import com.hangame.hsp.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * Settings: MyProfileSettingPrivacyView, MyProfileAccountView, MyProfileAccountInfoView,
 * MyProfileAccountInfoResetView, MyProfileSnsView.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private HSPStandIn.Member alice;

    @Before
    public void setUp() {
        alice = startAsAlice();
    }

    @Test
    public void privacySwitchesAreStored() {
        // Address-book use starts on, so the tap that turns it off can be seen.
        alice.useAddressBook = true;
        open("settings");
        // The settings screen includes the privacy content, such as member number 100.
        assertEquals("100", text("hsp.profile.myprofile.accountinfo.memberno.text"));
        click("hsp.profile.myprofile.setting.privacy.connected.item.checkbox");
        assertFalse(alice.onlineExposed);
        click("hsp.profile.myprofile.setting.privacy.contacts.item.checkbox");
        assertFalse(alice.useAddressBook);
        click("hsp.profile.myprofile.setting.push.item.checkbox");
        // The default passed to getBoolean is true, so false proves the switch wrote the
        // game-scoped preference.
        assertFalse(PreferenceUtil.getPreferencesWithGameNo().getBoolean("usePush", true));
    }

    @Test
    public void privacyAccountButtonsMapTheAccountAndLogOut() {
        open("profile.myprofile.setting.privacy");
        // The login button opens auth.mapping; back() returns to the privacy screen for the next
        // tap.
        click("hsp.profile.myprofile.accountinfo.hangameid.login");
        assertEquals("auth.mapping", current());
        back();
        click("hsp.profile.myprofile.accountinfo.hangameid.reconnect");
        // Confirming the reconnect signs alice out (member 0) and closes every screen.
        ok();
        assertEquals(0, HSPStandIn.signedInMemberNo);
        assertNull(current());
    }

    @Test
    public void privacySnsRowShowsTheStoredAccountAndUnlinksIt() {
        alice.idpIds.put(HSPIDPCode.HSP_IDP_TWITTER, "42");  // linked, but not on this device
        open("settings");
        // With no SNS account set on the device, the row shows the stored id "42".
        assertEquals("42", text("hsp.profile.myprofile.sns.list.twitter.nickname"));
        click("hsp.profile.myprofile.sns.list.twitter.interlock");
        assertNull(alice.idpIds.get(HSPIDPCode.HSP_IDP_TWITTER));
    }

    @Test
    public void emailLoginMapsTheAccountAndShowsThePasswordRow() {
        open("settings");
        click("hsp.profile.myprofile.accountinfo.payco.login");
        assertEquals("auth.mapping.email", current());
        // redirect completes the login page with code=alice@mail, which becomes alice's Hangame
        // id.
        redirect("code=alice@mail");
        assertEquals("alice@mail", alice.hangameId);
        assertEquals("settings", current());
        // The reopened settings screen shows the password row now that alice has an id.
        open("settings");
        assertTrue(view("hsp.profile.myprofile.accountinfo.modify.password").isShown());
    }

    @Test
    public void accountShowsTheMemberNumberAndOpensItsInfoAndReset() {
        open("settings.account");
        assertEquals("100", text("hsp.profile.myprofile.detail.memberno.text"));
        // Tapping the member-number row opens the account-info screen; back() returns for the
        // reset tap.
        click("hsp.profile.myprofile.detail.memberno");
        assertEquals("profile.myprofile.accountinfo", current());
        back();
        click("hsp.profile.myprofile.detail.reset");
        assertEquals("profile.myprofile.accountinfo.reset", current());
    }

    @Test
    public void accountInfoConnectsAnIdAndReconnects() {
        open("settings.account.mapping");
        assertEquals("alice", text("hsp.profile.myprofile.accountinfo.nickname.text"));
        click("hsp.profile.myprofile.accountinfo.hangameid.connect");
        assertEquals("auth.mapping", current());
        back();
        click("hsp.profile.myprofile.accountinfo.hangameid.reconnect");
        ok();
        assertEquals(0, HSPStandIn.signedInMemberNo);
        assertNull(current());
    }

    @Test
    public void accountResetAsksThenDeletesTheMember() {
        open("settings.account.reset");
        // The description for a member without an id names her nickname.
        assertEquals(string("hsp.toast.profile.myprofile.accountinfo.reset.nohangameid.description", "alice"),
                text("hsp.profile.myprofile.accountinfo.reset.description"));
        assertEquals("Dragon Friends", text("hsp.profile.myprofile.accountinfo.reset.item.name"));
        click("hsp.profile.myprofile.accountinfo.reset.hangameid.reset");
        assertEquals(string("hsp.toast.profile.myprofile.accountinfo.reset.hangameid.reset.alert.nohid"), dialogMessage());
        // The reset asks first: alice still exists until ok(), and then she is removed and signed
        // out.
        assertTrue(HSPStandIn.members.containsKey(100L));
        ok();
        assertFalse(HSPStandIn.members.containsKey(100L));
        assertEquals(0, HSPStandIn.signedInMemberNo);
        assertNull(current());
    }

    @Test
    public void snsLinksAndUnlinksTwitter() {
        // This sets the device's Twitter account; alice is not linked yet, so the row shows none.
        HSPStandIn.setSnsAccount(HSPIDPCode.HSP_IDP_TWITTER, "42", "alice_tw");
        open("settings.sns");
        assertEquals("Twitter", text("hsp.profile.myprofile.sns.list.row.title"));
        assertEquals(string("hsp.toast.profile.myprofile.detail.none"), text("hsp.profile.myprofile.sns.list.row.nickname"));
        // The interlock links the account, storing its id 42 on alice.
        click("hsp.profile.myprofile.sns.list.row.interlock");
        assertEquals("42", alice.idpIds.get(HSPIDPCode.HSP_IDP_TWITTER));

        open("settings.sns");
        assertEquals("alice_tw", text("hsp.profile.myprofile.sns.list.row.nickname"));
        // A second tap unlinks, and the row shows none again without the screen being reopened.
        click("hsp.profile.myprofile.sns.list.row.interlock");
        assertNull(alice.idpIds.get(HSPIDPCode.HSP_IDP_TWITTER));
        assertEquals(string("hsp.toast.profile.myprofile.detail.none"), text("hsp.profile.myprofile.sns.list.row.nickname"));
    }

    @Test
    public void snsLinkShowsTheNicknameAtOnce() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.KOREA); // the me2day row shows in Korea only
        try {
            HSPStandIn.setSnsAccount(HSPIDPCode.HSP_IDP_ME2DAY, "m-alice", "alice_me");
            HSPStandIn.setSnsAccount(HSPIDPCode.HSP_IDP_TWITTER, "42", "alice_tw");
            open("settings.sns");
            ListView list = view("hsp.profile.myprofile.sns.list");
            // Expected nickname for each row index: me2day first, then Twitter.
            String[] nicknames = {"alice_me", "alice_tw"};
            for (int i = 0; i < nicknames.length; i++) {
                list.getChildAt(i).findViewWithTag("hsp.profile.myprofile.sns.list.row.interlock").performClick();
                idle();
                // The nickname is read from the child at the same index after idle, once the link
                // has been delivered.
                TextView nickname = list.getChildAt(i).findViewWithTag("hsp.profile.myprofile.sns.list.row.nickname");
                assertEquals(nicknames[i], nickname.getText().toString());
            }
        } finally {
            // Restoring the saved locale keeps Korea from reaching other tests.
            Locale.setDefault(saved);
        }
    }
}
