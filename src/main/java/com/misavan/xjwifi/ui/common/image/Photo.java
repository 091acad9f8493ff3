/*
 * Plain holder for two image path strings, a small one and a big one, each read and replaced
 * through its own getter and setter.
 */
package com.misavan.xjwifi.ui.common.image;

public class Photo {
    private   String smallImagePath;
    private   String bigImagePaht;

    public String getSmallImagePath() {
        return smallImagePath;
    }

    public void setSmallImagePath(String smallImagePath) {
        this.smallImagePath = smallImagePath;
    }

    public String getBigImagePaht() {
        return bigImagePaht;
    }

    public void setBigImagePaht(String bigImagePaht) {
        this.bigImagePaht = bigImagePaht;
    }
}
