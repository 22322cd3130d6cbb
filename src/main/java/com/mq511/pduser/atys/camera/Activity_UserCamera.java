/*
 * Runs a one-shot image pick. start packs the options into a Serializable extra, onCreate launches
 * the camera or gallery once, and onActivityResult decodes, downsizes and writes the JPEG before
 * returning. Decoding takes two passes: a bounds-only pass checks the minimum and picks a
 * power-of-two sample size, then a real decode is followed by an exact scale. The camera writes to
 * a sibling file from cameraFile, which is read and then deleted.
 */
package com.mq511.pduser.atys.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image picker. Reads its USER_CAMERA options from the "USER_CAMERA_OPT" extra, takes a photo
 * (CHOOSE_CAMERA) or picks one from the album (otherwise), rejects images below the source
 * minimum, scales within the out bounds, writes a JPEG at the options' quality to
 * getSaveFilePath() and returns RESULT_OK; RESULT_CANCELED when the user backs out or it fails.
 * The result extras follow USER_CAMERA(Bundle): "USER_CAMERA_RESULT" + "USER_CAMERA_RESULT_DATA".
 */
public class Activity_UserCamera extends Activity {

	/**
	 * Opens the picker as the app's screens do (type 1 camera, 2 album; quality 100, source at least
	 * 100x100, out within 600x600, no crop), the JPEG to be written at savePath.
	 */
	public static void start(Activity from, int type, String savePath, int requestCode) {
		USER_CAMERA camera = new USER_CAMERA();
		camera.setCompressQuality(100);
		camera.setSrcMinSize(100, 100);
		camera.setOutImageSize(600, 600);
		camera.setHasDoCrop(false);
		// resultFilePath makes the result carry the saved path as a string instead of the bitmap.
		camera.setResultType(USER_CAMERA.resultFilePath);
		camera.setChooseMedia(type);
		camera.setSaveFilePath(savePath);
		Bundle bundle = new Bundle();
		bundle.putSerializable("USER_CAMERA_OPT", camera);
		from.startActivityForResult(new Intent(from, Activity_UserCamera.class).putExtras(bundle), requestCode);
	}

	private static final int REQ_PICK = 1;
	private USER_CAMERA mOpt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Options are read from the intent on every creation, including after recreation, so mOpt
		// is set before the savedInstanceState return below.
		mOpt = (USER_CAMERA) getIntent().getSerializableExtra("USER_CAMERA_OPT");
		// Without a save path there is nowhere to write, so the screen cancels without a toast.
		if (mOpt == null || mOpt.getSaveFilePath() == null || mOpt.getSaveFilePath().length() == 0) {
			cancel(null);
			return;
		}
		// After recreation the external picker is still open and will deliver to this instance, so
		// launching it again would open a second one.
		if (savedInstanceState != null) {
			return; // the picker is already open
		}
		Intent intent;
		if (mOpt.getChooseMedia() == USER_CAMERA.CHOOSE_CAMERA) {
			File tmp = cameraFile();
			// The parent directory is created so the camera app can write the EXTRA_OUTPUT file.
			tmp.getParentFile().mkdirs();
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmp));
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
		}
		// Catches the case where no app handles the intent; the screen then cancels with a toast.
		try {
			startActivityForResult(intent, REQ_PICK);
		} catch (Exception e) {
			cancel("无法打开相机或相册");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQ_PICK) {
			return;
		}
		boolean camera = mOpt.getChooseMedia() == USER_CAMERA.CHOOSE_CAMERA;
		// The camera's photo is read from cameraFile, so data and its URI are checked only for the
		// album path.
		if (resultCode != RESULT_OK || (!camera && (data == null || data.getData() == null))) {
			cancel(null);
			return;
		}
		Uri src = camera ? Uri.fromFile(cameraFile()) : data.getData();
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			// inJustDecodeBounds fills outWidth and outHeight without allocating pixels. A result
			// of 0 or less means the image could not be read.
			decode(src, bounds);
			int w = bounds.outWidth, h = bounds.outHeight;
			if (w <= 0 || h <= 0) {
				cancel("图片读取失败");
				return;
			}
			if (w < mOpt.getSrcMinWidth() || h < mOpt.getSrcMinHeight()) {
				cancel("图片太小，至少需要" + mOpt.getSrcMinWidth() + "x" + mOpt.getSrcMinHeight());
				return;
			}
			// The out bounds apply only when getOutCompress is true and the bound is positive.
			// Otherwise the source size is used, which leaves the scale at 1.
			int maxW = mOpt.getOutCompress() && mOpt.getOutMaxWidth() > 0 ? mOpt.getOutMaxWidth() : w;
			int maxH = mOpt.getOutCompress() && mOpt.getOutMaxHeight() > 0 ? mOpt.getOutMaxHeight() : h;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			// Doubles the sample size while the next halving still meets both bounds. For
			// 2400x1800 with 600x600: 1200x900 fits, so the size becomes 2. 600x450 has a height
			// below 600, so it stops at 2 and the decode is about 1200x900.
			while (w / (opts.inSampleSize * 2) >= maxW && h / (opts.inSampleSize * 2) >= maxH) {
				opts.inSampleSize *= 2;
			}
			Bitmap bmp = decode(src, opts);
			if (bmp == null) {
				cancel("图片读取失败");
				return;
			}
			// Continuing that example: min(1, 600/1200, 600/900) = 0.5, giving 600x450. The outer
			// min with 1 means the image is never enlarged, and max(1, …) keeps each side at least
			// one pixel.
			float scale = Math.min(1f, Math.min((float) maxW / bmp.getWidth(), (float) maxH / bmp.getHeight()));
			if (scale < 1f) {
				bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
						Math.max(1, Math.round(bmp.getHeight() * scale)), true);
			}
			File out = new File(mOpt.getSaveFilePath());
			if (out.getParentFile() != null) {
				out.getParentFile().mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(out);
			try {
				// The quality is capped at 100, the top of the range compress accepts.
				bmp.compress(Bitmap.CompressFormat.JPEG, Math.min(100, mOpt.getCompressQuality()), fos);
			} finally {
				fos.close();
			}
			Bundle result = new Bundle();
			result.putSerializable("USER_CAMERA_RESULT", mOpt);
			if (mOpt.getResultType() == USER_CAMERA.resultFilePath) {
				result.putString("USER_CAMERA_RESULT_DATA", out.getAbsolutePath());
			} else {
				result.putParcelable("USER_CAMERA_RESULT_DATA", bmp);
			}
			// The temporary camera file is deleted only on success. A failure leaves it beside the
			// save path.
			if (camera) {
				cameraFile().delete();
			}
			setResult(RESULT_OK, new Intent().putExtras(result));
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			cancel("图片保存失败");
		}
	}

	/** The camera writes its full-size photo here, beside the save path. */
	private File cameraFile() {
		// Adds ".camera" to the save path, so the temporary file and the output sit in the same
		// directory.
		return new File(mOpt.getSaveFilePath() + ".camera");
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options opts) throws IOException {
		// Camera photos arrive as file URIs and are opened directly. Album picks are content URIs
		// opened through the ContentResolver, which may return null.
		InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
				: getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("no stream for " + uri);
		}
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	/**
	 * A null message cancels silently. Every path returns RESULT_CANCELED and closes the screen.
	 */
	private void cancel(String msg) {
		if (msg != null) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
		setResult(RESULT_CANCELED);
		finish();
	}
}
