/*
 * Shows the shopping cart in a swipeable list, deletes a row from its swipe menu and starts
 * checkout. On create it requests the cart, gathers every brand's goods into one list and gives
 * the first brand entry's goods to CartAdapter along with the handler. A delete drops the item
 * from the server, from the AssembleProduct singleton and from that list, and handleMessage
 * redraws the singleton's subtotal on message 1 or shows an error on message 0. The buy button
 * checks that subtotal before fetching checkout amounts and opening ActivitySubmitOrder, and
 * onDestroy clears the singleton.
 */
package com.mq511.pduser.atys.commerce;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.commerce.adapter.CartAdapter;
import com.mq511.pduser.model.CommerceDetailsItem;
import com.mq511.pduser.model.GoodsCatesEntity;
import com.mq511.pduser.net.NetGet_1086;
import com.mq511.pduser.net.NetSubmit_1055;
import com.mq511.pduser.net.NetSubmit_1085;
import com.mq511.pduser.tools.LogUtils;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.LoadingDialog;
import com.mq511.pduser.view.SwipeMenuView.SwipeMenu;
import com.mq511.pduser.view.SwipeMenuView.SwipeMenuCreator;
import com.mq511.pduser.view.SwipeMenuView.SwipeMenuItem;
import com.mq511.pduser.view.SwipeMenuView.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityShopCart extends ActivityBase implements Handler.Callback {

	private SwipeMenuListView mList;
	private CartAdapter mAdapter = null;
	private TextView mSubPrice, mMyBuy;
	/**
	 * Holds one entry per brand from the cart response, but every entry points at the same goods
	 * list, so get(0).getGoods() holds all items of all brands.
	 */
	private List<GoodsCatesEntity> mCatesList;
	/**
	 * Stays 0; nothing in this class changes it before it is sent with the cart request.
	 */
	private int id = 0;
	/**
	 * Built with this activity as its Callback, so the messages sent in this class end up in
	 * handleMessage.
	 */
	private Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shop_cart);
		handler = new Handler(this);
		mCatesList = new ArrayList<GoodsCatesEntity>();
		mList = (SwipeMenuListView) findViewById(R.id.cart_list);
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// The order items are added sets the index seen in onMenuItemClick: the grey close
				// item is index 0 and the red delete icon is index 1.
				SwipeMenuItem item1 = new SwipeMenuItem(
						getApplicationContext());
				item1.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
				item1.setWidth(dp2px(90));
				item1.setTitle("关闭");
				item1.setTitleSize(18);
				item1.setTitleColor(Color.WHITE);
				menu.addMenuItem(item1);
				SwipeMenuItem item2 = new SwipeMenuItem(
						getApplicationContext());
				item2.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				item2.setWidth(dp2px(90));
				item2.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(item2);
			}
		};
		mList.setMenuCreator(creator);

		mList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The position is an index into the shared goods list that also backs the adapter,
				// so it picks the same item the row shows.
				CommerceDetailsItem aItem = mCatesList.get(0).getGoods()
						.get(position);
				switch (index) {
				//0是关闭按钮
				case 1:
					// The row is removed from the adapter's own list once the server has deleted it.
					delete(aItem);
					break;
				}
			}
		});

		mList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {

			}

			@Override
			public void onSwipeEnd(int position) {

			}
		});
		mSubPrice = (TextView) findViewById(R.id.sub_price);
		mMyBuy = (TextView) findViewById(R.id.my_buy);
		GetCartData();
		initListener();
	}

	protected void delete(CommerceDetailsItem aItem) {
		LoadingDialog.show(ActivityShopCart.this, "正在删除请稍候...");
		new NetSubmit_1085(aItem.getId(), new NetSubmit_1085.Callback() {

			@Override
			public void onSuccess(String aJsonResult) {
				LoadingDialog.dismiss();
				// Dropping the deleted line from the selection lowers the subtotal, and message 1
				// then redraws the total label on the main thread through the handler.
				AssembleProduct.getInstance().removeSingleProduct(aItem);
				mCatesList.get(0).getGoods().remove(aItem);
				mAdapter.notifyDataSetChanged();
				Message msg = new Message();
				msg.obj = "删除成功!";
				msg.what = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onFail(final int aResult, final String aMsg) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LoadingDialog.dismiss();
						LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
						// An empty message gets the generic failure text in front, and any other
						// message is shown as it stands.
						if (StringUtils.isEmpty(aMsg)) {
							showToast("操作失败!" + aMsg);
						} else {
							showToast(aMsg);
						}
					}
				});
			}

		});

	}

	/**
	 * For example, 90 dp at a density of 2.0 gives 180.0, and the int cast drops any fraction, so
	 * 90 dp at 1.5 gives 135.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private void initListener() {
		findViewById(R.id.sys_header_back_img).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		// Checkout needs at least one selected item, so a subtotal of zero or less only shows a
		// toast and sends no request.
		mMyBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AssembleProduct.getInstance().getSubPrice() <= 0) {
					showToast("合计价格为为0,请选择要购买的商品哦~");
				} else {
					getjs();
				}
			}
		});

	}

	/**
	 * Asks the server for the checkout amount and passes money and money_remark on to
	 * ActivitySubmitOrder.
	 */
	private void getjs() {
		LoadingDialog.show(ActivityShopCart.this);
		new NetSubmit_1055(new NetSubmit_1055.Callback() {

			@Override
			public void onSuccess(String aJsonResult) {
				LoadingDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(aJsonResult);
					// With org.json, optDouble returns NaN when "money" is missing, and optString
					// below returns an empty string.
					double money = jsonObject.optDouble("money");
					String money_remark = jsonObject
							.optString("money_remark");
					Bundle bundle = new Bundle();
					bundle.putDouble("money", money);
					bundle.putString("money_remark", money_remark);
					startActivity(ActivitySubmitOrder.class, bundle);
				} catch (JSONException e) {
					// A parse failure is sent to the handler as message 0, whose obj text
					// handleMessage shows as a toast.
					Message msg = new Message();
					msg.obj = "解析错误！";
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFail(final int aResult, final String aMsg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoadingDialog.dismiss();
						LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
						if (StringUtils.isEmpty(aMsg)) {
							showToast("操作失败!" + aMsg);
						} else {
							showToast(aMsg);
						}
					}
				});
			}
		});
	}

	private void GetCartData() {
		LoadingDialog.show(ActivityShopCart.this, "正在获取数据请稍候...");
		new NetGet_1086(id, new NetGet_1086.Callback() {
			@Override
			public void onSuccess(String aJsonResult) {
				LoadingDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(aJsonResult);
					// A missing "list" gives null here, which fails on length() and ends in the
					// catch below with no adapter set.
					JSONArray jsonArray = jsonObject.optJSONArray("list");
					// 所有品牌共用同一个商品列表
					List<CommerceDetailsItem> goodsList = new ArrayList<CommerceDetailsItem>();
					for (int i = 0; i < jsonArray.length(); i++) {
						GoodsCatesEntity item = new GoodsCatesEntity();
						JSONObject obj = (JSONObject) jsonArray.get(i);
						item.setBrand_id(obj.optInt("brand_id"));
						item.setName(obj.optString("name"));
						// getJSONArray throws when a brand has no "list" array, which ends the
						// whole parse in the catch below.
						JSONArray goodslist = obj.getJSONArray("list");
						for (int j = 0; j < goodslist.length(); j++) {
							CommerceDetailsItem GE = new CommerceDetailsItem();
							JSONObject geitem = (JSONObject) goodslist.opt(j);
							GE.setId(geitem.optInt("id"));
							GE.setWare_id(geitem.optInt("ware_id"));
							GE.setImg(geitem.optString("img"));
							GE.setName(geitem.optString("name"));
							GE.setPrice(geitem.optDouble("price"));
							GE.setSizes(geitem.optString("size"));
							GE.setTypes(geitem.optString("type"));
							GE.setGet_money(geitem.optString("get_money"));
							GE.setBuy_number(geitem.optInt("buy_number"));
							GE.setMax_buy(geitem.optInt("max_buy"));
							goodsList.add(GE);
						}
						item.setGoods(goodsList);
						mCatesList.add(item);
					}
					// If the response list is empty, get(0) throws, the catch only prints the
					// trace, and the list stays without an adapter.
					mAdapter = new CartAdapter(ActivityShopCart.this,
							mCatesList.get(0).getGoods(), handler, 1);
					mList.setAdapter(mAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(final int aResult, final String aMsg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoadingDialog.dismiss();
						LogUtils.e("pduser", "错误码：" + aResult + ",错误信息：" + aMsg);
						if (StringUtils.isEmpty(aMsg)) {
							showToast("操作失败!" + aMsg);
						} else {
							showToast(aMsg);
						}
					}
				});
			}

		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // 解析异常
			showToast("" + msg.obj.toString());
			break;
		case 1: // 更新合计价格
			// Reads the subtotal straight from the singleton, so message 1 draws the current value
			// and not its msg.obj text.
			mSubPrice.setText("合计：" + AssembleProduct.getInstance().getSubPrice());
			break;
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared selection so the subtotal does not carry over to the next time the
		// cart screen opens.
		AssembleProduct.getInstance().clear();
	}

}
