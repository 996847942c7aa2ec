package com.obdano.hsp;

import static com.obdano.hsp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hangame.hsp.HSPScore;
import com.hangame.hsp.HSPStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The HSP plug-in's ranking and achievement screens, opened by URI through the host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RankingAchievementTest {

    @Before
    public void setUp() {
        start();
    }

    /** Row position's view, bound by the list's own adapter (headers included). */
    private static View row(String listTag, int position) {
        ListView list = view(listTag);
        // A null convertView makes the adapter bind a row of its own instead of reusing one, so
        // any position can be read whether or not the list has laid it out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String textIn(View parent, String tag) {
        return ((TextView) parent.findViewWithTag(tag)).getText().toString();
    }

    /** Taps the first friend in the vs.select picker (position 0 is its search header). */
    private static void pickFirstFriend() {
        assertTrue(current().endsWith(".vs.select"));
        // Position 1 is the first friend because the picker's adapter counts its search header at
        // 0; the click goes to the inner view carrying the social row tag, where the row's
        // listener sits.
        row("hsp.profile.select.vs.friendlist", 1).findViewWithTag("hsp.social.list.row").performClick();
        // Idling lets the picker deliver its choice and the next screen open before the caller
        // asserts on it.
        idle();
    }

    @Test
    public void rankingListAndDetailPages() {
        // Members 1..110: member i has grade i. The signed-in member 30 has no "Coins" score.
        HSPStandIn.Ranking best = HSPStandIn.addRanking(7, 1, "Best", "pt");
        HSPStandIn.addRanking(7, 2, "Coins", "c");
        // Member i scores 2000 - i, so a higher member number scores lower and grade equals member
        // number; for example, member 30 scores 1970 and holds grade 30.
        for (long i = 1; i <= 110; i++) {
            HSPStandIn.addMember(i, "m" + i);
            best.scores.put(i, 2000 - i);
        }
        // Member 30 signs in with a Best score but no Coins score, which gives one ranked row and
        // one unranked row.
        HSPStandIn.signIn(30, "device");

        open("ranking.list", "gameNo", "7", "memberNo", "30");
        // Position 0 is the list's header, so row 1 is Best, with member 30's grade, and row 2 is
        // Coins, which shows "No ranking".
        assertEquals("30.", textIn(row("hsp.ranking.list.list", 1), "hsp.ranking.list.row.text.score"));
        assertEquals("No ranking", textIn(row("hsp.ranking.list.list", 2), "hsp.ranking.list.row.text.score"));

        // The row opens the detail on the page around the member's grade (26-50).
        ((android.view.ViewGroup) row("hsp.ranking.list.list", 1)).getChildAt(0).performClick();
        // Idle before reading current(), because the click only schedules the detail screen.
        idle();
        assertEquals("ranking.detail", current());
        assertEquals("Best", text("hsp.host.topbar"));
        // Pages hold 25 grades, so grade 30 falls on the page 26 to 50, which has a page on either
        // side.
        assertPage(26, 25, true, true);
        // The detail adapter has no header: item i is grade 26 + i, so grade 30 is at 30 - 26 = 4.
        View own = row("hsp.ranking.detail.list", 4);
        assertEquals("30. ", textIn(own, "hsp.ranking.detail.row.text.ranking"));
        assertEquals("m30", textIn(own, "hsp.ranking.detail.row.text.nickname"));
        // 1,970 is 2000 - 30 shown with a grouping separator and the "pt" unit given to
        // addRanking.
        assertEquals("1,970pt", textIn(own, "hsp.ranking.detail.row.text.score"));

        // 25 a page, no further than grade 100 though 110 are ranked; back down to grade 1.
        click("hsp.ranking.detail.next");
        assertPage(51, 25, true, true);
        click("hsp.ranking.detail.next");
        // Two next taps reach 76 to 100, and next is now disabled: grades stop at 100 even though
        // 110 members scored.
        assertPage(76, 25, true, false);
        click("hsp.ranking.detail.previous");
        click("hsp.ranking.detail.previous");
        click("hsp.ranking.detail.previous");
        // Three previous taps step 76, 51, 26, 1, and previous is disabled on the first page.
        assertPage(1, 25, false, true);

        // A long press on another member's row offers the actions, and releasing it opens no profile.
        View m1 = ((ListView) view("hsp.ranking.detail.list")).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        // ACTION_DOWN at (1, 1) inside the row starts the view's long-press timer.
        m1.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the main looper by a second passes the long-press timeout, so the long click
        // fires before the up event arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The release after a fired long press is not treated as a click, so the screen stays on
        // the detail instead of opening a profile.
        m1.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertEquals("ranking.detail", current());
        // The action dialog is titled with the pressed member's nickname; m1 is grade 1, the first
        // row on the first page.
        assertEquals("m1", shadowOf(dialog()).getTitle().toString());
    }

    /**
     * Checks that the detail adapter holds exactly rows items with grades running from firstGrade,
     * then the enabled state of the previous and next buttons.
     */
    private static void assertPage(int firstGrade, int rows, boolean previous, boolean next) {
        ListAdapter adapter = ((ListView) view("hsp.ranking.detail.list")).getAdapter();
        assertEquals(rows, adapter.getCount());
        for (int i = 0; i < rows; i++) {
            assertEquals(firstGrade + i, ((HSPScore) adapter.getItem(i)).getGrade());
        }
        assertEquals(previous, view("hsp.ranking.detail.previous").isEnabled());
        assertEquals(next, view("hsp.ranking.detail.next").isEnabled());
    }

    @Test
    public void rankingVersusFriend() {
        HSPStandIn.addMember(100, "alice");
        HSPStandIn.addMember(200, "bob");
        HSPStandIn.addMember(300, "carol");
        // follow links alice to bob, so bob is the friend the picker offers first; carol is ranked
        // but never followed.
        HSPStandIn.follow(100, 200);
        HSPStandIn.Ranking best = HSPStandIn.addRanking(7, 1, "Best", "pt");
        // Best scores are bob 900, carol 700 and alice 500, so alice ranks 3 and bob ranks 1.
        best.scores.put(100L, 500L);
        best.scores.put(200L, 900L);
        best.scores.put(300L, 700L);
        // Only alice has a Coins score, so she ranks 1 there and bob has none.
        HSPStandIn.addRanking(7, 2, "Coins", "c").scores.put(100L, 50L);
        HSPStandIn.signIn(100, "device");

        // From the own ranking list through the friend picker, as the program goes.
        open("ranking.list", "gameNo", "7", "memberNo", "100");
        // The opponent area in the list header opens the vs.select friend picker.
        click("hsp.ranking.list.header.opponent.layout");
        pickFirstFriend();

        assertEquals("ranking.vs", current());
        assertEquals("alice", text("hsp.ranking.vs.header.nickname.text"));
        assertEquals("bob", text("hsp.ranking.vs.header.opponent.text"));
        View bestRow = row("hsp.ranking.vs.list", 1);
        assertEquals("Best", textIn(bestRow, "hsp.ranking.vs.row.text.title"));
        assertEquals("3.", textIn(bestRow, "hsp.ranking.vs.row.text.score"));
        assertEquals("1.", textIn(bestRow, "hsp.ranking.vs.row.compare.score"));
        View coinsRow = row("hsp.ranking.vs.list", 2);
        assertEquals("1.", textIn(coinsRow, "hsp.ranking.vs.row.text.score"));
        assertEquals("No ranking", textIn(coinsRow, "hsp.ranking.vs.row.compare.score"));
    }

    @Test
    public void achievementListAndComparison() {
        HSPStandIn.addMember(100, "alice");
        HSPStandIn.addMember(200, "bob");
        // First win (10) is achieved by alice and, through the later add on index 0, by bob; Ten
        // wins (20) is achieved by bob only; Champion (30) is achieved by no one. The total is 60
        // points, and alice has 10.
        HSPStandIn.addAchievement(7, "First win", "Win once", 10).achievedBy.add(100L);
        HSPStandIn.addAchievement(7, "Ten wins", "Win ten times", 20).achievedBy.add(200L);
        HSPStandIn.addAchievement(7, "Champion", "Win a cup", 30);
        HSPStandIn.achievements.get(0).achievedBy.add(200L);
        HSPStandIn.signIn(100, "device");

        open("achievement.list", "gameNo", "7", "memberNo", "100");
        assertEquals("Dragon Friends", text("hsp.achievement.list.gamename.textview"));
        assertEquals("10 / 60 pts", text("hsp.achievement.list.totalscore.textview"));
        assertEquals(3, ((ListView) view("hsp.achievement.list.listview")).getAdapter().getCount());
        // The list adapter has no header, since its count is 3 and row 1 is the second achievement
        // added.
        View row = row("hsp.achievement.list.listview", 1);
        assertEquals("Ten wins", textIn(row, "hsp.achievement.vs.gametitle.textview"));
        assertEquals("20 pts", textIn(row, "hsp.achievement.vs.gamescore.textview"));

        // Comparing needs a friend: none yet gives the alert, one opens the picker.
        click("hsp.achievement.list.vs.layout");
        // With no friends yet, the compare tap shows this alert instead of opening the picker.
        assertEquals("You have no friends to compare with yet. Add a friend first.", dialogMessage());
        HSPStandIn.follow(100, 200);
        click("hsp.achievement.list.vs.layout");
        pickFirstFriend();

        assertEquals("achievement.vs", current());
        assertEquals("alice", text("hsp.achievement.vs.header.owner.nickname.textview"));
        assertEquals("bob", text("hsp.achievement.vs.header.vs.photo.textview"));
        // alice has 10 points; bob has First win 10 plus Ten wins 20, which is 30.
        assertEquals("10 pts", text("hsp.achievement.vs.header.totalscore.textview"));
        assertEquals("30 pts", text("hsp.achievement.vs.header.vs.totalscore.textview"));
        ListView list = view("hsp.achievement.vs.record.listview");
        assertEquals(1 + 3, list.getAdapter().getCount());
        // Position 3 holds Champion: the header is at 0, then the achievements follow in the order
        // they were added.
        assertEquals("Champion", textIn(row("hsp.achievement.vs.record.listview", 3), "hsp.achievement.vs.gametitle.textview"));
    }
}
