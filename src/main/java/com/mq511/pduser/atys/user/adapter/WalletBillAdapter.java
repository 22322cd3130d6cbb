package com.mq511.pduser.atys.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mq511.pduser.R;

import java.util.List;

/**
 * Wallet transactions: one content line per row. Keeps the caller's list; refresh replaces and more appends, both ignore empty input.
 */
public class WalletBillAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mList;

	public WalletBillAdapter(Context context, List<String> list) {
		this.mContext = context;
		this.mList = list;
	}

	public void refresh(List<String> item) {
		if (item == null || item.size() == 0) {
			return;
		}
		this.mList.clear();
		this.mList.addAll(item);
		notifyDataSetChanged();
	}

	public void more(List<String> item) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.aty_wallet_bill_listview_item, null);
			holder = new ViewHolder();
			holder.contentTv = (TextView) convertView.findViewById(R.id.aty_wallet_bill_listview_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.contentTv.setText(mList.get(position));
		return convertView;
	}

	static class ViewHolder {
		TextView contentTv;
	}
}
