package com.obdano.hsp.ui.view.profile;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.hangame.hsp.ui.AppBundle;
import com.hangame.hsp.ui.ContentViewContainer;
import com.hangame.hsp.ui.DialogManager;
import com.hangame.hsp.ui.HSPUiFactory;
import com.hangame.hsp.ui.HSPUiLauncher;
import com.hangame.hsp.ui.HSPUiUri;
import com.hangame.hsp.ui.ResourceUtil;
import com.hangame.hsp.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the member pick a new profile photo from the gallery or take one with the camera, launched
 * by MyProfileDetailView after it clears AppBundle "_util_call". The picked image is put under
 * that key and profile.myprofile.photocrop is opened on it; this view leaves the history then, so
 * the crop screen returns straight to the detail screen.
 */
public class MyProfilePhotoPickView extends ContentViewContainer {
	private static final String TAG = "MyProfilePhotoPickView";

	/** AppBundle key of the picked image, read by MyProfilePhotoCropView. */
	static final String PICKED_IMAGE_KEY = "_util_call";

	private static final int REQUEST_GALLERY = 1;
	private static final int REQUEST_CAMERA = 2;
	/** A gallery image is decoded at no more than twice this on its longer side. */
	private static final int DECODE_SIDE = 512;

	private final View mMainView;

	public MyProfilePhotoPickView(HSPUiUri uri) {
		super(uri);
		mMainView = ResourceUtil.getLayout("hsp_toast_profile_myprofile_photopick");
		mMainView.findViewWithTag("hsp.profile.myprofile.photopick.gallery").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startPicker(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
			}
		});
		mMainView.findViewWithTag("hsp.profile.myprofile.photopick.camera").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without an output file the camera answers a small bitmap in the "data" extra.
				startPicker(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			}
		});
		setView(mMainView);
	}

	/**
	 * Starts the picker from the host activity through a fragment without a view, which receives
	 * the result and hands it to this view.
	 */
	private void startPicker(Intent intent, int requestCode) {
		FragmentManager fragmentManager = ResourceUtil.getActivity().getFragmentManager();
		PickResultFragment fragment = new PickResultFragment();
		PickResultFragment.sView = this;
		fragmentManager.beginTransaction().add(fragment, TAG).commit();
		fragmentManager.executePendingTransactions();
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * A cancelled pick leaves this view as it is. A picked image goes to the crop screen.
	 */
	void onPickResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		Bitmap image = null;
		if (requestCode == REQUEST_GALLERY) {
			if (data.getData() != null) {
				image = decodeImage(data.getData());
			}
		} else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
			image = (Bitmap) data.getExtras().get("data");
		}
		if (image == null) {
			DialogManager.showAlertDialogWithOkButton(ResourceUtil.getString("hsp.profile.myprofile.photocrop.image.none"), null);
			return;
		}
		AppBundle.setBundle(PICKED_IMAGE_KEY, image);
		getUiUri().setParameter("_history", "false");
		HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("profile.myprofile.photocrop"));
	}

	/**
	 * Decodes the picked image, halving it while its longer side is at least twice DECODE_SIDE.
	 * Answers null if it cannot be read.
	 */
	private static Bitmap decodeImage(Uri imageUri) {
		ContentResolver resolver = ResourceUtil.getContext().getContentResolver();
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			InputStream in = resolver.openInputStream(imageUri);
			BitmapFactory.decodeStream(in, null, bounds);
			in.close();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= DECODE_SIDE) {
				options.inSampleSize *= 2;
			}
			in = resolver.openInputStream(imageUri);
			Bitmap image = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return image;
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + imageUri, e);
			return null;
		}
	}

	/**
	 * Receives the picker's result for the view that started it, then removes itself.
	 */
	public static class PickResultFragment extends Fragment {
		static MyProfilePhotoPickView sView;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			MyProfilePhotoPickView view = sView;
			sView = null;
			if (view != null) {
				view.onPickResult(requestCode, resultCode, data);
			}
		}
	}
}
