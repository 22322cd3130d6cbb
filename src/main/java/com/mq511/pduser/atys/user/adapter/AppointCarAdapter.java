/*
 * Binds OrderSucItem objects to a two-line row, with the content text above the phone text.
 * Recycled rows are reused through a holder tag, so the two lookups run once per inflated row. The
 * adapter works on the list it was given rather than a copy. refresh and more change that list in
 * place, and getList returns the same list, so callers and the adapter share one set of rows.
 */
package com.mq511.pduser.atys.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.model.OrderSucItem;

import java.util.List;

/**
 * Car-pickup appointment records: the record text and the driver's phone per row. Keeps the
 * caller's list; refresh replaces and more appends, both ignore empty input.
 */
public class AppointCarAdapter extends BaseAdapter {
	private Context mContext;
	private List<OrderSucItem> mList;

	public AppointCarAdapter(Context context, List<OrderSucItem> list) {
		this.mContext = context;
		this.mList = list;
	}

	public List<OrderSucItem> getList() {
		return mList;
	}

	public void refresh(List<OrderSucItem> item) {
		// Null or empty input returns early, so refresh never empties the rows and no change is
		// signalled.
		if (item == null || item.size() == 0) {
			return;
		}
		this.mList.clear();
		this.mList.addAll(item);
		notifyDataSetChanged();
	}

	public void more(List<OrderSucItem> item) {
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
		// The row position doubles as the id, so ids follow positions rather than records across a
		// refresh.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.aty_appoint_car_listview_item, null);
			holder = new ViewHolder();
			holder.contentTv = (TextView) convertView.findViewById(R.id.aty_appoint_car_listview_item_content);
			holder.phoneTv = (TextView) convertView.findViewById(R.id.aty_appoint_car_listview_item_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderSucItem item = mList.get(position);
		holder.contentTv.setText(item.getContent());
		holder.phoneTv.setText(item.getPhone());
		return convertView;
	}

	static class ViewHolder {
		TextView contentTv;
		TextView phoneTv;
	}
}
