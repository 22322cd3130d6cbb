/*
 * Renders product rows with a picture, an optional brand logo, a sales count and a sales progress
 * bar, and flags rows whose sales reach 80% of stock. Each row's try button sends the owner's
 * handler a Message with what 2 and the product id in arg1. refresh replaces the rows and more
 * appends to them; both ignore null or empty input. getList exposes the live list that the owner
 * indexes on clicks.
 */
package com.mq511.pduser.atys.commerce.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.model.CommerceItem;
import com.mq511.pduser.tools.StringUtils;
import com.mq511.pduser.view.MyProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.NumberFormat;
import java.util.List;

/**
 * 精彩值产品适配器
 */
public class CommerceCaleAdapter extends BaseAdapter {

    /**
     * The list handed in is kept and changed in place by refresh and more.
     */
    private List<CommerceItem> mCommerceList;
    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    private Handler handler;

    public CommerceCaleAdapter(Context context, List<CommerceItem> mCommerceList, Handler mHandler, ImageLoader mImageLoader) {
        this.mContext = context;
        this.mCommerceList = mCommerceList;
        this.handler = mHandler;
        this.mImageLoader = mImageLoader;

        // Initialises the shared loader with a default configuration each time an adapter is
        // built.
        this.mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext));


        // EXACTLY scales decoded images down to the target view size; the default drawable covers
        // loading, empty names and failures.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defaul)
                .showImageForEmptyUri(R.drawable.defaul)
                .considerExifParams(true)
                .showImageOnFail(R.drawable.defaul)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    public List<CommerceItem> getList() {
        return mCommerceList;
    }

    /**
     * Clears before copying, so passing the adapter's own list would leave it empty; an empty page
     * keeps the old rows.
     */
    public void refresh(List<CommerceItem> item) {
        if (item == null || item.size() == 0) {
            return;
        }
        mCommerceList.clear();
        mCommerceList.addAll(item);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current rows; a null or empty page changes nothing.
     */
    public void more(List<CommerceItem> item) {
        if (item == null || item.size() == 0) {
            return;
        }
        mCommerceList.addAll(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCommerceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommerceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.aty_commerce_list_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.mImg = (ImageView) convertView.findViewById(R.id.item_img);// 图片
            mViewHolder.mName = (TextView) convertView.findViewById(R.id.item_name);// 标题
            mViewHolder.mSaleNumber = (TextView) convertView.findViewById(R.id.sale_number);// 销售
            mViewHolder.mProgress = (MyProgress) convertView.findViewById(R.id.progress);// 进度
            mViewHolder.mNervous = (TextView) convertView.findViewById(R.id.nervous);// 紧张提示
            mViewHolder.mBtnTry = (Button) convertView.findViewById(R.id.btn_try);// 试用的按钮
            mViewHolder.mItemIco = (ImageView) convertView.findViewById(R.id.item_ico);// 里面商品的logo图片
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Hidden first on every bind so a recycled row never keeps the logo of its previous
        // product.
        mViewHolder.mItemIco.setVisibility(View.GONE);
        final CommerceItem item = mCommerceList.get(position);
        mViewHolder.mName.setText(item.getName());
        mViewHolder.mSaleNumber.setText("已售" + item.getSale_number() + "件");
        // A new listener on each bind captures this row's item, so recycled buttons send the
        // correct id.
        mViewHolder.mBtnTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.arg1 = item.getWare_id();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        });
        mImageLoader.displayImage("http://img.shop.example/" + item.getImg(), mViewHolder.mImg, options);
        String imgName = item.getBrand_img();
        if (!StringUtils.isEmpty(imgName)) {
            mViewHolder.mItemIco.setVisibility(View.VISIBLE);
            mImageLoader.displayImage("http://img.shop.example/" + item.getBrand_img(), mViewHolder.mItemIco, options);
        }

        // The bar's maximum is the stock target and its progress is the number of units sold.
        mViewHolder.mProgress.setMax(item.getStock_number());
        mViewHolder.mProgress.setProgress(item.getSale_number());

        int mProgressP = item.getSale_number();
        int mProgressM = item.getStock_number();
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        // Float division: 40 sold of 50 gives 80.0 and shows the warning, while 39 of 50 gives
        // 78.0 and hides it; with stock 0, any sale gives Infinity and shows it, and 0 of 0 gives
        // NaN, which fails the comparison and hides it.
        float result = (float) mProgressP / mProgressM * 100;

        // Visibility is set in both branches, so recycled rows always match their own numbers.
        if (result >= 80) {
            mViewHolder.mNervous.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.mNervous.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView mImg;
        TextView mName;
        ImageView mItemIco;
        TextView mSaleNumber;
        MyProgress mProgress;
        TextView mNervous;
        Button mBtnTry;
    }
}
