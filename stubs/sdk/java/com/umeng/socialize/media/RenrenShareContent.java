// Stand-in for the Umeng share SDK (com.umeng.socialize): see README.md, "Stand-ins".
package com.umeng.socialize.media;

public class RenrenShareContent extends BaseShareContent {
    private String appWebSite;

    public void setAppWebSite(String url) { appWebSite = url; }
    public String getAppWebSite() { return appWebSite; }
}
