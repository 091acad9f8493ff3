/*
 * Maps order-related replies to value objects, each read from the payload under result. The
 * replies are: the product lines of an order; one full order with its shop, delivery address,
 * deductions, vouchers, products, shop card and user purse; a page of the user's orders; a
 * shop-card payment result; the refund log of an order; and the id of a copied order. Most fields
 * use org.json's strict getters, which throw JSONException when a key is missing or has the wrong
 * type, so one absent field aborts the whole parse. Fields read through JSONUtils are passed 0,
 * false or INIT_NODATA_NULL as defaults instead.
 */
package com.misavan.jiebuy.data.parse;

import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.bl.vo.Deductions;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.OrderRefund;
import com.misavan.jiebuy.bl.vo.Product;
import com.misavan.jiebuy.bl.vo.ShopCard;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.UserPurse;
import com.misavan.jiebuy.bl.vo.Vouchers;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.uitl.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据应答：订单类
 * 
 */
public class OrderParse implements IErrorCode{


	/**
	 * 返回商品内容
	 * 
	 * @param result_jsonObject
	 * @return
	 * @throws JSONException 
	 */
	public static List<GoodsInfo> parseOtherOrderInfo(JSONObject result_jsonObject) throws JSONException {
		List<GoodsInfo> list = new ArrayList<GoodsInfo>();
		JSONObject resultJson = result_jsonObject.getJSONObject("result");
		// products is required. Each element must carry stock, id, price, logo, count and name, or
		// the strict getters throw.
		JSONArray jsonArray = resultJson.getJSONArray("products");
		for (int i = 0; i < jsonArray.length(); i++) {
			GoodsInfo good = new GoodsInfo();
			JSONObject object = jsonArray.getJSONObject(i);
			good.setStock(object.getInt("stock"));
			good.setId(object.getLong("id"));
			good.setPrice(object.getDouble("price"));
			good.setLogo(object.getLong("logo"));
			// The JSON key count goes into products_count. logo is read as a long here, while the
			// order parsers below read it as a string.
			good.setProducts_count(object.getInt("count"));
			good.setName(object.getString("name"));
			// shop.id is looked up again for every product and copied into each GoodsInfo. With an
			// empty products array shop is never read, so a missing shop throws only when there is
			// at least one product.
			good.setShopId(resultJson.getJSONObject("shop").getLong("id"));
			list.add(good);
		}
		return list;
	}

