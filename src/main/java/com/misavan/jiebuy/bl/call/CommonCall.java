/*
 * Sends three server requests and turns each asynchronous WSReturn into a listener call. Each
 * method adds one key to a parameter map supplied by the caller, posts it with WsCallerPost.call,
 * and handles the reply in an anonymous IWSCallback. Every callback starts from
 * NETWORK_ERROR_CODE, which comes through the IErrorCode interface, and a fallback message. When a
 * reply arrives it takes the server's code and errMsg, and it parses the root object only when
 * that code is 0. A parse failure becomes SERVER_ERROR_CODE, and each callback ends in one
 * listener call with a null or zero result on failure.
 */
package com.misavan.jiebuy.bl.call;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.vo.QueryWifi;
import com.misavan.jiebuy.bl.vo.VersionInfo;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.data.net.http.IWSCallback;
import com.misavan.jiebuy.data.net.http.WsCallerPost;
import com.misavan.jiebuy.data.parse.CommonParse;

import java.util.Map;

/**
 * 公共接口调用
 */
public class CommonCall implements IErrorCode {
    /**
     * Puts hardEquiId into the caller's own map, so the caller sees that change too; ssid is never
     * sent and is only stamped onto the parsed result.
     */
    public void queryWifi(Map<String, Object> wsParam, final String ssid, String hardEquiId,
                          final XListeners.QueryWifiListener queryWifiListener) {

        wsParam.put("hardEquiId", hardEquiId);
        WsCallerPost.call("http://api.example:86/api/hardware/query_wifi.json",
                wsParam, new IWSCallback() {
                    @Override
                    public void callback(WSReturn wsReturn) {
                        // These defaults reach the listener unchanged only when the callback
                        // receives a null WSReturn.
                        int code = NETWORK_ERROR_CODE;
                        String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";

                        QueryWifi queryWifi = null;

                        if (wsReturn != null) {
                            // A reply replaces both defaults with the server's values even when
                            // the code is non-zero; only code 0 goes on to parsing.
                            code = wsReturn.code;
                            msg = wsReturn.errMsg;

                            if (code == 0) {
                                // 返回成功
                                try {
                                    queryWifi = CommonParse.parseQueryWifi(wsReturn.rootObject);
                                    // If parseQueryWifi returns null, this line throws, and the
                                    // catch below reports it as a server error like any other
                                    // parse failure.
                                    queryWifi.setSsid(ssid);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    // A reply that reported success but could not be parsed is
                                    // downgraded, so the listener never sees code 0 without a
                                    // parse attempt having finished.
                                    code = SERVER_ERROR_CODE;
                                    msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
                                }
                            }
                        }

                        // The listener should trust queryWifi only when code is 0; on a network
                        // failure or a non-zero server code it is null.
                        queryWifiListener.callback(code, msg, queryWifi);
                    }
                });
    }

    /**
     * 查询广告
     */
    public void getProxyAd(Map<String, Object> wsParam, String cityCode, final XListeners.GetProxyAd getProxyAd) {
        // Overwrites any cityCode entry the caller already had in the map before the post.
        wsParam.put("cityCode", cityCode);
        WsCallerPost.call("http://api.example:86/api/advert/query.json", wsParam, new IWSCallback() {
            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";

                // The listener receives 0 when no reply arrives, when the server code is non-zero,
                // or when parsing throws, so code must be checked before phoId is used.
                long phoId = 0;
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;

                    if (code == 0) {
                        try {
                            phoId = CommonParse.parseGetProxyAd(wsReturn.rootObject);
                        } catch (Exception e) {
                            e.printStackTrace();

                            code = SERVER_ERROR_CODE;
                            msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
                        }
                    }
                }

                getProxyAd.callback(code, msg, phoId);
            }
        });
    }

    /**
     * 获取版本信息
     */
    public void getVersion(Map<String, Object> wsParam, final XListeners.GetVersion getVersion) {
        // Writes a fixed id of 1001 into the caller's map, replacing any id put there earlier.
        wsParam.put("id", 1001);
        WsCallerPost.call("http://api.example:86/api/setupinfo/query.json", wsParam, new IWSCallback() {
            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";

                VersionInfo versionInfo = null;
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;

                    if (code == 0) {
                        try {
                            // versionInfo is set only when the code is 0 and getVersion returns
                            // without throwing; in every other case the listener gets null.
                            versionInfo = CommonParse.getVersion(wsReturn.rootObject);
                        } catch (Exception e) {
                            e.printStackTrace();

                            code = SERVER_ERROR_CODE;
                            msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
                        }
                    }
                }

                getVersion.callback(code, msg, versionInfo);
            }
        });
    }
}
