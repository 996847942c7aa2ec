package com.obdano.hsp.ui.view.profile;

import static com.obdano.hsp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.hangame.hsp.HSPDetailedProfile.HSPIDPCode;
import com.hangame.hsp.HSPStandIn;
import com.hangame.hsp.ui.HSPUiLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        alice = startAsAlice();
        bob = HSPStandIn.member(200);
    }

    @Test
    public void userProfileShowsTheMemberWithGameDataThenFollowsAndBlocks() {
        bob.gameUserData = "[{\"Level\":\"3\"},{\"Gold\":\"40\"}]";
        open("profile.userprofile", "memberNo", "200");
        assertEquals("bob", text("hsp.profile.userprofile.basic.nickname"));
        assertEquals("yo", text("hsp.profile.userprofile.basic.todaywords"));
        assertEquals("Level", text("hsp.profile.gameuserdata.item.title"));
        assertEquals("3", text("hsp.profile.gameuserdata.item.data"));

        click("hsp.profile.userprofile.social.follow");
        assertTrue(alice.follows.contains(200L));
        assertEquals(string("hsp.toast.profile.userprofile.social.following"), text("hsp.profile.userprofile.social.follow"));
        click("hsp.profile.userprofile.social.block");
        assertTrue(alice.blocks.contains(200L));
        assertEquals(string("hsp.toast.profile.userprofile.social.unblock"), text("hsp.profile.userprofile.social.block"));
    }

    @Test
    public void userDetailShowsTheMemberAndOpensThePhoto() {
        bob.profileImageUrl = "img://bob";
        bob.idpIds.put(HSPIDPCode.HSP_IDP_TWITTER, "7");
        HSPStandIn.setSnsAccount(HSPIDPCode.HSP_IDP_TWITTER, "6", "alice_tw").addFriend("7", "bob_tw", null);
        open("profile.userprofile.detail", "memberNo", "200");
        assertEquals("bob", text("hsp.profile.userprofile.detail.nickname.text"));
        assertEquals("yo", text("hsp.profile.userprofile.detail.todaywords.text"));
        assertEquals("bob_tw", text("hsp.profile.userprofile.detail.twitter.text"));
        // me2day is shown in Korea only.
        assertEquals(View.GONE, view("hsp.profile.userprofile.detail.me2day").getVisibility());

        click("hsp.profile.userprofile.detail.myphoto");
        assertEquals("profile.imageview", current());
        assertEquals("img://bob", HSPUiLauncher.getInstance().getCurrentView().getParameter("imageUrl"));
        assertNotNull(((ImageView) view("hsp.profile.userprofile.imageview")).getDrawable());
    }

    @Test
    public void recentPlayedGamesAreListedAndPlayed() {
        open("profile.recentplayedgamelist", "memberNo", "100");
        assertEquals("Dragon Friends", text("hsp.profile.recentplayedgame.item.name"));
        assertEquals(string("hsp.toast.profile.recentplayedgame.gamelist.playing"), text("hsp.profile.recentplayedgame.item.date"));
        click("hsp.profile.recentplayedgame.item.playgame");
        assertEquals("market://details?id=dragon", shadowOf(host).getNextStartedActivity().getDataString());
    }
}
