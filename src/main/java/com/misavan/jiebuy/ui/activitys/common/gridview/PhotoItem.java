/*
 * Serializable record of one picture: an id, head-image and index values, two image strings and an
 * in-memory thumbnail bitmap. Ids come from a static counter shared by all instances.
 */
package com.misavan.jiebuy.ui.activitys.common.gridview;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Image Info!
 */
public class PhotoItem implements Serializable{
	private static final long serialVersionUID = 1L;


	private long faceIndex;
	
	
	
	public long getFaceIndex() {
		return faceIndex;
	}


	public void setFaceIndex(long faceIndex) {
		this.faceIndex = faceIndex;
	}


	/**
	 * Static, so it is not serialized; it counts the instances created in this process.
	 */
	private static int sid = 0;
	
	/**
	 * The pre-increment makes ids start at 1, so three new items get 1, 2 and 3. setId overrides
	 * one item's id without moving the counter.
	 */
	private long id = ++sid;
	
	private int isHeadImage;
	
	private int indexImage;
	
	private String smallImage;
	
	private String bagImage;
	

	private Bitmap smallBitmap;


	public long getId() {
		return id;
	}


	public void setId(long id) {
		this.id = id;
	}


	public int getIsHeadImage() {
		return isHeadImage;
	}


	public void setIsHeadImage(int isHeadImage) {
		this.isHeadImage = isHeadImage;
	}


	


	public int getIndexImage() {
		return indexImage;
	}


	public void setIndexImage(int indexImage) {
		this.indexImage = indexImage;
	}


	public String getSmallImage() {
		return smallImage;
	}


	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}


	public String getBagImage() {
		return bagImage;
	}


	public void setBagImage(String bagImage) {
		this.bagImage = bagImage;
	}


	public Bitmap getSmallBitmap() {
		return smallBitmap;
	}


	public void setSmallBitmap(Bitmap smallBitmap) {
		this.smallBitmap = smallBitmap;
	}









	
}
