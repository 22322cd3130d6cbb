/*
 * Inflates the loading strip and switches its label, arrow image and spinner between the idle,
 * release and refreshing looks, and reset() brings back the idle look. The label setters only
 * store text, so a new label appears on the next state switch. setRefreshTime stores the time,
 * which getLastRefreshTime reads back, and also updates the time line.
 */
package com.mq511.pduser.view.pull_refresh_views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mq511.pduser.R;

/**
 * The strip shown while pulling: an arrow (down while pulling, up once a release would refresh)
 * or a spinner while refreshing, the label of the state, and the last refresh time after the
 * config's prefix once a refresh has completed.
 */
public class LoadingLayout extends FrameLayout
{
    /**
     * Read at construction, on every arrow change in reset, pullToRefresh and releaseToRefresh,
     * and for the time prefix in setRefreshTime.
     */
    private final PullToRefreshBase.IPullToRefreshConfig config;
    private final ImageView image;
    private final ProgressBar progress;
    private final TextView text;
    private final TextView timeText;
    private String pullLabel, releaseLabel, refreshingLabel;
    private String lastRefreshTime;

    public LoadingLayout(Context context, PullToRefreshBase.IPullToRefreshConfig config)
    {
        super(context);
        this.config = config;
        // Inflating into this strip makes it the parent of the layout's views, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.loadinglayout_view, this);
        image = (ImageView) findViewById(R.id.loadinglayout_image);
        progress = (ProgressBar) findViewById(R.id.loadinglayout_progress);
        text = (TextView) findViewById(R.id.loadinglayout_text);
        timeText = (TextView) findViewById(R.id.loadinglayout_time);
        text.setTextColor(config.getTextColor());
        timeText.setTextColor(config.getTextColor());
        pullLabel = config.getPullLable();
        releaseLabel = config.getReleaseLable();
        refreshingLabel = config.getRefreshingLable();
        // Starts in the idle look: pull label, down arrow shown, spinner gone.
        reset();
    }

    public void reset()
    {
        text.setText(pullLabel);
        image.setImageResource(config.getDownImageResId());
        image.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    /**
     * Unlike reset, this leaves the visibility of arrow and spinner as it is and only swaps the
     * label and image.
     */
    public void pullToRefresh()
    {
        text.setText(pullLabel);
        image.setImageResource(config.getDownImageResId());
    }

    public void releaseToRefresh()
    {
        text.setText(releaseLabel);
        image.setImageResource(config.getUpImageResId());
    }

    public void refreshing()
    {
        // The arrow is hidden here, not swapped, so only reset() makes it visible again.
        text.setText(refreshingLabel);
        image.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
    }

    public void setPullLabel(String pullLabel)
    {
        // Takes effect at the next reset or pullToRefresh call, not on the text already shown.
        this.pullLabel = pullLabel;
    }

    public void setReleaseLabel(String releaseLabel)
    {
        this.releaseLabel = releaseLabel;
    }

    public void setRefreshingLabel(String refreshingLabel)
    {
        this.refreshingLabel = refreshingLabel;
    }

    public String getLastRefreshTime()
    {
        return lastRefreshTime;
    }

    /** null hides the time line. */
    public void setRefreshTime(String time)
    {
        lastRefreshTime = time;
        if (time == null)
        {
            timeText.setVisibility(View.GONE);
        }
        else
        {
            // The prefix and the time are joined with no separator added.
            timeText.setText(config.getTimePrefixString() + time);
            timeText.setVisibility(View.VISIBLE);
        }
    }
}
