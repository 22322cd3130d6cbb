/*
 * Supplies rows of plain strings to a list view and reuses each recycled row through a holder tag,
 * so the content view is looked up once per inflated row. The row layout and the text view inside
 * it are fixed for each instance at construction, so a subclass only picks those two ids and
 * inherits all the data handling. refresh and more change the list that was passed in, so the
 * caller's own reference sees the same changes.
 */
package com.mq511.pduser.atys.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mq511.pduser.R;

import java.util.List;

/**
 * Shop consumption records: one content line per row. Keeps the caller's list; refresh replaces and more appends, both ignore empty input.
 * The other one-line lists (wallet bill, experience log) extend it with their own row layout.
 */
public class PayAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mList;
	/**
	 * Set once in the constructor. getView inflates this layout and looks up mContentId inside it,
	 * so the id has to belong to this layout or the holder's text view would be null.
	 */
	private final int mRowLayout;
	private final int mContentId;

	public PayAdapter(Context context, List<String> list) {
		this(context, list, R.layout.aty_shop_pay_record_listview_item, R.id.aty_shop_pay_record_listview_item_content);
	}

	protected PayAdapter(Context context, List<String> list, int rowLayout, int contentId) {
		this.mContext = context;
		this.mList = list;
		this.mRowLayout = rowLayout;
		this.mContentId = contentId;
	}

	public void refresh(List<String> item) {
		// A null or empty page returns early and leaves the old rows in place instead of clearing
		// them. Callers have to handle the no-data case themselves.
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
			convertView = LayoutInflater.from(mContext).inflate(mRowLayout, null);
			holder = new ViewHolder();
			holder.contentTv = (TextView) convertView.findViewById(mContentId);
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
