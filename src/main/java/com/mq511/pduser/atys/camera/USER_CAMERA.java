/*
 * Holds the options and result of one image pick: camera or album choice, crop on or off, crop
 * size, minimum source size, output size limit and JPEG-style compress quality. The result is
 * either a file path or a Bitmap, depending on the result type. The no-argument and int
 * constructors start from the defaults in init. The Bundle constructor copies the options from a
 * serialized USER_CAMERA and reads the payload from a separate bundle key. Callers then tune the
 * options with setters and read them back with getters. getResultData returns the path or the
 * Bitmap according to _resultType.
 */
package com.mq511.pduser.atys.camera;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.Serializable;

public class USER_CAMERA implements Serializable {

	private static final long serialVersionUID = -2199567286992152040L;

	/**
	 * Values for the media choice. init starts from CHOOSE_DEFAULT, and setChooseMedia stores any
	 * int without checking it against these.
	 */
	final public static int CHOOSE_DEFAULT = 0;
	final public static int CHOOSE_CAMERA = 1;
	final public static int CHOOSE_ALUMB = 2;

	/**
	 * Result kinds for _resultType. getResultData returns the path only for resultFilePath, so
	 * resultBitmap or any other value yields the bitmap.
	 */
	final public static int resultFilePath = 1;
	final public static int resultBitmap = 2;

	/**
	 * Starting value that init gives _compressQuality; setCompressQuality replaces it.
	 */
	private int compressQualityDefault = 80;

	private int _resultType;
	private boolean _hasToDoCrop;
	private int _defaultChooseMedia;// camera or alumb
	private int _cropWidth;
	private int _cropHeight;
	private boolean _cropAreaFixed;
	private int _srcMinWidth;
	private int _srcMinHeight;

	private int _outMaxWidth;
	private int _outMaxHeight;
	private boolean _outImageCompress;
	private int _compressQuality;
	private Bitmap _resultDataBitmap;
	private String _resultDataPath;// filepath

	public USER_CAMERA() {
		init(resultBitmap);
	}

	public USER_CAMERA(int resultType) {
		init(resultType);
	}

	public USER_CAMERA(Bundle bnd) {
		initFromBundle(bnd);
	}

	/**
	 * The numeric setters store absolute values, so setResultType(-1) stores 1, which is
	 * resultFilePath.
	 */
	public void setResultType(int iType) {
		this._resultType = Math.abs(iType);
	}

	/**
	 * Also marks the crop area as fixed. For example, setCropSize(-300, 200) stores 300 x 200 with
	 * _cropAreaFixed true, while init leaves 0 x 0 and false.
	 */
	public void setCropSize(int iWidth, int iHeight) {
		this._cropWidth = Math.abs(iWidth);
		this._cropHeight = Math.abs(iHeight);
		this._cropAreaFixed = true;
	}

	/**
	 * Turns output compression on as a side effect. Until it is called, init leaves the limits at
	 * 0 x 0 and compression off.
	 */
	public void setOutImageSize(int iWidth, int iHeight) {
		this._outMaxWidth = Math.abs(iWidth);
		this._outMaxHeight = Math.abs(iHeight);
		this._outImageCompress = true;
	}

	public void setSrcMinSize(int iWidth, int iHeight) {
		this._srcMinWidth = Math.abs(iWidth);
		this._srcMinHeight = Math.abs(iHeight);
	}

	public void setCompressQuality(int iLevel) {
		this._compressQuality = Math.abs(iLevel);
	}

	public void setSaveFilePath(String path) {
		this._resultDataPath = path;
	}

	public void setHasDoCrop(boolean aIsHas) {
		this._hasToDoCrop = aIsHas;
	}

	public void setChooseMedia(int aChoose) {
		this._defaultChooseMedia = aChoose;
	}

	public int getResultType() {
		return this._resultType;
	}

	public int getCropWidth() {
		return this._cropWidth;
	}

	public int getCropHeight() {
		return this._cropHeight;
	}

	public boolean getCropAreaFixed() {
		return this._cropAreaFixed;
	}

	public int getSrcMinWidth() {
		return this._srcMinWidth;
	}

	public int getSrcMinHeight() {
		return this._srcMinHeight;
	}

	public int getOutMaxWidth() {
		return this._outMaxWidth;
	}

