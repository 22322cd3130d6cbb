// Stand-in for the Umeng share SDK (com.umeng.socialize): see README.md, "Stand-ins".
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.sso.UMSsoHandler;

/** The WeChat platform (or WeChat Moments when setToCircle(true)). */
public class UMWXHandler extends UMSsoHandler {
    private final String appId;
    private boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) { this.appId = appId; }

    public String getAppId() { return appId; }
    public void setToCircle(boolean toCircle) { this.toCircle = toCircle; }
    public boolean isToCircle() { return toCircle; }
    public void showCompressToast(boolean show) { }

    public void addToSocialSDK() { SocializeConfig.getSocializeConfig().setSsoHandler(this); }

    /** WeChat answers through WXEntryActivity, not an activity result. */
    @Override
    public int getRequestCode() { return -1; }
}
