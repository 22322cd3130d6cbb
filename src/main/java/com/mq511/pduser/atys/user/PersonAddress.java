/*
 * Saves the user's address. The button handler reads the province, city and detail text, trimmed,
 * and stops with a toast at the first empty one, in that order. Only when all three are present is
 * NetSubmit_1081 sent behind the loading dialog. Success closes the screen, and failures go to the
 * base showFail.
 */
package com.mq511.pduser.atys.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.net.NetSubmit_1081;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.LoadingDialog;

/**
 * 我的地址：sends the user's province, city and address through 1081.
 */
public class PersonAddress extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_person_address);
		findViewById(R.id.sys_header_back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.aty_person_address_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String province = text(R.id.aty_person_address_province);
				if (StringUtils.isEmpty(province)) {
					showToast("请输入省份");
					return;
				}
				String city = text(R.id.aty_person_address_city);
				if (StringUtils.isEmpty(city)) {
					showToast("请输入城市");
					return;
				}
				String address = text(R.id.aty_person_address_address);
				if (StringUtils.isEmpty(address)) {
					showToast("请输入详细地址");
					return;
				}
				// Passes PersonAddress.this because inside the listener, this refers to the click
				// listener, not the activity.
				LoadingDialog.show(PersonAddress.this);
				new NetSubmit_1081(province, city, address, new NetSubmit_1081.Callback() {
					@Override
					public void onSuccess(String data) {
						LoadingDialog.dismiss();
						showToast("地址保存成功~");
						finish();
					}

					@Override
					public void onFail(int code, String msg) {
						showFail(code, msg);
					}
				});
			}
		});
	}

	/**
	 * Because of the trim, a field holding only spaces counts as empty.
	 */
	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}
}
