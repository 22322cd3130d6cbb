/*
 * Checkout form. It prefills the phone from the stored profile, checks contact, phone and address
 * in that order, stopping at the first failure, and sends NetSubmit_1056 with the chosen pay type.
 * On success it empties the shared selection and closes; failures go to showFail.
 */
package com.mq511.pduser.atys.commerce;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.net.NetSubmit_1056;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.LoadingDialog;

/**
 * 提交订单：shows the amount and remark that 1055 gave (extras money, money_remark), takes the
 * contact, phone, address and pay type, and buys the lines ticked in AssembleProduct through 1056.
 */
public class ActivitySubmitOrder extends ActivityBase {
	private EditText contactEt, phoneEt, addressEt;
	private RadioGroup payGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_submit_order);
		((TextView) findViewById(R.id.aty_submit_order_money)).setText("应付金额：￥"
				+ getIntent().getDoubleExtra("money", 0));
		((TextView) findViewById(R.id.aty_submit_order_remark)).setText(getIntent().getStringExtra("money_remark"));
		contactEt = (EditText) findViewById(R.id.aty_submit_order_contact);
		phoneEt = (EditText) findViewById(R.id.aty_submit_order_phone);
		addressEt = (EditText) findViewById(R.id.aty_submit_order_address);
		payGroup = (RadioGroup) findViewById(R.id.aty_submit_order_pay_type);
		// A user with no stored phone gets an empty field.
		phoneEt.setText(MyApplication.getInstance().getPhone());
		findViewById(R.id.sys_header_back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.aty_submit_order_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSubmit();
			}
		});
	}

	private void doSubmit() {
		String contact = contactEt.getText().toString().trim();
		if (StringUtils.isEmpty(contact)) {
			showToast("请输入联系人");
			return;
		}
		String phone = phoneEt.getText().toString().trim();
		// The emptiness check comes first so isMobilePhone only sees non-empty input. Both
		// failures show the same toast.
		if (StringUtils.isEmpty(phone) || !StringUtils.isMobilePhone(phone)) {
			showToast("请填写正确手机号码");
			return;
		}
		String address = addressEt.getText().toString().trim();
		if (StringUtils.isEmpty(address)) {
			showToast("请输入收货地址");
			return;
		}
		// 1 余额支付, 2 货到付款
		int payType = payGroup.getCheckedRadioButtonId() == R.id.aty_submit_order_pay_cash ? 2 : 1;
		// The dialog is dismissed in onSuccess; the failure path hands off to showFail.
		LoadingDialog.show(this);
		new NetSubmit_1056(phone, address, contact, payType, new NetSubmit_1056.Callback() {
			@Override
			public void onSuccess(String aMsg) {
				LoadingDialog.dismiss();
				// clear empties the live list that getGoods hands out, so the cart adapter and the
				// 1055 and 1056 requests all see it empty. It runs before finish.
				AssembleProduct.getInstance().clear();
				showToast("下单成功~");
				finish();
			}

			@Override
			public void onFail(int aResult, String aMsg) {
				showFail(aResult, aMsg);
			}
		});
	}
}
