package com.obdano.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPScore;
import com.hangame.hsp.HSPStandIn;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The HSP plug-in's ranking and achievement screens, opened by URI through the host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RankingAchievementTest {

    private Activity host;

    @Before
    public void start() {
        HSPStandIn.reset();
        HSPStandIn.gameNo = 7;
        HSPStandIn.addGame(7, "Dragon Friends");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        HSPCore.initialize(host);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View find(String tag) {
        return host.getWindow().getDecorView().findViewWithTag(tag);
    }

    private void launch(String action, String... params) {
        HSPUiUri uri = HSPUiFactory.getUiUri(action);
        for (int i = 0; i < params.length; i += 2) uri.setParameter(params[i], params[i + 1]);
        HSPUiLauncher.getInstance().launch(uri);
        idle();
    }

    /** Row position's view, bound by the list's own adapter (headers included). */
    private View row(String listTag, int position) {
        ListView list = (ListView) find(listTag);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, String tag) {
        return ((TextView) parent.findViewWithTag(tag)).getText().toString();
    }

    private void click(String tag) {
        find(tag).performClick();
        idle();
    }

    /** Taps the first friend in the vs.select picker (position 0 is its search header). */
    private void pickFirstFriend() {
        assertTrue(HSPUiLauncher.getInstance().getCurrentView().getAction().endsWith(".vs.select"));
        row("hsp.profile.select.vs.friendlist", 1).findViewWithTag("hsp.social.list.row").performClick();
        idle();
    }

    @Test
    public void rankingListAndDetailPages() {
        // Members 1..110: member i has grade i. The signed-in member 30 has no "Coins" score.
        HSPStandIn.Ranking best = HSPStandIn.addRanking(7, 1, "Best", "pt");
        HSPStandIn.addRanking(7, 2, "Coins", "c");
        for (long i = 1; i <= 110; i++) {
            HSPStandIn.addMember(i, "m" + i);
            best.scores.put(i, 2000 - i);
        }
        HSPStandIn.signIn(30, "device");

        launch("ranking.list", "gameNo", "7", "memberNo", "30");
        assertEquals("30.", text(row("hsp.ranking.list.list", 1), "hsp.ranking.list.row.text.score"));
        assertEquals("No ranking", text(row("hsp.ranking.list.list", 2), "hsp.ranking.list.row.text.score"));

        // The row opens the detail on the page around the member's grade (26-50).
        ((android.view.ViewGroup) row("hsp.ranking.list.list", 1)).getChildAt(0).performClick();
        idle();
        assertEquals("ranking.detail", HSPUiLauncher.getInstance().getCurrentView().getAction());
        assertEquals("Best", ((TextView) find("hsp.host.topbar")).getText().toString());
        assertPage(26, 25, true, true);
        View own = row("hsp.ranking.detail.list", 4);
        assertEquals("30. ", text(own, "hsp.ranking.detail.row.text.ranking"));
        assertEquals("m30", text(own, "hsp.ranking.detail.row.text.nickname"));
        assertEquals("1,970pt", text(own, "hsp.ranking.detail.row.text.score"));

        // 25 a page, no further than grade 100 though 110 are ranked; back down to grade 1.
        click("hsp.ranking.detail.next");
        assertPage(51, 25, true, true);
        click("hsp.ranking.detail.next");
        assertPage(76, 25, true, false);
        click("hsp.ranking.detail.previous");
        click("hsp.ranking.detail.previous");
        click("hsp.ranking.detail.previous");
        assertPage(1, 25, false, true);
    }

    private void assertPage(int firstGrade, int rows, boolean previous, boolean next) {
        ListAdapter adapter = ((ListView) find("hsp.ranking.detail.list")).getAdapter();
        assertEquals(rows, adapter.getCount());
        for (int i = 0; i < rows; i++) {
            assertEquals(firstGrade + i, ((HSPScore) adapter.getItem(i)).getGrade());
        }
        assertEquals(previous, find("hsp.ranking.detail.previous").isEnabled());
        assertEquals(next, find("hsp.ranking.detail.next").isEnabled());
    }

    @Test
    public void rankingVersusFriend() {
        HSPStandIn.addMember(100, "alice");
        HSPStandIn.addMember(200, "bob");
        HSPStandIn.addMember(300, "carol");
        HSPStandIn.follow(100, 200);
        HSPStandIn.Ranking best = HSPStandIn.addRanking(7, 1, "Best", "pt");
        best.scores.put(100L, 500L);
        best.scores.put(200L, 900L);
        best.scores.put(300L, 700L);
        HSPStandIn.addRanking(7, 2, "Coins", "c").scores.put(100L, 50L);
        HSPStandIn.signIn(100, "device");

        // From the own ranking list through the friend picker, as the program goes.
        launch("ranking.list", "gameNo", "7", "memberNo", "100");
        click("hsp.ranking.list.header.opponent.layout");
        pickFirstFriend();

        assertEquals("ranking.vs", HSPUiLauncher.getInstance().getCurrentView().getAction());
        assertEquals("alice", ((TextView) find("hsp.ranking.vs.header.nickname.text")).getText().toString());
        assertEquals("bob", ((TextView) find("hsp.ranking.vs.header.opponent.text")).getText().toString());
        View bestRow = row("hsp.ranking.vs.list", 1);
        assertEquals("Best", text(bestRow, "hsp.ranking.vs.row.text.title"));
        assertEquals("3.", text(bestRow, "hsp.ranking.vs.row.text.score"));
        assertEquals("1.", text(bestRow, "hsp.ranking.vs.row.compare.score"));
        View coinsRow = row("hsp.ranking.vs.list", 2);
        assertEquals("1.", text(coinsRow, "hsp.ranking.vs.row.text.score"));
        assertEquals("No ranking", text(coinsRow, "hsp.ranking.vs.row.compare.score"));
    }

    @Test
    public void achievementListAndComparison() {
        HSPStandIn.addMember(100, "alice");
        HSPStandIn.addMember(200, "bob");
        HSPStandIn.addAchievement(7, "First win", "Win once", 10).achievedBy.add(100L);
        HSPStandIn.addAchievement(7, "Ten wins", "Win ten times", 20).achievedBy.add(200L);
        HSPStandIn.addAchievement(7, "Champion", "Win a cup", 30);
        HSPStandIn.achievements.get(0).achievedBy.add(200L);
        HSPStandIn.signIn(100, "device");

        launch("achievement.list", "gameNo", "7", "memberNo", "100");
        assertEquals("Dragon Friends", ((TextView) find("hsp.achievement.list.gamename.textview")).getText().toString());
        assertEquals("10 / 60 pts", ((TextView) find("hsp.achievement.list.totalscore.textview")).getText().toString());
        assertEquals(3, ((ListView) find("hsp.achievement.list.listview")).getAdapter().getCount());
        View row = row("hsp.achievement.list.listview", 1);
        assertEquals("Ten wins", text(row, "hsp.achievement.vs.gametitle.textview"));
        assertEquals("20pts", text(row, "hsp.achievement.vs.gamescore.textview"));

        // Comparing needs a friend: none yet gives the alert, one opens the picker.
        click("hsp.achievement.list.vs.layout");
        assertEquals("You have no friends to compare with yet. Add a friend first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        HSPStandIn.follow(100, 200);
        click("hsp.achievement.list.vs.layout");
        pickFirstFriend();

        assertEquals("achievement.vs", HSPUiLauncher.getInstance().getCurrentView().getAction());
        assertEquals("alice", ((TextView) find("hsp.achievement.vs.header.owner.nickname.textview")).getText().toString());
        assertEquals("bob", ((TextView) find("hsp.achievement.vs.header.vs.photo.textview")).getText().toString());
        assertEquals("10 pts", ((TextView) find("hsp.achievement.vs.header.totalscore.textview")).getText().toString());
        assertEquals("30 pts", ((TextView) find("hsp.achievement.vs.header.vs.totalscore.textview")).getText().toString());
        ListView list = (ListView) find("hsp.achievement.vs.record.listview");
        assertEquals(1 + 3, list.getAdapter().getCount());
        assertEquals("Champion", text(row("hsp.achievement.vs.record.listview", 3), "hsp.achievement.vs.gametitle.textview"));
    }
}
