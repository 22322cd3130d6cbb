/*
 * On creation this loads the user's shop through NetGet_1035, then either forwards to
 * ActivityShopApply or fills the edit form. Values the form does not show are kept from the 1035
 * reply so that NetSubmit_1036 sends them back alongside the edited texts. The activity image goes
 * through PhotoUpload, which receives this screen's onActivityResult, and the uploaded name is
 * required before NetSubmit_1041 is sent. Owner pages get the shop_id in their bundle.
 */
package com.mq511.pduser.atys.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.camera.PhotoUpload;
import com.mq511.pduser.model.ShopInfoItem;
import com.mq511.pduser.net.NetGet_1035;
import com.mq511.pduser.net.NetSubmit_1036;
import com.mq511.pduser.net.NetSubmit_1041;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的店铺：1035 gives the user's shop (a new, empty one on the first ask). A shop not applied for
 * yet (apply_state 0) opens ActivityShopApply with its shop_id; otherwise the owner's pages, the
 * shop edit (1036) and an activity submit (1041).
 */
public class ActivityShopManager extends ActivityBase {
	/**
	 * The request code PhotoUpload uses to launch the picker and to recognise its result.
	 */
	private final int GET_IMAGE = 1;
	/**
	 * 0 until the 1035 reply is parsed.
	 */
	private int shopId;
	// Sent back unchanged by 1036: the form edits only the texts.
	private double longitude, latitude;
	private String img, headImgs;
	private int type, awayFlag;
	/**
	 * Rebuilt from the reply's "list" in showShop and sent back whole by 1036.
	 */
	private ArrayList<ShopInfoItem> infoList = new ArrayList<ShopInfoItem>();

