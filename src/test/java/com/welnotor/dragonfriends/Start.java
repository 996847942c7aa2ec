package com.welnotor.dragonfriends;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.welnotor.engine.EngineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program as a user does: the manifest's launcher activity, created, started and
 * resumed by Robolectric. The native game's stand-in prints each call that reached it.
 * Run with README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Starting " + launch.getComponent().getClassName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(main, launch).setup();

        // Lets the GL thread pass on what the start queued for the game.
        CountDownLatch drained = new CountDownLatch(1);
        EngineActivity.getEngineActivity().runOnGLThread(drained::countDown);
        drained.await(5, TimeUnit.SECONDS);
    }
}
