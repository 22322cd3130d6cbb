/*
 * Shows one prize taken from the launch intent and offers two actions on it. Claiming needs a
 * contact name, a valid mobile number and an address. These are packed into a JSON object and sent
 * with the prize id and type through NetSubmit_1076, then the exchange code from the reply is
 * shown in a toast and the screen closes. Reporting needs a problem text and a phone, and sends
 * them with the prize id through NetSubmit_1082; on success it clears the text and stays open.
 * Both actions read the same phone field.
 */
package com.mq511.pduser.atys.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.model.ArItem;
import com.mq511.pduser.net.NetSubmit_1076;
import com.mq511.pduser.net.NetSubmit_1082;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 奖品详情：the prize from extra "arItem"; claims it with the user's contact, phone and address
 * (1076) or reports a problem with it (1082).
 */
public class LotteryDetailsAct extends ActivityBase {
	private ArItem arItem;
	private EditText contactEt, phoneEt, addressEt, reasonEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		arItem = (ArItem) getIntent().getSerializableExtra("arItem");
		// Without the prize nothing can be shown or submitted, so the screen closes before
		// setContentView. The return stops the view lookups below from running.
		if (arItem == null) {
			showToast("传参为空");
			finish();
			return;
		}
		setContentView(R.layout.aty_lottery_details);
		ImageLoader.getInstance().displayImage("http://images.example/" + arItem.getImg(),
				(ImageView) findViewById(R.id.aty_lottery_details_img));
		((TextView) findViewById(R.id.aty_lottery_details_content)).setText(arItem.getContent());
		((TextView) findViewById(R.id.aty_lottery_details_shop_name)).setText(arItem.getShopName());
		((TextView) findViewById(R.id.aty_lottery_details_code)).setText("兑奖码：" + arItem.getUse_code());
		((TextView) findViewById(R.id.aty_lottery_details_id)).setText("奖券编号：" + arItem.getId());
		contactEt = (EditText) findViewById(R.id.aty_lottery_details_contact);
		phoneEt = (EditText) findViewById(R.id.aty_lottery_details_phone);
		addressEt = (EditText) findViewById(R.id.aty_lottery_details_address);
		reasonEt = (EditText) findViewById(R.id.aty_lottery_details_reason);
		findViewById(R.id.sys_header_back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.aty_lottery_details_get_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClaim();
			}
		});
		findViewById(R.id.aty_lottery_details_report_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doReport();
			}
		});
	}

	private void doClaim() {
		String contact = contactEt.getText().toString().trim();
		if (StringUtils.isEmpty(contact)) {
			showToast("请输入联系人");
			return;
		}
		String phone = phoneEt.getText().toString().trim();
		// doReport only requires some phone text, but claiming requires a valid mobile number.
		if (!StringUtils.isMobilePhone(phone)) {
			showToast("请填写正确手机号码");
			return;
		}
		String address = addressEt.getText().toString().trim();
		if (StringUtils.isEmpty(address)) {
			showToast("请输入收货地址");
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("contact", contact);
			json.put("phone", phone);
			json.put("address", address);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LoadingDialog.show(this);
		new NetSubmit_1076("" + arItem.getId(), "" + arItem.getType(), json, new NetSubmit_1076.Callback() {
			@Override
			public void onSuccess(String data) {
				LoadingDialog.dismiss();
				// A reply that is not JSON leaves the code empty, so the toast still reports
				// success but shows no code.
				String code = "";
				try {
					code = new JSONObject(data).optString("use_code");
				} catch (Exception e) {
					e.printStackTrace();
				}
				showToast("领取成功，兑奖码：" + code);
				finish();
			}

			@Override
			public void onFail(int code, String msg) {
				showFail(code, msg);
			}
		});
	}

	private void doReport() {
		String reason = reasonEt.getText().toString().trim();
		if (StringUtils.isEmpty(reason)) {
			showToast("请输入问题描述");
			return;
		}
		String phone = phoneEt.getText().toString().trim();
		if (StringUtils.isEmpty(phone)) {
			showToast("请输入联系电话");
			return;
		}
		LoadingDialog.show(this);
		// Only the id is sent here, not the type as in the claim request.
		new NetSubmit_1082("" + arItem.getId(), reason, phone, new NetSubmit_1082.Callback() {
			@Override
			public void onSuccess(String data) {
				LoadingDialog.dismiss();
				// Only the reason is cleared. The phone stays filled in for a further report or a
				// claim.
				reasonEt.setText("");
				showToast("问题已提交，我们会尽快处理~");
			}

			@Override
			public void onFail(int code, String msg) {
				showFail(code, msg);
			}
		});
	}
}
