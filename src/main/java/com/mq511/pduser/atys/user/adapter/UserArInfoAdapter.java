/*
 * Binds ArItem records to rows that show content, shop name, a code line, a number line and an
 * image loaded through Universal Image Loader. A marker image appears only when the use state is
 * neither 0 nor 1. Tapping the image posts a Message to the supplied Handler with what 1, arg1 set
 * to the row position and obj set to the item's image path. refresh replaces the contents of the
 * caller's list and more appends to it, and both skip null or empty input.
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
import com.mq511.pduser.model.ArItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class UserArInfoAdapter extends BaseAdapter {

	private Context mContext;
	private List<ArItem> mList;
	/**
	 * The owner's Handler; it receives only what 1 messages from image taps.
	 */
	private Handler mHandler;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	@SuppressWarnings("deprecation")
	private DisplayImageOptions options;

	public UserArInfoAdapter(Context context, List<ArItem> mList, Handler handler) {
		this.mContext = context;
		this.mList = mList;
		this.mHandler = handler;
		// The same placeholder is shown while loading, for an empty URI and on failure; images are
		// cached in memory and on disk, decoded as RGB_565 and faded in over 100 ms.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.page_default)
				.showImageForEmptyUri(R.drawable.page_default)
				.considerExifParams(true)
				.showImageOnFail(R.drawable.page_default).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(100))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public List<ArItem> getList() {
		return mList;
	}

	/**
	 * 刷新用
	 */
	public void refresh(List<ArItem> item) {
		// Null or empty input is ignored, so the old rows stay visible.
		if (item != null && item.size() != 0) {
			mList.clear();
			mList.addAll(item);
			notifyDataSetChanged();
		}
	}

	/**
	 * 加载更多用
	 */
	public void more(List<ArItem> item) {
		// Appends in place under the same null-or-empty guard, then redraws.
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
		// The position stands in as the id, so ids shift when the list is refreshed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and view lookup happen once per new row; recycled rows take their ViewHolder
		// from the tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.aty_use_ar_info_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.aty_use_ar_info_item_img);
			holder.contentTv = (TextView) convertView.findViewById(R.id.aty_use_ar_info_item_info);
			holder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
			holder.code = (TextView) convertView.findViewById(R.id.code);
			holder.order_id = (TextView) convertView.findViewById(R.id.order_id);
			holder.mUseImg = (ImageView)convertView.findViewById(R.id.UseImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener can capture the item bound at this moment, for the
		// message's obj.
		final ArItem item = mList.get(position);

		holder.contentTv.setText(item.getContent());
		holder.shop_name.setText(item.getShopName());
		holder.code.setText("兑奖码："+item.getUse_code());
		holder.order_id.setText("奖券编号："+item.getId());
		// The URL is the prefix plus getImg() with no encoding, so getImg must be a relative path.
		mImageLoader.displayImage("http://images.example/"+item.getImg(), holder.img, options);
		
		// States 0 and 1 both hide the marker, and any other value (for example 2 or -1) shows it;
		// every branch sets visibility, so recycled rows are reset.
		if(item.getUseState()==0){
			holder.mUseImg.setVisibility(View.GONE);
		}else if(item.getUseState()==1){
			holder.mUseImg.setVisibility(View.GONE);
		}else{
			holder.mUseImg.setVisibility(View.VISIBLE);
		}

		// The listener is set again on each bind so the position and item it captures match the
		// row now shown.
		holder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.arg1 = position;
				// obj holds the raw image path, not the full URL, so the receiver has to add the
				// prefix itself to load the picture.
				msg.obj = item.getImg();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}

	/**
	 * Caches this row's view lookups in its tag.
	 */
	static class ViewHolder {
		TextView contentTv, shop_name, code, order_id;
		ImageView img;
		ImageView mUseImg;
	}
}
