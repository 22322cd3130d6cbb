/*
 * Supplies one shared set of pull-to-refresh display settings: fixed Chinese labels for the pull,
 * release and refreshing states, a prefix for the last-refresh time, black text, up and down arrow
 * drawables, and pull-down-only mode. Views get the object through getInstance.
 */
package com.mq511.pduser.view.pull_refresh_views;

import android.graphics.Color;

import com.mq511.pduser.R;

public class PullToRefreshConfig implements PullToRefreshBase.IPullToRefreshConfig
{
    private static PullToRefreshConfig instance;

    private PullToRefreshConfig()
    {

    }

    public static PullToRefreshConfig getInstance()
    {
        // The object is created on the first call, and every later call returns that same object.
        if (instance == null)
        {
            instance = new PullToRefreshConfig();
        }

        return instance;
    }

    @Override
    public String getPullLable()
    {
        return "下拉刷新";
    }

    @Override
    public String getReleaseLable()
    {
        return "松开刷新";
    }

    @Override
    public String getRefreshingLable()
    {
        return "正在刷新...";
    }

    @Override
    public int getTextColor()
    {
        return Color.BLACK;
    }

    @Override
    public int getUpImageResId()
    {
        return R.drawable.pull_to_refresh_up_arrow;
    }

    @Override
    public int getDownImageResId()
    {
        return R.drawable.pull_to_refresh_down_arrow;
    }

    @Override
    public PullToRefreshBase.RefreshType getPullMode()
    {
        return PullToRefreshBase.RefreshType.PULL_DOWN_TO_REFRESH;
    }

    @Override
    public String getTimePrefixString()
    {
        return "最后刷新时间:";
    }
}
