/*
 * Plain mutable bean holding a uid and pass pair, an integer auth type, a mid value, an auth URL
 * and a second credential pair; each field starts as null or zero and is reached only through its
 * getter and setter, which store and return values with no checks.
 */
package com.misavan.xjwifi.auth.vo;

public class AuthNetVo {
    private String uid;
    private String pass;
    private int authType;

    private String mid;
    private String authUrl;


    /**
     * Second credential pair, kept apart from uid and pass and read and written through its own
     * accessors.
     */
    private String cmcc_uid;
    private String cmcc_pass;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public String getCmcc_uid() {
        return cmcc_uid;
    }

    public void setCmcc_uid(String cmcc_uid) {
        this.cmcc_uid = cmcc_uid;
    }

    public String getCmcc_pass() {
        return cmcc_pass;
    }

    public void setCmcc_pass(String cmcc_pass) {
        this.cmcc_pass = cmcc_pass;
    }
}
