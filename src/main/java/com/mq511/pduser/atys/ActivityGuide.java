/*
 * Shows a three-page first-run introduction in a ViewPager, then hands off to login or the main
 * screen. initView inflates the three pages, decodes one full-size drawable into each, wraps them
 * in ViewPagerAdapter and finds the start button on the last page. initDots then maps one
 * indicator dot per page, and onPageSelected keeps exactly one dot highlighted. The start button
 * clears the guide flag so later launches skip this screen. Back must be pressed twice within
 * three seconds to quit, and onDestroy recycles the three page bitmaps.
 */
package com.mq511.pduser.atys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.mq511.pduser.MyApplication;
import com.mq511.pduser.R;
import com.mq511.pduser.atys.main.ActivityMain;
import com.mq511.pduser.tools.ImageTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面
 *
 */
public class ActivityGuide extends Activity implements OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPagerAdapter vpAdapter;
    private List<View> views;

    // 引导图片资源
    private ImageView imageView1, imageView2, imageView3;

    /**
     * Needs at least one id per page, because initDots indexes it by page position up to
     * views.size().
     */
    private int[] dotIds = new int[]{R.id.dot1, R.id.dot2, R.id.dot3};

    // 底部小点图片
    private ImageView[] dots;


    // 进入主页
    private Button startBtn;
    private View view1, view2, view3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aty_guide);

        initView();
        initDots();

    }

    @SuppressLint("InflateParams")
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        views = new ArrayList<View>();
        view1 = inflater.inflate(R.layout.aty_guide_one, null);
        view2 = inflater.inflate(R.layout.aty_guide_two, null);
        view3 = inflater.inflate(R.layout.aty_guide_three, null);
        views.add(view1);
        views.add(view2);
        views.add(view3);
        imageView1 = (ImageView) view1.findViewById(R.id.aty_guide_one_img);
        imageView2 = (ImageView) view2.findViewById(R.id.aty_guide_two_img);
        imageView3 = (ImageView) view3.findViewById(R.id.aty_guide_three_img);
        // FIT_XY stretches each image to the view's bounds regardless of aspect ratio.
        imageView1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.guide1));
        imageView1.setScaleType(ScaleType.FIT_XY);
        imageView2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.guide2));
        imageView2.setScaleType(ScaleType.FIT_XY);
        imageView3.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.guide3));
        imageView3.setScaleType(ScaleType.FIT_XY);
        // 初始化adapter
        vpAdapter = new ViewPagerAdapter(views, this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(vpAdapter);

        // 初始化按钮
        startBtn = (Button) views.get(views.size() - 1).findViewById(R.id.start_btn);
        startBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                //引导已看完，之后启动不再显示
                MyApplication.getInstance().setLoadGuide(false);

                // A user id of 0 is treated as not logged in and routes to ActivityLogin; any
                // other value goes to ActivityMain.
                if (MyApplication.getInstance().getUserId() == 0) {
                    startActivity(new Intent(ActivityGuide.this, ActivityLogin.class));
                } else {
                    startActivity(new Intent(ActivityGuide.this, ActivityMain.class));
                }

                // Finishing removes the guide from the back stack, so back from the next screen
                // does not reopen it.
                finish();

            }
        });
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * 初始化底部小点
     */
    private void initDots() {
        // Relies on initView having filled views, which is why onCreate calls initView first.
        dots = new ImageView[views.size()];
        for (int i = 0; i < views.size(); i++) {
            dots[i] = (ImageView) findViewById(dotIds[i]);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Example: selecting page 2 gives dots[2] focus_yes, and dots[0] and dots[1] focus_no.
        for (int i = 0; i < dotIds.length; i++) {
            if (arg0 == i) {
                dots[i].setImageResource(R.drawable.focus_yes);
            } else {
                dots[i].setImageResource(R.drawable.focus_no);
            }
        }
    }


    class ViewPagerAdapter extends PagerAdapter {

        private List<View> views;

        @SuppressWarnings("unused")
        public ViewPagerAdapter(List<View> views, Context context) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            // The page view itself is returned as the key object, which is why isViewFromObject
            // can compare by identity.
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the bitmaps decoded in initView.
        ImageTools.recycleImage(imageView1);
        ImageTools.recycleImage(imageView2);
        ImageTools.recycleImage(imageView3);
    }

    /**
     * True during the three-second window after a first back press.
     */
    private boolean isExit = false;

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message arg0) {

            // Runs 3000 ms after the first back press and closes the window, so the next back
            // press starts over.
            isExit = false;
            return false;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The search key is consumed and does nothing.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            if (!isExit) {
                isExit = true;
                Toast.makeText(this, "再按一次退出APP", Toast.LENGTH_SHORT).show();
                // The delayed message resets isExit. A second back press within 3000 ms takes the
                // else branch instead and quits.
                handler.sendEmptyMessageDelayed(0, 3000);
            } else {

                //结束应用
                MyApplication.getInstance().release();
                finish();

                // Returning false here lets the default back handling run as well.
                return false;
            }
        }
        // Every other key, and the first back press, is reported as handled.
        return true;
    }
}
