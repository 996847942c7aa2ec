package com.obdano.hsp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPStandIn;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** The HSP host stand-in driven as a member uses it: screens opened by URI, views found by tag. */
public final class Screens {

    public static Activity host;

    private Screens() {
    }

    /** A fresh platform with game 7 and a fresh host activity in which the SDK has started. */
    public static void start() {
        HSPStandIn.reset();
        HSPStandIn.gameNo = 7;
        HSPStandIn.addGame(7, "Dragon Friends").redirectionUrl = "market://details?id=dragon";
        host = Robolectric.buildActivity(Activity.class).setup().get();
        HSPCore.initialize(host);
    }

    /** start(), with alice (100, signed in) and bob (200) on the platform; returns alice. */
    public static HSPStandIn.Member startAsAlice() {
        start();
        HSPStandIn.Member alice = HSPStandIn.addMember(100, "alice");
        alice.todayWords = "hi";
        HSPStandIn.addMember(200, "bob").todayWords = "yo";
        HSPStandIn.signIn(100, "device");
        return alice;
    }

    /** Opens the screen with parameters given as name, value, name, value... */
    public static void open(String action, String... params) {
        HSPUiUri uri = HSPUiFactory.getUiUri(action);
        for (int i = 0; i < params.length; i += 2) uri.setParameter(params[i], params[i + 1]);
        HSPUiLauncher.getInstance().launch(uri);
        idle();
    }

    /** Delivers the platform's callbacks and lays the views out. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The action of the screen on top, or null when none is open. */
    public static String current() {
        HSPUiUri uri = HSPUiLauncher.getInstance().getCurrentView();
        return (uri != null) ? uri.getAction() : null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(String tag) {
        return (T) host.getWindow().getDecorView().findViewWithTag(tag);
    }

    public static String text(String tag) {
        return ((TextView) view(tag)).getText().toString();
    }

    public static void type(String tag, String text) {
        ((TextView) view(tag)).setText(text);
    }

    public static void click(String tag) {
        view(tag).performClick();
        idle();
    }

    public static String string(String name, Object... args) {
        return ResourceUtil.getString(name, args);
    }

    /** The last alert (not a progress dialog) still showing, or null. */
    public static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) return (AlertDialog) d;
        }
        return null;
    }

    /** True while a progress dialog shows. */
    public static boolean spinning() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    public static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /** The back key: closes the screen on top. */
    public static void back() {
        View root = view("hsp.host.root");
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The web page on top. */
    public static WebView webView() {
        return (WebView) ((FrameLayout) view("hsp.host.content")).getChildAt(0);
    }

    /** The login page on top finishes: it goes to a URL carrying the query. */
    public static void redirect(String query) {
        WebView page = webView();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://login.hsp-standin.invalid/done?" + query);
        idle();
    }

    /** The address book: the contacts provider answers these Phone rows (contact id, name, number). */
    public static void contacts(Object[]... rows) {
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                MatrixCursor contacts = new MatrixCursor(projection);
                for (Object[] row : rows) contacts.addRow(row);
                return contacts;
            }

            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    /** Taps the last alert's positive button. */
    public static void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