	/**
	 * 订单详情
	 * 
	 * @param result_jsonObject
	 * @return
	 * @throws JSONException 
	 */
	public static OrderInfo parseOrderInfoBo(JSONObject result_jsonObject) throws JSONException {

		OrderInfo orderInfoBo = new OrderInfo();
		JSONObject resultJson = result_jsonObject.getJSONObject("result");

		// The core order fields use strict getters and must all be present. The JSON key state
		// feeds orderStatus.
		orderInfoBo.setId(resultJson.getLong("id"));
		orderInfoBo.setTotalMoney(resultJson.getDouble("totalMoney"));
		orderInfoBo.setPayMoney(resultJson.getDouble("payMoney"));
		orderInfoBo.setCreateTime(resultJson.getLong("createTime"));
		orderInfoBo.setWay(resultJson.getInt("way"));
		orderInfoBo.setTheCode(resultJson.getString("theCode"));
		orderInfoBo.setBill(resultJson.getLong("bill"));
		orderInfoBo.setCompName(resultJson.getString("compName"));
		orderInfoBo.setOrderStatus(resultJson.getInt("state"));
		orderInfoBo.setEvaluateState(resultJson.getInt("evaluateState"));
		orderInfoBo.setRefundState(resultJson.getInt("refundState"));
		orderInfoBo.setRemark(resultJson.getString("remark"));
		// From payType through returnCashCoupon the coupon and payment fields are optional and
		// default to 0.
		orderInfoBo.setPayType(JSONUtils.getInt(resultJson, "payType", 0));
		orderInfoBo.setMaxCashCoupon(JSONUtils.getInt(resultJson, "maxCashCoupon", 0));
		orderInfoBo.setUserCashPoupon(JSONUtils.getInt(resultJson, "userCashPoupon", 0));
		orderInfoBo.setOrderCashPoupon(JSONUtils.getInt(resultJson, "orderCashPoupon", 0));
		orderInfoBo.setCanUseCashCoupon(JSONUtils.getInt(resultJson, "canUseCashCoupon", 0));
		orderInfoBo.setReturnCashCoupon(JSONUtils.getInt(resultJson, "returnCashCoupon", 0));

		// shop is required, and its name and addr keys map to shopName and address.
		JSONObject shopJSONObject = resultJson.getJSONObject("shop");
		ShopInfo shopinfo = new ShopInfo();
		shopinfo.setId(shopJSONObject.getLong("id"));
		shopinfo.setShopName(shopJSONObject.getString("name"));
		shopinfo.setScore(shopJSONObject.getLong("score"));
		shopinfo.setAddress(shopJSONObject.getString("addr"));
		shopinfo.setJudge(shopJSONObject.getInt("judge"));
		shopinfo.setShopUserId(shopJSONObject.getLong("shopUserId"));
		orderInfoBo.setShopInfo(shopinfo);

		JSONObject addrJSONObject = resultJson.getJSONObject("deliveryAddress");

		// deliveryAddress must exist or getJSONObject throws. An empty object has length 0, so
		// addressInfo is then left unset on the order instead of holding blank fields.
		if (addrJSONObject.length() > 0) {
			AddressInfo addressInfo = new AddressInfo();
			addressInfo.setAddrId(addrJSONObject.getLong("addrId"));
			addressInfo.setAddrMobile(addrJSONObject.getString("addrMobile"));
			addressInfo.setAddrConsignee(addrJSONObject.getString("addrConsignee"));
			addressInfo.setAddrStreet(addrJSONObject.getString("addr"));
			orderInfoBo.setAddressInfo(addressInfo);
		}

		orderInfoBo.setUserId(resultJson.getLong("userId"));
		// deductionAndVoucherJointUse is a required boolean.
		orderInfoBo.setDeductionAndVoucherJointUse(resultJson.getBoolean("deductionAndVoucherJointUse"));

		List<Deductions> deductions = new ArrayList<Deductions>();
		// deductions, vouchers and products are required arrays. An empty one gives the order an
		// empty list.
		JSONArray deductionsJsonArray = resultJson.getJSONArray("deductions");
		for (int i = 0; i < deductionsJsonArray.length(); i++) {
			JSONObject object = deductionsJsonArray.getJSONObject(i);
			Deductions deduction = new Deductions();
			deduction.setId(object.getLong("id"));
			deduction.setCode(object.getString("code"));
			deduction.setEffectDate(object.getString("effectDate"));
			deduction.setLostDate(object.getString("lostDate"));
			// par and priceUsed are read strictly as ints here, while vouchers read the same keys
			// as doubles with a 0 default.
			deduction.setPar(object.getInt("par"));
			deduction.setPriceUsed(object.getInt("priceUsed"));
			deduction.setShopId(object.getLong("shopId"));
			deduction.setShopLogo(object.getString("shopLogo"));
			deduction.setShopName(object.getString("shopName"));
			deduction.setSingle(object.getBoolean("single"));
			// isuse is the only optional deduction field and defaults to false. Every other
			// deduction key must be present.
			deduction.setIsuse(JSONUtils.getBoolean(object, "isuse", false));
			deductions.add(deduction);
		}
		orderInfoBo.setDeductions(deductions);

		ArrayList<Vouchers> vouchersList = new ArrayList<Vouchers>();
		JSONArray vouchersJsonArray = resultJson.getJSONArray("vouchers");
		for (int i = 0; i < vouchersJsonArray.length(); i++) {
			JSONObject object = vouchersJsonArray.getJSONObject(i);
			Vouchers vouchers = new Vouchers();
			vouchers.setId(object.getLong("id"));
			vouchers.setCode(object.getString("code"));
			vouchers.setEffectDate(object.getString("effectDate"));
			vouchers.setLostDate(object.getString("lostDate"));
			// Only par and priceUsed are optional in a voucher. id, code, effectDate, lostDate and
			// single must be present.
			vouchers.setPar(JSONUtils.getDouble(object, "par", 0));
			vouchers.setPriceUsed(JSONUtils.getDouble(object, "priceUsed", 0));
			vouchers.setSingle(object.getBoolean("single"));
			vouchersList.add(vouchers);
		}
		orderInfoBo.setVouchers(vouchersList);

		List<Product> products = new ArrayList<Product>();
		JSONArray jsonArray = resultJson.getJSONArray("products");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			Product product = new Product();
			product.setStock(object.getInt("stock"));
			product.setId(object.getLong("id"));
			product.setPrice(object.getDouble("price"));
			product.setCount(object.getInt("count"));
			// The key allowDicount is matched exactly as written, and a product without it throws.
			product.setAllowDiscount(object.getBoolean("allowDicount"));
			product.setName(object.getString("name"));
			product.setLogo(object.getString("logo"));
			products.add(product);
		}
		orderInfoBo.setProducts(products);
		orderInfoBo.setHasShopCard(resultJson.getBoolean("hasShopCard"));
		orderInfoBo.setUseShopCard(resultJson.getBoolean("useShopCard"));

