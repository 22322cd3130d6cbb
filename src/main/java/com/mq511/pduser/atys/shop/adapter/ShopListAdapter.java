/*
 * Feeds a list view with shop rows, each showing a logo, descriptive text, counts, distance, score
 * and a badge that appears when the shop's away flag is set. refresh replaces the rows of the
 * caller's own list and more appends to it, and both ignore null or empty batches. getView reuses
 * rows through a holder stored in the view's tag.
 */
package com.mq511.pduser.atys.shop.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.model.ShopItem;
import com.mq511.pduser.tools.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ShopListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Shared with the caller, and getList returns this same object, so edits made through either
	 * side appear after the next notify.
	 */
	private List<ShopItem> shopList;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public ShopListAdapter(Context context, List<ShopItem> list) {
		mContext = context;
		shopList = list;
		// EXACTLY_STRETCHED has the loader scale the decoded logo to the target view size. The
		// default drawable stands in while loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaul)
				.showImageForEmptyUri(R.drawable.defaul).showImageOnFail(R.drawable.defaul)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public List<ShopItem> getList() {
		return shopList;
	}

	/**
	 * Clears and refills in place. Because null or empty input is skipped, refresh can never show
	 * an empty list.
	 */
	public void refresh(List<ShopItem> item) {
		if (item != null && item.size() != 0) {
			shopList.clear();
			shopList.addAll(item);
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends the next page after the existing rows without checking for duplicate shops.
	 */
	public void more(List<ShopItem> item) {
		if (item != null && item.size() != 0) {
			shopList.addAll(item);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return shopList.size();
	}

	@Override
	public Object getItem(int position) {
		return shopList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids are not stable across refresh.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			// Inflated with no parent, so the item layout's root layout parameters are not applied
			// from the list.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.aty_shop_listview_item, null);
			holder = new ViewHolder();
			holder.shopImg = (ImageView) convertView.findViewById(R.id.aty_shop_listview_item_logo);
			holder.shopName = (TextView) convertView.findViewById(R.id.aty_shop_listview_item_name);
			holder.recommend = (TextView) convertView.findViewById(R.id.aty_shop_listview_item_recommend);
			holder.travelSubsidy = (TextView) convertView.findViewById(R.id.aty_shop_listview_item_travel_subsidy);
			holder.address = (TextView) convertView.findViewById(R.id.aty_shop_listview_item_address);
			holder.praise = (TextView) convertView.findViewById(R.id.aty_shop_listview_item_praise);
			holder.commont = (TextView) convertView.findViewById(R.id.aty_shop_listview_item_commont);
			holder.distance = (TextView) convertView.findViewById(R.id.aty_shop_listview_item_distance);
			holder.recommendNum = (TextView) convertView.findViewById(R.id.aty_shop_listview_item_recommend_num);
			holder.mIsTake = (ImageView) convertView.findViewById(R.id.take);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ShopItem item = shopList.get(position);

		holder.shopName.setText(item.getShopName());
		holder.recommend.setText(item.getRecommend());
		// The subsidy value is concatenated as it is, so a value of 5 renders as 车补5元.
		holder.travelSubsidy.setText("车补" + item.getTravelSubsidy() + "元");
		holder.address.setText(item.getAddress());
		holder.praise.setText("逛店人数：" + item.getBrowse_num());
		holder.commont.setText("评论：" + item.getComment());
		holder.distance.setText(StringUtils.getCorrectDistance(item.getDistance()));
		holder.recommendNum.setText("推荐指数：" + item.getScore());
		// The badge is hidden first and then set again from isAwayFlag, so a recycled row does not
		// keep the previous shop's badge.
		holder.mIsTake.setVisibility(View.GONE);
		if (item.isAwayFlag()) {
			holder.mIsTake.setVisibility(View.VISIBLE);
		} else {
			holder.mIsTake.setVisibility(View.GONE);
		}
		// The logo URL is a fixed host prefix followed by the stored image path.
		mImageLoader.displayImage("http://img.shop.example/" + item.getShopImg(), holder.shopImg, options);

		return convertView;
	}

	static class ViewHolder {
		ImageView shopImg;
		TextView shopName;
		TextView recommend;
		TextView travelSubsidy;
		TextView address;
		TextView praise;
		TextView commont;
		TextView distance;
		TextView recommendNum;
		ImageView mIsTake;
	}
}
