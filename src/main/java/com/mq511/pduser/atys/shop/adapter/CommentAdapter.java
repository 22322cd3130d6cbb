/*
 * Feeds a list view with comment rows, each showing a nickname, the comment text, its time and a
 * round avatar fetched through the shared image loader. Callers replace or append rows through
 * refresh and more, which edit the very list given to the constructor. getView reuses rows through
 * a holder stored in the view's tag.
 */
package com.mq511.pduser.atys.shop.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.model.CommentItem;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Same list object the caller passed in, so refresh and more change the caller's list too, and
	 * getList returns it.
	 */
	private List<CommentItem> mList;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public CommentAdapter(Context context, List<CommentItem> list) {
		mContext = context;
		mList = list;
		// One placeholder drawable covers loading, an empty URI and a failed load, so a recycled
		// row shows it rather than the previous avatar while the new one loads.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.sys_user_head_img2)
				.showImageForEmptyUri(R.drawable.sys_user_head_img2).considerExifParams(true)
				.showImageOnFail(R.drawable.sys_user_head_img2).cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public List<CommentItem> getList() {
		return mList;
	}

	public void refresh(List<CommentItem> item) {
		// A null or empty batch is ignored, so refresh cannot empty the list: the old rows stay on
		// screen.
		if (item != null && item.size() != 0) {
			mList.clear();
			mList.addAll(item);
			notifyDataSetChanged();
		}
	}

	public void more(List<CommentItem> item) {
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
		// The row index doubles as the id, so ids shift whenever rows are replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.aty_comment_listview_item, null);
			holder = new ViewHolder();
			holder.imgS = (CircleImageView) convertView.findViewById(R.id.aty_comment_item_logo);
			holder.nameTV = (TextView) convertView.findViewById(R.id.aty_comment_item_name);
			holder.commentTV = (TextView) convertView.findViewById(R.id.aty_comment_item_comment);
			holder.commentTimeTV = (TextView) convertView.findViewById(R.id.aty_comment_item_comment_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommentItem item = mList.get(position);
		
		// A nickname that StringUtils.isEmpty rejects falls back to a fixed placeholder name.
		holder.nameTV.setText(StringUtils.isEmpty(item.getNickname()) ? "拼的用户" : item.getNickname());
		holder.commentTV.setText(item.getComment());
		holder.commentTimeTV.setText(item.getCommentTime());
		mImageLoader.displayImage("http://img.shop.example/" + item.getImgS(), holder.imgS, options);

		return convertView;
	}

	static class ViewHolder {
		CircleImageView imgS;
		TextView nameTV;
		TextView commentTV;
		TextView commentTimeTV;
	}

}
