/*
 * Lists strings as text rows and marks one chosen position with the textview_true background,
 * while every other row gets textview_border.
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

public class SelectAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mlist = null;
	/**
	 * The value -1 matches no row, so nothing is highlighted until setSeclection is called.
	 */
	private int lastPosition = -1;

	public SelectAdapter(Context context) {
		mContext = context;
		
	}
	@SuppressWarnings("static-access")
	public SelectAdapter(Context context,List<String> list) {
		mContext = context;
		mlist =list;
	}

	/**
	 * Only stores the position; the highlight appears once the list redraws, since no redraw is
	 * requested here.
	 */
	public void setSeclection(int position) {
		lastPosition = position;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, not the string at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View mView, ViewGroup parent) {
		ViewHolder holder;
		if (mView == null) {
			holder = new ViewHolder();
			mView = LayoutInflater.from(mContext).inflate(R.layout.item,
					null);
			holder.text = (TextView) mView.findViewById(R.id.text);

			mView.setTag(holder);
		} else {
			holder = (ViewHolder) mView.getTag();

		}
		String item = mlist.get(position);
		holder.text.setText(item.toString());
		if (lastPosition == position) {
			holder.text.setBackgroundResource(R.drawable.textview_true);

		} else {
			holder.text.setBackgroundResource(R.drawable.textview_border);

		}
		return mView;
	}

	class ViewHolder {
		private TextView text;
	}

}
