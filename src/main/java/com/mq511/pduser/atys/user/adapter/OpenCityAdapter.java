/*
 * Shows a read-only list of city entries, reusing rows through a holder tag, and never changes the
 * list it was given.
 */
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
 * Cities where the service runs. Each entry is "city_code,city_name"; a row shows the name.
 */
public class OpenCityAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mList;

	public OpenCityAdapter(Context context, List<String> list) {
		this.mContext = context;
		// The list is kept by reference. A change the holder makes to it appears only after
		// notifyDataSetChanged is called on this adapter.
		this.mList = list;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.aty_open_city_listview_item, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.aty_open_city_listview_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String city = mList.get(position);
		// Everything after the first comma is shown, so "101,Beijing" shows "Beijing". With no
		// comma, indexOf gives -1 and the whole entry is shown. A name that itself contains a
		// comma keeps its later parts.
		holder.nameTv.setText(city.substring(city.indexOf(',') + 1));
		return convertView;
	}

	static class ViewHolder {
		TextView nameTv;
	}
}
