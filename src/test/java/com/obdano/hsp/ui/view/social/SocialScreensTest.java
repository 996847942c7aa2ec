/*
 * Drives the social screens (followed and blocked lists, the follow menu, nickname search,
 * contacts and SNS invites) by opening their URIs through Screens and finding views by tag on the
 * host activity's window. The shown and collect helpers walk the decor view and keep only visible
 * views, so names, row and button see what a user would. row climbs from a nickname text to the
 * ListView's child, and button takes the first visible Button under that row. setUp signs in as
 * member 100, gives member 200 a phone number and recent game 7, adds member 300 with the same
 * game, and makes 100 follow 200. Each test therefore starts with one followed friend and one
 * stranger. Results are checked on the screens and on the Member sets and outbox that the platform
 * calls fill.
 */
package com.obdano.hsp.ui.view.social;

import static com.obdano.hsp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.welnotor.testing.Waits.idleMainUntil;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hangame.hsp.HSPDetailedProfile.HSPIDPCode;
import com.hangame.hsp.HSPStandIn;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** The social screens, opened by URI through the HSP host stand-in, over the stand-in's platform. */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {

    /**
     * This is the signed-in member 100. Its follows and blocks sets record what the screens asked
     * the platform to do.
     */
    private HSPStandIn.Member me;

    @Before
    public void setUp() {
        me = startAsAlice();
        HSPStandIn.Member bob = HSPStandIn.member(200);
        // The number is stored without dashes. The contacts test lists it with dashes and still
        // treats that contact as member 200.
        bob.phoneNo = "01012345678";
        // Recent game 7 is what the versus picker passes as gameNo and what a friend row's added
        // text names.
        bob.recentGameNo = 7;
        HSPStandIn.addMember(300, "carol").recentGameNo = 7;
        // Only member 200 is followed at the start; member 300 stays a stranger for the recommend
        // and search tests.
        HSPStandIn.follow(100, 200);
    }

    /**
     * Returns every shown view of the type, filtered by tag when one is given, in depth-first
     * order under the decor view. The list order therefore follows the layout from top to bottom.
     */
    private static <T extends View> List<T> shown(Class<T> type, String tag) {
        List<T> found = new ArrayList<T>();
        collect(host.getWindow().getDecorView(), type, tag, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, String tag, List<T> found) {
        // A hidden view ends the walk for its whole subtree, since nothing under it can be shown
        // either.
        if (!view.isShown()) return;
        // A null tag matches any view of the type. Otherwise the tag is compared with
        // String.equals, so a view whose tag is not a String never matches.
        if (type.isInstance(view) && (tag == null || tag.equals(view.getTag()))) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, tag, found);
        }
    }

    /** The nicknames on the shown list rows. */
    private static List<String> names() {
        List<String> names = new ArrayList<String>();
        // Only the row nickname tag is read, so headers and search boxes with other tags are left
        // out.
        for (TextView nickname : shown(TextView.class, "hsp.social.list.row.nickname")) names.add(nickname.getText().toString());
        return names;
    }

    /** The shown list row (a ListView's child) with that nickname. */
    private static View row(String nickname) {
        for (TextView view : shown(TextView.class, "hsp.social.list.row.nickname")) {
            if (!nickname.equals(view.getText().toString())) continue;
            // Precondition: the nickname text sits inside a ListView. The climb stops at the
            // list's direct child, so findViewWithTag on the result searches just that row.
            View row = view;
            while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
            return row;
        }
        // The failure message lists the names that were shown, so a wrong expectation shows what
        // was there.
        throw new AssertionError("no row " + nickname + " in " + names());
    }

    /** The row's button (its tag is the adapters' to change), or null when it is hidden. */
    private static Button button(View row) {
        List<Button> buttons = new ArrayList<Button>();
        // The search goes by type alone, because the adapters change the button's tag. A row whose
        // button is hidden yields null, which the tests use to mean already followed, blocked or
        // matched.
        collect(row, Button.class, null, buttons);
        return buttons.isEmpty() ? null : buttons.get(0);
    }

    private static void click(View view) {
        // performClick returns false when no click listener is set, so the assert catches a view
        // that ignores taps. idle then runs whatever the click posted to the main looper.
        assertTrue(view.performClick());
        idle();
    }

    @Test
    public void followingListShowsFriendsAndRecommendTabFollows() {
        // Member 400 is added and followed so that the list has two friends to filter between.
        HSPStandIn.addMember(400, "dave");
        HSPStandIn.follow(100, 400);
        open("social.followinglist");
        assertEquals(Arrays.asList("bob", "dave"), names());
        // The added text of a friend row shows the name of that member's recent game, which setUp
        // set to 7.
        assertEquals("Dragon Friends", ((TextView) row("bob").findViewWithTag("hsp.social.list.row.added")).getText().toString());

        EditText box = shown(EditText.class, "hsp.social.list.search.text").get(0);
        // The upper-case query still keeps member 400's nickname, so the filter does not require
        // matching case.
        box.setText("DA");
        click(shown(Button.class, "hsp.social.list.search.button").get(0));
        // The list filter works on its own thread and posts its results.
        idleMainUntil(() -> names().equals(Arrays.asList("dave")));
        // A query that matches nobody leaves the full list in place and shows the not-found dialog
        // instead of an empty list.
        box.setText("zz");
        click(shown(Button.class, "hsp.social.list.search.button").get(0));
        idleMainUntil(() -> names().equals(Arrays.asList("bob", "dave")));
        assertEquals(string("hsp.toast.view.search.notfound.message"), dialogMessage());

        // The recommend tab lists only member 300, the one member not followed yet.
        click(shown(View.class, "hsp.social.followinglist.tab.recommend").get(0));
        assertEquals(Arrays.asList("carol"), names());
        // Following adds 300 next to 200 and 400, and the row's button is hidden afterwards.
        click(button(row("carol")));
        assertEquals(Set.of(200L, 300L, 400L), me.follows);
        assertEquals(null, button(row("carol")));
    }

    @Test
    public void versusPickerOpensComparisonWithPickedFriend() {
        // ranking.vs.select opens ranking.vs the same way; RankingAchievementTest picks through both.
        open("achievement.vs.select");
        // The picker lists followed friends only.
        assertEquals(Arrays.asList("bob"), names());
        // Tapping a row opens achievement.vs with the friend's recent game as gameNo, the viewer
        // as owner and the friend as opponent.
        click(row("bob").findViewWithTag("hsp.social.list.row"));
        HSPUiUri uri = HSPUiLauncher.getInstance().getCurrentView();
        assertEquals("achievement.vs", uri.getAction());
        assertEquals("7", uri.getParameter("gameNo"));
        assertEquals("100", uri.getParameter("ownermemberNo"));
        assertEquals("200", uri.getParameter("opponentmemberNo"));
    }

    @Test
    public void blockThenUnblockReachThePlatform() {
        open("social.block");
        assertEquals(Arrays.asList("bob"), names());
        // Blocking member 200 also drops it from the viewer's follows. It hides the button and
        // shows the blocked label in the row's added text view.
        click(button(row("bob")));
        assertEquals(Set.of(200L), me.blocks);
        assertTrue(me.follows.isEmpty());
        assertEquals(null, button(row("bob")));
        TextView blocked = (TextView) row("bob").findViewWithTag("hsp.social.list.row.added");
        assertTrue(blocked.isShown());
        assertEquals(string("hsp.toast.social.list.blocked"), blocked.getText().toString());

        // The blocking list shows the member just blocked.
        open("social.blockinglist");
        assertEquals(Arrays.asList("bob"), names());
        // Unblocking the only entry empties the set and shows the empty view in place of the list.
        click(button(row("bob")));
        assertTrue(me.blocks.isEmpty());
        assertTrue(shown(View.class, "hsp.social.blockinglist.empty").size() == 1);
    }

    @Test
    public void blockListFilterWithNoQueryShowsEveryone() {
        open("social.block");
        // The adapter's filter is called directly with a null query. HeaderViewListAdapter hands
        // out the wrapped adapter's filter.
        ListView list = shown(ListView.class, "hsp.social.list.layout.list").get(0);
        // The count starts at -1, so the wait below ends only once the filter listener has
        // reported a result, here the one followed member.
        int[] count = {-1};
        ((HeaderViewListAdapter) list.getAdapter()).getFilter().filter(null, c -> count[0] = c);
        idleMainUntil(() -> count[0] == 1);
        assertEquals(Arrays.asList("bob"), names());
    }

    @Test
    public void nicknameSearchFindsMemberToFollowAndRefusesEmptyKeyword() {
        open("social.follow.nickname");
        EditText box = shown(EditText.class, "hsp.social.list.search.text").get(0);
        // Pressing Done on the empty box goes through the editor action, not the search button.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // An empty keyword shows a dialog and runs no search, so the list stays empty.
        assertEquals(string("hsp.toast.view.search.empty.keyword.message"), dialogMessage());
        assertTrue(names().isEmpty());

        // A nickname search finds member 300, and following it adds 300 next to 200 from setUp.
        box.setText("carol");
        click(shown(Button.class, "hsp.social.list.search.button").get(0));
        assertEquals(Arrays.asList("carol"), names());
        click(button(row("carol")));
        assertEquals(Set.of(200L, 300L), me.follows);
        assertEquals(null, button(row("carol")));
    }

    @Test
    public void followersListMarksThoseAlreadyFollowed() {
        // Both members follow the viewer, but only 200 is followed back. Its row shows the added
        // mark without a button, while 300's row keeps one.
        HSPStandIn.follow(200, 100);
        HSPStandIn.follow(300, 100);
        open("social.follow.followers");
        assertEquals(Arrays.asList("bob", "carol"), names());
        assertEquals(null, button(row("bob")));
        assertTrue(row("bob").findViewWithTag("hsp.social.list.row.added").isShown());
        assertTrue(button(row("carol")).isShown());
    }

    @Test
    public void followMenuOpensEachWayToAddFriends() {
        // Each entry pairs a menu row's tag with the action it should open. The contacts row opens
        // the agreement screen here, because the viewer has not allowed address book use yet.
        String[][] routes = {
            {"hsp.social.follow.nickname", "social.follow.nickname"},
            {"hsp.social.follow.follower", "social.follow.followers"},
            {"hsp.social.follow.contacts", "profile.myprofile.agreement.usecontacts"},
            {"hsp.social.follow.sns.me2day", "social.follow.sns.me2day"},
            {"hsp.social.follow.sns.twitter", "social.follow.sns.twitter"},
            {"hsp.social.follow.recommend", "social.recommendlist"},
        };
        // The default locale is process-wide, so it is saved and restored in finally to keep the
        // Korean locale out of later tests.
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.KOREA); // the me2day and contacts rows show in Korea only
        try {
            for (String[] route : routes) {
                // The menu is reopened on each round, because each click navigates away from it.
                open("social.follow");
                click(shown(View.class, route[0]).get(0));
                assertEquals(route[1], current());
            }
            assertEquals(Arrays.asList("carol"), names()); // the recommend tab

            // Once address book use is allowed, the contacts row skips the agreement and opens the
            // contacts list.
            me.useAddressBook = true;
            open("social.follow");
            click(shown(View.class, "hsp.social.follow.contacts").get(0));
            assertEquals("social.follow.contacts", current());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void contactsInviteThoseNotFollowedBySms() {
        // Each contact is an id, a display name and a phone number. The first number differs from
        // member 200's stored one only by dashes, and the second matches no member.
        contacts(new Object[] {1L, "Bob", "010-1234-5678"}, new Object[] {2L, "Dave", "010-9999-8888"});
        // Marking member 200 as playing now is what the contact row's on/off view reflects.
        HSPStandIn.member(200).currentGameNo = 7;
        open("social.follow.contacts");
        assertEquals(Arrays.asList("Bob", "Dave"), names());
        assertEquals(null, button(row("Bob")));
        assertTrue(row("Bob").findViewWithTag("hsp.social.list.row.onoff").isShown());
        // Inviting the non-member contact asks for confirmation first. After ok, the outbox holds
        // one SMS line with the digits-only number and the name, a success dialog is shown and the
        // progress spinner is gone.
        click(button(row("Dave")));
        ok();
        assertEquals(Arrays.asList("sms 01099998888 Dave"), HSPStandIn.outbox);
        assertEquals(string("hsp.toast.social.follow.contacts.sendsms.ok"), dialogMessage());
        assertFalse(spinning());
    }

    @Test
    public void me2dayFriendsMatchMembersAndInviteOthersByFeed() {
        // The viewer's SNS account has two friends, and only m-bob is linked to member 200. Bob M
        // therefore has no button, and Erin M can be invited.
        HSPStandIn.SnsAccount account = HSPStandIn.setSnsAccount(HSPIDPCode.HSP_IDP_ME2DAY, "m-alice", "Alice2");
        account.addFriend("m-bob", "Bob M", null);
        account.addFriend("m-erin", "Erin M", null);
        me.idpIds.put(HSPIDPCode.HSP_IDP_ME2DAY, "m-alice");
        HSPStandIn.member(200).idpIds.put(HSPIDPCode.HSP_IDP_ME2DAY, "m-bob");
        open("social.follow.sns.me2day");
        // The header shows the SNS account's own nickname, not the member's.
        assertEquals("Alice2", shown(TextView.class, "hso.social.list.sns.header.nickname").get(0).getText().toString());
        assertEquals(Arrays.asList("Bob M", "Erin M"), names());
        assertEquals(null, button(row("Bob M")));
        // After ok, exactly one feed line is posted. It starts with the SNS name and names the
        // invited friend, and it serves as its own failure message.
        click(button(row("Erin M")));
        ok();
        assertEquals(1, HSPStandIn.outbox.size());
        assertTrue(HSPStandIn.outbox.get(0), HSPStandIn.outbox.get(0).startsWith("me2day ") && HSPStandIn.outbox.get(0).contains("Erin M"));
    }

    @Test
    public void twitterFriendsMatchMembersAndInviteOthersByFeed() {
        // This is the same match-and-invite flow for Twitter, with numeric account ids.
        HSPStandIn.SnsAccount account = HSPStandIn.setSnsAccount(HSPIDPCode.HSP_IDP_TWITTER, "1000", "alice_t");
        account.addFriend("1001", "Bob T", null);
        account.addFriend("1002", "Erin T", null);
        me.idpIds.put(HSPIDPCode.HSP_IDP_TWITTER, "1000");
        HSPStandIn.member(200).idpIds.put(HSPIDPCode.HSP_IDP_TWITTER, "1001");
        open("social.follow.sns.twitter");
        assertEquals(Arrays.asList("Bob T", "Erin T"), names());
        assertEquals(null, button(row("Bob T")));
        click(button(row("Erin T")));
        ok();
        assertEquals(1, HSPStandIn.outbox.size());
        assertTrue(HSPStandIn.outbox.get(0), HSPStandIn.outbox.get(0).startsWith("twitter ") && HSPStandIn.outbox.get(0).contains("Erin T"));
    }

    @Test
    public void nicknameSearchWorksWhenFollowedMembersFailedToLoad() {
        HSPStandIn.signedInMemberNo = 0; // nobody signed in: the followed members fail to load
        open("social.follow.nickname");
        // Signing back in before the search shows that the search does not depend on the followed
        // list having loaded.
        HSPStandIn.signedInMemberNo = 100;
        shown(EditText.class, "hsp.social.list.search.text").get(0).setText("carol");
        click(shown(Button.class, "hsp.social.list.search.button").get(0));
        assertEquals(Arrays.asList("carol"), names());
    }

    @Test
    public void snsInviteForAGameNotListedClosesTheProgress() {
        HSPStandIn.setSnsAccount(HSPIDPCode.HSP_IDP_ME2DAY, "m-alice", "Alice2").addFriend("m-erin", "Erin M", null);
        HSPStandIn.setSnsAccount(HSPIDPCode.HSP_IDP_TWITTER, "1000", "alice_t").addFriend("1002", "Erin T", null);
        me.idpIds.put(HSPIDPCode.HSP_IDP_ME2DAY, "m-alice");
        me.idpIds.put(HSPIDPCode.HSP_IDP_TWITTER, "1000");
        HSPStandIn.gameNo = 8; // the platform lists no such game: the invite posts nothing
        // Both SNS screens take the same path. After ok the spinner must be gone even though
        // nothing was posted, and the action name labels a failure.
        for (String[] sns : new String[][] {{"social.follow.sns.me2day", "Erin M"}, {"social.follow.sns.twitter", "Erin T"}}) {
            open(sns[0]);
            click(button(row(sns[1])));
            ok();
            assertFalse(sns[0], spinning());
        }
        // Neither invite reached the outbox.
        assertTrue(HSPStandIn.outbox.isEmpty());
    }
}
