/*
 * Shows two customer-service channels, complaint and consultation, each with a QQ number and a
 * phone number fetched from the server. onCreate binds the views, starts the NetGet_1072 request
 * and then attaches click listeners. The success callback fills mQQ1/mTel1 (complaint) and
 * mQQ2/mTel2 (consultation) and writes them into the labels. Every listener reads those fields
 * only at click time, so a tap before the response arrives sees them unset. Each channel opens
 * from both its label and its icon: QQ taps open a chat link and phone taps open the dialer.
 */
package com.mq511.pduser.atys.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.net.NetGet_1072;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.LoadingDialog;

import org.json.JSONObject;

/**
 * 客服服务
 */
public class ActivityCustomerService extends ActivityBase {

	/**
	 * Labels for the two channels; mQQ1/mTel1 hold the complaint contacts and mQQ2/mTel2 the
	 * consultation ones, assigned only by the network success callback.
	 */
	private TextView mServiceSomplainQQ, mServiceConsultQQ, mServiceSomplainTel, mServiceConsultTel;
	private String mQQ1, mTel1, mQQ2, mTel2;
	/**
	 * Icons are paired by suffix: those ending in 1 use the complaint contacts, those ending in 2
	 * the consultation contacts.
	 */
	private ImageView mQQImg1, mQQImg2, mTelImg1, mTelImg2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_customer_service);
		mServiceSomplainQQ = (TextView) findViewById(R.id.aty_customer_service_complain_textview_qq);
		mServiceConsultQQ = (TextView) findViewById(R.id.aty_customer_service_consult_textview_qq);
		mServiceSomplainTel = (TextView) findViewById(R.id.aty_customer_service_complain_textview_tel);
		mServiceConsultTel = (TextView) findViewById(R.id.aty_customer_service_consult_textview_tel);
		mQQImg1 = (ImageView) findViewById(R.id.qq_img1);
		mQQImg2 = (ImageView) findViewById(R.id.qq_img2);
		mTelImg1 = (ImageView) findViewById(R.id.tel_img1);
		mTelImg2 = (ImageView) findViewById(R.id.tel_img2);
		getDataFormNet();
		initListener();
	}

	private void initListener() {
		findViewById(R.id.sys_header_back_img).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mQQImg1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(mQQ1)) {
					showToast("商家暂时无客服QQ!");
				} else {
					try {
						// The number is appended to a QQ chat deep link. startActivity throws
						// ActivityNotFoundException when no installed app handles that scheme, and
						// the catch turns this into a "QQ not installed" toast.
						String url = "mqqwpa://im/chat?chat_type=wpa&uin="+mQQ1;
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						showToast("你本机还没有安装qq喔 ~");
					}
				}
			}
		});
		mQQImg2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(mQQ2)) {
					showToast("商家暂时无客服QQ!");
				} else {
					try {
						String url = "mqqwpa://im/chat?chat_type=wpa&uin="+mQQ2;
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						showToast("你本机还没有安装qq喔 ~");
					}
				}
			}
		});
		// Behaves the same as mQQImg1, so the complaint label and its icon both open a chat with
		// mQQ1.
		mServiceSomplainQQ.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(mQQ1)) {
					showToast("商家暂时无客服QQ!");
				} else {
					try {
						String url = "mqqwpa://im/chat?chat_type=wpa&uin="+mQQ1;
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						showToast("你本机还没有安装qq喔 ~");
					}

				}

			}
		});
		mServiceSomplainTel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(mTel1)) {
					showToast("电话号码为空!");
				} else {
					try {
						Intent intent_tel = new Intent();
						// ACTION_DIAL only opens the dialer with the number filled in, and the
						// user still places the call, so no call permission is needed.
						intent_tel.setAction(Intent.ACTION_DIAL);
						intent_tel.setData(Uri.parse("tel:"+mTel1));
						startActivity(intent_tel);
					} catch (Exception e) {
						showToast("电话号码不正确!");
					}

				}

			}
		});
		// The consultation label mirrors mQQImg2 and uses mQQ2.
		mServiceConsultQQ.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(mQQ2)) {
					showToast("商家暂时无客服QQ!");
				} else {
					try {
						String url = "mqqwpa://im/chat?chat_type=wpa&uin="+mQQ2;
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						showToast("你本机还没有安装qq喔 ~");
					}

				}

			}
		});
		mServiceConsultTel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(mTel2)) {
					showToast("电话号码为空!");
				} else {
					try {
						Intent intent_tel = new Intent();
						intent_tel.setAction(Intent.ACTION_DIAL);
						intent_tel.setData(Uri.parse("tel:"+mTel2));
						startActivity(intent_tel);
					} catch (Exception e) {
						showToast("电话号码不正确!");
					}

				}

			}
		});
		// These two icons are twins of the phone labels: mTelImg1 dials mTel1 and mTelImg2 dials
		// mTel2.
		mTelImg1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(mTel1)) {
					showToast("电话号码为空!");
				} else {
					try {
						Intent intent_tel = new Intent();
						intent_tel.setAction(Intent.ACTION_DIAL);
						intent_tel.setData(Uri.parse("tel:"+mTel1));
						startActivity(intent_tel);
					} catch (Exception e) {
						showToast("电话号码不正确!");
					}

				}

			}
		});
		mTelImg2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(mTel2)) {
					showToast("电话号码为空!");
				} else {
					try {
						Intent intent_tel = new Intent();
						intent_tel.setAction(Intent.ACTION_DIAL);
						intent_tel.setData(Uri.parse("tel:"+mTel2));
						startActivity(intent_tel);
					} catch (Exception e) {
						showToast("电话号码不正确!");
					}

				}

			}
		});
	}

	private void getDataFormNet() {
		// Both callbacks dismiss this dialog, so it closes on success and on failure.
		LoadingDialog.show(this);
		new NetGet_1072(new NetGet_1072.Callback() {

			@Override
			public void onSuccess(String aJsonResult) {
				LoadingDialog.dismiss();
				try {
					// optString does not throw on a missing key, so only a reply that is not a
					// JSON object reaches the catch.
					JSONObject jsonObject = new JSONObject(aJsonResult);
					mQQ1 = jsonObject.optString("complain_qq");
					mTel1 = jsonObject.optString("complain_phone");
					mQQ2 = jsonObject.optString("consult_qq");
					mTel2 = jsonObject.optString("consult_phone");
					mServiceSomplainQQ.setText("投诉QQ："+mQQ1);
					mServiceSomplainTel.setText("投诉电话："+mTel1);
					mServiceConsultQQ.setText("咨询QQ："+mQQ2);
					mServiceConsultTel.setText("咨询电话："+mTel2);
				} catch (Exception e) {
					e.printStackTrace();
					showToast("数据解析异常!");
				}
			}

			@Override
			public void onFail(int aResult, String aMsg) {
				// The failure path moves onto the UI thread before it touches the dialog and
				// toasts. A blank message falls back to the result code, so code 500 with no text
				// shows "操作失败! 500".
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						LoadingDialog.dismiss();
						LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
						if (StringUtils.isEmpty(aMsg)) {
							showToast("操作失败! " + aResult);
						} else {
							showToast(aMsg);
						}
					}
				});
			}
		});
	}

}
