/*
 * Lists cart entries with picture, name, price, rebate, colour and quantity, each with a tick box
 * for choosing it. Ticking or unticking a row adds or removes its item in the shared
 * AssembleProduct selection and sends a message with what 1 to the handler passed in. The
 * selection list is fetched once at construction and checked on each redraw to set the tick. With
 * mode 0 the tick boxes are hidden.
 */
package com.mq511.pduser.atys.commerce.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.commerce.AssembleProduct;
import com.mq511.pduser.model.CommerceDetailsItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CartAdapter extends BaseAdapter {
    private List<CommerceDetailsItem> mList;
    private Context mContext;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Set only in the constructor; 0 hides every row's tick box.
     */
    private int mode = 1; // 为0时隐藏选择框
    private Handler mHandler;
    /**
     * Obtained from AssembleProduct when the adapter is built; getView tests membership in it to
     * restore each tick.
     */
    private List<CommerceDetailsItem> goods_selected = null;

    public CartAdapter(Context context, List<CommerceDetailsItem> mlist, Handler mHandler, int mode) {
        mContext = context;
        mList = mlist;
        this.mHandler = mHandler;
        this.mode = mode;
        // Shows the default drawable while loading, for an empty name and on failure; RGB_565 uses
        // two bytes per pixel against four for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defaul)
                .showImageForEmptyUri(R.drawable.defaul)
                .considerExifParams(true)
                .showImageOnFail(R.drawable.defaul)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        goods_selected = AssembleProduct.getInstance().getGoods();
    }

    public List<CommerceDetailsItem> getmList() {
        return mList;
    }

    /**
     * Does not notify the list view, so callers need notifyDataSetChanged after swapping the list.
     */
    public void setmList(List<CommerceDetailsItem> mList) {
        this.mList = mList;
    }

    /**
     * Only asks the list view to redraw; the list itself is left unchanged.
     */
    public void clear() {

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
        ViewHolder holder;
        if (convertView == null) {
            // Inflated only for a new row; recycled rows reuse the holder stored as the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cart_item, null);
            holder = new ViewHolder();
            holder.mImg = (ImageView) convertView.findViewById(R.id.pic);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.cart_num = (TextView) convertView.findViewById(R.id.cart_num);//数量
            holder.color = (TextView) convertView.findViewById(R.id.color);//颜色
            holder.rebate = (TextView) convertView.findViewById(R.id.rebate);//可以返多少钱
            holder.mCheck = (CheckBox) convertView.findViewById(R.id.item_sel);//选择框
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // Only hides the box; mode is fixed in the constructor, so all rows of one adapter agree.
        if (mode == 0) {
            holder.mCheck.setVisibility(View.GONE);
        }
        final CommerceDetailsItem item = mList.get(position);
        holder.title.setText(item.getName());
        holder.price.setText("￥" + item.getPrice());
        holder.rebate.setText("返" + item.getGet_money());
        holder.color.setText("颜色：" + item.getTypes());
        holder.cart_num.setText(item.getBuy_number() + "");
        // The image name is appended to a fixed host prefix.
        mImageLoader.displayImage("http://img.shop.example/" + item.getImg(), holder.mImg, options);
        // Attached before the tick is restored below, so the recycled box no longer reports to the
        // listener of the item it showed before.
        holder.mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AssembleProduct.getInstance().addSingleProduct(item);
                } else {
                    AssembleProduct.getInstance().removeSingleProduct(item);
                }
                mHandler.obtainMessage(1).sendToTarget();
            }
        });
        // The tick shows whether this row's item is selected, whatever the recycled row showed.
        holder.mCheck.setChecked(goods_selected.contains(item));
        // contains relies on CommerceDetailsItem's equals; if the tick changed above, the new
        // listener has already run for this item and sent message 1.
        return convertView;
    }

    static class ViewHolder {
        ImageView mImg;
        TextView title;
        TextView price;
        TextView cart_num;//数量
        TextView color;//颜色
        TextView rebate;//可以返多少钱
        CheckBox mCheck;
    }

}
