/*
 * Wraps the order-related HTTP endpoints of the shop API. Each public method fills a parameter map
 * and posts it with WsCallerPost.call to one endpoint. An anonymous IWSCallback then turns the
 * WSReturn into a result code, a message and sometimes a parsed payload, and hands them to a
 * listener from XListeners; waveSend hands them to an Android Handler instead. Several methods add
 * keys to a map the caller built, so that map is changed in place; the rest build a fresh map,
 * usually with userId, time and sign. OrderCall declares no fields, so its calls share no state
 * here and need no fixed order.
 */
package com.misavan.jiebuy.bl.call;

import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bo.BaseBo;
import com.misavan.jiebuy.bl.bo.OderyPayBo;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.OrderRefund;
import com.misavan.jiebuy.bl.vo.ShopCard;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.http.IWSCallback;
import com.misavan.jiebuy.data.net.http.WsCallerPost;
import com.misavan.jiebuy.data.parse.OrderParse;
import com.misavan.jiebuy.uitl.JSONUtils;
import com.misavan.jiebuy.uitl.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The NETWORK_ERROR_CODE and SERVER_ERROR_CODE constants that the callbacks use are not declared
 * or imported in this class, so they reach it through BaseCall.
 */
public class OrderCall extends BaseCall {

    /**
     * Loads one order by id and gives the parsed OrderInfo to the listener. The listener gets null
     * as the order whenever the reply is missing, carries a non-zero code, or fails to parse.
     */
    public void queryOrder(long userId,
                           long id, String sign, long time, final XListeners.QueryOrderListener queryOrderListener) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("userId", userId);
        data.put("id", id);
        // setUser is always sent as 1 here. queryOtherOrder posts to the same query endpoint
        // without it and parses the reply as a goods list instead.
        data.put("setUser", 1);
        data.put("sign", sign);
        data.put("time", time);
        WsCallerPost.call("http://shop-api.example:86/api/"
                        + "order/query.json",
                data,
                new IWSCallback() {

                    @Override
                    public void callback(WSReturn ret) {
                        // These defaults survive only when ret is null, that is, when no reply
                        // reached the callback.
                        String msg = "网络异常，请检查网络";
                        int code = NETWORK_ERROR_CODE;
                        OrderInfo orderInfoBo = null;
                        try {
                            // Only this branch sets code to 0 and parses. A non-zero reply copies
                            // the server's code and errMsg and leaves orderInfoBo null.
                            if (null != ret && ret.code == 0) {
                                code = 0;
                                orderInfoBo = OrderParse.parseOrderInfoBo(ret.rootObject);
                            } else if (null != ret) {
                                code = ret.code;
                                msg = ret.errMsg;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            code = SERVER_ERROR_CODE;
                            msg = "服务器异常，请联系客服";
                        }

                        // The listener is called with the same three arguments on every path
                        // above. Callers must therefore look at code before trusting orderInfoBo.
                        queryOrderListener.callback(code, msg, orderInfoBo);
                    }
                });
    }

