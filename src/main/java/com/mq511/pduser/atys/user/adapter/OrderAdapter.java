/*
 * Binds a list of OrderItem records to list rows that show content, booking time, phone and a
 * state text, and picks which buttons and badges appear from the item's numeric state. refresh
 * replaces the contents of the list given to the constructor and more appends to it, and both
 * ignore null or empty input. Button taps are not handled here: each one posts a Message to the
 * supplied Handler. The Message carries a code in what and the row position in arg1, so the owner
 * looks up the item through getItem or getList.
 */
package com.mq511.pduser.atys.user.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.model.OrderItem;
import com.mq511.pduser.tools.SysUtils;

import java.util.List;

/**
 * 预约订单列表适配器
 */
public class OrderAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * This is the caller's own list object, also returned by getList; refresh and more change it
	 * in place, so anyone holding the reference sees the same rows.
	 */
	private List<OrderItem> mList;
	/**
	 * Receives every button tap as a Message: what is 1 for accept, 2 for refuse, 3 for call, 4
	 * for ok and 5 for cancel, and arg1 is the row position.
	 */
	private Handler mHandler;

	public OrderAdapter(Context context, List<OrderItem> mList,
                        Handler mHandler) {
		this.mContext = context;
		this.mList = mList;
		this.mHandler = mHandler;
	}

	public List<OrderItem> getList() {
		return mList;
	}

	/**
	 * 刷新用
	 */
	public void refresh(List<OrderItem> item) {
		// A null or empty page is ignored, so an empty reload leaves the old rows on screen
		// instead of clearing them.
		if (item != null && item.size() != 0) {
			mList.clear();
			mList.addAll(item);
			notifyDataSetChanged();
		}
	}

	/**
	 * 加载更多用
	 */
	public void more(List<OrderItem> item) {
		// Appends in place under the same null-or-empty guard; with a page of 10 on a list of 20,
		// getCount becomes 30.
		if (item != null && item.size() != 0) {
			mList.addAll(item);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a row slot, not a particular order, and
		// changes after refresh.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Rows are recycled: a new row is inflated and its views looked up once, then cached in a
		// ViewHolder on the row's tag; a reused row reads them back from the tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.aty_shop_appoint_order_item, null);
			holder = new ViewHolder();
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.aty_shop_appoint_order_item_content);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.aty_shop_appoint_order_item_time);
			holder.phoneTv = (TextView) convertView
					.findViewById(R.id.aty_shop_appoint_order_item_phone);
			holder.stateTv = (TextView) convertView
					.findViewById(R.id.aty_shop_appoint_order_item_state);
			holder.callBtn = (Button) convertView
					.findViewById(R.id.aty_shop_appoint_order_item_call_btn);
			holder.acceptBtn = (Button) convertView
					.findViewById(R.id.aty_shop_appoint_order_item_accept_btn);
			holder.refuseBtn = (Button) convertView
					.findViewById(R.id.aty_shop_appoint_order_item_refuse_btn);
			holder.ok = (Button)convertView.findViewById(R.id.ok);
			holder.cancel = (Button)convertView.findViewById(R.id.cancel);

			holder.mSuccess = (ImageView)convertView.findViewById(R.id.success);
			holder.mNoResponse = (ImageView)convertView.findViewById(R.id.no_response);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderItem item = mList.get(position);
		holder.contentTv.setText(item.getBespeakContent());
		holder.timeTv.setText("预约时间：" + item.getCrTime());
		holder.phoneTv.setText("预约电话：" + item.getUserPhone());

		// Both badges and the ok/cancel pair are hidden before the state branches, which then show
		// only what the state calls for.
		holder.mSuccess.setVisibility(View.GONE);
		holder.mNoResponse.setVisibility(View.GONE);

		holder.mSuccess.setVisibility(View.GONE);
		holder.mNoResponse.setVisibility(View.GONE);
		holder.ok.setVisibility(View.GONE);
		holder.cancel.setVisibility(View.GONE);

		// The state picks the controls: 1 shows accept and refuse, 2 hides accept and shows refuse
		// relabelled, 3 or 4 shows the no-response badge, 5 shows ok and cancel, 6 shows the success
		// badge.
		if (item.getState() == 1) {
			holder.acceptBtn.setVisibility(View.VISIBLE);
			holder.refuseBtn.setVisibility(View.VISIBLE);
			holder.refuseBtn.setText("拒绝");
		} else if (item.getState() == 2) {
			holder.acceptBtn.setVisibility(View.GONE);
			holder.refuseBtn.setVisibility(View.VISIBLE);
			holder.refuseBtn.setText("取消");
		} else if (item.getState() == 3 || item.getState() == 4){
			holder.mNoResponse.setVisibility(View.VISIBLE);
			holder.acceptBtn.setVisibility(View.GONE);
			holder.refuseBtn.setVisibility(View.GONE);

			holder.mSuccess.setVisibility(View.GONE);
		} else if (item.getState() == 5) {
			holder.mNoResponse.setVisibility(View.GONE);
			holder.acceptBtn.setVisibility(View.GONE);
			holder.refuseBtn.setVisibility(View.GONE);
			holder.ok.setVisibility(View.VISIBLE);
			holder.cancel.setVisibility(View.VISIBLE);
		}else if (item.getState() == 6) {
			holder.mNoResponse.setVisibility(View.GONE);
			holder.acceptBtn.setVisibility(View.GONE);
			holder.refuseBtn.setVisibility(View.GONE);
			holder.mSuccess.setVisibility(View.VISIBLE);
		} else {
			holder.mSuccess.setVisibility(View.GONE);
		}

		// The int state is turned into a string and mapped to display text by
		// SysUtils.getOrderState; for example, state 2 is passed as "2".
		holder.stateTv.setText("订单状态："
				+ SysUtils.getOrderState(item.getState() + ""));

		// Listeners are set again on every bind so that the captured position matches the item now
		// shown in a recycled row.
		holder.acceptBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new Message is built for each tap; tapping accept on the third row sends what
				// 1 with arg1 2.
				Message msg = new Message();
				msg.arg1 = position;
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		});

		holder.refuseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.arg1 = position;
				msg.what = 2;
				mHandler.sendMessage(msg);

			}
		});

		holder.callBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.arg1 = position;
				msg.what = 3;
				mHandler.sendMessage(msg);
			}
		});
		holder.ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.arg1 = position;
				msg.what = 4;
				mHandler.sendMessage(msg);
			}
		});

		holder.cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.arg1 = position;
				msg.what = 5;
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's view lookups so that findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView contentTv;
		TextView timeTv;
		TextView phoneTv;
		TextView stateTv;
		Button callBtn;
		Button acceptBtn;
		Button refuseBtn;
		Button ok,cancel;
		ImageView mSuccess;
		ImageView mNoResponse;
	}
}
