/*
 * A static slot holds the listener that receives a version-check result: code, message, force
 * flag, version name, download URL and remark.
 */
package com.misavan.xjwifi.lister;

public class InitLister {

    public static GetVersion getVersion;

    public interface GetVersion {
        void result(int what, String msg, boolean isForce, String versionName, String downloadUrl, String remark);
    }

}
