/*
 * A single static slot holds the listener that receives a code, a message and a list of user
 * records. It is null until assigned.
 */
package com.misavan.xjwifi.lister;

import com.misavan.jiebuy.data.vo.UserInfo;

import java.util.List;

public class ConnectLister {

    public static GetWifiConnImUser getWifiConnImUser;

    public interface GetWifiConnImUser {
        void result( int what, String msg, List<UserInfo> imUserList);
    }

}
