/*
 * Shows commerce items as rows of image, name, sold count and price, with each image loaded into
 * its row's ImageView by Universal Image Loader. The caller's item list is kept by reference, and
 * refresh and more change that list in place and redraw, ignoring null or empty input. The
 * constructor both initialises the shared ImageLoader with the default configuration and builds
 * display options that round corners and fade images in.
 */
package com.mq511.pduser.atys.commerce.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.model.CommerceItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.util.List;

public class CommerceOtherAdapter extends BaseAdapter {
	private Context mContext;
	private List<CommerceItem> mCommerceList;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	public CommerceOtherAdapter(Context mContext,
			List<CommerceItem> mCommerceList, ImageLoader mImageLoader) {
		this.mContext = mContext;
		this.mCommerceList = mCommerceList;
		this.mImageLoader = mImageLoader;
		// The loader has to be initialised before displayImage runs in getView, so it is done here
		// with the default configuration for this context.
		this.mImageLoader.init(ImageLoaderConfiguration
				.createDefault(this.mContext));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaul) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.defaul)// 设置图片Uri为空或是错误的时候显示的图片
				.considerExifParams(true)
				.showImageOnFail(R.drawable.defaul) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(3) {
					// One displayer per options: this one rounds the corners and then fades in.
					@Override
					public void display(Bitmap bitmap, ImageAware imageAware,
							LoadedFrom loadedFrom) {
						// super shows the bitmap with its corners rounded by 3 pixels; the fade
						// then runs for 100 ms on the view now showing it.
						super.display(bitmap, imageAware, loadedFrom);
						FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), 100);
					}
				})
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build(); // 构建完成
	}

	public List<CommerceItem> getList() {
		return mCommerceList;
	}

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
		// The id is just the position, so it does not stay with an item after refresh or more.
		return position;
	}

	static class ViewHolder {
		ImageView mImg;
		TextView mName;
		TextView mSaleNumber;
		TextView mPrice;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final ViewHolder holder;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.commerce_other_item, null);
			holder = new ViewHolder();
			holder.mImg = (ImageView) v.findViewById(R.id.item_img);
			holder.mName = (TextView) v.findViewById(R.id.item_name);
			holder.mSaleNumber = (TextView) v.findViewById(R.id.sale_number);
			holder.mPrice = (TextView) v.findViewById(R.id.price);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		CommerceItem item = mCommerceList.get(position);
		holder.mName.setText(item.getName());
		// Builds the sold label around the count; for example, 12 gives 已售12件.
		holder.mSaleNumber.setText("已售" + item.getSale_number() + "件");
		// Concatenating with an empty string hands setText a String, whatever type getPrice
		// returns.
		holder.mPrice.setText("" + item.getPrice());
		// displayImage binds the request to this row's ImageView, so on a recycled row the loader
		// keeps only the latest request and shows the defaul drawable until the new image arrives.
		mImageLoader.displayImage("http://images.example/" + item.getImg(),
				holder.mImg, options);
		return v;
	}

}
