/*
 * Shows one ad passed in the launching Intent under the "item" key: its content, its published and
 * remaining counts, and its picture, which Universal Image Loader loads into a box sized from the
 * screen width. onCreate builds the image options before calling initView, because initView passes
 * them to displayImage.
 */
package com.mq511.pduser.atys.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.model.AdItem;
import com.mq511.pduser.tools.SysUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 广告详情
 * 
 */
public class ActivityAdDetail extends ActivityBase
{
	private ImageView adImg;
	private DisplayImageOptions options;
	private TextView mInfo;
	private TextView mFBNum;
	private TextView mSYNum;
	private AdItem item;
	
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_publish_dr_detail);
		item = (AdItem) getIntent().getSerializableExtra("item");
		// With no item the screen shows a toast and closes, and the return keeps initView from
		// reading a null item.
		if(null == item){
			showToast("传参为空");
			finish();
			return;
		}
		// One placeholder drawable covers loading, an empty URI and a failed load; images are
		// cached in memory and on disc and decoded as RGB_565.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.shop_head_default)
				.showImageForEmptyUri(R.drawable.shop_head_default).considerExifParams(true)
				.showImageOnFail(R.drawable.shop_head_default).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		initView();
		initListener();
	}

	private void initView()
	{
		adImg = (ImageView) findViewById(R.id.aty_publish_ad_img);
		mInfo = (TextView) findViewById(R.id.info);
		mFBNum = (TextView) findViewById(R.id.fb_num);
		mSYNum = (TextView) findViewById(R.id.sy_num);
		// Concatenating with "" turns a null content into the text "null" instead of throwing.
		mInfo.setText("" + item.getContent());
		mFBNum.setText("已发布" + item.getAllNumber() + "条");
		mSYNum.setText("剩余" + item.getRemainNumber() + "条");
		int screenWidth = SysUtils.getScreenWidth(mContext);
		int width = screenWidth -  SysUtils.dip2px(mContext, 1.0F) - 18;
		// The height keeps a 540:300 ratio to the width, and the multiply comes before the integer
		// division: a width of 1059 px gives 1059 * 300 / 540 = 588.
		int height = (screenWidth - SysUtils.dip2px(mContext, 1.0F) - 18) * 300 / 540;
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(width,
				height);
		adImg.setLayoutParams(lp);
		adImg.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageLoader.displayImage("http://img.example/" + item.getImg(), adImg, options);
	}

	private void initListener()
	{
		findViewById(R.id.sys_header_back_img).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
