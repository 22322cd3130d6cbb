package com.mq511.pduser.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rebate scratch card: a GuaGuaLe whose finish is reported to an ACallBack.
 */
public class GuaFanli extends GuaGuaLe {

    public interface ACallBack {
        void onFinish();
    }

    public GuaFanli(Context context) {
        super(context);
    }

    public GuaFanli(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setACallback(final ACallBack callBack) {
        setmCallBack(callBack == null ? null : new CallBack() {
            @Override
            public void onFinish() {
                callBack.onFinish();
            }
        });
    }
}
