/*
 * Shows a shop's pictures in a swipeable pager. The launching intent passes one comma-separated
 * string of image paths, and without it the page closes at once. processLogic splits the string
 * into ImageItem entries. initPager then turns each path into a full URL under a fixed image host
 * and hands the URL array, with the shared image loader, to the pager's adapter.
 */
package com.mq511.pduser.atys.shop;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.mq511.pduser.R;
import com.mq511.pduser.atys.ActivityBase;
import com.mq511.pduser.atys.shop.adapter.AlbumImageAdapter;
import com.mq511.pduser.model.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 图片列表界面
 */
public class ActivityPhotos extends ActivityBase {
    /**
     * Raw comma-separated paths from the intent; null means the extra was absent.
     */
    private String PicList = null;
    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    private ViewPager pager = null;
    private List<ImageItem> listEntity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos_details);
        this.PicList = getIntent().getStringExtra("PicList");
        if (this.PicList == null) {
            showToast("没有图片~");
            finish();
        } else {
            // 加载页面
            initView();
            processLogic();
        }

    }

    /**
     * 初始化VIEW
     */
    private void initView() {
        pager = ((ViewPager) findViewById(R.id.Article_Images));
    }

    /**
     * 对初始化好的VIEW再进行操作处理
     */
    private void processLogic() {
        // String.split drops trailing empty entries, so "a.jpg,b.jpg," gives two paths.
        String[] mHeadArray = this.PicList.split(",");
        if (mHeadArray.length > 0 && mHeadArray != null) {
            listEntity = new ArrayList<ImageItem>();
            for (int i = 0; i < mHeadArray.length; i++) {
                ImageItem item = new ImageItem();
                item.setPath(mHeadArray[i].toString());
                listEntity.add(item);
            }
            if (listEntity.size() > 0 && listEntity != null) {
                initPager();
            }
        }
    }

    private void initPager() {
        List<String> list = new ArrayList<String>();
        for (ImageItem img : listEntity) {
            // Stored paths are relative and get the image host prefix here, kept in list order, so
            // each pager position matches the order in the original string.
            list.add("http://img.photohost.example/" + img.getPath());
        }

        String[] imageUrls = list.toArray(new String[] {});
        pager.setAdapter(new AlbumImageAdapter(ActivityPhotos.this, imageUrls, mImageLoader));
        // The pager opens on the first picture.
        pager.setCurrentItem(0);
    }

}
