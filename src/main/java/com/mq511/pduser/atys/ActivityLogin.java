/*
 * Runs phone login in two steps: a tap on the get-code text checks the phone number, asks
 * NetGet_1025 to send an SMS code and, on success, starts a one-second Handler countdown that
 * keeps that text disabled. The login button checks the invite code, phone and code, then sends
 * them through NetSubmit_1003. On success it stores the phone and the returned u_id in
 * MyApplication, opens ActivityMain and finishes. The countdown is stopped in onDestroy. Pressing
 * back twice within 3 seconds releases the application and exits the process.
 */
package com.mq511.pduser.atys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.atys.main.ActivityMain;
import com.mq511.pduser.net.NetGet_1025;
import com.mq511.pduser.net.NetSubmit_1003;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 登录
 * 
 */
public class ActivityLogin extends ActivityBase {

	/**
	 * Length of the code-request cooldown in seconds; the countdown runnable counts down from this
	 * value.
	 */
	private static int TIME_WAIT_CODE = 60;
	private EditText inviteCodeEt, phoneEt, msgCodeEt;
	private TextView getCodeTv;
	private Button loginBtn;
	/**
	 * Ticks since the countdown started; the seconds shown are TIME_WAIT_CODE minus this.
	 */
	private int waitTime = 0;
	private Runnable mRunnable;
	private Handler mHandler;
	/**
	 * Both click handlers set this from the phone field, and on login success this field, not
	 * doLogin's phone parameter, is what gets stored.
	 */
	private String phoneStr;//手机号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_login);
		initView();
		initListener();
	}

	private void initView() {
		inviteCodeEt = (EditText) findViewById(R.id.aty_login_invite_code);
		phoneEt = (EditText) findViewById(R.id.aty_login_phone);
		msgCodeEt = (EditText) findViewById(R.id.aty_login_code);
		getCodeTv = (TextView) findViewById(R.id.aty_login_get_code);
		loginBtn = (Button) findViewById(R.id.aty_login_btn);

	}

	private void initListener() {
		// 获取验证码
		getCodeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneStr = phoneEt.getText().toString().trim();
				// If the number is not a valid mobile number, the field gets focus, a toast is
				// shown and no request is sent.
				if (!StringUtils.isMobilePhone(phoneStr)) {
					phoneEt.setFocusable(true);
					phoneEt.requestFocus();
					showToast("请输入正确的手机号码~");
					return;
				}
				LoadingDialog.show(ActivityLogin.this);
				/**
				 * 1025 根据手机号获取验证码
				 */
				new NetGet_1025(phoneStr, new NetGet_1025.Callback() {

					@Override
					public void onSuccess(String aJsonResult) {
						showToast("验证码获取成功，请等待~");
						LoadingDialog.dismiss();
						// The countdown starts only after the server reports the code was sent,
						// and the text stays disabled until the runnable re-enables it.
						startWaiting();
						getCodeTv.setClickable(false);
						getCodeTv.setEnabled(false);
					}

					@Override
					public void onFail(int aResult, String aMsg) {
						// Dismissing the dialog, logging and the toast run on the UI thread; an
						// empty server message falls back to the generic failure toast.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.dismiss();
								LogUtils.e("pduser", "错误码：" + aResult + ",错误信息："
										+ aMsg);
								if (StringUtils.isEmpty(aMsg))
									showToast("操作失败! ");
								else
									showToast(aMsg);
							}
						});
					}
				});
			}
		});

		// 登录
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in field order (invite code, phone, SMS code), and the first one that
				// fails focuses its field, toasts and returns, so each tap shows at most one
				// message.
				String inviteCodeStr = inviteCodeEt.getText().toString().trim();
				if (StringUtils.isEmpty(inviteCodeStr)) {
					inviteCodeEt.setFocusable(true);
					inviteCodeEt.requestFocus();
					showToast("请输入邀请码~");
					return;
				}
				phoneStr = phoneEt.getText().toString().trim();
				if (!StringUtils.isMobilePhone(phoneStr)) {
					phoneEt.setFocusable(true);
					phoneEt.requestFocus();
					showToast("请输入正确的手机号码~");
					return;
				}
				String msgCodeStr = msgCodeEt.getText().toString().trim();
				if (StringUtils.isEmpty(msgCodeStr)) {
					msgCodeEt.setFocusable(true);
					msgCodeEt.requestFocus();
					showToast("请输入验证码~");
					return;
				}
				doLogin(inviteCodeStr, phoneStr, msgCodeStr);
			}
		});
	}

	/**
	 * 1003 登录
	 */

	private void doLogin(String inviteCode, String phone, String msgCode) {
		LoadingDialog.show(this);
		new NetSubmit_1003(inviteCode, phone, msgCode,
				new NetSubmit_1003.Callback() {

					@Override
					public void onSuccess(String aJsonResult) {
						LoadingDialog.dismiss();
						try {
							MyApplication.getInstance().setPhone(phoneStr);
							JSONObject json = new JSONObject(aJsonResult);
							// optInt gives 0 when u_id is absent; only a result that cannot be
							// parsed as a JSON object reaches the catch, and then the login screen
							// stays open.
							int userId = json.optInt("u_id");
							MyApplication.getInstance().setUserId(userId);
							//跳转到主页
							startActivity(ActivityMain.class);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("登录数据出错了~");
						}

					}

					@Override
					public void onFail(int aResult, String aMsg) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.dismiss();
								LogUtils.e("pduser", "错误码：" + aResult + ",错误信息："
										+ aMsg);
								if (StringUtils.isEmpty(aMsg))
									showToast("操作失败! ");
								else
									showToast(aMsg);
							}
						});
					}
				});
	}

	private void startWaiting() {
		if (mHandler == null)
			mHandler = new Handler();
		if (mRunnable == null) {
			mRunnable = new Runnable() {
				@Override
				public void run() {
					// Example: the first tick runs 1 s after start with waitTime 0 and shows 60s.
					// Later ticks count down to 0s, and the tick with waitTime 61 computes -1,
					// stops the countdown and restores the label. That makes 62 ticks, about 62
					// seconds in all.
					int second = TIME_WAIT_CODE - waitTime;
					if (getCodeTv != null)
						getCodeTv.setText("获取\n验证码\n(" + second + "s)");
					waitTime++;
					if (second < 0) {
						stopWaiting();
						getCodeTv.setText("获取\n验证码");
						getCodeTv.setClickable(true);
						getCodeTv.setEnabled(true);
					} else {
						mHandler.postDelayed(this, 1000);
					}

				}
			};
		}
		// Resetting to 0 restarts the count from 60, and removing pending callbacks first keeps a
		// repeated call from running two chains of ticks.
		waitTime = 0;
		mHandler.removeCallbacks(mRunnable);
		mHandler.postDelayed(mRunnable, 1000);
	}

	private void stopWaiting() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mRunnable);
			// Nulling the handler and the runnable makes the next startWaiting build fresh ones.
			mHandler = null;
		}
		if (mRunnable != null) {
			mRunnable = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopWaiting();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			break;

		case KeyEvent.KEYCODE_BACK:
			// The first press arms isExit and schedules its reset in 3 s. A second press inside
			// that window releases MyApplication and ends the process.
			if (!isExit) {
				isExit = true;
				showToast("再按一次退出APP");
				handler.sendEmptyMessageDelayed(0, 3000);
			} else {

				MyApplication.getInstance().release();
				System.exit(0);
				finish();
				stopWaiting();
				return false;
			}
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}

		// Returning true consumes the key, so back and search never get their default handling
		// here; other keys get theirs.
		return true;
	}

	private boolean isExit = false;

	/**
	 * Any message it receives, which here is only the delayed one from the back key, clears isExit
	 * and ends the exit window.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			isExit = false;
			return false;
		}
	});

}
