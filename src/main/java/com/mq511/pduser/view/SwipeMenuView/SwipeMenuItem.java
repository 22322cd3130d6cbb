package com.mq511.pduser.view.SwipeMenuView;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: background, width in px, and a title (size in sp, colour) and/or
 * an icon.
 */
public class SwipeMenuItem {

    private final Context mContext;
    private Drawable mBackground;
    private int mWidth;
    private String mTitle;
    private int mTitleSize = 15;
    private int mTitleColor = 0xFFFFFFFF;
    private int mIcon;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getTitleSize() {
        return mTitleSize;
    }

    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }

    /** The icon drawable, or null when none was set. */
    public Drawable getIcon() {
        return mIcon == 0 ? null : mContext.getResources().getDrawable(mIcon);
    }

    public void setIcon(int resId) {
        mIcon = resId;
    }
}
