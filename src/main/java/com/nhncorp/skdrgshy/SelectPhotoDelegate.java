/*
 * Singleton that gets a profile photo from the camera, the gallery or an image chooser, crops it
 * square, and recompresses it to a JPEG on external storage. It then hands that path to native
 * code on the GL thread. State lives in statics: mActivity from register, mImageCaptureUri for the
 * file currently in flight, cropedpath, and the chooser fields. ShowPhotoActionSheet starts either
 * the camera or the chooser. Results return through Game.onActivityResult into onActivityResult;
 * chooser images arrive in onImageChosen. Camera, gallery and chooser images are copied or
 * located, cropped through doCrop (CROP_FROM_CAMERA), and the crop result ends in handleGetImage.
 * Failures are reported with showPopupUI.
 */
package com.nhncorp.skdrgshy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.welnotor.engine.EngineActivity;
import com.welnotor.engine.Log;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SelectPhotoDelegate implements ImageChooserListener {
    /**
     * Request codes sent with startActivityForResult; Game forwards exactly these three plus 291.
     */
    public final static int PICK_FROM_CAMERA = 1;
    public final static int PICK_FROM_FILE = 2;
    public final static int CROP_FROM_CAMERA = 3;
    /**
     * Rewritten at each step: camera output URI, gallery URI, then the tmp_ copy that is cropped.
     */
    private static Uri mImageCaptureUri;

    private static String TAG = "SelectPhotoDelegate";

    /**
     * Created on the first getInstance call; chooseImage registers it as the chooser listener.
     */
    protected static SelectPhotoDelegate mInstance = null;

    /**
     * Set by register; every dialog, query and activity start here uses it.
     */
    protected static Activity mActivity = null;

    protected SelectPhotoDelegate() {

    }

    public static SelectPhotoDelegate getInstance() {
        if (mInstance == null) {
            mInstance = new SelectPhotoDelegate();
        }

        return mInstance;
    }

    public void register(Activity activity) {        
        mActivity = activity;
    }

    public static void ShowPhotoActionSheet() {
        // The thread only posts the dialog to the UI thread. Item 0 starts the camera, and any
        // other item starts the chooser.
        new Thread() {
            public void run() {
                try {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            final String[] items = new String[] {"Take photo", "Select photo" };

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.select_dialog_item, items);
                            
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);                            
                            
                            builder.setTitle("Add profile photo");

                            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                               
                                    if(item==0) {
                                   
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                       
                                        ImageServices mImageServices = new ImageServices();
                                        // The camera writes its picture to this URI through
                                        // EXTRA_OUTPUT; a failure to start it shows a popup
                                        // instead.
                                        mImageCaptureUri = mImageServices.getOutputImageFileUri(mActivity);
                                        try {
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

                                            mActivity.startActivityForResult(intent, PICK_FROM_CAMERA);
                                       
                                        } catch (Exception e) {
                                            showPopupUI("Warning", "Camera Activity has error", "OK", 1);
                                            e.printStackTrace();
                                       
                                        }

                                        dialog.cancel();
                                       
                                    } else {
                                        chooseImage();
                                    }
                                }
                            });
                            
                            AlertDialog dialog = builder.create();
                            dialog.show();   
                       }
                    });
                } catch (Exception ex) {
                    Log.d(TAG, "error occured in runOnUiThread" + ex.toString());
                }
            }
        }.start();
        
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {      
        // Cancelled or failed results are ignored, leaving any earlier files in place.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == CROP_FROM_CAMERA) {
            // Starts from the URI handed to the crop activity, but prefers the "image-path" extra
            // the crop activity returns.
            String path = mImageCaptureUri.getPath();
            // CROP_FROM_CAMERA Case' Image Path
            String third_path = data.getStringExtra("image-path");
            if (third_path != null)
                path = third_path;
                            
            // An empty path, or a file that does not decode, shows a popup and ends the flow.
            if (path == null || path.length() <= 0) {
                // warning
                showPopupUI("Warning", "Croped Image Path is invalid", "OK", 1);                
                return;
            }

            // decodeFile gives null for a missing or undecodable file, which ends the flow with a
            // popup.
            Bitmap photo = BitmapFactory.decodeFile(path);
            if (photo == null) {
                showPopupUI("Warning", "Croped Image is invalid", "OK", 1);
                return;
            }

            // Second, we crop the image, so we don't need first raw image file
            // All -- Cropped one is transferred to Native data
            cropedpath = "Profile_Croped.jpg";
            
            // The fixed name in the external storage root is deleted first, so each crop replaces
            // the previous profile image.
            File file = new File(Environment.getExternalStorageDirectory(), cropedpath);
            if(file.exists())
                file.delete();
            
            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                // JPEG quality 25 on the 0–100 scale trades detail for a small file.
                photo.compress(Bitmap.CompressFormat.JPEG, 25, fos);
                fos.close();

            } catch (IOException e1) {
                Log.d(TAG, "Sorry, Camera Crashed in createNewFile");
                // After a write failure the popup is shown, but the flow continues and native code
                // still gets the path.
                showPopupUI("Warning", "Sorry, Camera Crashed in createNewFile", "OK", 1);                
            }
                        
            // The crop output is deleted once it has been recompressed into the fixed file.
            File tempfile = new File(path);
            if(tempfile.exists())
                tempfile.delete();
            
            // Now absolute; the GL runnable reads the static field when it runs, not when it is
            // posted.
            cropedpath = Environment.getExternalStorageDirectory() + "/" + cropedpath;

            // With no engine activity there is no GL thread to post to, so native code is not
            // told.
            if (EngineActivity.getEngineActivity() == null) {
                return;
            }

            // Run native method from OpenGL thread
            EngineActivity.getEngineActivity().runOnGLThread(new Runnable() {
                @Override
                public void run(){

                    // Native delegate function
                    handleGetImage(cropedpath);
                }
            });
        }
        else if (requestCode == PICK_FROM_FILE) {
            // The MediaStore DATA column is tried first, then the URI's own path. getImageFile
            // gives the source file, falling back to a File built from that path.
            mImageCaptureUri = data.getData();
            String imageFilePath = getRealPathFromURI(mImageCaptureUri);
                         
            if (imageFilePath == null) {
                imageFilePath = mImageCaptureUri.getPath();
            }
            
            File original_file = getImageFile(mImageCaptureUri);
            if(original_file == null) {
                original_file = new File(imageFilePath);
            }
                    
            // Copy the picked image to a local file, then crop the copy
            mImageCaptureUri = createSaveCropFile();
                          
            // The copy target is a new tmp_<millis>.jpg, and cropping starts only if the copy
            // succeeded.
            File copy_file = new File(mImageCaptureUri.getPath());
            if (copyFile(original_file, copy_file))
                doCrop();
        }
        else if (requestCode == 291) {
            // If no manager exists, one is rebuilt from the saved chooserType and filePath so
            // submit can deliver to onImageChosen or onError.
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }

            imageChooserManager.submit(requestCode, data);
        }
        else {
            // Every other code reaches here; from Game's filter that is PICK_FROM_CAMERA. An
            // output URI is requested from ImageServices again and then cropped.
            ImageServices mImageServices = new ImageServices();
           
            mImageCaptureUri = mImageServices.getOutputImageFileUri(mActivity);

            doCrop();
        }
        
    }

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor or no rows.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = mActivity.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                res = cursor.getString(column_index);
            }
            cursor.close();
        }
        
        return res;
    }
    /**
     * Holds the bare file name during the crop branch, then its absolute path for native code.
     */
    public static String cropedpath = "";
    private void doCrop() {
        Toast.makeText(mActivity, "This uses 3rd party CROP", Toast.LENGTH_LONG).show();
        String path = mImageCaptureUri.getPath();
        if (path == null || path.length() == 0) {
            // warning
            showPopupUI("Warning", "Image path is invalid", "OK", 1);
        }

        // Square crop: aspectX and aspectY of 1, scaling allowed, with the source passed as
        // "image-path"; the result returns as CROP_FROM_CAMERA.
        Intent intent2 = new Intent(mActivity, CropImage.class);
        intent2.putExtra("image-path", path);
        intent2.putExtra("scale", true);
        intent2.putExtra("aspectX", 1);
        intent2.putExtra("aspectY", 1);
        mActivity.startActivityForResult(intent2, CROP_FROM_CAMERA);
    }

    /**
     * Deletes the named file in the external storage root; does nothing if it does not exist.
     */
    public static void RemoveImage(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        if (file.exists()) {
            Log.d(TAG, "Remove previous temp profile file.");
            file.delete();
        }
    }

    /**
     * A null URI means the whole external images table. Rows are sorted by DATE_MODIFIED
     * descending and the first row's DATA path is used; it returns null when there are no rows.
     */
    private File getImageFile(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        if (uri == null) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        Cursor mCursor = mActivity.getContentResolver().query(uri, projection, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (mCursor == null || mCursor.getCount() < 1) {
            if (mCursor != null)
                mCursor.close();
            return null; // no cursor or no record
        }
        int column_index = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        mCursor.moveToFirst();

        String path = mCursor.getString(column_index);

        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }

        return new File(path);
    }

    /**
     * Returns false and shows a popup when the source cannot be opened or the copy fails. The input
     * stream is closed in finally.
     */
    public static boolean copyFile(File srcFile, File destFile) {
        boolean result = false;
        try {
            InputStream in = new FileInputStream(srcFile);
            try {
                result = copyToFile(in, destFile);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            showPopupUI("Warning", "Copying Image File is failed", "OK", 1);
            result = false;
        }
        return result;
    }

    /**
     * Copies in 4 KiB chunks until read returns -1. Any IOException shows a popup and gives false,
     * and the output is closed in finally.
     */
    private static boolean copyToFile(InputStream inputStream, File destFile) {
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024 * 4];
                int len;
                while ((len = inputStream.read(buf)) >= 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            showPopupUI("Warning", "Copying Image File is failed", "OK", 1);
        }
        return false;
    }

    private Uri createSaveCropFile() {
        // Millisecond time makes each copy name unique, for example tmp_<millis>.jpg in the
        // external storage root.
        String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
    }

    /**
     * Builds a non-cancelable dialog with up to three buttons, each given a listener carrying the
     * delegate id and button count. With only button 2 set, the count is 2 and button 2 becomes
     * negative. With buttons 2 and 3 both set, the count is 3: button 2 is neutral and button 3
     * negative.
     */
    private static class RunnableForAlertDialog implements Runnable
    {
        String _title;
        String _message;
        String _button1;
        String _button2;
        String _button3;
        int _eventDelegateID;
        
        public RunnableForAlertDialog(String mTitle, String mMessage, String mButton1, String mButton2, String mButton3, int mEventDelegateID)
        {
            _title = mTitle;
            _message = mMessage;
            _button1 = mButton1;
            _button2 = mButton2;
            _button3 = mButton3;
            _eventDelegateID = mEventDelegateID;            
        }

        public void run()
        {
            AlertDialog alert;
            AlertDialog.Builder alt_bld = new AlertDialog.Builder(mActivity);

            alt_bld.setMessage(_message);
            alt_bld.setCancelable(false);
            
            int buttonCount = 1;
            if( _button2 != null ) buttonCount++;
            if( _button3 != null ) buttonCount++;
            
            if( _button1 != null )
                alt_bld.setPositiveButton(_button1, new AndroidHSPManager.AlertDialogClickListener(_eventDelegateID, buttonCount));
            if( _button2 != null ) {
                if( _button3 != null )
                    alt_bld.setNeutralButton(_button2, new AndroidHSPManager.AlertDialogClickListener(_eventDelegateID, buttonCount));
                else
                    alt_bld.setNegativeButton(_button2, new AndroidHSPManager.AlertDialogClickListener(_eventDelegateID, buttonCount));
            }
            if( _button3 != null )
                alt_bld.setNegativeButton(_button3, new AndroidHSPManager.AlertDialogClickListener(_eventDelegateID, buttonCount));
            
            alert = alt_bld.create();
            alert.setTitle(_title);
            alert.show();
        }        
    }
    
    public static void showPopupUI(String mTitle, String mMessage, String mButton1, int mEventDelegateID)
    {
        // Literal backslash-n sequences become real newlines, so "a\\nb" shows as two lines.
        // Always one button, shown on the UI thread.
        String replacedMsg = mMessage.replace("\\n", "\n");
        mActivity.runOnUiThread(new RunnableForAlertDialog(mTitle, replacedMsg, mButton1, null, null, mEventDelegateID));
    }

    /**
     * Kept static so reinitializeImageChooser can rebuild the manager with the same type and file
     * path.
     */
    private static int chooserType;
    private static ImageChooserManager imageChooserManager;
    private static String filePath;

    private static void chooseImage() {                
        // 291 must match the code Game forwards and the branch in onActivityResult.
        chooserType = 291;
        imageChooserManager = new ImageChooserManager(mActivity, 
                291, "myfolder", true);
        imageChooserManager.setImageChooserListener(mInstance);
        try {         
            // The path returned by choose is saved for reinitialize.
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            showPopupUI("Warning", "Image Chooser has error", "OK", 1);
        } catch (Exception e) {
            e.printStackTrace();
            showPopupUI("Warning", "Image Chooser has error", "OK", 1);
        }
    }


    private void reinitializeImageChooser() {            
        imageChooserManager = new ImageChooserManager(mActivity, 
                chooserType, "myfolder", true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }


    @Override
    public void onImageChosen(final ChosenImage myimage) {
        // Posted to the UI thread because doCrop shows a Toast and starts an activity.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A null image is ignored; otherwise the original file is copied to a new tmp_
                // file and cropped only if the copy succeeds.
                if (myimage != null) {                            

                    String imageFilePath = myimage.getFilePathOriginal();
                    File original_file = new File(imageFilePath);

                    mImageCaptureUri = createSaveCropFile();
                    File copy_file = new File(mImageCaptureUri.getPath());
                    if (copyFile(original_file, copy_file))
                        doCrop();
                }
            }
        });
    }


    @Override
    public void onError(final String reason) {
        // The chooser's error reason is shown as a long Toast on the UI thread.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Toast.makeText(mActivity, reason, 
                        Toast.LENGTH_LONG).show();

            }
        });
    }


    /**
     * Receives the final absolute path; called only from the runnable posted to the GL thread.
     */
    private static native void handleGetImage(String srcPath);
}
