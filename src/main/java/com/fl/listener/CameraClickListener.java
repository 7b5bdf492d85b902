package com.fl.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.fl.common.FLFile;
import com.fl.common.PPConstant;
import com.fl.util.ImageUtil;

import java.io.File;

/**
 * Gets a picture for an activity, whose onActivityResult receives the result. A click offers
 * "相册" (album, request 1010) or "拍照" (camera, request 1011).
 * <ul>
 * <li>1010 without crop: the picked image's Uri is the result's data.</li>
 * <li>1010 with crop: the gallery crops the picked image; with the six-argument constructor's
 * last flag true the crop is written to imageUri, otherwise it comes back as the Bitmap extra
 * "data" (200 x 200 by default).</li>
 * <li>1011: the photo is written to imageUri, and its path is also handed to the activity's
 * public setImagePath(String). cropImageUri then crops it (request 1013) back into imageUri.</li>
 * </ul>
 * Pictures are kept under the SD card's /papa/images/ (the app's files folder without a card).
 */
public class CameraClickListener implements View.OnClickListener {

	public Uri imageUri;
	private final Activity mActivity;
	private final boolean mCrop;
	private float mAspectX = 1f;
	private float mAspectY = 1f;
	private int mOutputX = 200;
	private boolean mOutputToUri = false;

	public CameraClickListener(Activity activity, boolean crop) {
		mActivity = activity;
		mCrop = crop;
		if (crop) {
			imageUri = Uri.fromFile(newImageFile(activity, "crop_"));
		}
	}

	/**
	 * A crop of aspectX:aspectY at outputX pixels wide; outputToUri puts an album crop in
	 * imageUri instead of the "data" extra.
	 */
	public CameraClickListener(Activity activity, boolean crop, float aspectX, float aspectY,
			int outputX, boolean outputToUri) {
		this(activity, crop);
		mAspectX = aspectX;
		mAspectY = aspectY;
		mOutputX = outputX;
		mOutputToUri = outputToUri;
	}

	@Override
	public void onClick(View v) {
		Activity host = mActivity;
		while (host.getParent() != null) {
			host = host.getParent();
		}
		new AlertDialog.Builder(host).setItems(new String[] { "相册", "拍照" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							pickFromAlbum();
						} else {
							jumpToTakePicture(mActivity);
						}
					}
				}).show();
	}

	/**
	 * Starts the camera (request 1011) writing to a new file, which becomes imageUri and the
	 * activity's image path.
	 */
	public void jumpToTakePicture(Activity activity) {
		File file = newImageFile(activity, "papa_");
		imageUri = Uri.fromFile(file);
		try {
			activity.getClass().getMethod("setImagePath", String.class)
					.invoke(activity, file.getAbsolutePath());
		} catch (Exception e) {
			// The activity has no setImagePath; it reads imageUri instead.
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		start(activity, intent, PPConstant.REQUEST_CODE_CAMERA);
	}

	/**
	 * Crops uri to outputX x outputY (that ratio) into imageUri, request 1013.
	 */
	public void cropImageUri(Uri uri, int outputX, int outputY) {
		if (imageUri == null) {
			imageUri = Uri.fromFile(newImageFile(mActivity, "crop_"));
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		putCropExtras(intent, outputX, outputY, outputX, outputY);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("return-data", false);
		start(mActivity, intent, PPConstant.REQUEST_CODE_IMAGE_CROP);
	}

	/**
	 * Writes the bitmap as a JPEG file and returns its path; null when there is no bitmap or the
	 * file cannot be written.
	 */
	public String saveImage(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File file = newImageFile(mActivity, "papa_");
		return ImageUtil.write(bitmap, file, Bitmap.CompressFormat.JPEG, 90) ? file.getAbsolutePath() : null;
	}

	private void pickFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		if (mCrop) {
			int outputY = mAspectX > 0 ? Math.round(mOutputX * mAspectY / mAspectX) : mOutputX;
			putCropExtras(intent, Math.round(mAspectX), Math.round(mAspectY), mOutputX, outputY);
			if (mOutputToUri) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				intent.putExtra("return-data", false);
			} else {
				intent.putExtra("return-data", true);
			}
		}
		start(mActivity, intent, PPConstant.REQUEST_CODE_IMG_SELECTOR);
	}

	private static void putCropExtras(Intent intent, int aspectX, int aspectY, int outputX,
			int outputY) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		if (outputX > 0 && outputY > 0) {
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
		}
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
	}

	/**
	 * Starts the intent for a result. The file:// Uris given to the camera and the cropper are
	 * refused by the default policy of newer platforms, so it is relaxed for this call only.
	 */
	private static void start(Activity activity, Intent intent, int requestCode) {
		StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可用的应用", Toast.LENGTH_SHORT).show();
		} finally {
			StrictMode.setVmPolicy(policy);
		}
	}

	private static File newImageFile(Context context, String prefix) {
		String sd = FLFile.getSDPath();
		File dir = sd != null ? new File(sd + "/papa/images/") : context.getFilesDir();
		dir.mkdirs();
		return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
	}
}
