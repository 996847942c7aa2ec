/*
 * Drives the profile photo flow from the game's request to the file handed back. showSheet asks
 * SelectPhotoDelegate for the action sheet and waits for the dialog. A sheet item starts the
 * gallery or the camera for a result, that result starts the cropper, and the cropper's result
 * reaches the game as handleGetImage with the saved file's path. The first test follows a gallery
 * pick through a cancelled crop and then a real one, and deletes the result. The second follows
 * the camera and a crop that returns an empty path.
 */
package com.welnotor.dragonfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.welnotor.testing.Waits.drainGLThread;
import static com.welnotor.testing.Waits.idleMainUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.nhncorp.skdrgshy.ImageServices;
import com.nhncorp.skdrgshy.SelectPhotoDelegate;
import com.welnotor.testing.NativeCalls;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SelectPhotoTest {

    /** The game asks for the action sheet; its thread posts the dialog to the UI thread. */
    private static AlertDialog showSheet() {
        // The current dialog is kept so that the wait ends only when a new dialog appears, not on
        // one left from earlier.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        SelectPhotoDelegate.ShowPhotoActionSheet();
        idleMainUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static File writeImage(File file, int width, int height, String format) throws Exception {
        // A blank RGB image of the given size is enough, because the checks look only at its
        // dimensions and file format.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, file);
        return file;
    }

    @Test
    public void chosenImageReachesTheGameAsASquareJpegThatRemoveImageDeletes() throws Exception {
        Activity game = Robolectric.buildActivity(WelnotorGame.class).setup().get();
        NativeCalls calls = new NativeCalls();

        // Item 1 is the gallery choice; the other test uses item 0 for the camera.
        shadowOf(showSheet()).clickOnItem(1);
        IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(291, pick.requestCode);
        File png = writeImage(new File(Environment.getExternalStorageDirectory(), "pick.png"), 60, 40, "png");
        // The picked file comes back as a file Uri in the result data.
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        shadowOf(Looper.getMainLooper()).idle();

        IntentForResult crop = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        // A cancelled crop changes nothing.
        shadowOf(game).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        // Lets whatever was queued for the game run before the recording is read.
        drainGLThread();
        assertEquals(List.of(), calls.lines());

        // The cropper runs for real on the request, so its own result code and intent are passed
        // back to the game.
        Activity cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        shadowOf(game).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        drainGLThread();

        File stored = new File(Environment.getExternalStorageDirectory(), "Profile_Croped.jpg");
        assertEquals(List.of("handleGetImage(" + stored.getPath() + ")"), calls.lines());
        BufferedImage image = ImageIO.read(stored);
        // The 60 by 40 picture is cropped to 40 by 40, the size of its shorter side.
        assertEquals(40, image.getWidth());
        assertEquals(40, image.getHeight());
        try (FileInputStream in = new FileInputStream(stored)) {
            // The first two bytes 0xFFD8 are the JPEG start marker, so the stored crop is a JPEG
            // even though the pick was a PNG.
            assertEquals(0xFFD8, (in.read() << 8) | in.read());
        }

        // RemoveImage takes the bare file name and deletes that file from external storage.
        SelectPhotoDelegate.RemoveImage("Profile_Croped.jpg");
        assertFalse(stored.exists());
    }

    @Test
    public void takenPhotoGoesToTheCropActivityFromTheImageServicesFile() throws Exception {
        Activity game = Robolectric.buildActivity(WelnotorGame.class).setup().get();
        // This Uri must become both the camera's EXTRA_OUTPUT and the image-path the cropper
        // receives.
        Uri output = new ImageServices().getOutputImageFileUri(game);

        shadowOf(showSheet()).clickOnItem(0);
        IntentForResult camera = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(1, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(output, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // No data intent is needed, since the photo is expected at the output Uri already.
        shadowOf(game).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        assertEquals(output.getPath(), crop.intent.getStringExtra("image-path"));

        // A crop result with an empty path is warned about and reaches no game.
        NativeCalls calls = new NativeCalls();
        shadowOf(game).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("image-path", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        drainGLThread();
        assertEquals(List.of(), calls.lines());
    }
}
