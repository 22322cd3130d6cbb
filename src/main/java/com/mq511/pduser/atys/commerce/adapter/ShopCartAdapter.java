/*
 * Feeds a sectioned list with the goods of one GoodsCatesEntity: one section while an entity is
 * held and none otherwise, with the entity's goods as its rows. appendList swaps in a new entity
 * and redraws. Item rows show each goods name, and header rows are inflated from goods_list_header
 * and reused through their tag. A category-change listener can be set through setCateslistener and
 * is kept in a public field.
 */
package com.mq511.pduser.atys.commerce.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.model.CommerceDetailsItem;
import com.mq511.pduser.model.GoodsCatesEntity;
import com.mq511.pduser.view.SectionedBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShopCartAdapter extends SectionedBaseAdapter {

	private Context mContext;
	private ImageLoader mImageLoader = null;
	private DisplayImageOptions options;

	public setOnChangeCatemListener mCateslistener;
	private Handler handler;

	private GoodsCatesEntity mGoodsCate;

	public ShopCartAdapter(Context context, GoodsCatesEntity goodsCates) {
		mContext = context;
		mGoodsCate = goodsCates;
	}

	/**
	 * Replaces the held entity rather than adding to it; null is ignored, so the current goods
	 * stay.
	 */
	public void appendList(GoodsCatesEntity mgoods) {
		if (mgoods != null) {
			this.mGoodsCate = mgoods;
			notifyDataSetChanged();
		}
	}

	/**
	 * Only asks for a redraw; the held entity and its goods are left as they are.
	 */
	public void clear() {
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int section, int position) {
		// The section index is not used, since there is at most one section.
		return mGoodsCate.getGoods().get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getPositionInSectionForPosition(int position) {
		return super.getPositionInSectionForPosition(position);
	}

	@Override
	public int getSectionCount() {
		// With a null entity the list has no sections and therefore no rows.
		return mGoodsCate == null ? 0 : 1;
	}

	@Override
	public int getCountForSection(int section) {
		// Null and empty goods lists both count as zero rows.
		if (mGoodsCate.getGoods() == null
				|| mGoodsCate.getGoods().size() == 0) {
			return 0;
		} else {
			return mGoodsCate.getGoods().size();

		}

	}

	static class ViewHolder {

		ImageView mdishpic;

		TextView mDishTitle;

		TextView mYprice;

		TextView mPrice;

	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.goods_item, null);
			holder.mdishpic = (ImageView) convertView
					.findViewById(R.id.dish_pic);

			holder.mDishTitle = (TextView) convertView
					.findViewById(R.id.dish_title);
			holder.mPrice = (TextView) convertView.findViewById(R.id.price);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommerceDetailsItem goods = mGoodsCate.getGoods().get(position);

		// Appending an empty string turns a null name into the text null rather than failing.
		holder.mDishTitle.setText(goods.getName() + "");
		return convertView;
	}

	static class ViewHolderHeader {
		TextView mTitle;
	}

	@Override
	public View getSectionHeaderView(final int section, View convertView,
			ViewGroup parent) {
		ViewHolderHeader holder;
		if (convertView == null) {
			holder = new ViewHolderHeader();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.goods_list_header, null);

			holder.mTitle = (TextView) convertView
					.findViewById(R.id.goods_list_header_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderHeader) convertView.getTag();
		}

		return convertView;
	}

	public void setCateslistener(setOnChangeCatemListener mCateslistener) {
		this.mCateslistener = mCateslistener;
	}

	public interface setOnChangeCatemListener {
		void processChanger(int position);
	}

}
