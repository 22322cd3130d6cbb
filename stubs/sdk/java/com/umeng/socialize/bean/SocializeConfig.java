// Stand-in for the Umeng share SDK (com.umeng.socialize): see README.md, "Stand-ins".
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The share settings: platforms on the panel and the platform handlers added to the SDK. */
public class SocializeConfig {
    private static final SocializeConfig INSTANCE = new SocializeConfig();

    private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
    private final List<UMSsoHandler> handlers = new ArrayList<UMSsoHandler>();

    private SocializeConfig() { }

    public static SocializeConfig getSocializeConfig() { return INSTANCE; }

    public void setPlatforms(SHARE_MEDIA... media) {
        platforms.clear();
        platforms.addAll(Arrays.asList(media));
    }

    public List<SHARE_MEDIA> getPlatforms() { return new ArrayList<SHARE_MEDIA>(platforms); }

    public void setSsoHandler(UMSsoHandler handler) { handlers.add(handler); }

    public List<UMSsoHandler> getSsoHandlers() { return new ArrayList<UMSsoHandler>(handlers); }

    /** The handler waiting for this activity result, or null. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler h : handlers) {
            if (h.getRequestCode() == requestCode) {
                return h;
            }
        }
        return null;
    }
}
