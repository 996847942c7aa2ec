/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.hangame.hsp.ui.ResourceUtil;

public final class BitmapUtil {

    private BitmapUtil() {
    }

    /** dp to pixels on the host's screen, rounded. */
    public static int dipToPx(float dip) {
        return (int) (dip * ResourceUtil.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The image cut to a circle; null for no image. */
    public static Drawable getCirclePicture(Bitmap image) {
        if (image == null) return null;
        return clip(image, Math.min(image.getWidth(), image.getHeight()) / 2.0f);
    }

    /** The image with rounded corners (radius a tenth of its width); null for no image. */
    public static Drawable getRoundPicture(Bitmap image) {
        if (image == null) return null;
        return clip(image, image.getWidth() / 10.0f);
    }

    private static Drawable clip(Bitmap image, float radius) {
        Bitmap output = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, image.getWidth(), image.getHeight()), radius, radius, paint);
        return new BitmapDrawable(ResourceUtil.getContext().getResources(), output);
    }
}
