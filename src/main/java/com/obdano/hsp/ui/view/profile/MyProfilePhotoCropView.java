package com.obdano.hsp.ui.view.profile;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.hangame.hsp.HSPMyProfile;
import com.hangame.hsp.HSPResult;
import com.hangame.hsp.ui.AppBundle;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.HSPResultUtil;
import com.hangame.hsp.util.Log;

/**
 * Shows the image MyProfilePhotoPickView put in AppBundle, cropped to its centre square, and on
 * confirmation uploads that square as the member's profile image and closes, which returns to the
 * profile detail screen (registered with _history=false and _gnbShow=false).
 */
public class MyProfilePhotoCropView extends ContentViewContainer {
	private static final String TAG = "MyProfilePhotoCropView";

	/** The uploaded square is scaled down to this side when larger. */
	private static final int MAX_SIDE = 480;

	private final View mMainView;
	/** The square to upload, or null when no picked image was found. */
	private final Bitmap mCroppedImage;

	public MyProfilePhotoCropView(HSPUiUri uri) {
		super(uri);
		Object picked = AppBundle.getBundle(MyProfilePhotoPickView.PICKED_IMAGE_KEY);
		mCroppedImage = (picked instanceof Bitmap) ? cropSquare((Bitmap) picked) : null;

		mMainView = ResourceUtil.getLayout("hsp_toast_profile_myprofile_photocrop");
		((ImageView) mMainView.findViewWithTag("hsp.profile.myprofile.photocrop.image")).setImageBitmap(mCroppedImage);
		mMainView.findViewWithTag("hsp.profile.myprofile.photocrop.ok").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				upload();
			}
		});
		mMainView.findViewWithTag("hsp.profile.myprofile.photocrop.cancel").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeView();
			}
		});
		setView(mMainView);
	}

	@Override
	protected void onCreate() {
		if (mCroppedImage == null) {
			DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.photocrop.image.none"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							closeView();
						}
					});
		}
	}

	private void upload() {
		if (mCroppedImage == null) {
			return;
		}
		DialogManager.showProgressDialog();
		HSPMyProfile.loadMyProfile(new HSPMyProfile.HSPLoadMyProfileCB() {
			public void onMyProfileLoad(HSPMyProfile myProfile, HSPResult result) {
				if (!result.isSuccess()) {
					DialogManager.closeProgressDialog();
					HSPResultUtil.showErrorAlertDialog(result);
					return;
				}
				myProfile.reportProfileImage(mCroppedImage, new HSPMyProfile.HSPReportProfileImageCB() {
					public void onReport(HSPResult result) {
						DialogManager.closeProgressDialog();
						if (result.isSuccess()) {
							AppBundle.setBundle(MyProfilePhotoPickView.PICKED_IMAGE_KEY, null);
							closeView();
						} else {
							Log.w(TAG, "@@@@@> reportProfileImage fail ::" + result);
							HSPResultUtil.showErrorAlertDialog(result);
						}
					}
				});
			}
		});
	}

	/**
	 * The largest centred square of the image, scaled down to MAX_SIDE if larger: a 800x600 image
	 * gives its 600x600 middle, scaled to 480x480.
	 */
	private static Bitmap cropSquare(Bitmap image) {
		int side = Math.min(image.getWidth(), image.getHeight());
		Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
		return (side > MAX_SIDE) ? Bitmap.createScaledBitmap(square, MAX_SIDE, MAX_SIDE, true) : square;
	}
}
