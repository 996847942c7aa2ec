/*
 * Exercises the host side of the HSP plug-in under Robolectric: the screens its initialisers
 * register, the welcome screen's buttons and links, sign-in and logout through ObdanoLoginService,
 * the navigation bar's tabs and badge, and the more screen. Setup and UI steps such as start,
 * open, click, view, back, redirect, idle and the host activity come statically from Screens.
 * HSPStandIn holds the members, session and message counts the screens read. Each test begins and
 * ends with the screen registry emptied, so one test's registrations do not reach another.
 */
package com.obdano.hsp;

import static com.obdano.hsp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPMessage;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPStandIn;
import com.hangame.hsp.auth.AuthPageUrlUtil;
import com.hangame.hsp.auth.login.LoginService;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.GnbViewContainer;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.util.PreferenceUtil;
import com.obdano.hsp.auth.login.ObdanoLoginService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** The HSP host's part: the plug-in's start, sign-in, the welcome screen, the navigation bar and "more". */
@RunWith(RobolectricTestRunner.class)
public class HspHostTest {

    /** What the two initialisers register: action, with its default parameters where it has some. */
    private static final String URIS = "auth.welcome?_topbarShow=false&_gnbShow=false auth.login?_gnbShow=false&_history=false"
            + " auth.mapping?_gnbShow=false&_history=false auth.mapping.email?_gnbShow=false&_history=false gnb profile.myprofile"
            + " profile.myprofile.detail profile.myprofile.setting.nickname profile.myprofile.setting.todaywords profile.myprofile.photopick"
            + " profile.myprofile.photocrop?_history=false&_gnbShow=false profile.myprofile.setting.phonenumber"
            + " profile.myprofile.setting.privacy settings settings.account profile.myprofile.accountinfo profile.myprofile.accountinfo.reset"
            + " settings.account.mapping settings.account.reset settings.sns profile.imageview?_gnbShow=false profile.myprofile.smscertification"
            + " profile.myprofile.agreement.usecontacts profile.myprofile.recommendthisgame profile.recentplayedgamelist profile.userprofile"
            + " profile.userprofile.detail achievement.list achievement.vs achievement.vs.select?_history=false ranking.list ranking.detail"
            + " ranking.vs ranking.vs.select?_history=false social.followinglist social.recommendlist?socialListType=recommendList"
            + " social.blockinglist social.follow social.block social.follow.contacts social.follow.followers social.follow.sns.me2day"
            + " social.follow.sns.twitter social.follow.nickname more modify.password?useHSPWebUiBase=true";

    @Before
    public void setUp() {
        // Emptied before start so the registry holds only what this run's initialisers add, which
        // the count check relies on.
        registry().clear();
        start();
    }

    @After
    public void tearDown() {
        // Emptied again so the registrations do not outlive the test for other classes in the same
        // JVM.
        registry().clear();
    }

    @Test
    public void initialisingRegistersEveryUri() throws Exception {
        String[] uris = URIS.split(" ");
        for (String expected : uris) {
            // The action is the text before any ?. For example, auth.welcome comes from
            // auth.welcome?_topbarShow=false&_gnbShow=false, and getUiUri must print back the full
            // entry, defaults included.
            String action = expected.split("\\?")[0];
            assertEquals(expected, HSPUiFactory.getUiUri(action).toString());
            Class<?> screen = Class.forName(HSPUiFactory.getClassName(action));
            // The gnb action must name a GnbViewContainer class and every other action a
            // ContentViewContainer one; the assertion message names the failing action.
            assertTrue(action, (action.equals("gnb") ? GnbViewContainer.class : ContentViewContainer.class).isAssignableFrom(screen));
        }
        // The registry must hold the listed actions plus as many entries as HSPStandIn.pageUrls
        // has, so any extra or lost registration changes the count.
        assertEquals(uris.length + HSPStandIn.pageUrls.size(), registry().size());
    }

