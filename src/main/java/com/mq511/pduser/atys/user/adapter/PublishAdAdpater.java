/*
 * Binds AdItem records to list rows that show the item's content text and an image. The image is
 * loaded asynchronously through Universal Image Loader from a fixed URL prefix followed by the
 * item's image path. refresh replaces the contents of the caller's list and more appends to it,
 * and both skip null or empty input. Rows have no click handling.
 */
package com.mq511.pduser.atys.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.model.AdItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class PublishAdAdpater extends BaseAdapter {

	private Context mContext;
	private List<AdItem> mList;
	/**
	 * ImageLoader is a process-wide singleton; Universal Image Loader needs it initialised with a
	 * configuration before displayImage is called, or it throws.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	@SuppressWarnings("deprecation")
	private DisplayImageOptions options;

	public PublishAdAdpater(Context context, List<AdItem> mList) {
		this.mContext = context;
		this.mList = mList;
		// Loading, an empty URI and a failure all show the same default drawable. Images are
		// cached in memory and on disk, scaled to fit the view exactly, decoded as RGB_565 (2
		// bytes per pixel instead of 4) and faded in over 10 ms.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaul)
				.showImageForEmptyUri(R.drawable.defaul)
				.considerExifParams(true)
				.showImageOnFail(R.drawable.defaul).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(10))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public List<AdItem> getList() {
		return mList;
	}

	/**
	 * 刷新用
	 */
	public void refresh(List<AdItem> item) {
		// Null or empty input is ignored, so an empty result never clears the list.
		if (item != null && item.size() != 0) {
			mList.clear();
			mList.addAll(item);
			notifyDataSetChanged();
		}
	}

	/**
	 * 加载更多用
	 */
	public void more(List<AdItem> item) {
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
		// The position is used as the id, so ids are not stable across refresh.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view; otherwise the cached
		// ViewHolder is read back from the tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.aty_publish_ad_list_item, null);
			holder = new ViewHolder();
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.aty_publish_ad_list_item_content);
			holder.img = (ImageView) convertView
					.findViewById(R.id.aty_publish_ad_list_item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AdItem item = mList.get(position);
		holder.contentTv.setText(item.getContent());

		// The URL is the prefix plus getImg() with no encoding, so getImg must be a relative path;
		// a null value becomes the text "null" in the URL.
		mImageLoader.displayImage("http://images.example/" + item.getImg(),
				holder.img, options);

		return convertView;
	}

	/**
	 * Caches the two view lookups per row, stored as the row's tag.
	 */
	static class ViewHolder {
		TextView contentTv;
		ImageView img;
	}

}
