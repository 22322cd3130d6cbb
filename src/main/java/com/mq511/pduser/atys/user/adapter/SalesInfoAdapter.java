/*
 * Binds SalesInfoItem records to rows that show content, a number line built from the item id, and
 * an image loaded through Universal Image Loader. A row whose use state is 0 shows a confirm
 * button; any other state shows a marker image instead. Tapping the button posts a Message to the
 * supplied Handler with what 0 and arg1 set to the row position. refresh replaces the contents of
 * the caller's list and more appends to it, and both ignore null or empty input.
 */
package com.mq511.pduser.atys.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.mq511.pduser.model.SalesInfoItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class SalesInfoAdapter extends BaseAdapter {

	private Context mContext;
	private List<SalesInfoItem> mList;
	/**
	 * The owner's Handler; the only message sent is what 0 with arg1 as the row position.
	 */
	private Handler mHandler;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	@SuppressWarnings("deprecation")
	private DisplayImageOptions options;

	public SalesInfoAdapter(Context context, List<SalesInfoItem> mList, Handler handler) {
		this.mContext = context;
		this.mList = mList;
		this.mHandler = handler;
		// The same placeholder covers loading, empty URI and failure; images are cached in memory
		// and on disk, decoded as RGB_565 and faded in over 100 ms.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.page_default)
				.showImageForEmptyUri(R.drawable.page_default)
				.considerExifParams(true)
				.showImageOnFail(R.drawable.page_default).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(100))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public List<SalesInfoItem> getList() {
		return mList;
	}

	/**
	 * 刷新用
	 */
	public void refresh(List<SalesInfoItem> item) {
		// A null or empty page leaves the current rows untouched.
		if (item != null && item.size() != 0) {
			mList.clear();
			mList.addAll(item);
			notifyDataSetChanged();
		}
	}

	/**
	 * 加载更多用
	 */
	public void more(List<SalesInfoItem> item) {
		// Appends to the shared list in place; 5 new items on a list of 15 give getCount 20.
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
		// The row position serves as the id, so it is not tied to the coupon itself.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated and its lookups cached in a ViewHolder on the tag only when no
		// recycled view is passed in.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.aty_sales_info_listview_item, null);
			holder = new ViewHolder();
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.aty_sales_info_listview_item_content);
			holder.item_no = (TextView) convertView.findViewById(R.id.item_no);
			holder.img = (ImageView) convertView.findViewById(R.id.aty_sales_info_listview_item_img);
			holder.sureBtn = (Button) convertView.findViewById(R.id.aty_sales_info_listview_item_btn);
			holder.useImg = (ImageView) convertView.findViewById(R.id.aty_sales_info_listview_item_btnimg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SalesInfoItem item = mList.get(position);
		holder.contentTv.setText(item.getContent());
		holder.item_no.setText("奖券编号："+item.getId());
		// Both branches set both views, so exactly one of button and marker shows and a recycled
		// row never keeps the previous item's choice; for example, use state 0 shows the button,
		// while 1 or 2 shows the marker.
		if(item.getUseState()==0){
			holder.sureBtn.setVisibility(View.VISIBLE);
			holder.useImg.setVisibility(View.GONE);
		}else{
			holder.sureBtn.setVisibility(View.GONE);
			holder.useImg.setVisibility(View.VISIBLE);
		}
		// The listener is set again on each bind so the captured position belongs to the current
		// item; taps can only come from state-0 rows, because the button is hidden for the others.
		holder.sureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the position travels; the receiver must index into the current list to find
				// the coupon.
				Message msg = new Message();
				msg.arg1 = position;
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		});
		
		// The URL is the prefix followed directly by getImg(); the load for this ImageView
		// supersedes any earlier one started for the recycled row.
		mImageLoader.displayImage("http://images.example/"+item.getImg(), holder.img, options);
		return convertView;
	}

	/**
	 * Per-row cache of view lookups, kept in the row's tag.
	 */
	static class ViewHolder {
		TextView contentTv;
		TextView item_no;
		Button sureBtn;
		ImageView img;
		ImageView useImg;
		
	}
}
