/*
 * Wraps ShopCall requests for shop lists, products, evaluations, photos, favourites and reports,
 * turning each asynchronous callback into a Message for the caller's Handler. Some requests go out
 * with no user data; others sign with a single timestamp, use the initParam map, or, in
 * getShopProduct, pick a form depending on whether a cached user exists. A successful favourite
 * add or removal of a shop also updates the list of collected shop ids kept through cacheManager.
 * The cart methods work directly on the Cart singleton and check stock before adding.
 */
package com.misavan.jiebuy.bl.bill;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.call.ShopCall;
import com.misavan.jiebuy.bl.vo.AppraiseInfo;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.MenuInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.activitys.shop.fragment.Cart;
import com.misavan.jiebuy.uitl.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopBill extends BaseBill {

	/**
	 * Every request in this class goes through this single ShopCall instance.
	 */
	private ShopCall shopCall = new ShopCall();

	/**
	 * 获取商家列表
	 * 
	 * @param handler
	 * @param area
	 * @param industry
	 * @param iconSubId
	 * @param longitude
	 * @param latitude
	 * @param order
	 * @param start
	 * @param limit
	 */
	public void getShopList(final Handler handler, String area, long industry,
			int iconSubId, double longitude, double latitude, int order,
			int start, int limit, String lable, long shopLable) {

		XListeners.GetShopListListener lister = new XListeners.GetShopListListener() {

			@Override
			public void callback(int errCode, String errMsg, boolean hasNext,
					List<ShopInfo> infoList) {
				Message msg = new Message();

				// A non-null list means success whatever errCode is, and hasNext is only stored on
				// that path.
				if (infoList != null) {
					Bundle b = new Bundle();
					b.putSerializable("datalist", (ArrayList) infoList);
					b.putBoolean("hasNext", hasNext);
					msg.setData(b);
					msg.what = PAGE_GET_LIST_YES;
				} else {
					msg.obj = errMsg;
					msg.what = PAGE_GET_LIST_NO;
				}
				handler.sendMessage(msg);
			}
		};

		// The shop list request carries no user id, timestamp or sign.
		this.shopCall.getShopList(area, industry, iconSubId, longitude,
				latitude, order, start, limit, lable, shopLable, lister);
	}

	/**
	 * 获取商家产品列表
	 * 
	 * @param handler
	 * @param context
	 * @param shopId
	 * @param classifyId
	 * @param start
	 * @param limit
	 */
	public void getShopProduct(final Handler handler, Context context,
			long shopId, long classifyId, int start, int limit) {
		XListeners.GetProductListListener lister = new XListeners.GetProductListListener() {

			@Override
			public void callback(int code, String info,
					List<MenuInfo> datalist) {
				Message msg = new Message();

				if (datalist != null) {
					Bundle b = new Bundle();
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
		long newTime = System.currentTimeMillis();

		// A cached user selects the signed request; otherwise the request is sent with zero user
		// id, zero time and an empty sign, so browsing products works without a user.
		if (super.cacheManager.getUserInfo(context) != null) {
			this.shopCall.getShopProduct(super.cacheManager
					.getUserInfo(context).getId(), newTime, this.getSign(
					context, newTime), shopId, classifyId, start, limit, lister);
		} else {
			this.shopCall.getShopProduct(0, 0, "", shopId, classifyId, start, limit,
					lister);
		}
	}

	/**
	 * 获取评价列表
	 * 
	 * @param handler
	 * @param shopId
	 * @param statistics
	 * @param photoCount
	 * @param level
	 * @param start
	 * @param limit
	 */
	public void getEvaluateList(final Handler handler, long shopId,
			int statistics, int photoCount, int level, int start, int limit) {
		XListeners.GetAppraiseListListener lister = new XListeners.GetAppraiseListListener() {

			@Override
			public void callback(int code, String errMsg,
					List<AppraiseInfo> datalist,
					AppraiseInfo.Statistics statistics) {
				Message msg = new Message();

				if (datalist != null) {
					Bundle b = new Bundle();
					b.putSerializable("datalist", (ArrayList) datalist);
					// The Statistics object travels next to the list under "dataparams" and may be
					// null if the callback passes none.
					b.putSerializable("dataparams", statistics);
					msg.setData(b);
					msg.what = PAGE_GET_LIST_YES;

				} else {
					msg.obj = errMsg;
					msg.what = PAGE_GET_LIST_NO;
				}
				handler.sendMessage(msg);
			}

		};
		// Like getShopList, this request has no user or sign.
		this.shopCall.getEvaluateList(shopId, statistics, photoCount, level,
				start, limit, lister);
	}

	/**
	 * @param handler
	 * @param context
	 * @param start
	 * @param limit
	 */
	public void getShopCollectList(final Handler handler, Context context,
			int start, int limit) {
		XListeners.ShopCollectListListener lister = new XListeners.ShopCollectListListener() {

			@Override
			public void callback(int code, String info, List<ShopInfo> datalist) {
				Message msg = new Message();

				if (datalist != null) {
					Bundle b = new Bundle();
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

		long newTime = System.currentTimeMillis();
		// The collected-shop list is fetched for the cached user, so a user must be cached.
		this.shopCall.getShopCollectList(super.cacheManager
				.getUserInfo(context).getId(), newTime, this.getSign(context,
				newTime), start, limit, lister);
	}

	/**
	 * 商家收藏
	 * 
	 * @param handler
	 * @param context
	 * @param shopId
	 */
	public void shopCollect(final Handler handler, Context context,
			final long shopId) {
		// 回调函数
		XListeners.BaseListener lister = new XListeners.BaseListener() {
			@Override
			public void callback(int errCode, String errMsg) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errMsg;
				// 成功
				if (errCode == 0) {
					msg.what = 0;
					// The local id list is changed only after the server reports success, keeping
					// it aligned with confirmed favourites.
					updateShopCollectIds(shopId, true);
				}

				// 发送数据
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		};

		long newTime = System.currentTimeMillis();
		this.shopCall.shopCollect(super.cacheManager.getUserInfo(context)
				.getId(), newTime, this.getSign(context, newTime), shopId,
				lister);
	}

	/**
	 * 取消商家收藏
	 * 
	 * @param handler
	 * @param context
	 * @param shopId
	 */
	public void shopCollectRemove(final Handler handler, Context context,
			final long shopId) {
		// 取消商家收藏
		XListeners.BaseListener lister = new XListeners.BaseListener() {
			@Override
			public void callback(int errCode, String errMsg) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errMsg;
				if (errCode == 0) {
					// A successful removal is reported as RESULT_SUCCEED_OTHER, not 0, unlike
					// shopCollect.
					msg.what = RESULT_SUCCEED_OTHER;
					// Removes the id from the local list only after a confirmed removal.
					updateShopCollectIds(shopId, false);
				}
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		};
		long newTime = System.currentTimeMillis();
		this.shopCall.shopCollectRemove(super.cacheManager.getUserInfo(context)
				.getId(), newTime, this.getSign(context, newTime), shopId,
				lister);
	}

	/**
	 * 修改本地保存收藏的商家ID列表
	 * 
	 * @param shopId
	 * @param add
	 */
	private void updateShopCollectIds(long shopId, boolean add) {
		// Reads, edits and writes back the whole list through cacheManager; a null stored list is
		// treated as empty.
		List<Long> collectList = super.cacheManager.getShopCollectIds();
		if (collectList == null) {
			collectList = new ArrayList<Long>();
		}
		if (add) {
			// The contains check keeps each id at most once, so repeated adds leave a single
			// entry.
			if (!collectList.contains(shopId)) {
				collectList.add(shopId);
			}
		} else {
			if (collectList.contains(shopId)) {
				// Long.valueOf selects remove(Object); a bare long would be widened to remove(int
				// index) instead.
				collectList.remove(Long.valueOf(shopId));
			}
		}

		super.cacheManager.saveShopCollectIds(collectList);
	}

	/**
	 * 获取商品收藏列表
	 * 
	 * @param handler
	 * @param context
	 * @param statistics
	 * @param state
	 * @param start
	 * @param limit
	 */
	public void getGoodCollectList(final Handler handler, Context context,
			int statistics, int state, int start, int limit) {
		XListeners.GetCollectProductListListener lister = new XListeners.GetCollectProductListListener() {

			@Override
			public void callback(int code, String info,
					GoodsInfo.Statistics statistics, List<GoodsInfo> datalist) {
				Message msg = new Message();

				if (datalist != null) {
					Bundle b = new Bundle();
					b.putSerializable("datalist", (ArrayList) datalist);
					b.putSerializable("dataparams", statistics);
					msg.setData(b);
					msg.what = PAGE_GET_LIST_YES;
				} else {
					msg.obj = info;
					msg.what = PAGE_GET_LIST_NO;
				}

				handler.sendMessage(msg);
			}
		};

		// Uses the initParam map, with statistics, state and paging passed alongside it.
		Map<String, Object> param = this.initParam(context, true);
		this.shopCall.getGoodCollectList(param, statistics, state, start, limit, lister);
	}

	/**
	 * @param handler
	 * @param context
	 * @param productId
	 */
	public void productCollect(final Handler handler, Context context,
			final long productId) {
		// 商品收藏
		XListeners.BaseListener lister = new XListeners.BaseListener() {
			@Override
			public void callback(int errCode, String errMsg) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errMsg;
				// 成功
				if (errCode == 0) {
					// On success obj holds the autoboxed productId instead of the message text, so
					// the handler can see which product changed.
					msg.obj = productId;
					msg.what = 0;
				}

				// 发送数据
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		};

		long newTime = System.currentTimeMillis();
		this.shopCall.productCollect(super.cacheManager.getUserInfo(context)
				.getId(), newTime, this.getSign(context, newTime), productId,
				lister);
	}

	/**
	 * 取消商品收藏
	 * 
	 * @param handler
	 * @param context
	 * @param productId
	 */
	public void productCollectRemove(Handler handler, Context context,
			long productId) {
		// 取消商品收藏
		final XListeners.BaseListener lister = new XListeners.BaseListener() {
			@Override
			public void callback(int errCode, String errMsg) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = errMsg;
				// 成功
				if (errCode == 0) {

					// On success obj again holds the productId, here under code
					// RESULT_SUCCEED_OTHER.
					msg.obj = productId;
					msg.what = RESULT_SUCCEED_OTHER;
				}

				// 发送数据
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		};

		long newTime = System.currentTimeMillis();
		this.shopCall.productCollectRemove(super.cacheManager
				.getUserInfo(context).getId(), newTime, this.getSign(context,
				newTime), productId, lister);
	}

	/**
	 * 获取商家详情
	 * 
	 * @param handler
	 * @param context
	 * @param id
	 * @param userx
	 * @param usery
	 */
	public void getShopInfo(final Handler handler, Context context, long id,
			double userx, double usery) {
		XListeners.GetShopInfoListener lister = new XListeners.GetShopInfoListener() {

			@Override
			public void callback(int code, String info, ShopInfo shopInfo) {
				Message msg = new Message();
				// Failure is sent as GET_SHOP_INFO_NO. Success is sent as GET_SHOP_INFO_YES with
				// the ShopInfo in obj. Only the code decides which.
				msg.what = GET_SHOP_INFO_NO;
				msg.obj = info;
				if (code == 0) {
					// On success obj is replaced by the ShopInfo, which may be null if the
					// callback supplies none.
					msg.obj = shopInfo;
					msg.what = GET_SHOP_INFO_YES;
				}

				handler.sendMessage(msg);
			}
		};

		long newTime = System.currentTimeMillis();
		this.shopCall.getShopInfo(super.cacheManager.getUserInfo(context)
				.getId(), newTime, this.getSign(context, newTime), id, userx,
				usery, lister);
	}

	/**
	 * 获取商家照片
	 * 
	 * @param handler
	 * @param context
	 * @param id
	 * @param start
	 * @param limit
	 */
	public void getShopPics(final Handler handler, Context context, long id,
			int start, int limit) {
		XListeners.GetShopPicsListener lister = new XListeners.GetShopPicsListener() {

			@Override
			public void callback(int code, String info, List<Long> photos) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = info;
				if (code == 0) {
					// On code 0 obj holds the List<Long> of photo ids; otherwise it holds info.
					msg.obj = photos;
					msg.what = 0;
				}
				handler.sendMessage(msg);
			}
		};

		this.shopCall.getShopPics(id, start, limit, lister);
	}

	/**
	 * 获取图片列表
	 * 
	 * @param handler
	 * @param context
	 * @param id
	 * @param start
	 * @param limit
	 */
	public void queryPhotos(final Handler handler, Context context, long id,
			int start, int limit) {

		XListeners.GetPicsListener lister = new XListeners.GetPicsListener() {

			@Override
			public void callback(int code, String info, List<Long> photos) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = info;
				if (code == 0) {
					// The same obj convention as getShopPics applies, through a separate ShopCall
					// request.
					msg.obj = photos;
					msg.what = 0;
				}
				handler.sendMessage(msg);
			}
		};

		this.shopCall.queryPhotos(id, start, limit, lister);

	}

	/**
	 * 记录商家访问
	 * 
	 * @param context
	 * @param shopId
	 */
	public void visitAdd(Context context, long shopId) {
		// Fire-and-forget: no listener is passed, so no result reaches the UI.
		Map<String, Object> param = this.initParam(context, true);
		this.shopCall.visitAdd(param, shopId);
	}

	/**
	 * 商家举报
	 * 
	 * @param handler
	 * @param context
	 * @param type
	 * @param content
	 * @param shopId
	 */
	public void reportShop(final Handler handler, Context context, int type,
			String content, long shopId) {

		XListeners.ReportShopLister lister = new XListeners.ReportShopLister() {

			@Override
			public void callback(int code, String info) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = info;
				if (code == 0) {
					msg.what = 0;
				}
				handler.sendMessage(msg);
			}
		};

		Map<String, Object> param = this.initParam(context, true);
		// The report fields are added to the initParam map under "type", "content" and "shopId"
		// before it is sent.
		param.put("type", type);
		param.put("content", content);
		param.put("shopId", shopId);
		this.shopCall.reportShop(param, lister);
	}

	/**
	 * 增加一件商品
	 * 
	 * @param context
	 * @param goodsInfo
	 */
	public boolean addCartGoods(Context context, GoodsInfo goodsInfo) {
		// The count after adding is compared to stock. For example, stock 3 with 3 already in the
		// cart gives 4 > 3, so a toast is shown and false is returned with the cart unchanged.
		int count = Cart.getInstance().getGoodsNumber(goodsInfo.getId());
		count++;
		if (count > goodsInfo.getStock()) {
			StringUtils.toast(context.getApplicationContext(),
					"\u5e93\u5b58\u4e0d\u8db3");
			return false;
		}

		// Both Cart updates happen only after the stock check passes.
		Cart.getInstance().addCart(goodsInfo);
		Cart.getInstance().addGoods(goodsInfo);
		return true;
	}

	/**
	 * 减少一件商品
	 * 
	 * @param goodsInfo
	 */
	public void minusCartGoods(GoodsInfo goodsInfo) {
		// 删除缓存记录
		Cart.getInstance().minusCart(goodsInfo.getId());
		// Both Cart updates are made with no lower-bound check here.
		Cart.getInstance().minusGoods(goodsInfo);
	}

	/**
	 * 获取评论数量
	 * 
	 * @param handler
	 * @param context
	 * @param shopId
	 * @param statistics
	 */
	public void getEvaluateNum(final Handler handler, Context context,
			long shopId, int statistics) {
		XListeners.GetEvaluateNumListener lister = new XListeners.GetEvaluateNumListener() {

			@Override
			public void callback(int code, String info, int num) {

				Message msg = new Message();
				msg.what = -1;
				msg.obj = info;
				if (code == 0) {
					// On success obj holds the evaluation count as a boxed Integer.
					msg.obj = num;
					msg.what = 0;
				}

				handler.sendMessage(msg);
			}
		};

		Map<String, Object> param = this.initParam(context, true);
		param.put("shopId", shopId);
		param.put("statistics", statistics);
		// Here the listener is the first argument and the parameter map the second, the reverse of
		// the other param-based calls.
		this.shopCall.getEvaluateNum(lister, param);
	}

}
