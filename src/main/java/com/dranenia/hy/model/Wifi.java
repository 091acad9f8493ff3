/*
 * Plain holder for one Wi-Fi network's name, mode, key type and signal quality.
 */
package com.dranenia.hy.model;

/**
 * @ClassName: Wifi
 * @Description: 网络连接设置Wifi类
 */
public class Wifi {

    public String name;
    public String mode;
    public String key;
    public int quality;

    public Wifi() {
    }
}