    /**
     * Creates an order for one shop from the products string and returns the new id from
     * result.orderId. The key order in the map does not matter to the map itself.
     */
    public void createOrder(long userId, long shopId, String sign, String products, long time, int type,
                            final XListeners.CreateOrderListener createOrderListener) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("userId", userId);
        data.put("products", products);
        data.put("sign", sign);
        data.put("time", time);
        data.put("shopId", shopId);
        data.put("type", type);
        WsCallerPost.call("http://shop-api.example:86/api/"
                        + "order/create.json",
                data,
                new IWSCallback() {

                    @Override
                    public void callback(WSReturn ret) {
                        String msg = "网络异常，请检查网络";
                        int code = NETWORK_ERROR_CODE;
                        // orderId stays 0 when ret is null, when the code is non-zero, or when
                        // parsing fails. A listener should decide on code, not on whether orderId
                        // is 0.
                        long orderId = 0;
                        if (null != ret) {
                            // The server's code and errMsg are copied before the success check. On
                            // success msg is therefore whatever errMsg the server sent, not a
                            // fixed text.
                            code = ret.code;
                            msg = ret.errMsg;
                            if (0 == code) {
                                try {
                                    // getJSONObject and getLong throw JSONException when "result"
                                    // or "orderId" is missing. The broad catch also covers a
                                    // NullPointerException when rootObject is null. Both turn the
                                    // call into SERVER_ERROR_CODE with the server-error message.
                                    org.json.JSONObject res = ret.rootObject
                                            .getJSONObject("result");
                                    orderId = res.getLong("orderId");
                                } catch (Exception e) {

                                    e.printStackTrace();
                                    code = SERVER_ERROR_CODE;
                                    msg = "服务器异常，请联系客服";
                                }

                            }
                        }
                        // On a parse failure the listener sees SERVER_ERROR_CODE, the server-error
                        // message and orderId 0.
                        createOrderListener.callback(code, msg, orderId);
                    }
                });

    }

    /**
     * 复制订单
     */
    public void orderCopy(Map<String, Object> data, long orderId,
                          final XListeners.OrderCopyListener orderCopyListener) {
        // Writes orderId into the caller's map, replacing any orderId already there. The caller's
        // map is then reused as the request body, so it should already hold whatever other keys
        // the endpoint needs.
        data.put("orderId", orderId);
        WsCallerPost.call("http://shop-api.example:86/api/"
                        + "order/copy.json",
                data,
                new IWSCallback() {

                    @Override
                    public void callback(WSReturn ret) {
                        String msg = "网络异常，请检查网络";
                        int code = NETWORK_ERROR_CODE;
                        // This local shadows the orderId parameter. The listener receives the id
                        // parsed by OrderParse.parseOrderCopy, or 0 on any failure, never the id
                        // that was passed in.
                        long orderId = 0;
                        if (null != ret) {
                            code = ret.code;
                            msg = ret.errMsg;
                            if (0 == code) {
                                try {
                                    // Any exception from parseOrderCopy, not just JSONException,
                                    // is caught below and mapped to SERVER_ERROR_CODE.
                                    orderId = OrderParse
                                            .parseOrderCopy(ret.rootObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    code = SERVER_ERROR_CODE;
                                    msg = "服务器异常，请联系客服";
                                }
                            }
                        }
                        orderCopyListener.callback(code, msg, orderId);
                    }
                });

    }

    /**
     * Posts to the same compute endpoint as orderCompute but reads only result.orderId from the
     * reply. orderCompute reads balance and payMoney from that endpoint instead.
     */
    public void computeOrder(long userId, long id, String alternativeIds, String deductionIds, int payType, int type,
                             long shopId, String products, long time, String sign, final XListeners.ComputeListener computeListener) {
        // Every argument is put as given, including empty or null alternativeIds and deductionIds
        // strings. orderCompute leaves out an empty deductionIds.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("userId", userId);
        data.put("products", products);
        data.put("id", id);
        data.put("alternativeIds", alternativeIds);
        data.put("deductionIds", deductionIds);
        data.put("payType", payType);
        data.put("type", type);
        data.put("shopId", shopId);
        data.put("sign", sign);
        data.put("time", time);
        WsCallerPost.call("http://shop-api.example:86/api/"
                        + "order/compute.json",
                data,
                new IWSCallback() {

                    @Override
                    public void callback(WSReturn ret) {
                        String msg = "网络异常，请检查网络";
                        int code = NETWORK_ERROR_CODE;
                        // Stays 0 unless the code is 0 and result.orderId parses as a long.
                        long orderId = 0;
                        if (null != ret) {
                            code = ret.code;
                            msg = ret.errMsg;
                            if (0 == code) {
                                try {
                                    org.json.JSONObject res = ret.rootObject
                                            .getJSONObject("result");
                                    orderId = res.getLong("orderId");
                                } catch (Exception e) {

                                    e.printStackTrace();
                                    code = SERVER_ERROR_CODE;
                                    msg = "服务器异常，请联系客服";
                                }

                            }
                        }
                        // As in createOrder, the listener gets the server's errMsg as msg even
                        // when code is 0.
                        computeListener.callback(code, msg, orderId);
                    }
                });

    }

    /**
     * 订单支付接口
     */
    public void orderPay(OderyPayBo oderyPayBo,
                         final XListeners.OrderPayListener orderPayListener) {
        // Builds the pay request entirely from OderyPayBo getters. Every value is put even when
        // empty, unlike orderCompute, which skips an empty deductionIds and remark.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("userId", oderyPayBo.getUserId());
        data.put("time", oderyPayBo.getTime());
        data.put("sign", oderyPayBo.getSign());
        data.put("id", oderyPayBo.getId());
        data.put("validateCode", oderyPayBo.getValidateCode());
        data.put("validateType", oderyPayBo.getValidateType());
        data.put("alternativeIds", oderyPayBo.getAlternativeIds());
        data.put("deductionIds", oderyPayBo.getDeductionIds());
        data.put("payType", oderyPayBo.getPayType());
        data.put("shopId", oderyPayBo.getShopId());
        data.put("products", oderyPayBo.getProducts());
        data.put("cashPoupon", oderyPayBo.getCashPoupon());

        WsCallerPost.call("http://shop-api.example:86/api/"
                        + "order/pay.json",
                data,
                new IWSCallback() {

                    @Override
                    public void callback(WSReturn ret) {
                        String msg = "网络异常，请检查网络";
                        int code = NETWORK_ERROR_CODE;
                        // Both amounts stay 0.0 on any failure, so a 0.0 payMoney does not show
                        // that nothing is owed. Check code first.
                        double balance = 0.0;
                        double payMoney = 0.0;
                        if (null != ret) {
                            code = ret.code;
                            msg = ret.errMsg;
                            if (0 == code) {
                                try {
                                    org.json.JSONObject res = ret.rootObject
                                            .getJSONObject("result");
                                    // balance is read before payMoney. If the reply has balance
                                    // 12.5 but no payMoney, balance keeps 12.5 while code becomes
                                    // SERVER_ERROR_CODE and payMoney stays 0.0.
                                    balance = res.getDouble("balance");
                                    payMoney = res.getDouble("payMoney");
                                } catch (Exception e) {

                                    e.printStackTrace();
                                    code = SERVER_ERROR_CODE;
                                    msg = "服务器异常，请联系客服";
                                }

                            }

                        }
                        // The listener receives the two doubles in the order balance, payMoney.
                        orderPayListener.callback(code, msg, balance, payMoney);

                    }
                }


        );

    }

    /**
     * 订单计算
     */
    public void orderCompute(Map<String, Object> data, OderyPayBo oderyPayBo,
                             final XListeners.OrderComputeListener orderComputeListener) {
        // Adds the order fields to the caller's map, which the caller is expected to have filled
        // with the remaining request keys. deductionIds is added only when StringUtils.isEmpty
        // reports it non-empty.
        data.put("id", oderyPayBo.getId());
        data.put("alternativeIds", oderyPayBo.getAlternativeIds());
        if (!StringUtils.isEmpty(oderyPayBo.getDeductionIds()))
            data.put("deductionIds", oderyPayBo.getDeductionIds());
        data.put("payType", oderyPayBo.getPayType());
        data.put("products", oderyPayBo.getProducts());
        data.put("orderWay", oderyPayBo.getOrderWay());
        // addrId is sent only when orderWay equals 2. For any other orderWay the address key is
        // left out, or stays as the caller put it.
        if (oderyPayBo.getOrderWay() == 2) {
            data.put("addrId", oderyPayBo.getAddrId());
        }

        // remark is added only when non-empty. Otherwise no remark key is added by this method.
        if (!StringUtils.isEmpty(oderyPayBo.getRemark())) {
            data.put("remark", oderyPayBo.getRemark());
        }
        // cashPoupon is always put, whatever its value, just as in orderPay.
        data.put("cashPoupon", oderyPayBo.getCashPoupon());
        WsCallerPost.call("http://shop-api.example:86/api/"
                        + "order/compute.json",
                data, new IWSCallback() {

                    @Override
                    public void callback(WSReturn ret) {
                        String msg = "网络异常，请检查网络";
                        int code = NETWORK_ERROR_CODE;
                        double balance = 0.0;
                        double payMoney = 0.0;
                        // Same handling as orderPay: a null reply keeps the network defaults, and
                        // a non-zero code copies the server's code and message.
                        if (null != ret) {
                            code = ret.code;
                            msg = ret.errMsg;
                            if (0 == code) {
                                try {
                                    org.json.JSONObject res = ret.rootObject
                                            .getJSONObject("result");
                                    // A missing "result", "balance" or "payMoney" key throws
                                    // JSONException. That is caught below and leaves any amount
                                    // read before the failure in place.
                                    balance = res.getDouble("balance");
                                    payMoney = res.getDouble("payMoney");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    code = SERVER_ERROR_CODE;
                                    msg = "服务器异常，请联系客服";
                                }

                            }

                        }

                        // The listener gets balance and payMoney in the same order as orderPay's
                        // listener does.
                        orderComputeListener.callback(code, msg, balance, payMoney);

                    }
                });
    }

    /**
     * 订单简化支付
     */
    public void orderPaySimple(BaseBo baseBo, long payId, int payType, final XListeners.OrderPaySimpleListener paySimpleListener) {
        // Sends only the credentials from BaseBo, the pay id under the key "id", and payType. No
        // payload is parsed; only code and msg come back.
        Map<String, Object> data = new HashMap<>();
        data.put("userId", baseBo.getUserId());
        data.put("time", baseBo.getTime());
        data.put("sign", baseBo.getSign());
        data.put("id", payId);
        data.put("payType", payType);

        WsCallerPost.call("http://shop-api.example:86/api/"
                        + "order/pay_simple.json",
                data,
                new IWSCallback() {

                    @Override
                    public void callback(WSReturn ret) {
                        String msg = "网络异常，请检查网络";
                        int code = NETWORK_ERROR_CODE;
                        if (null != ret) {
                            code = ret.code;
                            msg = ret.errMsg;
                        }
                        // With a null reply the listener gets NETWORK_ERROR_CODE and the
                        // network-failure message.
                        paySimpleListener.callback(code, msg);
                    }
                }
        );
    }

    /**
     * 发送声波，结果码和信息通过 handler 回传
     */
    public void waveSend(String prevWaveCode, long shopId, long orderId,
                         final Handler handler) {
        // Only shopId and orderId go into the request, with no user credentials.
        Map<String, Object> data = new HashMap<>();
        data.put("shopId", shopId);
        data.put("orderId", orderId);
        WsCallerPost.call("http://shop-api.example:86/api/"
                        + "wave/send.json",
                data, new IWSCallback() {

                    @Override
                    public void callback(WSReturn ret) {
                        // The defaults here differ from the other callbacks. A null reply yields
                        // what = -1 and an empty string, not NETWORK_ERROR_CODE and the
                        // network-failure message.
                        int code = -1;
                        String msg = "";
                        if (null != ret) {
                            code = ret.code;
                            msg = ret.errMsg;

                        }
                        // what carries the server code and obj the errMsg string. sendMessage
                        // queues the message so the Handler processes it on its own Looper's
                        // thread, not on the thread that ran this callback.
                        Message message = new Message();
                        message.what = code;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * 查询我的订单列表，筛选参数为 -1 时不传
     */
    public void queryMyOrderList(Map<String, Object> data, int state, int evaluateState, int type, int way, int start, int limit,
                                 final XListeners.QueryMyOrderListListener queryOrderListener) {
        // Each filter equal to -1 is left out of the map. For example, state -1, evaluateState 0,
        // type -1 and way 3 add only evaluateState=0 and way=3, plus start and limit.
        if (state != -1) {
            data.put("state", state);
        }
        if (evaluateState != -1) {
            data.put("evaluateState", evaluateState);
        }
        if (type != -1) {
            data.put("type", type);
        }
        if (way != -1) {
            data.put("way", way);
        }
        // start and limit are always sent, whatever the filters are.
        data.put("start", start);
        data.put("limit", limit);

        WsCallerPost.call("http://shop-api.example:86/api/"
                        + "me/order/query_list.json",
                data,
                new IWSCallback() {

                    @Override
                    public void callback(WSReturn ret) {
                        String msg = "网络异常，请检查网络";
                        int code = NETWORK_ERROR_CODE;
                        List<OrderInfo> orderInfoBoList = null;
                        try {
                            if (ret.code == 0) {
                                orderInfoBoList = OrderParse.parseMyOrderInfoList(ret.rootObject);
                            } else {
                                msg = ret.errMsg;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            code = SERVER_ERROR_CODE;
                            msg = "服务器异常，请联系客服";
                        }

                        queryOrderListener.callback(code, msg, orderInfoBoList);
                    }
                });
    }


    /**
     * 订单取消
     */
    public void closeOrder(long userId, long time, String sign, long id, final XListeners.BaseListener baseListener) {
        // Sends the order id under the key "orderId", whereas queryOrder uses "id". Only code and
        // msg are passed back.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("userId", userId);
        data.put("sign", sign);
        data.put("time", time);
        data.put("orderId", id);
        WsCallerPost.call("http://shop-api.example:86/api/"
                        + "order/close.json",
                data,
                new IWSCallback() {

                    @Override
                    public void callback(WSReturn ret) {
                        String msg = "网络异常，请检查网络";
                        int code = NETWORK_ERROR_CODE;
                        if (null != ret) {
                            code = ret.code;
                            msg = ret.errMsg;
                        }

                        // No payload is parsed for close; the listener's code alone tells whether
                        // the server accepted it.
                        baseListener.callback(code, msg);
                    }
                });
    }

    /**
     * 订单删除
     */
    public void deleteOrder(long userId, long time, String sign, long id, final XListeners.BaseListener baseListener) {
        // Same request shape and reply handling as closeOrder; only the endpoint differs.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("userId", userId);
        data.put("sign", sign);
        data.put("time", time);
        data.put("orderId", id);
        WsCallerPost.call("http://shop-api.example:86/api/"
                        + "order/delete.json",
                data,
                new IWSCallback() {

                    @Override
                    public void callback(WSReturn ret) {
                        String msg = "网络异常，请检查网络";
                        int code = NETWORK_ERROR_CODE;
                        if (null != ret) {
                            code = ret.code;
                            msg = ret.errMsg;
                        }

                        // With a null reply the listener gets NETWORK_ERROR_CODE and the
                        // network-failure message.
                        baseListener.callback(code, msg);
                    }
                });
    }

    /**
     * 退款申请，描述和图片为空时不传
     */
    public void orderRefund(Map<String, Object> data, long orderId, int refundInfoType, double refundInfoMoney, String refundInfoDesc,
                            int refundInfoReason, String refundPhoIds, final XListeners.BaseListener baseListener) {
        // orderId, type, money and reason are always put into the caller's map. refundInfoMoney
        // goes in as a boxed Double.
        data.put("orderId", orderId);
        data.put("refundInfoType", refundInfoType);
        data.put("refundInfoMoney", refundInfoMoney);
        data.put("refundInfoReason", refundInfoReason);
        // The description and photo ids are added only when non-empty, so an empty string never
        // reaches the server for these two keys.
        if (!StringUtils.isEmpty(refundInfoDesc)) {
            data.put("refundInfoDesc", refundInfoDesc);
        }
        if (!StringUtils.isEmpty(refundPhoIds)) {
            data.put("refundPhoIds", refundPhoIds);
        }
        WsCallerPost.call("http://shop-api.example:86/api/"
                        + "order/refund.json",
                data,
                new IWSCallback() {

                    @Override
                    public void callback(WSReturn ret) {
                        String msg = "网络异常，请检查网络";
                        int code = NETWORK_ERROR_CODE;
                        if (null != ret) {
                            code = ret.code;
                            msg = ret.errMsg;
                        }

                        // Only code and msg are reported; no refund record is parsed from the
                        // reply.
                        baseListener.callback(code, msg);
                    }
                });
    }

    /**
     * 取消订单退款申请接口
     */
    public void orderCancelrefund(Map<String, Object> data, long orderId, final XListeners.BaseListener baseListener) {
        // Adds only orderId to the caller's map, which must already carry any other keys the
        // endpoint needs.
        data.put("orderId", orderId);
        WsCallerPost.call("http://shop-api.example:86/api/"
                        + "order/cancelrefund.json",
                data,
                new IWSCallback() {

                    @Override
                    public void callback(WSReturn ret) {
                        String msg = "网络异常，请检查网络";
                        int code = NETWORK_ERROR_CODE;
                        if (null != ret) {
                            code = ret.code;
                            msg = ret.errMsg;
                        }

                        // With a null reply the listener gets NETWORK_ERROR_CODE and the
                        // network-failure message.
                        baseListener.callback(code, msg);
                    }
                });
    }


    /**
     * 评价提交
     */
    public void commentOrder(Map<String, Object> data, String content, String photoIds, int anonymous, long orderId, int level, int score, int showOrder,
                             final XListeners.BaseListener baseListener) {
        // content is put even when it is empty or null. Only photoIds is checked for emptiness
        // before being added.
        data.put("content", content);
        if (!StringUtils.isEmpty(photoIds)) {
            data.put("photoIds", photoIds);
        }
        // anonymous, level, score and showOrder are ints passed through as given; their ranges are
        // not checked here.
        data.put("anonymous", anonymous);
        data.put("orderId", orderId);
        data.put("level", level);
        data.put("score", score);
        data.put("showOrder", showOrder);

        WsCallerPost.call("http://shop-api.example:86/api/"
                        + "evaluate/insert.json",
                data,
                new IWSCallback() {

                    @Override
                    public void callback(WSReturn ret) {
                        String msg = "网络异常，请检查网络";
                        int code = NETWORK_ERROR_CODE;
                        if (null != ret) {
                            code = ret.code;
                            msg = ret.errMsg;
                        }

                        // The evaluation result is reported as code and msg only.
                        baseListener.callback(code, msg);
                    }
                });

    }

    /**
     * 订单签收
     */
    public void orderReceipt(Map<String, Object> data, long orderId, final XListeners.BaseListener baseListener) {
        // Adds only orderId to the caller's map before posting it to the receipt endpoint.
        data.put("orderId", orderId);
        WsCallerPost.call("http://shop-api.example:86/api/"
                        + "order/receipt.json",
                data,
                new IWSCallback() {

                    @Override
                    public void callback(WSReturn ret) {
                        String msg = "网络异常，请检查网络";
                        int code = NETWORK_ERROR_CODE;
                        if (null != ret) {
                            code = ret.code;
                            msg = ret.errMsg;
                        }

                        // With a null reply the listener gets NETWORK_ERROR_CODE and the
                        // network-failure message.
                        baseListener.callback(code, msg);
                    }
                });

    }


    /**
     * 获取订单支付抵扣信息
     */
    public void getOrderDeduction(long userId, long time, String sign, String area, int payType, final XListeners.GetDeductionListener orderListener) {
        // Builds a fresh map with credentials plus area and payType. On a zero code the reply is
        // parsed into a ShopCard by OrderParse.parseShopCard.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("userId", userId);
        data.put("sign", sign);
        data.put("time", time);
        data.put("area", area);
        data.put("payType", payType);
        WsCallerPost.call("http://shop-api.example:86/api/"
                        + "order/pay_deduction.json",
                data,
                new IWSCallback() {

                    @Override
                    public void callback(WSReturn ret) {
                        String msg = "网络异常，请检查网络";
                        int code = NETWORK_ERROR_CODE;
                        // Stays null unless the code is 0 and parsing succeeds.
                        ShopCard shopCard = null;
                        try {
                            if (ret.code == 0) {
                                shopCard = OrderParse.parseShopCard(ret.rootObject);
                            } else {
                                msg = ret.errMsg;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        orderListener.callback(code, msg, shopCard);
                    }
                });
    }

    /**
     * Fetches a single count from the reply's result object and passes it to the listener together
     * with the code and message.
     */
    public void getPayDeductionCount(long userId, long time, String sign, final XListeners.GetNumListener getNumListener) {
        Map<String, Object> data = new HashMap<>();
        data.put("userId", userId);
        data.put("time", time);
        data.put("sign", sign);
        WsCallerPost.call("http://shop-api.example:86/api/"
                        + "order/pay_deduction_surplus.json",
                data,
                new IWSCallback() {

                    @Override
                    public void callback(WSReturn ret) {
                        String msg = "网络异常，请检查网络";
                        int code = NETWORK_ERROR_CODE;
                        // The count stays -1 only when ret is null or reading the reply throws.
                        // Otherwise it is the value JSONUtils.getInt returns, with 0 passed as its
                        // default.
                        int count = -1;

                        if (null != ret) {
                            code = ret.code;
                            msg = ret.errMsg;
                            try {
                                // result is read whatever the code is, with null and 0 passed as
                                // the defaults to the JSONUtils helpers.
                                JSONObject jsonObject = JSONUtils.getJSONObject(ret.rootObject, "result", null);
                                count = JSONUtils.getInt(jsonObject, "count", 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                                msg = "服务器异常，请联系客服";
                            }
                        }

                        getNumListener.callback(code, msg, count);
                    }
                });
    }

    /**
     * 查询订单退款记录
     */
    public void queryOrderRefundList(Map<String, Object> data, long orderId, final XListeners.QueryOrderRefundListListener queryOrderRefundListListener) {
        // Adds orderId to the caller's map and expects a list of refund records back.
        data.put("orderId", orderId);
        WsCallerPost.call("http://shop-api.example:86/api/"
                        + "order/query_refund.json",
                data,
                new IWSCallback() {

                    @Override
                    public void callback(WSReturn ret) {
                        String msg = "网络异常，请检查网络";
                        int code = NETWORK_ERROR_CODE;
                        // Stays null unless the code is 0 and parseOrderRefundList succeeds.
                        List<OrderRefund> ordeRefundList = null;
                        try {
                            if (ret.code == 0) {
                                ordeRefundList = OrderParse.parseOrderRefundList(ret.rootObject);
                            } else {
                                msg = ret.errMsg;
                            }
                        } catch (JSONException e) {
                            // On a parse failure the listener gets SERVER_ERROR_CODE, the
                            // server-error message and a null list.
                            e.printStackTrace();
                            code = SERVER_ERROR_CODE;
                            msg = "服务器异常，请联系客服";
                        }

                        queryOrderRefundListListener.callback(code, msg, ordeRefundList);
                    }
                });
    }

    /**
     * 查询其他的订单
     */
    public void queryOtherOrder(long userId, long id, String sign, long time, final XListeners.QueryOtherOrderListener queryOtherOrderListener) {
        // Posts to the same query endpoint as queryOrder but without setUser. The reply is read as
        // a list of GoodsInfo rather than one OrderInfo.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("userId", userId);
        data.put("time", time);
        data.put("sign", sign);
        data.put("id", id);
        WsCallerPost.call("http://shop-api.example:86/api/"
                        + "order/query.json",
                data,
                new IWSCallback() {

                    @Override
                    public void callback(WSReturn ret) {
                        String msg = "网络异常，请检查网络";
                        int code = NETWORK_ERROR_CODE;
                        // Stays null unless the code is 0 and parseOtherOrderInfo succeeds.
                        List<GoodsInfo> list = null;
                        try {
                            if (ret.code == 0) {
                                list = OrderParse.parseOtherOrderInfo(ret.rootObject);
                            } else {
                                msg = ret.errMsg;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            code = SERVER_ERROR_CODE;
                            msg = "服务器异常，请联系客服";
                        }

                        // The listener receives the goods list, or null, together with the code
                        // and message.
                        queryOtherOrderListener.callback(code, msg, list);
                    }
                });
    }

}