    @Test
    public void welcomeButtonsLeadWhereTheCodeSendsThem() {
        open("auth.welcome");
        // Both bars are hidden, which matches the welcome URI's _topbarShow=false and
        // _gnbShow=false defaults.
        assertEquals(View.GONE, view("hsp.host.topbar").getVisibility());
        assertEquals(View.GONE, view("hsp.host.gnb").getVisibility());

        // Device login waits for the terms to be ticked, then signs a new guest in and closes the UI.
        click("hsp.auth.welcome.device.login.btn");
        // Unticked terms stop device login with this dialog, and nobody is signed in.
        assertEquals("Please agree to the Terms of Service and the Privacy Policy first.", dialogMessage());
        assertNull(HSPStandIn.signedInMember());
        ((CheckBox) view("hsp.toast.auth.welcome.agreement.checkbox")).setChecked(true);
        // Clicked directly, so the login it starts is still pending when the next tap comes.
        view("hsp.auth.welcome.device.login.btn").performClick();
        String session = HSPStandIn.sessionToken;
        click("hsp.auth.welcome.device.login.btn"); // a second tap while the first login waits starts none
        // An unchanged session token shows that no second sign-in happened.
        assertEquals(session, HSPStandIn.sessionToken);
        assertEquals("device", HSPStandIn.memberIdType);
        // No current view means the UI has closed after the guest signed in as a device member.
        assertNull(current());

        // The ID, e-mail and join buttons open the login page in place of the welcome screen.
        String[][] logins = {
            {"hsp.auth.welcome.hangame.login.btn", AuthPageUrlUtil.getLoginPageUrl(), "hangame"},
            {"hsp.auth.welcome.hangame.email.login.btn", "https://login.hsp-standin.invalid/email.nhn", "neid"},
            {"hsp.toast.auth.welcome.playguide.description", "https://login.hsp-standin.invalid/login.nhn?snsCd=neid&clientId=hsp-standin"
                + "&clientType=OAUTH&svcUrl=&viewType=app_join", "neid"}};
        // Each row holds the button's tag, the web URL the login page must load and the OAuth
        // provider it passes.
        for (String[] login : logins) {
            open("auth.welcome");
            click(login[0]);
            HSPUiUri page = HSPUiLauncher.getInstance().getCurrentView();
            assertEquals("auth.login", page.getAction());
            assertEquals(login[1], page.getParameter("weburl"));
            assertEquals(login[2], page.getParameter("oAuthProviderName"));
            // The page's web view must actually load the URL passed as weburl, not only carry it.
            assertEquals(login[1], shadowOf(webView()).getLastLoadedUrl());
            back();
            // auth.login is opened without history in place of the welcome screen, so one back
            // leaves no view at all.
            assertNull(current());
        }

        // The two links in the agreement text open the terms pages.
        String[][] links = {{"Terms of Service", "supports.terms.hangame"}, {"Privacy Policy", "supports.terms.personal.collection"}};
        for (String[] link : links) {
            open("auth.welcome");
            TextView agreement = view("hsp.toast.auth.welcome.agreement.textview");
            // The span is looked up at the first character of the link's text, so each link is
            // found by its visible words.
            int at = agreement.getText().toString().indexOf(link[0]);
            ((Spanned) agreement.getText()).getSpans(at, at, ClickableSpan.class)[0].onClick(agreement);
            // The terms page opens with its web URL from pageUrls and with flags that hide the
            // bar, skip history and close the welcome screen.
            assertEquals(link[1] + "?weburl=" + HSPStandIn.pageUrls.get(link[1]) + "&_gnbShow=false&_history=false&_closecurrentview=true",
                    HSPUiLauncher.getInstance().getCurrentView().toString());
            assertEquals(HSPStandIn.pageUrls.get(link[1]), shadowOf(webView()).getLastLoadedUrl());
        }
    }

    @Test
    public void loginThroughObdanoLoginServiceSignsInAndLogoutReportsSuccess() {
        LoginService service = LoginService.getLoginService();
        assertTrue(service instanceof ObdanoLoginService);

        // Nobody on this device: login opens the welcome screen, whose ID page signs the account in.
        assertFalse(service.login(host, false).isSuccess());
        click("hsp.auth.welcome.hangame.login.btn");
        // The redirect's code, here alice-id, becomes the signed-in user id, and the UI closes.
        redirect("code=alice-id");
        assertNull(current());
        assertEquals("alice-id", service.getUserId());

        // Logout goes through the service, which reports success.
        HSPResult[] answer = new HSPResult[1];
        // The result arrives through a callback, so the looper runs before the result is read.
        HSPCore.getInstance().logout(result -> answer[0] = result);
        idle();
        assertTrue(answer[0].isSuccess());
        assertNull(service.getUserId());

        // A returning guest: the welcome screen shows its nickname, and device login needs no terms.
        HSPStandIn.deviceMemberNo = HSPStandIn.addMember(100, "bob").memberNo;
        assertFalse(service.login(host, true).isSuccess());
        assertEquals(View.GONE, view("hsp.toast.auth.welcome.agreement.checkbox").getVisibility());
        // The guest's nickname is shown in brackets, so bob becomes [bob].
        assertEquals("[bob]", text("hsp.auth.welcome.device.login.id.textview"));
        click("hsp.auth.welcome.device.login.btn");
        // A guest's user id is its member number as text, here 100.
        assertEquals("100", service.getUserId());

        // Mapping the guest to an account: the mapping page maps it.
        HSPCore.getInstance().requestMappingToAccount(result -> { });
        idle();
        // Mapping opens auth.mapping, and the redirect's code then replaces the guest id with the
        // account id bob-id.
        assertEquals("auth.mapping", current());
        redirect("code=bob-id");
        assertEquals("bob-id", service.getUserId());
        assertNull(current());
    }

    @Test
    public void navigationBarTabsOpenTheirScreensAndLight() {
        HSPStandIn.addMember(100, "alice");
        HSPStandIn.signIn(100, "device");
        open("profile.myprofile");
        assertLit("mine");
        // Each row pairs a tab's tag part with the action it opens; for example, game leads to
        // gameplus.
        String[][] tabs = {{"game", "gameplus"}, {"friend", "social.followinglist"}, {"mine", "profile.myprofile"}, {"more", "more"}};
        for (String[] tab : tabs) {
            // Both the tab itself and its icon must respond, so each one is clicked.
            for (String part : new String[] {"", ".icon"}) {
                click("hsp.gnb.toast." + tab[0] + part);
                assertEquals(tab[1], current());
                assertLit(tab[0]);
            }
        }
    }

