/* Stand-in for the HSP SDK (com.hangame.hsp, not served by any registry): only the members the
 * com.obdano.hsp plug-in calls. */
package com.hangame.hsp.util;

import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.hangame.hsp.ui.ResourceUtil;

public final class ExternalDeviceInfoUtil {

    private ExternalDeviceInfoUtil() {
    }

    /** True when external storage is mounted for reading and writing. */
    public static boolean isSdcardUsable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** True when the media store lists at least one image on external storage. */
    public static boolean hasImages() {
        Cursor cursor = ResourceUtil.getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, null, null, null);
        if (cursor == null) return false;
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
