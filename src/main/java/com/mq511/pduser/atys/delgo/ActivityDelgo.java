/*
 * Sends NetSubmit_1075 once per creation with catch_type, which is 0 when the extra is absent, and
 * shows the outcome in a single TextView.
 */
package com.mq511.pduser.atys.delgo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.net.NetSubmit_1075;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;

import org.json.JSONObject;

/**
 * 收集蝴蝶：the AR scene starts this (by name) with the int extra catch_type; it submits the catch
 * through 1075 and shows what the reply's content says.
 */
public class ActivityDelgo extends ActivityBase {
	private TextView resultTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_delgo);
		resultTv = (TextView) findViewById(R.id.aty_delgo_result);
		findViewById(R.id.sys_header_back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new NetSubmit_1075(getIntent().getIntExtra("catch_type", 0), new NetSubmit_1075.Callback() {
			@Override
			public void onSuccess(String data) {
				String content = "";
				try {
					// optString gives "" when content is absent. Unparsable JSON is logged and
					// also leaves "". Both cases show the default success text.
					content = new JSONObject(data).optString("content");
				} catch (Exception e) {
					e.printStackTrace();
				}
				resultTv.setText(StringUtils.isEmpty(content) ? "收集成功~" : content);
			}

			@Override
			public void onFail(final int code, final String msg) {
				// The failure callback posts to the UI thread before touching the view. An empty
				// message falls back to a text that ends with the error code.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LogUtils.e("pduser", "错误码：" + code + ",错误信息：" + msg);
						resultTv.setText(StringUtils.isEmpty(msg) ? "操作失败! " + code : msg);
					}
				});
			}
		});
	}
}
