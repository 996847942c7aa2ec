/* Stand-in for the kbeanie image chooser library (not served by any registry): only the members this project calls. */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image from the gallery for the caller's activity. choose() starts an
 * ACTION_GET_CONTENT intent for "image/*" for result, with the chooser type as request code, and
 * returns the folder the picked image will be copied to: <external storage>/<folder name>. The
 * activity hands the result to submit(), which copies the picked content (read through the
 * ContentResolver) to a new file of that folder, named by the time with ".jpg" whatever its
 * format, and reports it to the listener, or reports an error. Only picking a picture is
 * supported; no thumbnails are made (no caller reads them).
 */
public class ImageChooserManager {

    /** The one chooser type supported: pick a picture from the gallery. */
    private static final int REQUEST_PICK_PICTURE = 291;

    private final Activity mActivity;
    private final int mType;
    private String mFolderPath;
    private ImageChooserListener mListener;

    public ImageChooserManager(Activity activity, int type, String folderName, boolean shouldCreateThumbnails) {
        mActivity = activity;
        mType = type;
        mFolderPath = new File(Environment.getExternalStorageDirectory(), folderName).getAbsolutePath();
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        mListener = listener;
    }

    /**
     * Starts the pick. Returns the folder path, which reinitialize takes back if this manager has
     * to be rebuilt before the result arrives.
     *
     * @throws IllegalArgumentException when no listener is set or the type is not supported
     */
    public String choose() {
        if (mListener == null) {
            throw new IllegalArgumentException("ImageChooserListener is not set");
        }
        if (mType != REQUEST_PICK_PICTURE) {
            throw new IllegalArgumentException("Unsupported chooser type: " + mType);
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        mActivity.startActivityForResult(intent, mType);
        return mFolderPath;
    }

    /** Takes back the folder path that choose() returned. A null path keeps the current folder. */
    public void reinitialize(String path) {
        if (path != null) {
            mFolderPath = path;
        }
    }

    /**
     * Copies the picked image to a new file of the folder and reports it. Results of other request
     * codes are not this chooser's and are ignored.
     */
    public void submit(int requestCode, Intent data) {
        if (requestCode != mType) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            reportError("Image Uri was null!");
            return;
        }

        File folder = new File(mFolderPath);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            reportError("Could not create folder " + mFolderPath);
            return;
        }
        File target = new File(folder, System.currentTimeMillis() + ".jpg");

        try {
            InputStream in = mActivity.getContentResolver().openInputStream(uri);
            if (in == null) {
                reportError("Could not open " + uri);
                return;
            }
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            target.delete();
            reportError("Could not copy " + uri + ": " + e.getMessage());
            return;
        } catch (SecurityException e) {
            target.delete();
            reportError("Could not read " + uri + ": " + e.getMessage());
            return;
        }

        if (mListener != null) {
            mListener.onImageChosen(new ChosenImage(target.getAbsolutePath()));
        }
    }

    private void reportError(String reason) {
        if (mListener != null) {
            mListener.onError(reason);
        }
    }
}
