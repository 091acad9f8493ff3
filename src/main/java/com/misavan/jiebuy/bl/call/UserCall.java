/*
 * Wraps the user-account, coupon, wallet and pay-password web-service endpoints. Each public
 * method builds or extends a parameter map, hands it to WsCallerPost (or XJUploadFile for image
 * upload), and turns the asynchronous WSReturn into a single listener call carrying a status code,
 * a message and an optional parsed payload. Most callbacks start from the network-error code and
 * message, take the server's code and errMsg once a reply arrives, and on a parse failure switch
 * to the server-error code and message. Signed endpoints expect the caller to supply userId, time
 * and sign; several methods instead add fields to a map the caller has already filled.
 */
package com.misavan.jiebuy.bl.call;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.bl.vo.Cashcoupon;
import com.misavan.jiebuy.bl.vo.UserPurse;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.bl.vo.WalletInfo;
import com.misavan.jiebuy.bl.vo.WaveCodeInfo;
import com.misavan.jiebuy.data.net.http.IWSCallback;
import com.misavan.jiebuy.data.net.http.WsCallerPost;
import com.misavan.jiebuy.data.net.http.XJUploadFile;
import com.misavan.jiebuy.data.parse.ShopInfoParse;
import com.misavan.jiebuy.data.parse.UserInfoParse;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.uitl.MD5;
import com.misavan.jiebuy.uitl.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; the error codes and the INIT_NODATA_NULL sentinel come from BaseCall.
 * Only login and loginCim check their listener for null, so every other method needs a non-null
 * listener or its callback throws when the reply arrives.
 */
public class UserCall extends BaseCall {
    /**
     * Posts the phone and hashed password to the auth service and reports a parsed UserInfo, or
     * null on any failure, through loginListener.
     */
    public void login(String phone, String password, final XListeners.LoginListener loginListener) {
        Map<String, Object> wsParam = new HashMap<String, Object>();
        wsParam.put("phone", phone);
        // The password is sent as its upper-cased MD5 digest; regist, findpass and the
        // pay-password calls use the same form, so the stored and compared values match.
        wsParam.put("password", MD5.toMD5(password).toUpperCase());
        // Sends detail as the fixed string "1" on every login.
        wsParam.put("detail", "1");
        WsCallerPost.call("http://auth.service.example:86/api/user/login.json", wsParam, new IWSCallback() {

            @Override
            public void callback(WSReturn wsReturn) {
                // These defaults, meaning "network error, please check the network", are what the
                // listener gets when wsReturn is null, which these callbacks treat as no reply at
                // all.
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                UserInfo userInfo = null;
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                    // The user is parsed only on success; for any other code userInfo stays null
                    // and the server's own errMsg is passed through.
                    if (code == 0) {//0：成功，其他错误状态
                        try {
                            userInfo = UserInfoParse.parseLogin(wsReturn.rootObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A reply that claims success but cannot be parsed becomes a server
                            // error ("server error, please contact support"), so the listener
                            // never sees code 0 with a null user.
                            code = SERVER_ERROR_CODE;
                            msg = "服务器异常，请联系客服";
                        }
                    }
                }
                if (loginListener != null)
                    loginListener.callback(code, msg, userInfo);
            }
        });
    }

