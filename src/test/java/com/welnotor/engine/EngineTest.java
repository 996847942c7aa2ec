/*
 * Drives the engine through Robolectric with touches, keys, soft-keyboard text, sound loading and
 * frame capture. Each result is checked against the lines the native game logs or what the Android
 * shadows record. Each test starts a fresh WelnotorGame and drains the GL thread. Tests that read
 * native calls drain it again before asserting, so work queued there has run. A NativeCalls must
 * be made before the input whose calls it should see.
 */
package com.welnotor.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.welnotor.testing.Waits.drainGLThread;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.welnotor.dragonfriends.WelnotorGame;
import com.welnotor.testing.NativeCalls;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /**
     * Holds the WAV files the sound test writes; JUnit deletes the folder after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private EngineActivity game;
    private EngineGLSurfaceView view;

    @Before
    public void startGame() throws InterruptedException {
        game = Robolectric.buildActivity(WelnotorGame.class).setup().get();
        view = game.getEngineView();
        // Startup work already queued on the GL thread runs here, so a NativeCalls made later in a
        // test does not pick up its lines.
        drainGLThread();
    }

    /** A touch event whose pointers have the given ids, at the given x, y pairs. */
    private static MotionEvent touch(int action, int[] ids, float... xys) {
        // xys holds two floats per pointer, x then y. So ids {0, 1} with 150, 150, 250, 250 puts
        // pointer 0 at (150, 150) and pointer 1 at (250, 250).
        PointerProperties[] props = new PointerProperties[ids.length];
        PointerCoords[] coords = new PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            props[i] = new PointerProperties();
            props[i].id = ids[i];
            coords[i] = new PointerCoords();
            coords[i].x = xys[2 * i];
            coords[i].y = xys[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now. The trailing arguments give no meta or button state, a
        // precision of 1 on both axes, and zero device, edge flags, source and flags.
        return MotionEvent.obtain(now, now, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesScaleAndKeysReachTheGameWithTheirIdsAndCoordinates() throws Exception {
        NativeCalls calls = new NativeCalls();
        int[] both = {0, 1};
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new int[] {0}, 150, 150));
        // Shifting 1 into the pointer-index bits marks the second pointer, id 1, as the one going
        // down, so the expected log has its own begin for id 1.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, both, 150, 150, 250, 250));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, both, 125, 125, 275, 275));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, both, 50, 50, 350, 350));
        // With no index in the action this is index 0, so pointer 0 lifts and is logged as an end
        // at its last position, (50, 50).
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, both, 50, 50, 350, 350));
        // Cancelling with only pointer 1 left is logged through nativeTouchesCancel with
        // one-element arrays.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, new int[] {1}, 350, 350));
        for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU}) {
            // Back and menu are key codes 4 and 82, the values in the expected log.
            game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        drainGLThread();

        assertEquals(List.of(
                "nativeTouchesBegin(0, 150, 150)",
                "nativeTouchesBegin(1, 250, 250)",
                "nativeScaleGesture(0, 1, 200, 200)",
                "nativeScaleGesture(1, 1, 200, 200)",
                "nativeTouchesMove([0, 1], [125, 275], [125, 275])",
                "nativeScaleGesture(1, 2, 200, 200)",
                "nativeTouchesMove([0, 1], [50, 350], [50, 350])",
                "nativeScaleGesture(2, 1, 350, 350)",
                "nativeTouchesEnd(0, 50, 50)",
                "nativeTouchesCancel([1], [350], [350])",
                "nativeKeyDown(4)",
                "nativeKeyDown(82)"), calls.lines());
    }

    @Test
    public void typedTextReachesTheGameWhileTheKeyboardIsOpen() throws Exception {
        InputMethodManager keyboard = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
        NativeCalls calls = new NativeCalls();
        EngineGLSurfaceView.openKeyboard();
        // The idle lets the main Looper run what openKeyboard left there before the soft input is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        InputConnection input = view.onCreateInputConnection(new EditorInfo());
        // Trace: "Hi" then "é" gives Hié. Deleting one character before the cursor removes é, the
        // delete key removes i and the O key adds o, giving Ho, whose one character before the
        // cursor is o.
        input.commitText("Hi", 1);
        input.commitText("é", 1);
        input.deleteSurroundingText(1, 0);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_O));
        // The expected log's "nativeGetContentText() = Ho" line shows this text is fetched from
        // the game.
        CharSequence before = input.getTextBeforeCursor(1, 0);
        EngineGLSurfaceView.closeKeyboard();
        shadowOf(Looper.getMainLooper()).idle();
        drainGLThread();

        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertEquals("o", before.toString());
        assertEquals(List.of("nativeKeyboardDidShow()", "nativeInsertText(Hi)", "nativeInsertText(é)",
                "nativeDeleteBackward()", "nativeDeleteBackward()", "nativeInsertText(o)",
                "nativeGetContentText() = Ho", "nativeKeyboardDidHide()"), calls.lines());
    }

    /** A short silent 8 kHz mono WAV file. */
    private String wav(String name) throws Exception {
        // There are 44 header bytes and 16 data bytes. The data stay zero because a new ByteBuffer
        // is zero-filled, which makes the sound silent.
        ByteBuffer b = ByteBuffer.allocate(44 + 16).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF/WAVE layout: the RIFF size 36 + 16 counts the file after its first 8 bytes. The fmt
        // chunk is 16 bytes of PCM (format 1): one channel, 8000 Hz, 16000 bytes a second (8000 ×
        // 2), 2-byte frames of 16 bits. The data chunk is 16 bytes, eight samples.
        b.put("RIFF".getBytes()).putInt(36 + 16).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(16);
        File file = tmp.newFile(name);
        Files.write(file.toPath(), b.array());
        return file.getAbsolutePath();
    }

    @Test
    public void preloadThenPlayPlaysEachQueuedSoundOnce() throws Exception {
        EngineSound sound = EngineSound.GlobalEngineSound;
        // The engine's SoundPool is private, so it is read by reflection to inspect what was
        // played for each path.
        ShadowSoundPool pool = shadowOf((android.media.SoundPool) ReflectionHelpers.getField(sound, "mSoundPool"));
        // The static flag lives on from earlier tests in the same JVM, so it is cleared for the
        // wait below to see this test's preload.
        ReflectionHelpers.setStaticField(EngineSound.class, "mPreLoadSoundComplete", false);
        String click = wav("click.wav"), roar = wav("roar.wav"), late = wav("late.wav");

        sound.preloadEffect(click);
        sound.preloadEffect(roar);
        // click is queued twice, yet one playEffect must still give exactly one playback.
        sound.preloadEffect(click);
        sound.preloadAllSound();
        // Polls up to 500 times 10 ms, five seconds in all, for the preload to finish.
        for (int i = 0; i < 500 && !sound.ispreloadAllSoundComplete(); i++) {
            Thread.sleep(10);
        }
        sound.playEffect(click, false);
        sound.playEffect(roar, false);
        assertEquals(1, pool.getPathPlaybacks(click).size());
        assertEquals(1, pool.getPathPlaybacks(roar).size());

        // A sound not preloaded plays once its load completes.
        sound.playEffect(late, false);
        // late was never loaded, so nothing has played yet. The shadow's load notification plus a
        // GL drain is what makes it play.
        assertEquals(0, pool.getPathPlaybacks(late).size());
        pool.notifyPathLoaded(late, true);
        drainGLThread();
        assertEquals(1, pool.getPathPlaybacks(late).size());

        // A looping sound not preloaded loops once its load completes.
        String loop = wav("loop.wav");
        sound.playEffect(loop, true);
        pool.notifyPathLoaded(loop, true);
        drainGLThread();
        // SoundPool takes -1 as loop forever.
        assertEquals(-1, pool.getPathPlaybacks(loop).get(0).loop);

        // A sound only queued, or never played, unloads.
        String queued = wav("queued.wav");
        // No assertion follows: this only checks that unloading a queued, never-played sound ends
        // without an exception.
        sound.preloadEffect(queued);
        sound.unloadEffect(queued);
    }

    @Test
    public void capturedFrameIsHandedOnUprightOnce() throws Exception {
        // A 3 × 2 view makes the renderer read six pixels, the 24 bytes of frame.
        view.layout(0, 0, 3, 2);
        // GL's rows run bottom-up, each pixel R, G, B, A.
        byte[] frame = {
                1, 2, 3, -1, 4, 5, 6, -1, 7, 8, 9, -1,
                10, 11, 12, -1, 13, 14, 15, -1, 16, 17, 18, -1};
        // Every GL call answers null, so a GL method returning a primitive would fail on unboxing.
        // glReadPixels gets frame copied into its buffer, argument 6.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    // The copy goes through a duplicate, so the buffer's own position stays at 0
                    // for the code that reads it back.
                    if (method.getName().equals("glReadPixels")) {
                        ((ByteBuffer) args[6]).duplicate().put(frame);
                    }
                    return null;
                });
        List<Bitmap> shots = new ArrayList<>();
        view.mEngineRenderer.GetScreenshot(shots::add);
        // Two frames follow one request, and the single shot asserted below shows a request is
        // used once.
        view.mEngineRenderer.onDrawFrame(gl);
        view.mEngineRenderer.onDrawFrame(gl);

        assertEquals(1, shots.size());
        int[] pixels = new int[6];
        shots.get(0).getPixels(pixels, 0, 3, 0, 0, 3, 2);
        // The bitmap's top row is GL's second row (10, 11, 12 becomes 0xFF0A0B0C) and its bottom
        // row GL's first. Each alpha byte -1 becomes 0xFF, and each int is ARGB.
        assertArrayEquals(new int[] {
                0xFF0A0B0C, 0xFF0D0E0F, 0xFF101112,
                0xFF010203, 0xFF040506, 0xFF070809}, pixels);
    }
}
