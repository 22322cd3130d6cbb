/*
 * Shows a list of commerce items as full-width banner images, each row being a single ImageView
 * sized to a 540:300 width-to-height ratio. The item list passed to the constructor is kept by
 * reference: refresh replaces its contents, more appends to it and getList returns it, so the
 * caller's list reflects every change. getView reuses rows through ViewHolder and fetches each
 * image with Universal Image Loader's loadImage, then sets the bitmap itself after passing it
 * through SysUtils.adaptive.
 */
package com.mq511.pduser.atys.commerce.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mq511.pduser.R;
import com.mq511.pduser.model.CommerceItem;
import com.mq511.pduser.tools.SysUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class CommerceLinesAdapter extends BaseAdapter {
	private Context mContext;
	private List<CommerceItem> mCommerceList;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	public CommerceLinesAdapter(Context mContext,
			List<CommerceItem> mCommerceList, ImageLoader mImageLoader) {
		this.mContext = mContext;
		this.mCommerceList = mCommerceList;
		this.mImageLoader = mImageLoader;
		// Options for this adapter's requests: the defaula drawable while loading, for an empty
		// URI and on failure, memory and disk caching, EXIF orientation, and RGB_565 decoding,
		// which uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaula) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.defaula)// 设置图片Uri为空或是错误的时候显示的图片
				.considerExifParams(true)
				.showImageOnFail(R.drawable.defaula) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build(); // 构建完成
	}

	public List<CommerceItem> getList() {
		return mCommerceList;
	}

	/**
	 * Null or empty input is ignored, so an empty result never clears rows already shown;
	 * otherwise the contents are swapped in place and the list redrawn.
	 */
	public void refresh(List<CommerceItem> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		this.mCommerceList.clear();
		this.mCommerceList.addAll(list);
		notifyDataSetChanged();
	}

	public void more(List<CommerceItem> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		this.mCommerceList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCommerceList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommerceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it does not follow an item across refresh or more.
		return position;
	}

	static class ViewHolder {
		ImageView mImg;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final ViewHolder holder;
		// Inflate the row and look up the ImageView only for a new row; a recycled row brings its
		// holder back through the tag.
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.aty_commerce_lines_item, null);
			holder = new ViewHolder();
			holder.mImg = (ImageView) v.findViewById(R.id.item_img);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		CommerceItem item = mCommerceList.get(position);
		int resolution = SysUtils.getScreenWidth(mContext);
		// 设置width对应的值
		int width= resolution-SysUtils.dip2px(mContext, 1)-18;
		// Height keeps a 300/540 ratio to width with integer division: on a 1080-pixel screen
		// where dip2px returns 3, width is 1080-3-18 = 1059 and height is 1059*300/540 = 588.
		int height = (resolution-SysUtils.dip2px(mContext, 1)-18)*300/540;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
				height);
		holder.mImg.setLayoutParams(lp);
		holder.mImg.setScaleType(ImageView.ScaleType.FIT_XY);
		// Reset to the defaul drawable first, so a recycled row does not keep showing the previous
		// item's bitmap while this one loads.
		holder.mImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.defaul));
		// loadImage is not bound to the view, so the bitmap is set by hand in onLoadingComplete,
		// and only while the row still shows the item it was asked for. On failure, the
		// placeholder set above stays.
		holder.mImg.setTag("http://images.example/" + item.getImg());
		mImageLoader.loadImage("http://images.example/" + item.getImg(), options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null && imageUri.equals(holder.mImg.getTag())) {
							holder.mImg.setImageBitmap(SysUtils.adaptive(mContext, loadedImage));
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		return v;
	}

}
