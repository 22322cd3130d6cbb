/*
 * Backs a ViewPager with one ImageView per URL. instantiateItem creates and adds the view, and
 * destroyItem removes it. The view itself is the page key, which isViewFromObject compares by
 * identity.
 */
package com.mq511.pduser.atys.shop.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mq511.pduser.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * One full-screen page per image URL, each loaded with the given ImageLoader.
 */
public class AlbumImageAdapter extends PagerAdapter {
	private Context mContext;
	private String[] mUrls;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	public AlbumImageAdapter(Context context, String[] urls, ImageLoader imageLoader) {
		this.mContext = context;
		this.mUrls = urls;
		this.mImageLoader = imageLoader;
		// The same placeholder shows while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk so paging back does not fetch again, and EXIF orientation
		// is applied.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaul)
				.showImageForEmptyUri(R.drawable.defaul).showImageOnFail(R.drawable.defaul)
				.imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		// The page count is the array length, so mUrls must be non-null; an empty array gives no
		// pages.
		return mUrls.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Loads asynchronously into the view just added, and the placeholder shows until the image
		// arrives.
		mImageLoader.displayImage(mUrls[position], image, options);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Each page's view is dropped when the pager releases it and built anew when it comes
		// back.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
