/*
 * Lists strings as text cells and marks one chosen cell with a different background drawable. The
 * owner sets the chosen index with setSeclection and must then have the list redraw, since only
 * getView reads it.
 */
package com.mq511.pduser.atys.commerce.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mq511.pduser.R;

import java.util.List;

public class ChangeAdapter extends BaseAdapter {
	class ViewHolder {
		private TextView text;
	}

	/**
	 * -1 matches no row, so nothing is highlighted until setSeclection is called.
	 */
	private int lastPosition = -1;
	private List<String> mlist = null;
	private Context mContext;

	public ChangeAdapter(Context context) {
		mContext = context;
	}

	public ChangeAdapter(Context context, List<String> mlist) {
		mContext = context;
		this.mlist = mlist;
	}

	public void setSeclection(int position) {
		lastPosition = position;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the string at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View mView, ViewGroup parent) {
		ViewHolder holder = null;
		if (mView == null) {
			holder = new ViewHolder();
			mView = LayoutInflater.from(mContext).inflate(R.layout.item, null);
			holder.text = (TextView) mView.findViewById(R.id.text);
			mView.setTag(holder);
		} else {
			holder = (ViewHolder) mView.getTag();
		}
		String data = mlist.get(position);
		holder.text.setText(data.toString());
		// Both branches set a background, so a recycled cell never keeps the highlight of the row
		// it showed before.
		if (lastPosition == position) {
			holder.text.setBackgroundResource(R.drawable.textview_true);
		} else {
			holder.text.setBackgroundResource(R.drawable.textview_border);
		}

		return mView;

	}
}
