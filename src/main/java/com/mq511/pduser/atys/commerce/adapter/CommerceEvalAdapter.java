/*
 * Shows comments as rows with a round avatar, a nickname and the comment text. The owner's list is
 * kept and changed in place: refresh replaces its contents and more appends to it, and both skip
 * null or empty input, so existing rows stay.
 */
package com.mq511.pduser.atys.commerce.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.model.EvaluationItem;
import com.mq511.pduser.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 精彩评论适配器
 */
public class CommerceEvalAdapter extends BaseAdapter {

    private List<EvaluationItem> mList;
    private Context mContext;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public CommerceEvalAdapter(Context mContext, List<EvaluationItem> mList) {
        this.mContext = mContext;
        this.mList = mList;
        // A default avatar is shown while loading, when the image name is empty and when loading
        // fails.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.sys_user_head_img2)
                .showImageForEmptyUri(R.drawable.sys_user_head_img2)
                .considerExifParams(true)
                .showImageOnFail(R.drawable.sys_user_head_img2)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Clears before copying, so the argument must not be the adapter's own list or the result
     * would be empty.
     */
    public void refresh(List<EvaluationItem> item) {
        if (item == null || item.size() == 0) {
            return;
        }
        mList.clear();
        mList.addAll(item);
        notifyDataSetChanged();
    }

    /**
     * Appends one page after the current rows.
     */
    public void more(List<EvaluationItem> item) {
        if (item == null || item.size() == 0) {
            return;
        }
        mList.addAll(item);
        notifyDataSetChanged();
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
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A row layout is inflated only when no recycled view is offered; otherwise the holder
        // stored as the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.aty_comment_list_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.mImg = (CircleImageView) convertView.findViewById(R.id.item_img);// 图片
            mViewHolder.mName = (TextView) convertView.findViewById(R.id.item_name);// 标题
            mViewHolder.mComment = (TextView) convertView.findViewById(R.id.comment);// 评论
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        EvaluationItem item = mList.get(position);
        mViewHolder.mName.setText(item.getNickname());
        mViewHolder.mComment.setText(item.getComment());
        // The avatar address is a fixed host prefix followed by the item's image name.
        mImageLoader.displayImage("http://img.shop.example/" + item.getImg_s(), mViewHolder.mImg, options);
        return convertView;
    }

    static class ViewHolder {
        CircleImageView mImg;
        TextView mName;
        TextView mComment;
    }
}
