/*
 * Shows the user's extra-income balance loaded by NetGet_1062 and offers two actions: a withdrawal
 * request and the wallet bill list. The success callback writes the amount both to the money label
 * and to mMoney. The withdraw button checks mMoney at click time against a minimum of 100. Because
 * mMoney starts at 0, withdrawal is refused until a balance of at least 100 has loaded.
 */
package com.mq511.pduser.atys.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.net.NetGet_1062;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.LoadingDialog;

import org.json.JSONObject;

/**
 * 额外收入
 */
public class ActivityExtraIncome extends ActivityBase {
	private TextView money;
	/**
	 * Used only for the withdrawal check; it stays 0 if the request fails.
	 */
	private double mMoney=0;//金额 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_extra_income);
		initListener();
		money = (TextView) findViewById(R.id.aty_extra_income_money);
		getDataFormNet();
	}

	private void getDataFormNet() {
		LoadingDialog.show(this);
		new NetGet_1062(new NetGet_1062.Callback() {

			@Override
			public void onSuccess(String aJsonResult) {
				LoadingDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(aJsonResult);
					// A missing money key makes optDouble return NaN, which is shown as text and
					// fails the >= 100 test. A value of 100 is concatenated as a double and shows
					// as "100.0".
					money.setText(jsonObject.optDouble("money") + "");
					mMoney=jsonObject.optDouble("money");
				} catch (Exception e) {
					e.printStackTrace();
					showToast("数据解析异常！");
				}
			}

			@Override
			public void onFail(int aResult, final String aMsg) {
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

	private void initListener() {
		findViewById(R.id.aty_user_back_img).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.aty_extra_income_opt1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, 99.5 shows the insufficient-balance toast, while 100 or more opens
				// ActivityWithdrawalsApply.
				if (mMoney>=100) {
					startActivity(new Intent(ActivityExtraIncome.this, ActivityWithdrawalsApply.class));
				}else {
					showToast("当前余额不足100元");
				}	
			}
		});
		findViewById(R.id.aty_extra_income_opt2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityExtraIncome.this, ActivityWalletBill.class));
			}
		});
	}
}