	public int getOutMaxHeight() {
		return this._outMaxHeight;
	}

	public boolean getOutCompress() {
		return this._outImageCompress;
	}

	public int getCompressQuality() {
		return this._compressQuality;
	}

	public String getSaveFilePath() {
		return this._resultDataPath;
	}

	public boolean getHasDoCrop() {
		return this._hasToDoCrop;
	}

	public int getChooseMedia() {
		return this._defaultChooseMedia;
	}

	public Object getResultData() {
		return (resultFilePath == this._resultType) ? this._resultDataPath
				: this._resultDataBitmap;
	}

	/**
	 * Resets the options and result data: no path or bitmap, crop on, 100 x 100 source minimum, no
	 * output limit, quality 80. The two non-Bundle constructors and initFromBundle all start here.
	 */
	private void init(int _resultType) {
		
		this._resultType = _resultType;
		this._resultDataPath = null;
        this._resultDataBitmap = null;
        this._hasToDoCrop = true;
        this._defaultChooseMedia = CHOOSE_DEFAULT;
        this._cropHeight = 0;
        this._cropWidth = 0;
        this._srcMinHeight = 100;
        this._srcMinWidth = 100;
        this._outMaxHeight = 0;
        this._outMaxWidth = 0;
        this._outImageCompress =  false;
        this._cropAreaFixed =  false;
        this._compressQuality = this.compressQualityDefault;
	}

	/**
	 * The bundle must hold a USER_CAMERA under USER_CAMERA_RESULT, or the cast yields null and the
	 * getResultType call throws. Path and bitmap are not copied from that object; they come from
	 * USER_CAMERA_RESULT_DATA below.
	 */
	private void initFromBundle(Bundle bnd) {
		USER_CAMERA userCamera = (USER_CAMERA) bnd
				.getSerializable("USER_CAMERA_RESULT");
		init(userCamera.getResultType());
		
		this._cropWidth = userCamera.getCropWidth();
		this._cropHeight = userCamera.getCropHeight();
		this._hasToDoCrop = userCamera.getHasDoCrop();
		this._defaultChooseMedia = userCamera.getChooseMedia();
		this._srcMinWidth = userCamera.getSrcMinWidth();
		this._srcMinHeight = userCamera.getSrcMinHeight();
		this._outMaxWidth = userCamera.getOutMaxWidth();
		this._outMaxHeight = userCamera.getOutMaxHeight();
		this._cropAreaFixed = userCamera.getCropAreaFixed();
		this._outImageCompress = userCamera.getOutCompress();
		this._compressQuality = userCamera.getCompressQuality();
		
		// The copied result type decides how the payload is read: a String for file-path results,
		// a Parcelable Bitmap for any other type.
		if ( resultFilePath == this._resultType ) {
			this._resultDataPath = bnd.getString("USER_CAMERA_RESULT_DATA");
		}
		else {
			this._resultDataBitmap = (Bitmap) bnd.getParcelable("USER_CAMERA_RESULT_DATA");
		}
	}

	/**
	 * Writes every instance field except the quality default on one line ending in a newline.
	 */
	public String toString() {
		StringBuffer strBuffer = new StringBuffer("{USER_CAMERA:");
		strBuffer.append(" resultType=" + this._resultType);
		strBuffer.append(" cropWidth=" + this._cropWidth);
        strBuffer.append(" cropHeight=" + this._cropHeight);
        strBuffer.append(" srcMinWidth=" + this._srcMinWidth);
        strBuffer.append(" srcMinHeight=" +  this._srcMinHeight);
        strBuffer.append(" hasToDoCrop=" + this._hasToDoCrop);
        strBuffer.append(" chooseMedia="  + this._defaultChooseMedia);
        strBuffer.append(" outMaxWidth=" + this._outMaxWidth);
        strBuffer.append(" outMaxHeight=" + this._outMaxHeight);
        strBuffer.append(" outImageCompress=" + this._outImageCompress);
        strBuffer.append(" compressQuality=" + this._compressQuality);
        strBuffer.append(" resultDataPath=" + this._resultDataPath);
        strBuffer.append(" resultDataBitmap=" + this._resultDataBitmap);
        strBuffer.append("}\n");
		return strBuffer.toString();
	}

	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
