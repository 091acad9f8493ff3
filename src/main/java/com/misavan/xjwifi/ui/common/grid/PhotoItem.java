/*
 * A serializable record for one grid photo. It holds background and small image names, a sort
 * index, an int head-image flag, and an optional in-memory small bitmap. Each new instance takes
 * its id from a static counter unless setId overrides it.
 */
package com.misavan.xjwifi.ui.common.grid;

import android.graphics.Bitmap;

import java.io.Serializable;

public class PhotoItem implements Serializable {
    
    private static final long serialVersionUID = 1L;

    private int id;

    private int isHeadImage;

    // 背景图片名字
    private String bagImage;

    // 小图名字
    private String smallImage;

    // 排序
    private int indexImage;

    /**
     * This counter is shared by every instance in the process. Starting at 0, the first three
     * items get ids 1, 2 and 3.
     */
    private static int sid = 0;
    
    /**
     * Bitmap does not implement Serializable, so the object can be serialized only while this is
     * null.
     */
    private Bitmap smallBitmap;


    public PhotoItem() {
        // The id is incremented before it is assigned, so the first id is 1.
        id = ++sid;
    }


    public int getId() {
        return id;
    }


    /**
     * This does not touch sid, so a manual id can equal one the counter hands out later.
     */
    public void setId(int id) {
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
