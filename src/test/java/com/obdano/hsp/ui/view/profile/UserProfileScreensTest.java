/*
 * Drives the screens that show another member's profile by opening their HSP UI URIs through the
 * Screens helpers and reading views by tag. Each test signs in as the viewer and fetches member
 * 200, then sets fields on those Member objects before opening a screen, because the screens read
 * them when they load. Each click is checked twice: on the shown labels and on the viewer's
 * follows or blocks set, which records what the screen asked the platform to do.
 */
package com.obdano.hsp.ui.view.profile;

import static com.obdano.hsp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hangame.hsp.HSPDetailedProfile.HSPIDPCode;
import com.hangame.hsp.HSPStandIn;
import com.hangame.hsp.ui.HSPUiLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Another member's profile: UserProfileView with GameUserDataViewHelper, UserProfileDetailView,
 * UserProfileImageView, and RecentPlayedGameListView.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileScreensTest {

    private HSPStandIn.Member alice;
    private HSPStandIn.Member bob;

    @Before
    public void setUp() {
        // startAsAlice signs in and returns the viewer's Member; the tests read its follows and
        // blocks and fill its playedGames.
        alice = startAsAlice();
        // Member 200 is the profile under view. The screens show edits made to it before open(),
        // as the game data check below shows.
        bob = HSPStandIn.member(200);
    }

    @Test
    public void userProfileShowsTheMemberWithGameDataThenFollowsAndBlocks() {
        // Game user data is a JSON array of one-key objects. text() is checked against the first
        // item only: its key is the title and its value is the data.
        bob.gameUserData = "[{\"Level\":\"3\"},{\"Gold\":\"40\"}]";
        open("profile.userprofile", "memberNo", "200");
        assertEquals("bob", text("hsp.profile.userprofile.basic.nickname"));
        assertEquals("yo", text("hsp.profile.userprofile.basic.todaywords"));
        assertEquals("Level", text("hsp.profile.gameuserdata.item.title"));
        assertEquals("3", text("hsp.profile.gameuserdata.item.data"));

        // Following changes the button's own label to the following string, so the same tag is
        // read again after the click.
        click("hsp.profile.userprofile.social.follow");
        assertTrue(alice.follows.contains(200L));
        assertEquals(string("hsp.toast.profile.userprofile.social.following"), text("hsp.profile.userprofile.social.follow"));
        // Blocking likewise turns the block button's label into the unblock string.
        click("hsp.profile.userprofile.social.block");
        assertTrue(alice.blocks.contains(200L));
        assertEquals(string("hsp.toast.profile.userprofile.social.unblock"), text("hsp.profile.userprofile.social.block"));
    }

    @Test
    public void userDetailShowsTheMemberAndOpensThePhoto() {
        // The detail screen passes this URL on as the image view's imageUrl parameter when the
        // photo is tapped.
        bob.profileImageUrl = "img://bob";
        // Twitter id 7 on member 200 matches the friend added to the viewer's Twitter account
        // below, which is where the screen gets the nickname bob_tw.
        bob.idpIds.put(HSPIDPCode.HSP_IDP_TWITTER, "7");
        HSPStandIn.setSnsAccount(HSPIDPCode.HSP_IDP_TWITTER, "6", "alice_tw").addFriend("7", "bob_tw", null);
        open("profile.userprofile.detail", "memberNo", "200");
        assertEquals("bob", text("hsp.profile.userprofile.detail.nickname.text"));
        assertEquals("yo", text("hsp.profile.userprofile.detail.todaywords.text"));
        assertEquals("bob_tw", text("hsp.profile.userprofile.detail.twitter.text"));
        // me2day is shown in Korea only.
        assertEquals(View.GONE, view("hsp.profile.userprofile.detail.me2day").getVisibility());

        // Tapping the photo navigates to profile.imageview. A non-null drawable shows that the URL
        // was loaded into it.
        click("hsp.profile.userprofile.detail.myphoto");
        assertEquals("profile.imageview", current());
        assertEquals("img://bob", HSPUiLauncher.getInstance().getCurrentView().getParameter("imageUrl"));
        assertNotNull(((ImageView) view("hsp.profile.userprofile.imageview")).getDrawable());
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void recentPlayedGamesAreListedAndPlayed() {
        // Game 8 gets a played date and game 9 is marked as recommended. The game that is running
        // is listed first as playing, and no entry is added for it here.
        HSPStandIn.addGame(8, "Sky Castle");
        HSPStandIn.addGame(9, "Sea Story");
        alice.playedGames.put(8, new GregorianCalendar(2012, Calendar.MARCH, 5).getTime());
        HSPStandIn.recommendedGameNos.add(9);
        open("profile.recentplayedgamelist", "memberNo", "100");
        ListView list = view("hsp.profile.recentplayedgame.recentplayedgame.list");
        // Each row holds the expected name, date text and group title, where null means that view
        // is hidden (see shownText). The running game heads the recently-played group, the played
        // game shows its date as 2012.03.05, and the recommended game opens its own group.
        String[][] rows = {{"Dragon Friends", string("hsp.toast.profile.recentplayedgame.gamelist.playing"),
            string("hsp.toast.profile.recentplayedgame.recentplayedgame.title")},
            {"Sky Castle", "2012.03.05", null}, {"Sea Story", null, string("hsp.toast.profile.recentplayedgame.recommendgame.title")}};
        // There is one more child than there are rows, because the first child is the header that
        // shows the member's nickname.
        assertEquals(rows.length + 1, list.getChildCount());
        assertEquals("alice", shownText(list.getChildAt(0), "hsp.profile.recentplayedgame.nickname"));
        for (int i = 0; i < rows.length; i++) {
            View row = list.getChildAt(i + 1);
            assertEquals(rows[i][0], shownText(row, "hsp.profile.recentplayedgame.item.name"));
            assertEquals(rows[i][1], shownText(row, "hsp.profile.recentplayedgame.item.date"));
            assertEquals(rows[i][2], shownText(row, "hsp.profile.recentplayedgame.recommendgame.grouptitle"));
        }
        // The first play button belongs to the running game, whose store page is launched through
        // a market URI on the host activity.
        click("hsp.profile.recentplayedgame.item.playgame");
        assertEquals("market://details?id=dragon", shadowOf(host).getNextStartedActivity().getDataString());
    }

    /** The text of the row's view with the tag, or null when it is hidden. */
    private static String shownText(View row, String tag) {
        TextView view = (TextView) row.findViewWithTag(tag);
        // isShown also checks every ancestor, so a view inside a hidden group yields null as well.
        return view.isShown() ? view.getText().toString() : null;
    }
}
