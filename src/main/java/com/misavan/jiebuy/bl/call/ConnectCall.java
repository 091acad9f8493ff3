/*
 * Builds signed parameter maps for the contact and nearby-user requests and posts each one with
 * WsCallerPost.call. Optional filters are left out of the map when the caller passes the sentinel
 * -1 or an empty string. Each callback maps the WSReturn to a code and message in the same way.
 * Methods that return data parse rootObject only when the code is 0, and turn a parse exception
 * into SERVER_ERROR_CODE. Methods that only change state pass the code and message straight to a
 * BaseListener, and the error constants come through BaseCall.
 */
package com.misavan.jiebuy.bl.call;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.http.IWSCallback;
import com.misavan.jiebuy.data.net.http.WsCallerPost;
import com.misavan.jiebuy.data.parse.ConnectParse;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.uitl.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 周边
 */
public class ConnectCall extends BaseCall {
    /***
     * 获取附近人
     */
    public void getNearbyUser(long userId, long time, String sign, final int start, final int limit,
                              double x, double y, String age, int cons, int sexCode, final XListeners.GetNearbyUserListener getNearbyUserListener) {
        // A fresh map per request, so each call starts with only the keys added below.
        Map<String, Object> wsParam = new HashMap<String, Object>();
        wsParam.put("userId", userId);
        wsParam.put("time", time);
        wsParam.put("sign", sign);
        // -1 marks an omitted coordinate and is compared exactly as a double. For example, x=-1,
        // y=30.5, age "", cons=3 and sexCode=-1 send userId, time, sign, y, cons, start and limit
        // only.
        if (x != -1) {
            wsParam.put("x", x);
        }
        if (y != -1) {
            wsParam.put("y", y);
        }
        // An empty age leaves the key out entirely instead of sending an empty value.
        if (!StringUtils.isEmpty(age)) {
            wsParam.put("age", age);
        }
        if (cons != -1) {
            wsParam.put("cons", cons);
        }
        if (sexCode != -1) {
            wsParam.put("sexCode", sexCode);
        }
        // Paging values are always sent, whatever filters were dropped above.
        wsParam.put("start", start);
        wsParam.put("limit", limit);

        WsCallerPost.call("http://api.example:86/api/me/query_nearuser_list.json",
                wsParam, new IWSCallback() {
                    @Override
                    public void callback(WSReturn wsReturn) {
                        // Returned unchanged when the callback receives a null WSReturn.
                        int code = NETWORK_ERROR_CODE;
                        String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";

                        List<UserInfo> userInfoList = null;
                        if (wsReturn != null) {
                            // The server's code and message win as soon as any reply exists,
                            // including error replies.
                            code = wsReturn.code;
                            msg = wsReturn.errMsg;

                            if (code == 0) {
                                // 返回成功
                                try {
                                    // A list is produced only on code 0; on any other path
                                    // userInfoList stays null.
                                    userInfoList = ConnectParse.parseNearbyUser(wsReturn.rootObject);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    // Parse failures on a successful reply are reported as a
                                    // server error, and the list stays null.
                                    code = SERVER_ERROR_CODE;
                                    msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
                                }
                            }
                        }

                        // The caller must check code before using the list, because null is passed
                        // on every failure path.
                        getNearbyUserListener.callback(code, msg, userInfoList);
                    }
                });
    }

    /**
     * 获取我的联系人列表,参数数量不固定，可变化
     *
     * @param queryType   -1 全部
     * @param getNearbyUserListener 结果回调
     */
    public void getContactsUser(long userId, long time, String sign, final int start, final int limit,
                                String userName, int queryType, final XListeners.GetNearbyUserListener getNearbyUserListener) {

        // Built the same way as the nearby request, but without location, age, cons or sex
        // filters.
        Map<String, Object> wsParam = new HashMap<>();
        wsParam.put("userId", userId);
        wsParam.put("time", time);
        wsParam.put("sign", sign);
        if (!StringUtils.isEmpty(userName)) {
            wsParam.put("userName", userName);
        }
        // -1 leaves queryType out of the map, which the method comment describes as requesting all
        // contacts.
        if (queryType != -1) {
            wsParam.put("queryType", queryType);
        }

        // start and limit are sent on every call, like the identity fields.
        wsParam.put("start", start);
        wsParam.put("limit", limit);

        WsCallerPost.call("http://api.example:86/api/usercontacts/query_usercontacts_list.json",
                wsParam, new IWSCallback() {
                    @Override
                    public void callback(WSReturn wsReturn) {
                        int code = NETWORK_ERROR_CODE;
                        String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";

                        List<UserInfo> userInfoList = null;
                        if (wsReturn != null) {
                            code = wsReturn.code;
                            msg = wsReturn.errMsg;

                            if (code == 0) {
                                // 返回成功
                                try {
                                    // Uses the contacts parser, but reports through the same
                                    // listener type as getNearbyUser.
                                    userInfoList = ConnectParse.parseContactsUser(wsReturn.rootObject);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    code = SERVER_ERROR_CODE;
                                    msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
                                }
                            }
                        }

                        // Null list whenever code is non-zero or parsing threw.
                        getNearbyUserListener.callback(code, msg, userInfoList);
                    }
                });
    }

