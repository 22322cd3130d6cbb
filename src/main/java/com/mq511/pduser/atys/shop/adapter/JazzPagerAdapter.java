package com.mq511.pduser.atys.shop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mq511.pduser.R;
import com.mq511.pduser.model.ImgItem;
import com.mq511.pduser.tools.SysUtils;
import com.mq511.pduser.view.JazzyViewPager;
import com.mq511.pduser.view.OutlineContainer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless banner pager: a huge page count, with each page index wrapped onto the image list.
 */
@SuppressLint("NewApi")
public class JazzPagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<ImgItem> mJazzItems;
	private ImageView[] mImageViews;
	private JazzyViewPager mViewPager;
	/**
	 * 图片显示的Options设置
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.NONE)
			.showImageOnLoading(R.drawable.shop_head_default).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public JazzPagerAdapter(Context context, List<ImgItem> jazzItems,
			JazzyViewPager viewPager) {
		mContext = context;
		mJazzItems = new ArrayList<ImgItem>();
		mJazzItems = jazzItems;
		int screenWidth = SysUtils.getScreenWidth(context);
		// The width is the screen less 36dp and 18px, and the height keeps a 640:300 ratio. For
		// example, with a 1080px screen and 108px for 36dp: 954 wide, 954 * 300 / 640 = 447 high.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth
				- SysUtils.dip2px(context, 36) - 18, (screenWidth - SysUtils.dip2px(context, 36) - 18) * 300 / 640);
		// One ImageView per image, and at least four, created once: each page wraps onto a view by
		// its position, so the shown page, its two neighbours and the page that a swipe back adds
		// before it drops the far neighbour never share a view.
		mImageViews = new ImageView[Math.max(4, mJazzItems.size())];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(lp);
			mImageViews[i] = imageView;
		}
		mViewPager = new JazzyViewPager(context);
		mViewPager = viewPager;
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE lets the pager scroll on without an end; the real item is position %
		// size.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// The pager may wrap each page in an OutlineContainer, so the page object is compared with
		// its first child.
		if (view instanceof OutlineContainer) {
			return ((OutlineContainer) view).getChildAt(0) == obj;
		} else {
			return view == obj;
		}
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// Wraps the page onto its view's index, as instantiateItem does.
		position %= mImageViews.length;
		((ViewPager) container).removeView(mViewPager
				.findViewFromObject(position));
	}

	@Override
	public Object instantiateItem(View view, final int position) {
		// For example, with 3 images, page 7 maps to image 1. Pages whose positions differ by a
		// multiple of the view count share one ImageView. An empty list makes this modulo throw
		// ArithmeticException.
		final int pos = position % mJazzItems.size();
		final int index = position % mImageViews.length;
		ImageLoader.getInstance().displayImage("http://img.shop.example/" + mJazzItems.get(pos).getImg(), mImageViews[index], options);

		mImageViews[index].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImgItem entity = mJazzItems.get(pos);

				// 类型：1 无操作，2 店铺，3 链接
				if (entity.getType() == 1) {

				} else if (entity.getType() == 2) {
					Bundle bundle = new Bundle();
					bundle.putInt("shop_id", entity.getWare_id());
				} else if (entity.getType() == 3) {
					Bundle bundle = new Bundle();
					bundle.putString("title", "活动详情");
					bundle.putString("url", entity.getLink());
				}
			}
		});

		((ViewPager) view).addView(mImageViews[index], 0);
		// Registers the view under the wrapped index, so destroyItem can find it again by that
		// index.
		mViewPager.setObjectForPosition(mImageViews[index], index);
		return mImageViews[index];
	}
}