		ShopCard shopCard = new ShopCard();
		// shopCard and userPurse must exist as objects even when hasShopCard or hasUserPurse is
		// false, because getJSONObject throws on absence.
		JSONObject jsonShopCard = resultJson.getJSONObject("shopCard");
		shopCard.setBalance(jsonShopCard.getDouble("balance"));
		shopCard.setDiscount(jsonShopCard.getDouble("discount"));
		shopCard.setId(jsonShopCard.getLong("id"));
		shopCard.setLevel(jsonShopCard.getInt("level"));
		orderInfoBo.setShopCard(shopCard);
		
		JSONObject jsonUserPurse = resultJson.getJSONObject("userPurse");
		UserPurse userPurse = new UserPurse();
		userPurse.setBalance(jsonUserPurse.getDouble("balance"));
		userPurse.setDiscount(jsonUserPurse.getDouble("discount"));
		// The userPurse id is read as an int, unlike the long id read for shopCard.
		userPurse.setId(jsonUserPurse.getInt("id"));
		userPurse.setLevel(jsonUserPurse.getInt("level"));
		orderInfoBo.setUserPurse(userPurse);
		orderInfoBo.setHasUserPurse(resultJson.getBoolean("hasUserPurse"));
		orderInfoBo.setUseUserPurse(resultJson.getBoolean("useUserPurse"));