	private EditText nameEt, phoneEt, addressEt, recommendEt, subsidyEt;
	private EditText contentEt, cityEt, nearEt, startTimeEt;
	private PhotoUpload activityImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_shop_manager);
		initView();
		initListener();
		getMyShop();
	}

	private void initView() {
		nameEt = (EditText) findViewById(R.id.aty_shop_manager_name);
		phoneEt = (EditText) findViewById(R.id.aty_shop_manager_phone);
		addressEt = (EditText) findViewById(R.id.aty_shop_manager_address);
		recommendEt = (EditText) findViewById(R.id.aty_shop_manager_recommend);
		subsidyEt = (EditText) findViewById(R.id.aty_shop_manager_subsidy);
		contentEt = (EditText) findViewById(R.id.aty_shop_manager_act_content);
		cityEt = (EditText) findViewById(R.id.aty_shop_manager_act_city);
		nearEt = (EditText) findViewById(R.id.aty_shop_manager_act_near);
		startTimeEt = (EditText) findViewById(R.id.aty_shop_manager_act_time);
		// PhotoUpload installs its own click listener on this image, which opens the
		// camera-or-album dialog.
		activityImg = new PhotoUpload(this, (ImageView) findViewById(R.id.aty_shop_manager_act_img), GET_IMAGE);
	}

	private void initListener() {
		findViewById(R.id.sys_header_back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.aty_shop_manager_sales).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOwnerPage(ActivitySalesInfo.class);
			}
		});
		findViewById(R.id.aty_shop_manager_order).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOwnerPage(ActivityShopOrder.class);
			}
		});
		findViewById(R.id.aty_shop_manager_pay_record).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOwnerPage(ActivityShopPayRecord.class);
			}
		});
		findViewById(R.id.aty_shop_manager_save_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSaveShop();
			}
		});
		findViewById(R.id.aty_shop_manager_act_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSubmitActivity();
			}
		});
	}

	/**
	 * shopId is read at click time, so a page opened before the load answers gets 0.
	 */
	private void openOwnerPage(Class<?> cls) {
		Bundle bundle = new Bundle();
		bundle.putInt("shop_id", shopId);
		startActivity(cls, bundle);
	}

	private void getMyShop() {
		LoadingDialog.show(this);
		new NetGet_1035(MyApplication.getInstance().getUserId(), new NetGet_1035.Callback() {
			@Override
			public void onSuccess(String aData) {
				LoadingDialog.dismiss();
				try {
					JSONObject obj = new JSONObject(aData);
					// optInt yields 0 for a missing key, and a missing apply_state therefore
					// counts as not applied.
					shopId = obj.optInt("shop_id");
					// A shop not yet applied for leaves via the return before showShop, so the
					// form is never revealed here.
					if (obj.optInt("apply_state") == 0) {
						Bundle bundle = new Bundle();
						bundle.putInt("shop_id", shopId);
						startActivity(ActivityShopApply.class, bundle, true);
						return;
					}
					showShop(obj);
				} catch (Exception e) {
					e.printStackTrace();
					showToast("数据解析异常！");
				}
			}

			@Override
			public void onFail(int aResult, String aMsg) {
				showFail(aResult, aMsg);
			}
		});
	}

	private void showShop(JSONObject obj) {
		((TextView) findViewById(R.id.aty_shop_manager_title)).setText(obj.optString("name"));
		nameEt.setText(obj.optString("name"));
		phoneEt.setText(obj.optString("phone"));
		addressEt.setText(obj.optString("address"));
		recommendEt.setText(obj.optString("recommend"));
		subsidyEt.setText(obj.optString("travel_subsidy"));
		// A missing or non-numeric coordinate becomes 0.
		longitude = obj.optDouble("longitude", 0);
		latitude = obj.optDouble("latitude", 0);
		img = obj.optString("img");
		headImgs = obj.optString("head_imgs");
		type = obj.optInt("type");
		awayFlag = obj.optInt("away_flag");
		// Cleared before refilling so a repeated load does not duplicate entries. A null "list"
		// leaves it empty.
		infoList.clear();
		JSONArray list = obj.optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			ShopInfoItem item = new ShopInfoItem();
			item.setTitle(o.optString("title"));
			item.setIntroduction(o.optString("introduction"));
			item.setImg(o.optString("img"));
			infoList.add(item);
		}
		// The form is revealed only after every field has been filled from the reply.
		findViewById(R.id.aty_shop_manager_content).setVisibility(View.VISIBLE);
	}

	private void doSaveShop() {
		// final because the success callback uses it to update the title.
		final String name = nameEt.getText().toString().trim();
		if (StringUtils.isEmpty(name)) {
			showToast("请输入店铺名称");
			return;
		}
		String phone = phoneEt.getText().toString().trim();
		if (StringUtils.isEmpty(phone)) {
			showToast("请输入联系电话");
			return;
		}
		String address = addressEt.getText().toString().trim();
		if (StringUtils.isEmpty(address)) {
			showToast("请输入店铺地址");
			return;
		}
		// toInt returns -1 for empty or non-numeric input, so 0 passes while "", "abc" and any
		// negative number such as "-5" are rejected.
		int subsidy = toInt(subsidyEt);
		if (subsidy < 0) {
			showToast("请输入车补金额");
			return;
		}
		LoadingDialog.show(this);
		new NetSubmit_1036(shopId, name, longitude, latitude, img, subsidy,
				recommendEt.getText().toString().trim(), address, type, awayFlag, phone, infoList, headImgs,
				new NetSubmit_1036.Callback() {
					@Override
					public void onSuccess(String aMsg) {
						LoadingDialog.dismiss();
						((TextView) findViewById(R.id.aty_shop_manager_title)).setText(name);
						showToast("店铺信息保存成功~");
					}

					@Override
					public void onFail(int aResult, String aMsg) {
						showFail(aResult, aMsg);
					}
				});
	}

	private void doSubmitActivity() {
		// getName is null before any upload and "" after a failed one; both count as empty here.
		if (StringUtils.isEmpty(activityImg.getName())) {
			showToast("请上传活动图片!");
			return;
		}
		String content = contentEt.getText().toString().trim();
		if (StringUtils.isEmpty(content)) {
			showToast("请输入活动内容");
			return;
		}
		int city = toInt(cityEt);
		if (city < 0) {
			showToast("请输入全城投放数量");
			return;
		}
		int near = toInt(nearEt);
		if (near < 0) {
			showToast("请输入附近投放数量");
			return;
		}
		String startTime = startTimeEt.getText().toString().trim();
		if (StringUtils.isEmpty(startTime)) {
			showToast("请输入活动开始时间");
			return;
		}
		LoadingDialog.show(this);
		// Sends the uploaded name, not the local path.
		new NetSubmit_1041(shopId, city, near, activityImg.getName(), content, startTime, new NetSubmit_1041.Callback() {
			@Override
			public void onSuccess(String aMsg) {
				LoadingDialog.dismiss();
				showToast("活动提交成功~");
			}

			@Override
			public void onFail(int aResult, String aMsg) {
				showFail(aResult, aMsg);
			}
		});
	}

	/** The field as a whole number, or -1 when it is empty or not one. */
	private int toInt(EditText et) {
		try {
			return Integer.parseInt(et.getText().toString().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded before super with the raw request code; PhotoUpload matches the code itself
		// and already holds the path, so data is not needed.
		activityImg.onActivityResult(requestCode, resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