    /**
     * 根据id获取某一个用户信息
     */
    public void getContactsUserById(long userId, long time, String sign, long lookUserId, final int queryType, double x, double y,
                                    final XListeners.GetNearbyUserByIdListener getNearbyUserByIdListener) {
        // Unlike the list requests, lookUserId and queryType are always sent; only the coordinates
        // can be left out with -1.
        Map<String, Object> wsParam = new HashMap<>();
        wsParam.put("userId", userId);
        wsParam.put("time", time);
        wsParam.put("sign", sign);
        wsParam.put("lookUserId", lookUserId);
        wsParam.put("queryType", queryType);
        if (x != -1) {
            wsParam.put("x", x);
        }
        if (y != -1) {
            wsParam.put("y", y);
        }

        WsCallerPost.call("http://api.example:86/api/user/lookuserdetails.json",
                wsParam, new IWSCallback() {
                    @Override
                    public void callback(WSReturn wsReturn) {
                        int code = NETWORK_ERROR_CODE;
                        String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";

                        UserInfo userInfo = null;
                        if (wsReturn != null) {
                            code = wsReturn.code;
                            msg = wsReturn.errMsg;

                            if (code == 0) {
                                // 返回成功
                                try {
                                    // queryType is captured as final because the parser also needs
                                    // it inside the callback.
                                    userInfo = ConnectParse.parseNearbyUserDetails(wsReturn.rootObject, queryType);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    code = SERVER_ERROR_CODE;
                                    msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
                                }
                            }
                        }

                        // userInfo is non-null only after code 0 and a parse that did not throw.
                        getNearbyUserByIdListener.callback(code, msg, userInfo);
                    }
                });
    }

    /**
     * 添加邻居、好友到通讯录
     */
    public void addcontacts(long userId, long time, String sign, long contactsUserId, final XListeners.BaseListener baseListener) {
        // Identity fields plus the contact id are all required here; nothing is optional.
        Map<String, Object> wsParam = new HashMap<>();
        wsParam.put("userId", userId);
        wsParam.put("time", time);
        wsParam.put("sign", sign);
        // The parameter is named contactsUserId but is sent under the key contactUserId.
        wsParam.put("contactUserId", contactsUserId);

        WsCallerPost.call("http://api.example:86/api/usercontacts/addcontacts.json",
                wsParam, new IWSCallback() {
                    @Override
                    public void callback(WSReturn wsReturn) {
                        // Fallbacks used only when the callback receives a null WSReturn.
                        int code = NETWORK_ERROR_CODE;
                        String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";

                        // No parsing follows, so the server's code and message are passed on as
                        // they are, whether success or failure.
                        if (wsReturn != null) {
                            code = wsReturn.code;
                            msg = wsReturn.errMsg;
                        }

                        // The single-result callback carries only code and message, with no
                        // payload.
                        baseListener.callback(code, msg);
                    }
                });
    }

    /**
     * 移除通讯录的联系人，好友或者邻居
     */
    public void removecontacts(long userId, long time, String sign, long contactsUserId, final XListeners.BaseListener baseListener) {
        Map<String, Object> wsParam = new HashMap<>();
        wsParam.put("userId", userId);
        wsParam.put("time", time);
        wsParam.put("sign", sign);
        // Uses the same key contactUserId as addcontacts, so both requests name the contact the
        // same way.
        wsParam.put("contactUserId", contactsUserId);

        WsCallerPost.call("http://api.example:86/api/usercontacts/removecontacts.json",
                wsParam, new IWSCallback() {
                    @Override
                    public void callback(WSReturn wsReturn) {
                        int code = NETWORK_ERROR_CODE;
                        String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";

                        if (wsReturn != null) {
                            code = wsReturn.code;
                            msg = wsReturn.errMsg;
                        }

                        baseListener.callback(code, msg);
                    }
                });
    }

    /**
     * 修改联系人屏蔽状态
     */
    public void changeContactState(long userId, long time, String sign, long contactUserId, int contactIsShield,
                                   final XListeners.BaseListener baseListener) {
        Map<String, Object> wsParam = new HashMap<>();
        wsParam.put("userId", userId);
        wsParam.put("time", time);
        wsParam.put("sign", sign);
        wsParam.put("contactUserId", contactUserId);
        // contactIsShield is sent exactly as given; this method does not check its value.
        wsParam.put("contactIsShield", contactIsShield);

        WsCallerPost.call("http://api.example:86/api/usercontacts/changecontactstate.json",
                wsParam, new IWSCallback() {
                    @Override
                    public void callback(WSReturn wsReturn) {
                        int code = NETWORK_ERROR_CODE;
                        String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";

                        if (wsReturn != null) {
                            code = wsReturn.code;
                            msg = wsReturn.errMsg;
                        }

                        // The code and message come straight from the reply, or the network
                        // fallback when there is none.
                        baseListener.callback(code, msg);
                    }
                });
    }

    /***
     * 我位置信息上报
     */
    public void updatePoint(Map<String, Object> wsParam, final XListeners.BaseListener baseListener) {

        // The caller builds the whole parameter map, including any identity and signing fields;
        // this method adds nothing.
        WsCallerPost.call("http://api.example:86/api/me/updatepoint.json",
                wsParam, new IWSCallback() {
                    @Override
                    public void callback(WSReturn wsReturn) {
                        int code = NETWORK_ERROR_CODE;
                        String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";

                        if (wsReturn != null) {
                            code = wsReturn.code;
                            msg = wsReturn.errMsg;
                        }

                        // The listener receives the server's code and message, or the network
                        // fallback when no reply arrives.
                        baseListener.callback(code, msg);
                    }
                });
    }
}