		return orderInfoBo;
	}

	/**
	 * 解析我的订单列表
	 * 
	 * @param result_jsonObject
	 * @return
	 * @throws JSONException 
	 */
	public static List<OrderInfo> parseMyOrderInfoList(JSONObject result_jsonObject) throws JSONException {

		// Each list entry is a summary order. Unlike parseOrderInfoBo it carries productsCount and
		// stateName, and its shop holds only id, name and icons. It has no address, coupons, shop
		// card or purse.
		JSONArray orderListJson = result_jsonObject.getJSONObject("result").getJSONArray("list");
		List<OrderInfo> orderInfoBoList = new ArrayList<OrderInfo>();
		for (int i = 0; i < orderListJson.length(); i++) {
			JSONObject orderJson = orderListJson.getJSONObject(i);
			OrderInfo orderInfo = new OrderInfo();
			orderInfo.setId(orderJson.getLong("id"));
			orderInfo.setCreateTime(orderJson.getLong("createTime"));
			orderInfo.setProductsCount(orderJson.getInt("productsCount"));
			orderInfo.setOrderStatus(orderJson.getInt("state"));
			orderInfo.setEvaluateState(orderJson.getInt("evaluateState"));
			orderInfo.setOrderStatusName(orderJson.getString("stateName"));
			orderInfo.setRefundState(orderJson.getInt("refundState"));
			orderInfo.setTotalMoney(orderJson.getDouble("totalMoney"));
			orderInfo.setPayMoney(orderJson.getDouble("payMoney"));
			orderInfo.setWay(orderJson.getInt("way"));
			orderInfo.setRemark(orderJson.getString("remark"));
			ShopInfo shopInfo = new ShopInfo();
			JSONObject shopInfoJson = orderJson.getJSONObject("shop");
			shopInfo.setId(shopInfoJson.getLong("id"));
			shopInfo.setShopName(shopInfoJson.getString("name"));
			shopInfo.setIcons(shopInfoJson.getInt("icons"));
			orderInfo.setShopInfo(shopInfo);
			// A new products list is built for each order, so orders never share product lists.
			// The inner index j keeps the outer order index i intact.
			List<Product> products = new ArrayList<Product>();
			JSONArray productsArray = orderJson.getJSONArray("products");
			for (int j = 0; j < productsArray.length(); j++) {
				JSONObject object = productsArray.getJSONObject(j);
				Product product = new Product();
				product.setStock(object.getInt("stock"));
				product.setId(object.getLong("id"));
				product.setLogo(object.getString("logo"));
				product.setPrice(object.getDouble("price"));
				product.setCount(object.getInt("count"));
				product.setAllowDiscount(object.getBoolean("allowDicount"));
				product.setName(object.getString("name"));
				products.add(product);
			}
			orderInfo.setProducts(products);
			orderInfoBoList.add(orderInfo);
		}
		return orderInfoBoList;
	}

	public static ShopCard parseShopCard(JSONObject result_jsonObject) throws JSONException {
		ShopCard shopcard = new ShopCard();
		// result and deduction are fetched strictly and throw when absent. Every field inside them
		// goes through JSONUtils with defaults.
		JSONObject resultJson = result_jsonObject.getJSONObject("result");
		shopcard.setBalance(JSONUtils.getDouble(resultJson, "balance", 0));
		shopcard.setPayMoney(JSONUtils.getDouble(resultJson, "payMoney", 0));
		shopcard.setOrderId(JSONUtils.getLong(resultJson, "orderId", 0));
		JSONObject cardObject = resultJson.getJSONObject("deduction");
		Deductions deductions = new Deductions();
		deductions.setId(JSONUtils.getLong(cardObject, "id", 0));
		// The deduction's shopId is read from the outer result object, not from the deduction
		// object.
		deductions.setShopId(JSONUtils.getLong(resultJson, "shopId", 0));
		deductions.setShopName(JSONUtils.getString(cardObject, "shopName", INIT_NODATA_NULL));
		deductions.setPar(JSONUtils.getDouble(cardObject, "par", 0));
		deductions.setPrice(JSONUtils.getDouble(cardObject, "price", 0));
		deductions.setLostDate(JSONUtils.getString(cardObject, "lostDate", INIT_NODATA_NULL));
		// lostTime and effectTime default to 0, separately from the lostDate and effectDate
		// strings.
		deductions.setLostTime(JSONUtils.getLong(cardObject, "lostTime", 0));
		deductions.setEffectDate(JSONUtils.getString(cardObject, "effectDate", INIT_NODATA_NULL));
		deductions.setEffectTime(JSONUtils.getLong(cardObject, "effectTime", 0));
		shopcard.setDeduction(deductions);
		return shopcard;
	}

	/**
	 * 退款详细
	 * @param result_jsonObject
	 * @return
	 */
	public static List<OrderRefund> parseOrderRefundList(JSONObject result_jsonObject) throws JSONException{
		JSONObject resultJson = result_jsonObject.getJSONObject("result");
		
		// The order-level state is read once and copied into every OrderRefund, so all entries
		// from one reply share it.
		int orderState = resultJson.getInt("state");	
		
		JSONArray orderListJson = resultJson.getJSONArray("detailsList");
		
		List<OrderRefund> ordeRefundList = new ArrayList<OrderRefund>();
		
		for(int i = 0;i< orderListJson.length(); i++){
			JSONObject orderJson = orderListJson.getJSONObject(i);
			OrderRefund ordeRefund = new OrderRefund();
			ordeRefund.setOrderState(orderState);
			// refundInfoLogId becomes the entry's id, while orderId stays separate.
			ordeRefund.setId(orderJson.getLong("refundInfoLogId"));
			ordeRefund.setOrderId(orderJson.getLong("orderId"));
			ordeRefund.setRefundInfoType(orderJson.getInt("refundInfoType"));
			ordeRefund.setRefundInfoState(orderJson.getInt("refundInfoState"));
			ordeRefund.setRefundInfoMoney(orderJson.getDouble("refundInfoMoney"));
			ordeRefund.setRefundInfo(orderJson.getString("refundInfo"));
			ordeRefund.setRefundInfoReason(orderJson.getInt("refundInfoReason"));
			ordeRefund.setRefundInfoDesc(orderJson.getString("refundInfoDesc"));
			ordeRefund.setRefundInfoDatetime(orderJson.getLong("refundInfoDatetime"));
			
			// phoList holds objects that each carry a phoId, not bare numbers as in photoIds
			// elsewhere. A missing phoList or phoId throws JSONException.
			JSONArray photosListJson = orderJson.getJSONArray("phoList");
			
			List<Long> photos = new ArrayList<Long>();			
			for(int j = 0; j < photosListJson.length(); j++) {
				JSONObject info = photosListJson.getJSONObject(j);
				long photoId = info.getLong("phoId");
				photos.add(photoId);
			}
			
			ordeRefund.setPhotos(photos);
			
			ordeRefundList.add(ordeRefund);
		}
		
		return ordeRefundList;
	}
	
	/**
	 * 商家订单复制
	 * @param result_jsonObject
	 * @return
	 */
	public static long parseOrderCopy(JSONObject result_jsonObject) throws Exception{
		
		try {
			// Returns the orderId under result with 0 passed as the default. The catch only
			// rethrows, so exceptions reach the caller unchanged.
			JSONObject resultJSONObject = JSONUtils.getJSONObject(result_jsonObject, "result", null);
			
			return JSONUtils.getLong(resultJSONObject, "orderId", 0l);
		} catch (Exception e) {
			throw e;
		}
	}
}
