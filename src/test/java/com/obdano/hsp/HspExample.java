package com.obdano.hsp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hangame.hsp.HSPCore;
import com.hangame.hsp.HSPStandIn;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rest of the HSP host's part, as an app hosting the plug-in does it: a member on the
 * platform stand-in, the SDK started in an activity (which initialises the plug-in), and a screen
 * opened by URI. Prints the screen's URI and the texts it shows.
 * Run with README's HSP example command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class HspExample {
    @Test
    public void example() {
        HSPStandIn.reset();
        HSPStandIn.gameNo = 7;
        HSPStandIn.addGame(7, "Dragon Friends");
        HSPStandIn.addMember(100, "alice").todayWords = "Hello, dragons!";
        HSPStandIn.signIn(100, "device");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HSPCore.initialize(host);
        HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("profile.myprofile"));
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("HSP screen: " + HSPUiLauncher.getInstance().getCurrentView());
        print(host.getWindow().getDecorView().findViewWithTag("hsp.host.root"));
    }

    /** The visible texts under view, each with its tag. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + view.getTag() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
