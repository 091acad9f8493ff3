/*
 * Four static slots hold user-related listeners. The login and mobile-binding results carry a code
 * and a message, while the user-info and outer-login callbacks receive only the user record. Each
 * slot starts null and keeps just the last assigned listener.
 */
package com.misavan.xjwifi.lister;

import com.misavan.jiebuy.data.vo.UserInfo;

public class UserLister {

    public static LoginApi loginApi;

    public static GetUserInfo getUserInfo;

    public static BindMobile bindMobile;

    public static Out_LoginApi out_LoginApi;

    public interface LoginApi {
        void result(int what, String msg, UserInfo userInfo);
    }

    public interface GetUserInfo {
        void result(UserInfo userInfo);
    }

    public interface BindMobile {
        void result(int what, String msg);
    }

    public interface Out_LoginApi {
        void result(UserInfo userInfo);
    }

}
