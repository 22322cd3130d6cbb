/*
 * Binds a shared list of OrderItem records to the rows of a list view and passes row button taps
 * to a Handler supplied by the owner. refresh replaces the list contents and more appends to them;
 * both skip null or empty input so the current rows stay, and both call notifyDataSetChanged so
 * getView redraws. getView reuses row views through a ViewHolder kept as the view tag. A tap sends
 * a Message whose arg1 is the row position, with what 1 for the exchange button and 0 for the
 * delete button.
 */
package com.mq511.pduser.atys.user.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.model.OrderItem;
import com.mq511.pduser.tools.SysUtils;

import java.util.List;

public class AppointConsumeAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Kept by reference rather than copied, so clear and addAll in refresh and more also change
	 * the list the caller passed in.
	 */
	private List<OrderItem> mList;
	/**
	 * Receives the button messages built in getView; the receiver must map arg1 back to the item
	 * in getList.
	 */
	private Handler mHandler;

	public AppointConsumeAdapter(Context context, List<OrderItem> list,
			Handler handler) {
		this.mContext = context;
		this.mList = list;
		this.mHandler = handler;
	}

	public List<OrderItem> getList() {
		return mList;
	}

	/**
	 * Replaces every row, but a null or empty list is ignored, so this cannot be used to empty the
	 * adapter.
	 */
	public void refresh(List<OrderItem> item) {
		if (item == null || item.size() == 0) {
			return;
		}

		this.mList.clear();
		this.mList.addAll(item);

		notifyDataSetChanged();
	}

	/**
	 * Appends a further page after the current rows; row positions already handed out stay valid.
	 */
	public void more(List<OrderItem> item) {
		if (item == null || item.size() == 0) {
			return;
		}

		this.mList.addAll(item);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.mList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the row index rather than the order.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.aty_appoint_consume_listview_item, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.aty_appoint_consume_item_name);
			holder.shopPhoneTv = (TextView) convertView
					.findViewById(R.id.aty_appoint_consume_item_shop_phone);
			holder.dhm = (TextView) convertView.findViewById(R.id.dhm);
			holder.orderno = (TextView) convertView.findViewById(R.id.orderno);
			holder.appointTimeTv = (TextView) convertView
					.findViewById(R.id.aty_appoint_consume_item_appoint_time);
			holder.stateTv = (TextView) convertView
					.findViewById(R.id.aty_appoint_consume_item_state);
			holder.stateImg = (ImageView) convertView
					.findViewById(R.id.aty_appoint_consume_item_state_img);
			holder.response = (ImageView) convertView
					.findViewById(R.id.response);
			holder.exchange = (TextView) convertView.findViewById(R.id.exchange);
			holder.del = (TextView) convertView.findViewById(R.id.del);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderItem item = mList.get(position);
		holder.nameTv.setText(item.getName());
		holder.shopPhoneTv.setText("商家电话：" + item.getShopPhone());
		holder.appointTimeTv.setText("预约时间：" + item.getCrTime());
		holder.dhm.setText("确认码：" + item.getUse_code());
		holder.orderno.setText("订单号：" + item.getOrderId());
		holder.stateTv.setText(SysUtils.getOrderState(item.getState() + ""));

		// All three optional views are hidden first because a recycled row may still show its
		// earlier item's state. For example, a row reused from a state 2 item would otherwise keep
		// the exchange button visible for a state 6 item.
		holder.stateImg.setVisibility(View.GONE); 
		holder.exchange.setVisibility(View.GONE);
		holder.response.setVisibility(View.GONE);
		
		if ( item.getState() == 2) {
			holder.exchange.setVisibility(View.VISIBLE);
		} else if ( item.getState() == 6) {
			holder.stateImg.setVisibility(View.VISIBLE);
		} else if ( item.getState() == 3 || item.getState()  == 4) {
			holder.stateImg.setVisibility(View.GONE);
			holder.response.setVisibility(View.VISIBLE);
		}

		// Listeners are reattached on every bind so the captured position matches the current item
		// rather than the item the recycled view first showed.
		holder.exchange.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.arg1 = position;
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
			
		});
		holder.del.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.arg1 = position;
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView nameTv;
		TextView shopPhoneTv;
		TextView appointTimeTv;
		TextView stateTv;
		TextView dhm;
		TextView orderno;
		ImageView stateImg;
		ImageView response;
		TextView exchange;
		TextView del;
	}

}
