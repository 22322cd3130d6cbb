/*
 * Binds ad items to rows of text and a network image, caching decoded images in memory and on disk
 * through the shared ImageLoader. Recycled rows are reused through a holder tag. Every bind starts
 * a new display request on the reused ImageView, so it shows the current item's image rather than
 * the previous one. The adapter keeps the list it was given: refresh and more change it in place,
 * and getList returns that same list.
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

import java.util.List;

/**
 * Ad list of ActivitySCAdList (1091): image and content per row. Keeps the caller's list;
 * refresh replaces and more appends, both ignore empty input.
 */
public class SCADdapter extends BaseAdapter {
	private Context mContext;
	private List<AdItem> mList;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public SCADdapter(Context context, List<AdItem> list) {
		this.mContext = context;
		this.mList = list;
		// The same placeholder covers loading, a missing address and a failed load. RGB_565 uses
		// two bytes per pixel instead of four, at the cost of transparency. EXACTLY scales the
		// decoded image to the target view's size.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaul)
				.showImageForEmptyUri(R.drawable.defaul).showImageOnFail(R.drawable.defaul)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public List<AdItem> getList() {
		return mList;
	}

	public void refresh(List<AdItem> item) {
		if (item == null || item.size() == 0) {
			return;
		}
		this.mList.clear();
		this.mList.addAll(item);
		notifyDataSetChanged();
	}

	public void more(List<AdItem> item) {
		if (item == null || item.size() == 0) {
			return;
		}
		this.mList.addAll(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.mList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.aty_sc_ad_listview_item, null);
			holder = new ViewHolder();
			holder.contentTv = (TextView) convertView.findViewById(R.id.aty_sc_ad_listview_item_content);
			holder.img = (ImageView) convertView.findViewById(R.id.aty_sc_ad_listview_item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AdItem item = mList.get(position);
		holder.contentTv.setText(item.getContent());
		// Same image host as the published-ad list (PublishAdAdpater).
		mImageLoader.displayImage("http://images.example/" + item.getImg(), holder.img, options);
		return convertView;
	}

	static class ViewHolder {
		TextView contentTv;
		ImageView img;
	}
}
