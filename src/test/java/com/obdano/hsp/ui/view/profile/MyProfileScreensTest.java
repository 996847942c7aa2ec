package com.obdano.hsp.ui.view.profile;

import static com.obdano.hsp.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.hangame.hsp.HSPStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The member's own profile: MyProfileView, MyProfileDetailView, MyProfileSettingView, photo pick and crop. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileScreensTest {

    /**
     * The Member record startAsAlice returns; tests read its fields after a save to see what the
     * screens stored.
     */
    private HSPStandIn.Member alice;

    @Before
    public void setUp() {
        alice = startAsAlice();
    }

    @Test
    public void myProfileShowsTheMembersDataAndPlaysTheRecentGame() {
        // alice holds the only achievement (10 points) and the only Best score, so her grade is 1.
        HSPStandIn.addAchievement(7, "First win", "Win once", 10).achievedBy.add(100L);
        HSPStandIn.addRanking(7, 1, "Best", "pt").scores.put(100L, 900L);
        open("profile.myprofile");
        assertEquals("alice", text("hsp.profile.myprofile.basic.nickname"));
        assertEquals("hi", text("hsp.profile.myprofile.basic.todaywords"));
        // Expected texts come from string(), the same resource lookup with the same arguments, so
        // the test does not depend on the wording.
        assertEquals(string("hsp.toast.profile.basic.achievement.score", 10), text("hsp.profile.myprofile.achievement.score"));
        assertEquals("Best", text("hsp.profile.myprofile.ranking.name"));
        assertEquals(string("hsp.toast.profile.basic.ranking.grade", 1), text("hsp.profile.myprofile.ranking.grade"));
        assertEquals("Dragon Friends", text("hsp.profile.recentplayedgame.item.name"));
        assertEquals(string("hsp.toast.profile.recentplayedgame.gamelist.playing"), text("hsp.profile.recentplayedgame.item.date"));

        // The play button starts an ACTION_VIEW intent on the redirection URL set for game 7 in
        // start(), which the host's shadow records.
        click("hsp.profile.recentplayedgame.item.playgame");
        Intent play = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("market://details?id=dragon", play.getDataString());
        click("hsp.profile.myprofile.basic.detail");
        assertEquals("profile.myprofile.detail", current());
    }

    @Test
    public void achievementsStayShownWithoutARanking() {
        // An achievement that no one has achieved, and no ranking at all: the achievement block
        // must still show.
        HSPStandIn.addAchievement(7, "First win", "Win once", 10);
        open("profile.myprofile");
        assertTrue(view("hsp.profile.myprofile.achievement").isShown());
    }

    @Test
    public void detailSavesNicknameAndTodayWordsThenCloses() {
        open("profile.myprofile.detail");
        assertEquals("alice", text("hsp.profile.myprofile.detail.nickname.text"));
        type("hsp.profile.myprofile.detail.nickname.text", "alice_2");
        type("hsp.profile.myprofile.detail.todaywords.text", "good game");
        click("hsp.profile.myprofile.detail.todaywords");  // a tap on the row keeps the edit
        // Submit stores both edited fields and closes the screen, leaving nothing on top.
        click("hsp.profile.myprofile.setting.input.submit");
        assertEquals("alice_2", alice.nickname);
        assertEquals("good game", alice.todayWords);
        assertNull(current());
    }

    @Test
    public void nicknameSettingRefusesAnEmptyNicknameAndSavesAGoodOne() {
        open("profile.myprofile.setting.nickname");
        assertEquals("alice", text("hsp.profile.myprofile.setting.input.text"));
        type("hsp.profile.myprofile.setting.input.text", "");
        // An empty nickname is refused with an alert, and the stored nickname stays "alice".
        click("hsp.profile.myprofile.setting.input.submit");
        assertEquals(string("hsp.toast.profile.myprofile.setting.input.noinput.nickname"), dialogMessage());
        assertEquals("alice", alice.nickname);

        type("hsp.profile.myprofile.setting.input.text", "alice_2");
        click("hsp.profile.myprofile.setting.input.submit");
        assertEquals("alice_2", alice.nickname);
        assertNull(current());
    }

    @Test
    public void memberWithoutAPhotoIsOfferedToAddOne() {
        open("profile.myprofile.detail");
        click("hsp.profile.myprofile.detail.myphoto.area");
        // Without a profile image, the photo area offers exactly one item, the pick choice.
        assertArrayEquals(new CharSequence[] {string("hsp.toast.profile.myprofile.detail.myphoto.alert.pick")}, shadowOf(dialog()).getItems());
    }

    @Test
    public void pickedPhotoIsCroppedToASquareAndUploaded() throws Exception {
        open("profile.myprofile.detail");
        // The detail screen is opened underneath, so after the crop the launcher returns to it.
        open("profile.myprofile.photopick");
        click("hsp.profile.myprofile.photopick.gallery");
        // The gallery tap starts an ACTION_PICK for a result, which the test answers through the
        // host's shadow.
        IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File png = new File(Environment.getExternalStorageDirectory(), "photo.png");
        // An 800 by 600 image is written to external storage so it can be returned as the picked
        // file.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();

        assertEquals("profile.myprofile.photocrop", current());
        click("hsp.profile.myprofile.photocrop.ok");
        // The uploaded image is square at 480 on each side, although the source was 800 by 600.
        assertEquals(480, alice.profileImage.getWidth());
        assertEquals(480, alice.profileImage.getHeight());
        assertEquals("profile.myprofile.detail", current());
    }
}
