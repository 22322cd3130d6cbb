/*
 * Sends a red packet after validating the form: one or more phone numbers, an amount and the
 * sender's name, with a default blessing when the message is blank. The phone numbers are
 * normalised and joined into one comma-separated string before NetSubmit_1071 is called. Success
 * closes the screen, and failures go to the base showFail.
 */
package com.mq511.pduser.atys.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.net.NetSubmit_1071;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.LoadingDialog;

/**
 * 发红包：sends a red packet to one or more phones (comma separated) through 1071.
 */
public class ActivitySendMoney extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_send_money);
		findViewById(R.id.sys_header_back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.aty_send_money_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSend();
			}
		});
	}

	private void doSend() {
		// Full-width commas are turned into ASCII ones, so either separator splits the numbers.
		String phones = text(R.id.aty_send_money_phones).replace('，', ',');
		if (StringUtils.isEmpty(phones)) {
			showToast("请输入对方手机号");
			return;
		}
		StringBuilder list = new StringBuilder();
		for (String phone : phones.split(",")) {
			phone = phone.trim();
			// The whole send stops at the first invalid number, and the toast names that number.
			if (!StringUtils.isMobilePhone(phone)) {
				showToast("请填写正确手机号码：" + phone);
				return;
			}
			// Rebuilds the list from the trimmed numbers with single commas between them, so the
			// input " x ，y " is sent as "x,y".
			list.append(list.length() == 0 ? "" : ",").append(phone);
		}
		String money = text(R.id.aty_send_money_money);
		if (StringUtils.isEmpty(money)) {
			showToast("请输入红包金额");
			return;
		}
		String name = text(R.id.aty_send_money_name);
		if (StringUtils.isEmpty(name)) {
			showToast("请输入您的名字");
			return;
		}
		String message = text(R.id.aty_send_money_message);
		if (StringUtils.isEmpty(message)) {
			message = "恭喜发财，大吉大利！";
		}
		LoadingDialog.show(this);
		new NetSubmit_1071(list.toString(), money, name, message, new NetSubmit_1071.Callback() {
			@Override
			public void onSuccess(String data) {
				LoadingDialog.dismiss();
				showToast("红包发送成功~");
				finish();
			}

			@Override
			public void onFail(int code, String msg) {
				showFail(code, msg);
			}
		});
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}
}
