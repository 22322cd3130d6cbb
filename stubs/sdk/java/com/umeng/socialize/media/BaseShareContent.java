// Stand-in for the Umeng share SDK (com.umeng.socialize): see README.md, "Stand-ins".
package com.umeng.socialize.media;

/** What is shared to one platform: text, title, link and image. */
public class BaseShareContent {
    private String shareContent;
    private String title;
    private String targetUrl;
    private UMImage image;

    public void setShareContent(String text) { shareContent = text; }
    public String getShareContent() { return shareContent; }
    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }
    public void setTargetUrl(String url) { targetUrl = url; }
    public String getTargetUrl() { return targetUrl; }
    public void setShareMedia(UMImage image) { this.image = image; }
    public void setShareImage(UMImage image) { this.image = image; }
    public UMImage getShareMedia() { return image; }
}
