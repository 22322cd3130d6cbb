// Stand-in for the Umeng share SDK (com.umeng.socialize): see README.md, "Stand-ins".
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/** An image to share: a drawable id, a URL, a bitmap or a file, with a title and thumbnail URL. */
public class UMImage {
    private final Object source;
    private String title;
    private String thumb;

    public UMImage(Context context, int resourceId) { source = resourceId; }
    public UMImage(Context context, String url) { source = url; }
    public UMImage(Context context, Bitmap bitmap) { source = bitmap; }
    public UMImage(Context context, File file) { source = file; }

    public Object getSource() { return source; }
    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }
    public void setThumb(String thumb) { this.thumb = thumb; }
    public String getThumb() { return thumb; }
}
