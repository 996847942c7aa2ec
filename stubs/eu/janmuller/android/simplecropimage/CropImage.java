/* Stand-in for the simple-crop-image library (not served by any registry): only what this project uses. */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop activity. Started with the extras "image-path" (the image file), "aspectX" and "aspectY"
 * (the aspect asked, e.g. 1 and 1 for a square) and "scale". It crops the image to the largest
 * centred region of that aspect, writes the crop back over the same file (PNG for a ".png" file,
 * JPEG otherwise) and finishes with RESULT_OK and the file's path in "image-path". There is no
 * crop frame for the user to move: the centre crop is what would be saved untouched. "scale" only
 * matters with an output size, which is never asked, so it changes nothing here. When the image
 * cannot be read or written it finishes with RESULT_CANCELED.
 */
public class CropImage extends Activity {

    private static final String IMAGE_PATH = "image-path";
    private static final String ASPECT_X = "aspectX";
    private static final String ASPECT_Y = "aspectY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String path = intent.getStringExtra(IMAGE_PATH);
        int aspectX = intent.getIntExtra(ASPECT_X, 0);
        int aspectY = intent.getIntExtra(ASPECT_Y, 0);

        if (path != null && cropFile(path, aspectX, aspectY)) {
            Intent result = new Intent();
            result.putExtra(IMAGE_PATH, path);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Crops the file in place to the aspect aspectX:aspectY (no aspect when either is not
     * positive: the whole image is kept). Returns false when it cannot be decoded or written.
     */
    private static boolean cropFile(String path, int aspectX, int aspectY) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return false;
        }

        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                cropWidth = Math.max(1, (int) ((long) height * aspectX / aspectY));
            } else {
                cropHeight = Math.max(1, (int) ((long) width * aspectY / aspectX));
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);

        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        boolean written;
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                written = cropped.compress(format, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            written = false;
        }

        if (cropped != source) {
            cropped.recycle();
        }
        source.recycle();
        return written;
    }
}
