/*
 * Shows one remote image in a container view. The constructor reads the address from the URI's
 * "imageUrl" parameter, inflates the layout, finds the image view by tag, installs the layout with
 * setView and then calls showView, so the download starts as soon as the object is built.
 */
package com.obdano.hsp.ui.view.profile;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hangame.hsp.HSPResult;
import com.hangame.hsp.HSPUtil;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.HSPResultUtil;

public class UserProfileImageView extends ContentViewContainer
{
    private final String mImageUrl;
    private final ViewGroup mMainView;
    private final ImageView mImageView;

    public UserProfileImageView(final HSPUiUri uri)
    {
        super(uri);

        mImageUrl = uri.getParameter("imageUrl");
        mMainView = (ViewGroup) ResourceUtil.getLayout("hsp_toast_profile_userprofile_imageview");
        mImageView = (ImageView) mMainView.findViewWithTag("hsp.profile.userprofile.imageview");

        setView(mMainView);

        showView();
    }

    private void showView()
    {
        DialogManager.showProgressDialog();
        // The progress dialog opened just before is closed in this callback on both outcomes. A
        // successful result with a null bitmap leaves the image view unchanged and shows no alert.
        HSPUtil.downloadImage(mImageUrl, new HSPUtil.HSPDownloadImageCB() {
            public void onImageDownload(Bitmap image, HSPResult result) {
                DialogManager.closeProgressDialog();
                if (result.isSuccess()) {
                    if (image != null) {
                        mImageView.setImageBitmap(image);
                    }
                } else {
                    HSPResultUtil.showErrorAlertDialog(result);
                }
            }
        });
    }
}