    /**
     * Logs in to a separate service with its own request format and returns that service's session
     * id instead of a user object.
     */
    public void loginCim(String phone, String password, final XListeners.LoginCimListener loginCimListener) {
        Map<String, Object> wsParam = new HashMap<String, Object>();
        wsParam.put("function", "login");
        wsParam.put("loginId", phone);
        // Unlike the auth-service calls, the MD5 digest is not upper-cased here.
        wsParam.put("password", MD5.toMD5(password));
        wsParam.put("json", "true");
        wsParam.put("noPrefix", "true");
        WsCallerPost.call("http://im.service.example:8879/cimls/service/HttpService", wsParam, new IWSCallback() {

            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                String sessionid = null;
                if (wsReturn != null) {
                    try {
                        // This service does not use wsReturn.code; the status is read as a string
                        // from the nested cim.result object and converted to an int. A missing
                        // key, or a code that is not a number, lands in the catch below.
                        JSONObject resultJsonObject = wsReturn.rootObject.getJSONObject("cim").getJSONObject("result");
                        String codeStr = resultJsonObject.getString("code");
                        code = Integer.parseInt(codeStr);
                        if (code == 0) {//0：成功，其他错误状态
                            // On success only sessionid is filled and msg keeps its default text,
                            // so callers should go by code rather than msg.
                            sessionid = resultJsonObject.getString("sessionid");
                        } else {
                            // On failure the service's own message from result replaces the
                            // default.
                            msg = resultJsonObject.getString("msg");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        code = SERVER_ERROR_CODE;
                        msg = "服务器异常，请联系客服";
                    }
                }
                if (loginCimListener != null)
                    loginCimListener.callback(code, msg, sessionid);
            }
        }, false);
    }

