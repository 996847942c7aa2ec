package com.nhncorp.skdrgshy;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Names the file the camera writes the profile photo to. Every call gives the same file, because
 * SelectPhotoDelegate asks a new instance for it again once the camera has returned. It lies in
 * external storage so the camera app can write it, and is named apart from the delegate's own
 * "Profile_Croped.jpg".
 */
public class ImageServices {
    private static final String CAMERA_FILE_NAME = "Profile_Camera.jpg";

    public Uri getOutputImageFileUri(Activity activity) {
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), CAMERA_FILE_NAME));
    }
}
