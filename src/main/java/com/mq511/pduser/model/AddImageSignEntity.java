/*
 * Holds the state of one image slot in an upload screen: the entry it belongs to, the picture
 * being uploaded, the local file name, the bitmap and uri, and the server id once it is known.
 * Every member is a plain getter and setter pair with no checks, so callers may set fields in any
 * order.
 */
package com.mq511.pduser.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class AddImageSignEntity {


	private int tag; // 标识是第几个门牌号
	private int isCilck; // 表示正在上传的第几个图片
	private String imageName; // 本地图片的名称
	/**
	 * Boxed Boolean, so it starts as null rather than false; unboxing it into a boolean before a
	 * setter runs throws NullPointerException.
	 */
	private Boolean isUpload; // 表示图片是否在上传
	private String imageid; // 图片id
	/**
	 * Keeps the decoded image in memory next to its source uri; this class never releases or
	 * recycles it.
	 */
	private Bitmap mBitmap;
	private Uri imageUri;
	
	/**
	 * Also a boxed Boolean that defaults to null until set.
	 */
	private Boolean is_first;

	private ImagesEntity images;
	
	public int getTag() {
		return tag;
	}
	public void setTag(int tag) {
		this.tag = tag;
	}
	public int getIsCilck() {
		return isCilck;
	}
	public void setIsCilck(int isCilck) {
		this.isCilck = isCilck;
	}
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	public Boolean getIsUpload() {
		return isUpload;
	}
	public void setIsUpload(Boolean isUpload) {
		this.isUpload = isUpload;
	}
	public String getImageid() {
		return imageid;
	}
	public void setImageid(String imageid) {
		this.imageid = imageid;
	}
	public Bitmap getmBitmap() {
		return mBitmap;
	}
	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}
	public Uri getImageUri() {
		return imageUri;
	}
	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}
	public Boolean getIs_first() {
		return is_first;
	}
	public void setIs_first(Boolean is_first) {
		this.is_first = is_first;
	}
	public ImagesEntity getImages() {
		return images;
	}
	public void setImages(ImagesEntity images) {
		this.images = images;
	}

}
