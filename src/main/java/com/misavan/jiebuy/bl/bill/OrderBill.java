/*
 * Wraps the order-related requests of OrderCall so that results reach an Android Handler as
 * Messages. Each public method first builds a listener that turns the asynchronous callback into a
 * Message. It then attaches authentication and starts the call, in one of two ways: a fresh
 * System.currentTimeMillis() value together with getSign over that same value, or the map returned
 * by initParam(context, true). Handlers tell outcomes apart by msg.what, which is 0/-1 for most
 * calls and PAGE_GET_LIST_YES/NO for lists, with other BaseBill constants in a few places.
 * Payloads travel in the Bundle or in obj.
 */
package com.misavan.jiebuy.bl.bill;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bo.BaseBo;
import com.misavan.jiebuy.bl.bo.OderyPayBo;
import com.misavan.jiebuy.bl.call.OrderCall;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.OrderRefund;
import com.misavan.jiebuy.bl.vo.ShopCard;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.uitl.MD5;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderBill extends BaseBill {
	/**
	 * Every method in this class sends its request through this one OrderCall, which the
	 * constructor creates once per OrderBill.
	 */
	private OrderCall orderCall;

	public OrderBill() {
		this.orderCall = new OrderCall();
	}

	/**
	 * 创建订单
	 * 
	 * @param userId
	 * @param shopId
	 * @param products
	 * @param context
	 * @param handler
	 */
	public void createOrder(Context context, long userId, long shopId,
			String products, int payType, final Handler handler) {

		// The listener only packs the result into a Message and hands it to the caller's handler,
		// which delivers it on its own Looper, so any UI work stays on the handler's side.
		final XListeners.CreateOrderListener lister = new XListeners.CreateOrderListener() {

			@Override
			public void callback(int code, String info, long orderId) {
				Message msg = new Message();

				// A nonzero orderId counts as success whatever the code is. The id goes into the
				// Bundle under "orderId" with what 0. With orderId 0 the info text goes into obj
				// with what -1.
				if (orderId != 0) {
					Bundle b = new Bundle();
					b.putLong("orderId", orderId);
					msg.setData(b);
					msg.what = 0;
				} else {
					msg.obj = info;
					msg.what = -1;
				}

				handler.sendMessage(msg);
			}
		};

		// The clock is read once so that the sign and the request carry the same timestamp. Two
		// separate readings could differ by a millisecond.
		long newTime = System.currentTimeMillis();
		String sign = getSign(context, newTime);
		this.orderCall.createOrder(userId, shopId, sign, products, newTime,
				payType, lister);

	}

	/**
	 * 查询订单
	 * 
	 * @param userId
	 * @param id
	 * @param context
	 * @param handler
	 */
	public void queryOrder(Context context, long userId, long id,
			final Handler handler) {

		final XListeners.QueryOrderListener lister = new XListeners.QueryOrderListener() {

			@Override
			public void callback(int code, String info, OrderInfo orderInfoBo) {
				Message msg = new Message();

				// Success is judged only by a non-null OrderInfo, which is stored as Serializable
				// under "orderInfoBo". The code argument is not examined.
				if (orderInfoBo != null) {
					Bundle b = new Bundle();
					b.putSerializable("orderInfoBo", orderInfoBo);
					msg.setData(b);
					msg.what = 0;
				} else {
					msg.obj = info;
					msg.what = -1;
				}

				handler.sendMessage(msg);
			}
		};

		long newTime = System.currentTimeMillis();
		String sign = getSign(context, newTime);
		this.orderCall.queryOrder(userId, id, sign, newTime, lister);
	}

	/**
	 * 计算订单，获取优惠之后的付款金额
	 * 
	 * @param userId
	 * @param id
	 * @param alternativeIds
	 * @param deductionIds
	 * @param payType
	 * @param payCouponCheck
	 * @param context
	 * @param handler
	 */
	public void computeOrder(Context context, long userId, long id,
			String alternativeIds, String deductionIds, int payType,
			int payCouponCheck, long shopId, String products,
			final Handler handler) {

		final XListeners.ComputeListener lister = new XListeners.ComputeListener() {

			@Override
			public void callback(int code, String info, long orderId) {
				Message msg = new Message();

				// Reports the computed order in the same shape as createOrder: a nonzero orderId
				// means success and is stored under "orderId".
				if (orderId != 0) {
					Bundle b = new Bundle();
					b.putLong("orderId", orderId);
					msg.setData(b);
					msg.what = 0;
				} else {
					msg.obj = info;
					msg.what = -1;
				}

				handler.sendMessage(msg);
			}
		};

		long newTime = System.currentTimeMillis();
		String sign = getSign(context, newTime);
		// Here the timestamp is passed before the sign, the reverse of createOrder and queryOrder,
		// so keep this argument order when editing the call.
		this.orderCall.computeOrder(userId, id, alternativeIds, deductionIds,
				payType, payCouponCheck, shopId, products, newTime, sign, lister);
	}

	/**
	 * 订单支付
	 * 
	 * @param oderyPayBo
	 * @param handler
	 */
	public void orderPay(Context context, OderyPayBo oderyPayBo,
			final Handler handler) {
		// 取uid
		UserInfo user = super.cacheManager.getUserInfo(context);
		// The caller's OderyPayBo is modified in place: user id, time and sign, and for
		// validateType 2 also the validate code, are overwritten before sending. The user comes
		// from cacheManager, so a cached user must exist or getId fails.
		oderyPayBo.setUserId(user.getId());
		long newTime = System.currentTimeMillis();

		// 验证码的处理
		if (oderyPayBo.getValidateType() == 2) {
			// 转换
			String password = MD5.toMD5(oderyPayBo.getValidateCode()
					+ String.valueOf(newTime)).toUpperCase();
			// For validateType 2 the plain code is replaced with the uppercased result of
			// MD5.toMD5 over the code followed by the timestamp digits; for example code "1234"
			// with time 1000 hashes "12341000". Other validate types are sent as given.
			oderyPayBo.setValidateCode(password);
		}
		// The same newTime value feeds the hash above, setTime here and the sign below, so all
		// three agree.
		oderyPayBo.setTime(newTime);

		String sign = getSign(context, newTime);
		oderyPayBo.setSign(sign);

		final XListeners.OrderPayListener lister = new XListeners.OrderPayListener() {

			@Override
			public void callback(int code, String info, double balance,
					double payMoney) {
				Message msg = new Message();

				Bundle b = new Bundle();

				b.putDouble("balance", balance);
				b.putDouble("payMoney", payMoney);
				msg.setData(b);

				// Unlike the methods above, the raw result code becomes what and obj holds info in
				// every case. Balance and payMoney are put into the Bundle whatever the outcome,
				// so a handler should check what before reading them.
				msg.what = code;
				msg.obj = info;
				handler.sendMessage(msg);
			}
		};
		this.orderCall.orderPay(oderyPayBo, lister);
	}

	/**
	 * 简单-订单支付
	 * 
	 * @param id
	 * @param type
	 * @param handler
	 */
	public void orderPaysimple(Context context, long id, int type,
			final Handler handler) {
		// 取uid
		UserInfo user = super.cacheManager.getUserInfo(context);
		// The simple payment carries user id, time and sign in a BaseBo, while the order id and
		// type travel as separate arguments.
		final long newTime = System.currentTimeMillis();
		String sign = getSign(context, newTime);

		BaseBo baseBo = new BaseBo();
		baseBo.setUserId(user.getId());
		baseBo.setTime(newTime);
		// 设置通用的参数
		baseBo.setSign(sign);

		final XListeners.OrderPaySimpleListener lister = new XListeners.OrderPaySimpleListener() {

			@Override
			public void callback(int code, String info) {
				Message msg = new Message();
				msg.what = code;
				msg.obj = info;
				handler.sendMessage(msg);
			}
		};

		this.orderCall.orderPaySimple(baseBo, id, type, lister);
	}

	/**
	 * 订单计算
	 * 
	 * @param context
	 * @param oderyPayBo
	 * @param handler
	 */
	public void orderCompute(Context context, OderyPayBo oderyPayBo,
			final Handler handler) {
		// Authenticates through the initParam map instead of a timestamp and sign of its own.
		Map<String, Object> param = this.initParam(context, true);
		// 订单计算
		final XListeners.OrderComputeListener lister = new XListeners.OrderComputeListener() {

			@Override
			public void callback(int errCode, String errMsg, double balance,
					double money) {
				Message msg = new Message();
				// The handler gets errCode as what and errMsg as obj, with no Bundle attached.
				msg.what = errCode;
				msg.obj = errMsg;
				// 发送数据
				handler.sendMessage(msg);
			}

		};
		this.orderCall.orderCompute(param, oderyPayBo, lister);
	}

	/**
	 * 获取我的订单列表
	 * 
	 * @param handler
	 * @param context
	 * @param state
	 * @param evaluateState
	 * @param type
	 * @param payType
	 * @param start
	 * @param limit
	 */
	public void queryMyOrderList(final Handler handler, Context context,
			int state, int evaluateState, int type, int payType, int start,
			int limit) {
		XListeners.QueryMyOrderListListener lister = new XListeners.QueryMyOrderListListener() {
			@Override
			public void callback(int code, String info,
					List<OrderInfo> datalist) {
				Message msg = new Message();

				if (datalist != null) {
					Bundle b = new Bundle();
					// The cast needs the listener's list to be an ArrayList at runtime, or it
					// throws ClassCastException. Success is sent as PAGE_GET_LIST_YES and failure
					// as PAGE_GET_LIST_NO.
					b.putSerializable("datalist", (ArrayList) datalist);
					msg.setData(b);
					msg.what = PAGE_GET_LIST_YES;
				} else {
					msg.obj = info;
					msg.what = PAGE_GET_LIST_NO;
				}

				handler.sendMessage(msg);
			}
		};

		// The state, evaluation, type and payment filters, together with the start/limit paging
		// values, are passed to OrderCall unchanged.
		Map<String, Object> param = this.initParam(context, true);
		this.orderCall.queryMyOrderList(param, state, evaluateState, type, payType, start, limit, lister);
	}

	/**
	 * 删除订单
	 * 
	 * @param handler
	 * @param context
	 * @param id
	 */
	public void deleteOrder(final Handler handler, Context context, long id) {
		// 订单删除
		final XListeners.BaseListener lister = new XListeners.BaseListener() {

			@Override
			public void callback(int errCode, String errMsg) {
				Message msg = new Message();
				// Starts as a failure (what -1, errMsg in obj), and errCode 0 switches it to
				// success. On success arg1 is also set to -1.
				msg.what = -1;
				msg.obj = errMsg;
				if (errCode == 0) {
					// 成功
					msg.arg1 = -1;
					msg.what = 0;
				}

				// 发送数据
				if (handler != null) {
					// With a null handler the result is dropped without error.
					handler.sendMessage(msg);
				}

			}

		};
		// Sends the cached user's id and a sign over newTime, so getUserInfo must return a user.
		long newTime = System.currentTimeMillis();
		this.orderCall.deleteOrder(super.cacheManager.getUserInfo(context)
				.getId(), newTime, this.getSign(context, newTime), id, lister);

	}

	/**
	 * 关闭订单
	 * 
	 * @param handler
	 * @param context
	 * @param id
	 */
	public void closeOrder(final Handler handler, Context context, long id) {
		// 取消订单
		final XListeners.BaseListener lister = new XListeners.BaseListener() {
			@Override
			public void callback(int errCode, String errMsg) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errMsg;
				// 成功
				if (errCode == 0) {
					msg.what = 0;
				}

				// 发送数据
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		};
		// Builds the same user id, timestamp and sign arguments as deleteOrder. Its listener
		// differs only by leaving arg1 at its default.
		long newTime = System.currentTimeMillis();
		this.orderCall.closeOrder(super.cacheManager.getUserInfo(context)
				.getId(), newTime, this.getSign(context, newTime), id, lister);
	}

	/**
	 * 订单评论
	 * 
	 * @param handler
	 * @param context
	 * @param content
	 * @param photoIds
	 * @param level
	 * @param score
	 * @param id
	 * @param showOrder
	 */
	public void commentOrder(final Handler handler, Context context,
			String content, String photoIds,int anonymous, long id, int level, int score,
			int showOrder) {
		final XListeners.BaseListener lister = new XListeners.BaseListener() {

			@Override
			public void callback(int errCode, String errMsg) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errMsg;
				// 成功
				if (errCode == 0) {
					// A successful comment is reported as RESULT_SUCCEED_ANOTHER, not 0, so
					// handlers must check for that code.
					msg.what = RESULT_SUCCEED_ANOTHER;
				}

				// 发送数据
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}

		};

		// Anonymous sits between photoIds and id in the call, so the argument order has to match
		// OrderCall.commentOrder.
		Map<String, Object> param = this.initParam(context, true);
		this.orderCall.commentOrder(param, content, photoIds,anonymous, id, level, score,
				showOrder, lister);
	}

	/**
	 * 订单申请退款
	 * 
	 * @param handler
	 * @param context
	 * @param id
	 * @param type
	 * @param money
	 * @param desc
	 * @param reason
	 * @param photoIds
	 */
	public void orderRefund(final Handler handler, Context context, long id,
			int type, double money, String desc, int reason, String photoIds) {
		// 回调
		final XListeners.BaseListener lister = new XListeners.BaseListener() {

			@Override
			public void callback(int errCode, String errMsg) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errMsg;
				if (errCode == 0) {
					// 成功
					msg.what = 0;
				}

				// 发送数据
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}

		};
		// The refund amount is forwarded as a double without rounding or checks here.
		Map<String, Object> param = this.initParam(context, true);
		this.orderCall.orderRefund(param, id, type, money, desc, reason,
				photoIds, lister);
	}

	/**
	 * 确认收货
	 * 
	 * @param handler
	 * @param context
	 * @param id
	 */
	public void orderReceipt(final Handler handler, Context context, long id) {

		final XListeners.BaseListener lister = new XListeners.BaseListener() {

			@Override
			public void callback(int code, String info) {
				Message msg = new Message();

				msg.what = -1;
				msg.obj = info;
				// Code 0 gives what 0 and anything else -1; info stays in obj in both cases.
				if (code == 0) {
					msg.what = 0;
				}

				if (handler != null) {
					handler.sendMessage(msg);
				}
			}

		};
		Map<String, Object> param = this.initParam(context, true);
		this.orderCall.orderReceipt(param, id, lister);
	}

	/**
	 * 获取能付款使用的优惠卷
	 * 
	 * @param handler
	 * @param context
	 * @param area
	 * @param payType
	 */
	public void getDeduction(final Handler handler, Context context,
			String area, int payType) {
		final XListeners.GetDeductionListener lister = new XListeners.GetDeductionListener() {

			@Override
			public void callback(int code, String info, ShopCard shopcard) {
				Message msg = new Message();

				if (shopcard != null) {
					Bundle b = new Bundle();
					b.putSerializable("pay_deduction", shopcard);
					msg.setData(b);
					msg.what = 0;
				} else {
					msg.obj = info;
					// A missing ShopCard is reported with what -2 rather than the -1 used by the
					// other failures in this class.
					msg.what = -2;
				}

				handler.sendMessage(msg);
			}
		};

		long newTime = System.currentTimeMillis();
		this.orderCall.getOrderDeduction(super.cacheManager
				.getUserInfo(context).getId(), newTime, this.getSign(context,
				newTime), area, payType, lister);
	}

	/**
	 * 获取能消费的优惠券数量 （符合地区，符合商家，符合消费对象）
	 * 
	 * @param handler
	 * @param context
	 */
	public void getPayDeductionCount(final Handler handler, Context context) {
		final XListeners.GetNumListener lister = new XListeners.GetNumListener() {

			@Override
			public void callback(int code, String info, int count) {
				Message msg = new Message();

				// Both success branches report RESULT_SUCCEED_OTHER. A zero count leaves arg1 at
				// its default of 0, so the handler can read arg1 either way.
				msg.what = -1;
				msg.obj = info;
				if (code == 0) {
					if (count > 0) {
						msg.arg1 = count;
						msg.what = RESULT_SUCCEED_OTHER;
					} else {
						msg.what = RESULT_SUCCEED_OTHER;
					}

				}

				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		};

		// The count request carries only the cached user id, timestamp and sign, with no area or
		// pay type.
		long newTime = System.currentTimeMillis();
		this.orderCall.getPayDeductionCount(super.cacheManager.getUserInfo(
				context).getId(), newTime, this.getSign(context, newTime),
				lister);
	}

	/**
	 * 取消退款
	 * 
	 * @param handler
	 * @param context
	 * @param id
	 */
	public void orderCancelrefund(final Handler handler, Context context,
			long id) {
		final XListeners.BaseListener lister = new XListeners.BaseListener() {

			@Override
			public void callback(int code, String desc) {
				Message msg = new Message();

				msg.what = -1;
				msg.obj = desc;
				// Follows the same pattern as the other BaseListener callbacks: what 0 for code 0,
				// otherwise -1, with desc always in obj.
				if (code == 0) {
					msg.what = 0;
				}

				if (handler != null) {
					handler.sendMessage(msg);
				}
			}

		};

		Map<String, Object> param = this.initParam(context, true);
		this.orderCall.orderCancelrefund(param, id, lister);
	}

	/**
	 * 申诉记录
	 * 
	 * @param handler
	 * @param context
	 * @param orderId
	 */
	public void queryOrderRefundList(final Handler handler, Context context,
			long orderId) {
		XListeners.QueryOrderRefundListListener lister = new XListeners.QueryOrderRefundListListener() {

					@Override
					public void callback(int code, String info,
							List<OrderRefund> datalist) {
						Message msg = new Message();

						if (datalist != null) {
							Bundle b = new Bundle();
							// Uses the same ArrayList cast as queryMyOrderList, with the list
							// stored under "datalist".
							b.putSerializable("datalist", (ArrayList) datalist);
							msg.setData(b);
							msg.what = PAGE_GET_LIST_YES;
						} else {
							msg.obj = info;
							msg.what = PAGE_GET_LIST_NO;
						}

						handler.sendMessage(msg);
					}
				};

		Map<String, Object> param = this.initParam(context, true);
		this.orderCall.queryOrderRefundList(param, orderId, lister);
	}

	/**
	 * 获取代购商品
	 * 
	 * @param orderId
	 * @param handler
	 * @param context
	 */
	public void queryOtherOrder(Context context, long userId, long orderId,
			final Handler handler) {

		final XListeners.QueryOtherOrderListener lister = new XListeners.QueryOtherOrderListener() {

			@Override
			public void callback(int code, String info,
					List<GoodsInfo> goodlist) {
				Message msg = new Message();

				if (goodlist != null) {

					// The goods list goes straight into obj instead of a Bundle, so on what 0 the
					// handler reads obj as List<GoodsInfo>.
					msg.obj = goodlist;
					msg.what = 0;
				} else {
					msg.obj = info;
					msg.what = -1;
				}

				handler.sendMessage(msg);
			}
		};

		long newTime = System.currentTimeMillis();
		String sign = getSign(context, newTime);
		// The user id here comes from the caller rather than from cacheManager.
		this.orderCall.queryOtherOrder(userId, orderId, sign, newTime, lister);
	}

	/**
	 * 订单复制
	 * 
	 * @param handler
	 * @param context
	 * @param orderId
	 */
	public void orderCopy(final Handler handler, Context context, long orderId) {
		final XListeners.OrderCopyListener lister = new XListeners.OrderCopyListener() {
			@Override
			public void callback(int code, String desc, long outOrderId) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = desc;
				// Success needs both code 0 and a positive outOrderId; for example code 0 with
				// outOrderId 0 still produces -1. The new id is placed under "orderId".
				if (code == 0 && outOrderId > 0) {
					// 成功
					msg.what = RESULT_SUCCEED_ANOTHER;
					Bundle b = new Bundle();
					b.putLong("orderId", outOrderId);
					msg.setData(b);
				}

				// 发送数据
				handler.sendMessage(msg);
			}
		};
		Map<String, Object> param = this.initParam(context, true);
		this.orderCall.orderCopy(param, orderId, lister);
	}

}
