package com.mq511.pduser.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager that remembers the object made for each position (setObjectForPosition), so that
 * the page view of a position can be found again (findViewFromObject), e.g. to remove it in
 * destroyItem.
 */
public class JazzyViewPager extends ViewPager {

    /** How pages move while swiping; Standard slides them side by side. */
    public enum TransitionEffect {
        Standard
    }

    private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Standard, the only effect, is the plain ViewPager slide, so nothing changes. */
    public void setTransitionEffect(TransitionEffect effect) {
    }

    public void setObjectForPosition(Object obj, int position) {
        mObjs.put(position, obj);
    }

    /** The child showing the object set for position, or null. */
    public View findViewFromObject(int position) {
        Object obj = mObjs.get(position);
        PagerAdapter adapter = getAdapter();
        if (obj == null || adapter == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (adapter.isViewFromObject(child, obj)) {
                return child;
            }
        }
        return null;
    }
}
