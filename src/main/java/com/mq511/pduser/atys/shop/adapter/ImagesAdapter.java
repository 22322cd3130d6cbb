/*
 * Backs a grid of square photo tiles. Each entry is the add-photo tile, a bitmap held in memory or
 * a remote image, with a tick when it is uploaded and a cover label when it is the first image.
 * addItem and removeItem edit the caller's list and redraw. getView sizes each tile from the
 * screen width and clears the recycled view before binding it.
 */
package com.mq511.pduser.atys.shop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.model.AddImageSignEntity;
import com.mq511.pduser.tools.SysUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImagesAdapter extends BaseAdapter {
	/**
	 * Reset on each getView call, and left at 1 after position 0 is bound and at 0 after any other
	 * position.
	 */
	public int mCount = 0;
	private Context mContext;
	private List<AddImageSignEntity> lists;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	public ImagesAdapter(Context mContext, List<AddImageSignEntity> lists, ImageLoader mImageLoader) {
		this.mContext = mContext;
		this.lists = lists;
		this.mImageLoader = mImageLoader;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaul)
				.showImageForEmptyUri(R.drawable.defaul).showImageOnFail(R.drawable.defaul).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Removal goes through the list's equals lookup, and null is ignored.
	 */
	public void removeItem(AddImageSignEntity ase) {
		if (ase != null) {
			lists.remove(ase);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Unlike removeItem, this signals invalidation rather than a plain change.
	 */
	public void addItem(AddImageSignEntity ase) {
		if (ase != null) {
			lists.add(ase);
			this.notifyDataSetInvalidated();
		}
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_shop_images_item, null);
			holder.mImage = (ImageView) convertView.findViewById(R.id.images_item_iv);
			holder.mSuccess = (ImageView) convertView.findViewById(R.id.images_item_iv1);
			holder.mTitle = (TextView) convertView.findViewById(R.id.images_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mCount = 0;
		// Every row is bound, so a recycled view shows its own item.
		if (position == 0) {
			mCount++;
		} else {
			mCount = 0;
		}
		if (mCount <= 1) {
			AddImageSignEntity add = lists.get(position);
			// Four tiles share a row after 70dp of padding. For example, on a 1080 px screen where
			// 70dp is 210 px, the width is (1080 − 210) / 4 = 217, and integer division drops the
			// half pixel.
			int width = (SysUtils.getScreenWidth(mContext) - SysUtils.dip2px(mContext, 70)) / 4;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
			params.gravity = Gravity.CENTER;
			holder.mImage.setLayoutParams(params);
			System.out.println("position = " + position);
			holder.mImage.setBackground(null);// 防止布局背景叠加
			holder.mImage.setBackgroundResource(0);
			// Background and bitmap are both cleared first, so a recycled tile keeps none of the
			// previous entry's image.
			holder.mImage.setImageBitmap(null);
			// A getIsCilck of 0 marks the add-photo tile, which shows only the photos_add
			// background. Any other value shows the entry's own image.
			if (add.getIsCilck() == 0) {
				System.out.println("默认项"); 
				holder.mImage.setBackgroundResource(R.drawable.photos_add);
			} else {
				if (add.getTag() == 1) {// 本地图片
					System.out.println("本地数据");
					holder.mImage.setImageBitmap(add.getmBitmap());
				} else {
					System.out.println("有数据");
					// Remote entries pass the file name straight to the loader with no host
					// prefix. The default drawable covers loading, an empty URI and failure.
					mImageLoader.displayImage(add.getImages().getFilename(), holder.mImage, options);
				}
			}
			if (add.getIsUpload()) {
				System.out.println("设置完成图片");
				holder.mSuccess.setVisibility(View.VISIBLE);
			} else {
				holder.mSuccess.setVisibility(View.GONE);
			}
			if (add.getIs_first()) {
				System.out.println("设置封面完成");
				holder.mTitle.setVisibility(View.VISIBLE);
			} else {
				holder.mTitle.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView mImage;
		ImageView mSuccess;
		TextView mTitle;
	}
}
