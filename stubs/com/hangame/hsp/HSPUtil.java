/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp;

import android.graphics.Bitmap;
import android.graphics.Color;

/** Image download without network: every image is a small bitmap made from its URL. */
public final class HSPUtil {

    /** Side of the images the stand-in makes, in pixels. */
    private static final int IMAGE_SIZE = 16;

    public interface HSPDownloadImageCB {
        void onImageDownload(Bitmap image, HSPResult result);
    }

    private HSPUtil() {
    }

    /** Answers a bitmap made for the URL; an empty URL fails. */
    public static void downloadImage(String url, final HSPDownloadImageCB callback) {
        final boolean ok = (url != null && url.length() > 0);
        final Bitmap image = ok ? makeImage(url) : null;
        final HSPResult result = ok ? HSPResult.getSuccessResult("downloadImage")
                : new HSPResult(HSPResult.CODE_FAILURE, "no image url");
        HSPStandIn.post(new Runnable() { public void run() { callback.onImageDownload(image, result); } });
    }

    /** A square bitmap in one colour taken from the key's hash, so one key always gives the same image. */
    static Bitmap makeImage(String key) {
        int hash = key.hashCode();
        Bitmap image = Bitmap.createBitmap(IMAGE_SIZE, IMAGE_SIZE, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb((hash >> 16) & 0xff, (hash >> 8) & 0xff, hash & 0xff));
        return image;
    }
}
