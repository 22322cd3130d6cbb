/*
 * Publishes an AR ad after checking the form locally. It needs an uploaded image name from
 * PhotoUpload, non-empty text, and city and nearby counts that are whole numbers, not negative and
 * not both zero. The total count times the per-ad cost must not exceed the point balance passed in
 * the launch intent; otherwise a toast reports how many ads the balance allows. Only then is
 * NetSubmit_1070 sent, and success closes the screen.
 */
package com.mq511.pduser.atys.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.camera.PhotoUpload;
import com.mq511.pduser.net.NetSubmit_1070;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.LoadingDialog;

/**
 * 发布AR广告：an image (uploaded like ActivityShopApply's), a text and how many ads go city-wide and
 * nearby, through 1070. Each ad costs one_ar_point of the user's point (extras from the list).
 */
public class ActivityPublishAd extends ActivityBase {
	/**
	 * Request code handed to PhotoUpload so it can recognise its own result in onActivityResult.
	 */
	private final int GET_IMAGE = 1;
	private int point, oneArPoint;
	private PhotoUpload adImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_publish_ad);
		point = getIntent().getIntExtra("point", 0);
		oneArPoint = getIntent().getIntExtra("one_ar_point", 0);
		((TextView) findViewById(R.id.aty_publish_ad_point)).setText("当前经验值：" + point + "，每条广告消耗" + oneArPoint);
		adImg = new PhotoUpload(this, (ImageView) findViewById(R.id.aty_publish_ad_img), GET_IMAGE);
		findViewById(R.id.sys_header_back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.aty_publish_ad_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPublish();
			}
		});
	}

	private void doPublish() {
		if (StringUtils.isEmpty(adImg.getName())) {
			showToast("请上传广告图片!");
			return;
		}
		String content = ((EditText) findViewById(R.id.aty_publish_ad_content)).getText().toString().trim();
		if (StringUtils.isEmpty(content)) {
			showToast("请输入广告内容");
			return;
		}
		int city = toInt(R.id.aty_publish_ad_city);
		int near = toInt(R.id.aty_publish_ad_near);
		if (city < 0 || near < 0 || city + near == 0) {
			showToast("请输入全城和附近的投放数量");
			return;
		}
		// Example: point 50, oneArPoint 20, city 2 and near 1 cost 60, which is more than 50, so
		// the toast offers 50 / 20 = 2 ads. The ternary keeps the division from running when the
		// cost is 0.
		if ((city + near) * oneArPoint > point) {
			showToast("经验值不足，最多可投放" + (oneArPoint > 0 ? point / oneArPoint : 0) + "条");
			return;
		}
		LoadingDialog.show(this);
		new NetSubmit_1070(adImg.getName(), content, city, near, new NetSubmit_1070.Callback() {
			@Override
			public void onSuccess(String data) {
				LoadingDialog.dismiss();
				showToast("广告发布成功~");
				finish();
			}

			@Override
			public void onFail(int code, String msg) {
				showFail(code, msg);
			}
		});
	}

	/** The field as a whole number, or -1 when it is empty or not one. */
	private int toInt(int id) {
		try {
			return Integer.parseInt(((EditText) findViewById(id)).getText().toString().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to PhotoUpload, which gets only the request and result codes, before
		// the base class handles it.
		adImg.onActivityResult(requestCode, resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