    /**
     * Asks the auth service to send a registration SMS for the phone and passes back only the
     * server's code and message.
     */
    public void registSms(String phone, final XListeners.BaseListener baseListener) {
        Map<String, Object> wsParam = new HashMap<String, Object>();
        wsParam.put("phone", phone);
        WsCallerPost.call("http://auth.service.example:86/api/user/regist_sms.json", wsParam, new IWSCallback() {

            @Override
            public void callback(WSReturn wsReturn) {
                // As in every simple pass-through callback here, the only derived values are the
                // code and message: the defaults when there is no reply, otherwise whatever the
                // server sent.
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                }
                baseListener.callback(code, msg);
            }
        });
    }

    /**
     * Checks the SMS code the user typed for registration; the server's verdict arrives as the
     * status code.
     */
    public void registValidate(String phone, String code, final XListeners.BaseListener baseListener) {
        Map<String, Object> wsParam = new HashMap<String, Object>();
        wsParam.put("phone", phone);
        wsParam.put("code", code);
        WsCallerPost.call("http://auth.service.example:86/api/user/regist_validate.json", wsParam, new IWSCallback() {

            @Override
            public void callback(WSReturn wsReturn) {
                // This local code shadows the method's verification-code parameter, so inside the
                // callback code is the result status, not the value the user entered.
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                }
                baseListener.callback(code, msg);
            }
        });
    }

    /**
     * Creates the account with the hashed password and reports the new user id, or 0 if none could
     * be read.
     */
    public void regist(String phone, String password, final XListeners.RegisterListener registerListener) {
        Map<String, Object> wsParam = new HashMap<String, Object>();
        wsParam.put("phone", phone);
        wsParam.put("password", MD5.toMD5(password).toUpperCase());
        WsCallerPost.call("http://auth.service.example:86/api/user/regist.json", wsParam, new IWSCallback() {

            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                long userId = 0L;
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                    // Unlike login, the user id is parsed whatever the status code is, so a
                    // failure reply is run through the parser too.
                    try {
                        userId = UserInfoParse.parseRegist(wsReturn.rootObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The parse failure overrides the code only when the server claimed
                        // success. For example, if the server returns code 5 with no id and
                        // parseRegist throws, code stays 5, userId stays 0 and msg becomes the
                        // server-error text.
                        if (code == 0) code = SERVER_ERROR_CODE;
                        msg = "服务器异常，请联系客服";
                    }
                }
                registerListener.callback(code, msg, userId);
            }
        });
    }

    /**
     * Requests a password-recovery SMS for the phone; the reply carries only a status.
     */
    public void findpassSms(String phone, final XListeners.BaseListener baseListener) {
        Map<String, Object> wsParam = new HashMap<String, Object>();
        wsParam.put("phone", phone);
        WsCallerPost.call("http://auth.service.example:86/api/user/findpass_sms.json", wsParam, new IWSCallback() {

            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                }
                baseListener.callback(code, msg);
            }
        });
    }

    /**
     * Verifies the recovery SMS code. It is the only call here that passes true as WsCallerPost's
     * last argument.
     */
    public void findpassValidate(String phone, String code, final XListeners.BaseListener baseListener) {
        Map<String, Object> wsParam = new HashMap<String, Object>();
        wsParam.put("phone", phone);
        wsParam.put("code", code);
        WsCallerPost.call("http://auth.service.example:86/api/user/findpass_validate.json", wsParam, new IWSCallback() {

            @Override
            public void callback(WSReturn wsReturn) {
                // As in registValidate, the callback's local code hides the code parameter.
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                }
                baseListener.callback(code, msg);
            }
        }, true);
    }

    /**
     * Sets a new login password for the phone after recovery, hashed the same way as at login.
     */
    public void findpass(String phone, String password, final XListeners.BaseListener baseListener) {
        Map<String, Object> wsParam = new HashMap<String, Object>();
        wsParam.put("phone", phone);
        wsParam.put("password", MD5.toMD5(password).toUpperCase());
        WsCallerPost.call("http://auth.service.example:86/api/user/findpass.json", wsParam, new IWSCallback() {

            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                }
                baseListener.callback(code, msg);
            }
        });
    }

    /**
     * Updates profile fields for the signed-in user; each optional field is sent only when it
     * carries a new value, so the server keeps the fields that were left out.
     */
    public void update(long userId, long time, String sign,
                       String name, String sexCode, String signature, long logo, long birthday,
                       final XListeners.BaseListener baseListener) {
        Map<String, Object> wsParam = new HashMap<String, Object>();
        wsParam.put("userId", userId);
        wsParam.put("time", time);
        wsParam.put("sign", sign);
        // An empty or null name or sexCode is simply left out of the request.
        if (!StringUtils.isEmpty(name)) {
            wsParam.put("name", name);
        }
        if (!StringUtils.isEmpty(sexCode)) {
            wsParam.put("sexCode", sexCode);
        }
        // The signature is sent unless it equals the BaseCall sentinel, so an empty string can
        // still be sent. A null signature throws NullPointerException here, before any request is
        // made.
        if (!signature.equals(INIT_NODATA_NULL)) {//不修改则不传
            wsParam.put("signature", signature);
        }
        // A logo or birthday of 0 or less means "unchanged" and is not sent.
        if (logo > 0) {
            wsParam.put("logo", logo);
        }
        if (birthday > 0) {
            wsParam.put("birthday", birthday);
        }
        WsCallerPost.call("http://auth.service.example:86/api/me/update.json", wsParam, new IWSCallback() {

            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                }
                baseListener.callback(code, msg);
            }
        });
    }

    /**
     * Replaces the user's photos with the id string passed in ids, sent as given along with the
     * signature fields.
     */
    public void updatePhoto(long userId, long time, String sign,
                            String ids, final XListeners.BaseListener baseListener) {
        Map<String, Object> wsParam = new HashMap<String, Object>();
        wsParam.put("userId", userId);
        wsParam.put("time", time);
        wsParam.put("sign", sign);
        wsParam.put("ids", ids);
        WsCallerPost.call("http://auth.service.example:86/api/me/updatePhoto.json", wsParam, new IWSCallback() {

            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                }
                baseListener.callback(code, msg);
            }
        });
    }

    /**
     * Fetches how many shop cards the user holds, optionally filtered by state, and reports the
     * count.
     */
    public void getShopcardCount(long userId, long time, String sign, int state,
                                 final XListeners.GetNumListener getNumListener) {
        Map<String, Object> wsParam = new HashMap<String, Object>();
        wsParam.put("userId", userId);
        wsParam.put("time", time);
        wsParam.put("sign", sign);
        // A state of -1 means no filter, so the state key is left out.
        if (state != -1) {
            wsParam.put("state", state);
        }
        WsCallerPost.call("http://auth.service.example:86/api/me/shopcard/count.json", wsParam, new IWSCallback() {

            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                // A count of -1 tells the listener that no count could be read.
                int count = -1;
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                    // As in regist, the count is parsed whatever the code is, and only a claimed
                    // success is turned into a server error when parsing fails. A network failure
                    // therefore yields -1 together with the network-error code.
                    try {
                        count = UserInfoParse.parseNum(wsReturn.rootObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (code == 0) code = SERVER_ERROR_CODE;
                        msg = "服务器异常，请联系客服";
                    }
                }
                getNumListener.callback(code, msg, count);
            }
        });
    }

    /**
     * Counts the user's coupons with up to three optional filters and reports the result through
     * the same listener type as getShopcardCount.
     */
    public void getCouponCount(long userId, long time, String sign, int effect, int type, int use,
                               final XListeners.GetNumListener getNumListener) {
        Map<String, Object> wsParam = new HashMap<String, Object>();
        wsParam.put("userId", userId);
        wsParam.put("time", time);
        wsParam.put("sign", sign);
        // Each filter set to -1 is omitted. For example, effect=1, type=-1 and use=0 send effect
        // and use but no type key.
        if (effect != -1) {
            wsParam.put("effect", effect);
        }
        if (type != -1) {
            wsParam.put("type", type);
        }
        if (use != -1) {
            wsParam.put("use", use);
        }
        WsCallerPost.call("http://auth.service.example:86/api/me/coupon/count.json", wsParam, new IWSCallback() {

            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                int count = -1;
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                    try {
                        count = UserInfoParse.parseNum(wsReturn.rootObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (code == 0) code = SERVER_ERROR_CODE;
                        msg = "服务器异常，请联系客服";
                    }
                }
                getNumListener.callback(code, msg, count);
            }
        });
    }

    /**
     * Loads one page of shop cards, from start with at most limit items, optionally filtered by
     * state.
     */
    public void getShopcardList(long userId, long time, String sign, int state, int start, int limit,
                                final XListeners.GetCardList getShopcardList) {
        Map<String, Object> wsParam = new HashMap<String, Object>();
        wsParam.put("userId", userId);
        wsParam.put("time", time);
        wsParam.put("sign", sign);
        if (state != -1) {
            wsParam.put("state", state);
        }
        // Paging values are always sent, even when the state filter is omitted.
        wsParam.put("start", start);
        wsParam.put("limit", limit);
        WsCallerPost.call("http://auth.service.example:86/api/me/shopcard/query_list.json", wsParam, new IWSCallback() {

            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                List<CardInfo> cardInfos = null;
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                    // The list is parsed only on success, so failures reach the listener with a
                    // null list rather than an empty one.
                    if (code == 0) {
                        try {
                            cardInfos = UserInfoParse.parseShopcard(wsReturn.rootObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            code = SERVER_ERROR_CODE;
                            msg = "服务器异常，请联系客服";
                        }
                    }
                }
                getShopcardList.callback(code, msg, cardInfos);
            }
        });
    }

    /**
     * Loads one page of the user's coupons. Coupons are parsed into CardInfo objects, so they
     * reach the same GetCardList listener type as shop cards.
     */
    public void getMyCouponList(long userId, long time, String sign, int queryType, int start, int limit,
                                final XListeners.GetCardList getShopcardList) {
        Map<String, Object> wsParam = new HashMap<String, Object>();
        wsParam.put("userId", userId);
        wsParam.put("time", time);
        wsParam.put("sign", sign);
        // A queryType of -1 leaves the key out, as with the other optional filters.
        if (queryType != -1) {
            wsParam.put("queryType", queryType);
        }
        wsParam.put("start", start);
        wsParam.put("limit", limit);
        WsCallerPost.call("http://auth.service.example:86/api/me/coupon/query_list.json", wsParam, new IWSCallback() {

            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                List<CardInfo> cardInfos = null;
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                    if (code == 0) {
                        try {
                            cardInfos = UserInfoParse.parseCoupon(wsReturn.rootObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            code = SERVER_ERROR_CODE;
                            msg = "服务器异常，请联系客服";
                        }
                    }
                }
                getShopcardList.callback(code, msg, cardInfos);
            }
        });
    }

    /**
     * Resolves a wave code for a city. The caller's map is changed in place: code and cityId are
     * added, replacing any earlier values under those keys.
     */
    public void getWave(Map<String, Object> wsParam, String cityId, String waveCode,
                        final XListeners.WaveListener waveListener) {
        wsParam.put("code", waveCode);
        wsParam.put("cityId", cityId);
        WsCallerPost.call("http://auth.service.example:86/api/wave/request.json", wsParam, new IWSCallback() {
            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                // Created before any reply, so the listener always gets a non-null object; on
                // failure its fields are just left unset.
                WaveCodeInfo waveCodeInfo = new WaveCodeInfo();
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                    if (code == 0) {
                        try {
                            // All fields come from the result object. Any missing key throws
                            // JSONException, which discards the partly filled values by turning
                            // the call into a server error, although the object already holds
                            // them.
                            JSONObject jsonObject = wsReturn.rootObject.getJSONObject("result");
                            int type = jsonObject.getInt("type");
                            long id = jsonObject.getLong("id");
                            waveCodeInfo.setType(type);
                            waveCodeInfo.setId(id);
                            // The wave code is copied from the request rather than read from the
                            // reply.
                            waveCodeInfo.setWaveCode(waveCode);
                            waveCodeInfo.setCodeOp(jsonObject.getString("codeOp"));
                            waveCodeInfo.setCodeType(jsonObject.getInt("codeType"));
                            waveCodeInfo.setAreaCode(jsonObject.getString("areaCode"));
                            waveCodeInfo.setAreaType(jsonObject.getString("areaType"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            code = SERVER_ERROR_CODE;
                            msg = "服务器异常，请联系客服";
                        }
                    }
                }
                waveListener.callback(code, msg, waveCodeInfo);
            }
        });
    }

    /**
     * Pages through the ids of shops the user has collected; ShopInfoParse is used here instead of
     * UserInfoParse.
     */
    public void getShopCollectIdList(long userId, long time, String sign, int start, int limit,
                                     final XListeners.GetShopIdListListener getShopIdListListener) {
        Map<String, Object> wsParam = new HashMap<String, Object>();
        wsParam.put("userId", userId);
        wsParam.put("time", time);
        wsParam.put("sign", sign);
        wsParam.put("start", start);
        wsParam.put("limit", limit);
        WsCallerPost.call("http://auth.service.example:86/api/shop/query_collect.json", wsParam, new IWSCallback() {

            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                // Stays null when the code is not zero or when parsing fails.
                List<Long> shopIds = null;
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                    if (code == 0) {
                        try {
                            shopIds = ShopInfoParse.parseShopCollectIds(wsReturn.rootObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            code = SERVER_ERROR_CODE;
                            msg = "服务器异常，请联系客服";
                        }
                    }
                }
                getShopIdListListener.callback(code, msg, shopIds);
            }
        });
    }

    /**
     * Uploads images through XJUploadFile rather than the POST caller. The request carries userId
     * plus the file-path and zoomImgs strings, but no time or sign, and the reply gives a single
     * file id.
     */
    public void uploadImgs(long userId, String files, String zoomImgs, final XListeners.UploadImgsListener uploadImgsListener) {
        HashMap<String, Object> wsParam = new HashMap<>();
        wsParam.put("userId", userId);
        wsParam.put("filePath", files);
        wsParam.put("zoomImgs", zoomImgs);
        XJUploadFile.call("http://images.service.example/img/uploadImgs.json", wsParam, new IWSCallback() {

            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                // A file id of 0 tells the listener that no id was read.
                long fileId = 0L;
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                    if (code == 0) {
                        try {
                            fileId = UserInfoParse.parseUploadImgs(wsReturn.rootObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            code = SERVER_ERROR_CODE;
                            msg = "服务器异常，请联系客服";
                        }
                    }
                }
                uploadImgsListener.callback(code, msg, fileId);
            }
        });
    }

    /**
     * Fetches the user's purse, which reaches the listener as a parsed UserPurse or null.
     */
    public void getMyPurse(long userId, long time, String sign, final XListeners.GetMyPurse getMyPurse) {
        Map<String, Object> wsParam = new HashMap<>();
        wsParam.put("userId", userId);
        wsParam.put("time", time);
        wsParam.put("sign", sign);
        WsCallerPost.call("http://auth.service.example:86/api/me/purse/query.json", wsParam, new IWSCallback() {

            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                // Both this method and getCreditNum report a UserPurse through GetMyPurse; which
                // fields get filled depends on the parser each one calls.
                UserPurse userPurse = null;
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                    if (code == 0) {
                        try {
                            userPurse = UserInfoParse.parsePurse(wsReturn.rootObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            code = SERVER_ERROR_CODE;
                            msg = "服务器异常，请联系客服";
                        }
                    }
                }
                getMyPurse.callback(code, msg, userPurse);
            }
        });
    }

    /**
     * Checks a payment password. The hashed password is added to the caller's map, which must
     * already hold whatever else the endpoint needs.
     */
    public void validatePaypass(Map<String, Object> wsParam, String password, final XListeners.BaseListener baseListener) {
        // Hashed the same way as the login password.
        wsParam.put("password", MD5.toMD5(password).toUpperCase());
        WsCallerPost.call("http://auth.service.example:86/api/me/validate_paypass.json", wsParam, new IWSCallback() {
            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                }
                baseListener.callback(code, msg);
            }
        });
    }

    /**
     * Sets or changes the payment password. When oldPassword is empty or null only the new hash is
     * sent; otherwise the old one is hashed the same way and sent with it.
     */
    public void setPaypass(Map<String, Object> wsParam, String password, String oldPassword, final XListeners.BaseListener baseListener) {
        wsParam.put("password", MD5.toMD5(password).toUpperCase());
        if (!StringUtils.isEmpty(oldPassword)) {
            wsParam.put("oldPassword", MD5.toMD5(oldPassword).toUpperCase());
        }

        WsCallerPost.call("http://auth.service.example:86/api/me/set_paypass.json", wsParam, new IWSCallback() {
            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                }
                baseListener.callback(code, msg);
            }
        });
    }

    /**
     * Queries the user's credit number and returns it inside a UserPurse through the same listener
     * type as getMyPurse.
     */
    public void getCreditNum(long userId, long time, String sign, final XListeners.GetMyPurse getMyPurse) {
        Map<String, Object> wsParam = new HashMap<>();
        wsParam.put("userId", userId);
        wsParam.put("time", time);
        wsParam.put("sign", sign);
        WsCallerPost.call("http://auth.service.example:86/api/me/querycredit.json", wsParam, new IWSCallback() {

            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                UserPurse userPurse = null;
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                    if (code == 0) {
                        try {
                            userPurse = UserInfoParse.parseCreditNum(wsReturn.rootObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            code = SERVER_ERROR_CODE;
                            msg = "服务器异常，请联系客服";
                        }
                    }
                }
                getMyPurse.callback(code, msg, userPurse);
            }
        });
    }

    /**
     * Pages through wallet transactions with four filters plus paging.
     */
    public void queryMyWalletList(long userId, long time, String sign, int state, int cate, int inout, int type, int start,
                                  int limit, final XListeners.GetWalletDetailsList getWalletDetailsList) {
        Map<String, Object> wsParam = new HashMap<>();
        wsParam.put("userId", userId);
        wsParam.put("time", time);
        wsParam.put("sign", sign);
        // Unlike the count and card queries, every filter is sent as given, so a -1 reaches the
        // server as a value instead of being left out.
        wsParam.put("state", state);
        wsParam.put("cate", cate);
        wsParam.put("inout", inout);
        wsParam.put("type", type);
        wsParam.put("start", start);
        wsParam.put("limit", limit);
        WsCallerPost.call("http://auth.service.example:86/api/me/trade/query_list.json", wsParam, new IWSCallback() {

            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                // Despite the variable name, these are WalletInfo entries; the list stays null
                // unless parsing succeeds.
                List<WalletInfo> cardInfos = null;
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                    if (code == 0) {
                        try {
                            cardInfos = UserInfoParse.parseWallet(wsReturn.rootObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            code = SERVER_ERROR_CODE;
                            msg = "服务器异常，请联系客服";
                        }
                    }
                }
                getWalletDetailsList.callback(code, msg, cardInfos);
            }
        });
    }

    /**
     * Pages through cash-coupon log entries. type, start and limit are added to the caller's map,
     * replacing any values already under those keys.
     */
    public void getCashcouponlogList(Map<String, Object> wsParam, int type, int start, int limit, final XListeners.GetCashcouponlogList getCashcouponlogList) {
        wsParam.put("type", type);
        wsParam.put("start", start);
        wsParam.put("limit", limit);
        WsCallerPost.call("http://auth.service.example:86/api/me/cashcouponlog/query_list.json", wsParam, new IWSCallback() {
            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                List<Cashcoupon> cashcoupons = null;
                boolean hasNext = false;
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                    if (code == 0) {
                        try {
                            // hasNext is parsed before the list, so if only the list parse fails
                            // the listener gets the server-error code, a null list and whatever
                            // hasNext value was already read.
                            hasNext = UserInfoParse.parseHasNext(wsReturn.rootObject);
                            cashcoupons = UserInfoParse.parseCashcouponlogList(wsReturn.rootObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            code = SERVER_ERROR_CODE;
                            msg = "服务器异常，请联系客服";
                        }
                    }
                }
                getCashcouponlogList.callback(code, msg, hasNext, cashcoupons);
            }
        });
    }

    /**
     * Sends the caller's map unchanged and reports the cash-coupon amount as an int.
     */
    public void queryCashcoupon(Map<String, Object> wsParam, final XListeners.QueryCashcoupon queryCashcoupon) {
        WsCallerPost.call("http://auth.service.example:86/api/me/querycashcoupon.json", wsParam, new IWSCallback() {
            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                // The default of 0 is also what a failed call reports, so callers must check code
                // to tell "no coupons" apart from an error.
                int cashCoupon = 0;
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                    if (code == 0) {
                        try {
                            cashCoupon = UserInfoParse.parseQueryCashcoupon(wsReturn.rootObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                            code = SERVER_ERROR_CODE;
                            msg = "服务器异常，请联系客服";
                        }
                    }
                }
                queryCashcoupon.callback(code, msg, cashCoupon);
            }
        });
    }

    /**
     * Uploads an error log built entirely by the caller and passes back only the server's status.
     */
    public void upErrorLog(Map<String, Object> wsParam, final XListeners.BaseListener listener) {
        WsCallerPost.call("http://auth.service.example:86/api/setupinfo/upload_errorlog.json", wsParam, new IWSCallback() {
            @Override
            public void callback(WSReturn wsReturn) {
                int code = NETWORK_ERROR_CODE;
                String msg = "网络异常，请检查网络";
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;
                }
                // As elsewhere, listener must be non-null because it is called without a check.
                listener.callback(code, msg);
            }
        });
    }


}
