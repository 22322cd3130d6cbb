/*
 * Binds a shared list of BuyRecordItem purchases to list rows showing the name, total price,
 * creation time and an image loaded by Universal Image Loader. refresh replaces the list and more
 * appends to it; each ignores null or empty input and then calls notifyDataSetChanged. getView
 * recycles rows through a ViewHolder kept in the view tag. A tap on the pay view sends the Handler
 * a Message with what 0 and the row position in arg1.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.model.BuyRecordItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class BuyRecordAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Kept by reference, so refresh and more change the caller's list as well.
	 */
	private List<BuyRecordItem> mList;
	private Handler mHandler;

	/**
	 * This is the process-wide singleton, and displayImage needs it to have been initialised with
	 * a configuration first.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
	
	public BuyRecordAdapter(Context context, List<BuyRecordItem> list,
			Handler handler) {
		this.mContext = context;
		this.mList = list;
		this.mHandler = handler;
		
		// Built once and shared by every row. The same placeholder drawable covers loading, an
		// empty URI and failure. Images are cached in memory and on disk and decoded as RGB_565,
		// two bytes per pixel.
		this.options = new DisplayImageOptions.Builder()
	                .showImageOnLoading(R.drawable.defaul)
	                .showImageForEmptyUri(R.drawable.defaul)
	                .considerExifParams(true)
	                .showImageOnFail(R.drawable.defaul)
	                .cacheInMemory(true)
	                .cacheOnDisc(true)
	                .imageScaleType(ImageScaleType.EXACTLY)
	                .displayer(new RoundedBitmapDisplayer(3))
	                .displayer(new FadeInBitmapDisplayer(100))
	                .bitmapConfig(Bitmap.Config.RGB_565)
	                .build();
	}

	public List<BuyRecordItem> getList() {
		return mList;
	}

	/**
	 * A null or empty list leaves the current rows unchanged rather than clearing them.
	 */
	public void refresh(List<BuyRecordItem> item) {
		if (item == null || item.size() == 0) {
			return;
		}

		this.mList.clear();
		this.mList.addAll(item);

		notifyDataSetChanged();
	}

	public void more(List<BuyRecordItem> item) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.aty_buy_record_listview_item, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.aty_buy_record_item_name);
			holder.priceTv = (TextView) convertView.findViewById(R.id.aty_buy_record_item_price);
			holder.timeTv = (TextView) convertView.findViewById(R.id.aty_buy_record_item_time);
			holder.shopImg = (ImageView) convertView.findViewById(R.id.aty_buy_record_item_img);
			holder.mPay = (TextView ) convertView.findViewById(R.id.pay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BuyRecordItem item = mList.get(position);
		holder.nameTv.setText(item.getName());
		// The total is the unit price times the quantity and is held as a double, so a price of 5
		// with quantity 2 is displayed as "10.0".
		double price = item.getPrice() * item.getBuyNumber();
		holder.priceTv.setText(price + "");
		holder.timeTv.setText(item.getCrTime());

		// Hidden on every bind; the listener below is still reattached each time so that it
		// carries the current position.
		holder.mPay.setVisibility(View.GONE); 
		holder.mPay.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.arg1 = position;
				msg.what = 0;
				mHandler.sendMessage(msg);
			} 
		}); 
		
		// Loads asynchronously into the recycled ImageView with the shared options, so the
		// placeholder shows until the image arrives.
		mImageLoader.displayImage("http://img.imagehost.example/" + item.getImg(), holder.shopImg, options);
		
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView nameTv;
		TextView priceTv;
		TextView timeTv;
		TextView mPay;
		ImageView shopImg;
	}

}
