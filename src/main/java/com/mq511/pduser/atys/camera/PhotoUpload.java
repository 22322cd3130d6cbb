package com.mq511.pduser.atys.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mq511.pduser.service.FileHelper;
import com.mq511.pduser.tools.MyToast;
import com.mq511.pduser.tools.SDTool;
import com.mq511.pduser.tools.StringUtils;

/**
 * A screen's uploaded photo, shown in its ImageView (ActivityPublishAd, ActivityShopManager): a tap
 * on the image asks 手机拍照 or 本地图片 and opens Activity_UserCamera; the screen hands its
 * onActivityResult on, and the picked file is uploaded like ActivityShopApply's and shown, or the
 * failure toasted. getName is the uploaded name: null before any upload, "" after a failed one.
 */
public class PhotoUpload {
	private final Activity mActivity;
	private final ImageView mImage;
	private final int mRequestCode;
	private String mFile, mPath, mName;

	private final Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				mImage.setImageBitmap(BitmapFactory.decodeFile(mPath));
			} else {
				mImage.setImageBitmap(null);
				MyToast.showToast(mActivity, "图片上传失败，检查网络~", Toast.LENGTH_SHORT);
			}
			return false;
		}
	});

	public PhotoUpload(Activity activity, ImageView image, int requestCode) {
		mActivity = activity;
		mImage = image;
		mRequestCode = requestCode;
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mActivity).setTitle("上传图片")
						.setItems(new String[]{"手机拍照", "本地图片"}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								pick(which == 0 ? USER_CAMERA.CHOOSE_CAMERA : USER_CAMERA.CHOOSE_ALUMB);
								dialog.dismiss();
							}
						}).show();
			}
		});
	}

	/** Opens the picker (type 1 camera, 2 album); the file is named by the current time. */
	private void pick(int type) {
		mFile = System.currentTimeMillis() + "";
		mPath = SDTool.getInstance().getImgDir("") + mFile + ".img";
		Activity_UserCamera.start(mActivity, type, mPath, mRequestCode);
	}

	/** The screen's onActivityResult, handed on: the photo picked for this request is uploaded. */
	public void onActivityResult(int requestCode, int resultCode) {
		if (resultCode == Activity.RESULT_OK && requestCode == mRequestCode && !StringUtils.isEmpty(mPath)) {
			final String name = mFile;
			new FileHelper(mActivity).uploadFile(mPath, name, new FileHelper.OnStateListener() {
				@Override
				public void onState(int flag, String msg) {
					if (flag == 1) {
						mName = name;
						mHandler.sendEmptyMessage(1);
					} else if (flag == -1) {
						mName = "";
						mHandler.sendEmptyMessage(0);
					}
				}
			});
		}
	}

	public String getName() {
		return mName;
	}
}
