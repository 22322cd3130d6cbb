// Stand-in for the Umeng share SDK (com.umeng.socialize): see README.md, "Stand-ins".
// Keeps the share contents set on it; openShare shares them to the configured platforms at
// once, without a panel or network, and reports success with a toast.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
    private final List<BaseShareContent> media = new ArrayList<BaseShareContent>();
    private final List<SHARE_MEDIA> shared = new ArrayList<SHARE_MEDIA>();

    UMSocialService() { }

    public SocializeConfig getConfig() { return SocializeConfig.getSocializeConfig(); }

    public void setShareMedia(BaseShareContent content) { media.add(content); }

    public List<BaseShareContent> getShareMedia() { return new ArrayList<BaseShareContent>(media); }

    public void openShare(Activity activity, boolean forceShowToast) {
        shared.addAll(getConfig().getPlatforms());
        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
    }

    /** The platforms shared to so far, in order. */
    public List<SHARE_MEDIA> getSharedPlatforms() { return new ArrayList<SHARE_MEDIA>(shared); }
}
