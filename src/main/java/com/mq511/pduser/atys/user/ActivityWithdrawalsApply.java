/*
 * Collects four text fields for a withdrawal request and submits them through NetSubmit_1064. The
 * submit click reads each field trimmed and stops at the first empty one with a toast, so a
 * request is sent only when all four hold text. A loading dialog covers the request. On success it
 * is dismissed and a toast is shown while the form stays open. On failure, posted to the UI
 * thread, it is dismissed, the code and message are logged, and the message or a fallback with the
 * code is shown.
 */
package com.mq511.pduser.atys.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.net.NetSubmit_1064;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.LoadingDialog;

/**
 * 申请提现
 */
public class ActivityWithdrawalsApply extends ActivityBase
{
	private Button submitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_withdrawals_apply);
		initView();
		initListener();
	}

	private void initView()
	{
		submitBtn = (Button) findViewById(R.id.aty_withdrawals_apply_btn);
	}

	private void initListener()
	{
		findViewById(R.id.aty_user_back_img).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityWithdrawalsApply.this.finish();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Fields are looked up and read at click time rather than held from initView.
				String backName = ((EditText) findViewById(R.id.aty_withdrawals_apply_back_name)).getText().toString()
						.trim();
				if (StringUtils.isEmpty(backName))
				{
					showToast("请输入银行名称");
					return;
				}

				String cardNo = ((EditText) findViewById(R.id.aty_withdrawals_apply_card_no)).getText().toString()
						.trim();
				if (StringUtils.isEmpty(cardNo))
				{
					showToast("请输入储蓄卡卡号");
					return;
				}

				String cardName = ((EditText) findViewById(R.id.aty_withdrawals_apply_card_name)).getText().toString()
						.trim();
				if (StringUtils.isEmpty(cardName))
				{
					showToast("请输入持卡人姓名");
					return;
				}

				// The amount goes out as the trimmed text; only emptiness is checked here.
				String money = ((EditText) findViewById(R.id.aty_withdrawals_apply_money)).getText().toString().trim();
				if (StringUtils.isEmpty(money))
				{
					showToast("请输入提现金额");
					return;
				}

				// The dialog stays up until one of the callbacks below dismisses it.
				LoadingDialog.show(ActivityWithdrawalsApply.this);
				// The constructor takes the card holder name before the card number, which is not
				// the order the fields are checked in.
				new NetSubmit_1064(backName, cardName, cardNo, money, new NetSubmit_1064.Callback()
				{
					@Override
					public void onSuccess(String aJsonResult)
					{
						LoadingDialog.dismiss();
						showToast("申请提交成功~");
					}

					@Override
					public void onFail(int aResult, final String aMsg)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								LoadingDialog.dismiss();
								LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
								// An empty server message falls back to text carrying the result
								// code; for example, code 3 shows "操作失败! 3".
								if (StringUtils.isEmpty(aMsg))
								{
									showToast("操作失败! " + aResult);
								} else
								{
									showToast(aMsg);
								}

							}
						});
					}
				});
			}
		});
	}
}