    @Test
    public void theMoreBadgeShowsWaitingAndNewMessagesUntilMoreIsLeft() {
        HSPStandIn.addMember(100, "alice");
        HSPStandIn.signIn(100, "device");
        open("profile.myprofile");
        assertFalse(view("hsp.gnb.toast.more.badge.text").isShown());
        HSPStandIn.receiveMessage();
        idle();
        // After a message arrives and the looper runs, the open bar shows N on its badge.
        assertTrue(view("hsp.gnb.toast.more.badge.text").isShown());
        assertEquals("N", text("hsp.gnb.toast.more.badge.text"));
        // Any tap while "more" is current clears it.
        click("hsp.gnb.toast.more");
        click("hsp.gnb.toast.mine");
        assertFalse(view("hsp.gnb.toast.more.badge.text").isShown());
        // A message while no bar is open leaves the closed bar alone; a new bar shows what waits.
        View closedBadge = view("hsp.gnb.toast.more.badge.text");
        while (current() != null) back();
        HSPStandIn.receiveMessage();
        idle();
        // The badge view kept from the earlier bar stays GONE, so a closed bar ignores the
        // message.
        assertEquals(View.GONE, closedBadge.getVisibility());
        open("profile.myprofile");
        // A newly opened bar reads the waiting message count and shows N.
        assertEquals("N", text("hsp.gnb.toast.more.badge.text"));
        assertTrue(view("hsp.gnb.toast.more.badge.text").isShown());
        HSPStandIn.newMessageCount = 0;
        HSPStandIn.newNoticeCount = 1;
        back();
        open("profile.myprofile");
        // With no new messages but one new notice the badge still shows, so notices count toward
        // it too.
        assertTrue(view("hsp.gnb.toast.more.badge.text").isShown());
    }

    @Test
    public void moreListsItsItemsAndOpensEach() {
        HSPStandIn.addMember(100, "alice");
        HSPStandIn.signIn(100, "device");
        // 150 notices are more than the badge shows, so it reads 99+.
        HSPStandIn.newNoticeCount = 150;
        // Each row holds the item's label, the badge text expected on it (empty when hidden) and
        // the URI its tap opens.
        String[][] items = {{"Notices", "99+", "supports.notice?weburl=" + HSPStandIn.pageUrls.get("supports.notice")},
            {"Customer center", "", "supports.cscenter?weburl=" + HSPStandIn.pageUrls.get("supports.cscenter")}, {"Settings", "", "settings?_title=Settings"}};
        for (int i = 0; i < items.length; i++) {
            // More is reopened each round because tapping an item replaces it with the item's
            // screen.
            open("more");
            GridView grid = view("hsp.more.grid");
            // Each round first checks that the grid still lists all three items.
            assertEquals(items.length, grid.getCount());
            View cell = grid.getChildAt(i);
            assertEquals(items[i][0], ((TextView) cell.findViewWithTag("hsp.toast.more.item.text")).getText().toString());
            TextView badge = (TextView) cell.findViewWithTag("hsp.gnb.toast.more.badge.text");
            assertEquals(items[i][1], (badge.getVisibility() == View.VISIBLE) ? badge.getText().toString() : "");
            grid.performItemClick(cell, i, i);
            idle();
            assertEquals(items[i][2], HSPUiLauncher.getInstance().getCurrentView().toString());
        }
        // After the loop, the game-numbered preferences hold noticeTimestamp, written while the
        // items were being opened.
        assertTrue(PreferenceUtil.getPreferencesWithGameNo().contains("noticeTimestamp"));
        // Closed, the screens and the bar no longer listen for messages.
        while (current() != null) back();
        // sListeners is private in HSPMessage; an empty list once every view has closed shows that
        // each screen and the bar stopped listening.
        assertEquals(0, ((List<?>) ReflectionHelpers.getStaticField(HSPMessage.class, "sListeners")).size());
    }

    /**
     * Only the given tab's icon may come from its _on drawable, and each other tab's icon from
     * _off; for mine that means hsp_toast_gnb_mine_on and three _off icons.
     */
    private static void assertLit(String item) {
        for (String tab : new String[] {"game", "friend", "mine", "more"}) {
            ImageView icon = view("hsp.gnb.toast." + tab + ".icon");
            // getIdentifier returns 0 for an unknown name, which then fails the comparison instead
            // of throwing.
            int drawable = host.getResources().getIdentifier("hsp_toast_gnb_" + tab + (tab.equals(item) ? "_on" : "_off"), "drawable", host.getPackageName());
            assertEquals(tab, drawable, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String[]> registry() {
        // sRegistry is a private static map from action to a string array, read by reflection; the
        // cast is unchecked, which is why the warning is suppressed.
        return (Map<String, String[]>) ReflectionHelpers.getStaticField(HSPUiFactory.class, "sRegistry");
    }
}
