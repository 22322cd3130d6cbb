package com.mq511.pduser.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home screen's banner pager: a JazzyViewPager under its own name.
 */
public class JazzyViewPagerNew extends JazzyViewPager {

    public JazzyViewPagerNew(Context context) {
        super(context);
    }

    public JazzyViewPagerNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
