/*
 * Loads nearby shops, member offers, coupons or companies from a web service and turns the JSON
 * reply into a list of TreeNode items, each holding a ShopInfo; it also fills the category lists
 * of a TextListAdapter from the cached industry tree. getShopList sends the raw reply to the
 * Handler as message 5, with "type" and "method" in its Bundle. parseJson reads a reply using a
 * Bundle with those same keys, refills the shared treeNodes list and signals progress through
 * further Handler messages. Every message goes through the Handler, so an instance built without
 * one cannot call getShopList, parseJson or setMessage.
 */
package com.misavan.xjwifi.ui.location;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.xjwifi.adapter.TextListAdapter;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.xjwifi.auth.http.IWSCallBackJson;
import com.misavan.xjwifi.auth.http.PoWSCaller;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;
import com.misavan.xjwifi.auth.vo.CimWSReturnJson;
import com.misavan.xjwifi.vo.nearby.ShopInfo;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNodeSimple;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopNearbyData {

	private List<TreeNode> treeNodes = new ArrayList<TreeNode>();
	private String type;
	private String methods;

	private CacheManager cacheManager;
	public ShopNearbyData() {
		this.cacheManager = new CacheManager();
	}

	/**
	 * Radius, stored under the key "raidus", that getShopList adds when the caller gave none and
	 * the method is not "GetFavorites".
	 */
	private static int DISTANCE = 3000;

	public ShopNearbyData(Handler handler) {
		this.handler = handler;
		this.cacheManager = new CacheManager();
	}

	private Map<String, Object> paramsMap;
	private Handler handler;

	/**
	 * 通过方法来调用接口，同时需要传入扩展参数
	 * 
	 * @param method
	 * @param paramsMap
	 */
	public void getShopList(final Map<String, Object> paramsMap,
			final String method, final String type) {
		this.type = type;
		this.methods = method;
		this.paramsMap = paramsMap;
		StringBuffer url=null;
        // method must be non-null; both branches use the same base URL and differ only in adding
        // the default radius.
        if(methods.equals("GetFavorites")){
           url=new StringBuffer("http://api.example//web/index.ashx?");
        }else{
           if(paramsMap.get("raidus") == null){
	           paramsMap.put("raidus", DISTANCE);
               }
             url=new StringBuffer("http://api.example//web/index.ashx?");
        		}
        
		// Each non-empty key becomes "key=value&" in the map's iteration order, leaving a trailing
		// "&"; e.g. {raidus=3000} gives "...?raidus=3000&". Every value must be non-null, since
		// toString is called on it.
		if (this.paramsMap != null) {
			for (String parm : this.paramsMap.keySet()) {
				if(parm != null && !"".equals(parm)) {
					String val = this.paramsMap.get(parm).toString();
					url.append(parm).append("="+val+"&");
				}
			}
		}
		System.out.println(url.toString());
		PoWSCaller.call(url.toString(), methods,
				this.paramsMap, new IWSCallBackJson() {
					@Override
					public void callback(CimWSReturnJson wsReturn) {
						if (wsReturn != null) {
							// A non-zero code or a missing body sends the failure message 13.
							if (wsReturn.getJsonObject() != null && wsReturn.getJsonObject().optInt("code", -1) == 0) {
								if (wsReturn.getJsonObject() != null) {
									// Only a reply whose "code" is 0 gets here; message 5 carries
									// the JSON in obj and the type and method in its Bundle.
									Message message = new Message();
									message.what = 5;
									Bundle data = new Bundle();
									data.putString("type", type);
									// For type "2" the method is read from the field when the
									// reply arrives, so a later getShopList call may already have
									// replaced it; other types keep the method captured for this
									// call.
									if (type.equals("2")) {
										data.putString("method",
												ShopNearbyData.this.methods);
									} else {
										data.putString("method", method);
									}
									message.setData(data);
									message.obj = wsReturn.getJsonObject();
									handler.sendMessage(message);
								} else {
									setMessage(ShopNearlyActivity.INTENT_ERROR, null);
								}
							} else {
								setMessage(ShopNearlyActivity.INTENT_ERROR, null);
							}
						} else {
							setMessage(ShopNearlyActivity.INTENT_ERROR, null);
						}

					}
				});

	}

	/**
	 * 解析JSON
	 * 
	 * @param resultJson
	 */
	public synchronized void parseJson(JSONObject resultJson, Bundle data, int mainType) {
		JSONArray shopInfos;
		try {
			String type = data.getString("type");
			String method = data.getString("method");
			// mainType picks the array: 1 reads "memberList", 3 reads "couponList", anything else
			// "typeList". A missing key or field throws JSONException, which the catch at the end
			// only prints, so no later messages are sent.
			if(mainType == 1){
				shopInfos = resultJson.getJSONArray("memberList");
			}else if (mainType == 3){
				shopInfos = resultJson.getJSONArray("couponList");
			}else{
				shopInfos = resultJson.getJSONArray("typeList");
			}
			// The count goes out as message 14 before any node is built; "GetFavorites" replies
			// send message 15 instead.
			if (!method.equals("GetFavorites")) {
				Message message = new Message();
				message.what = 14;
				Bundle bundle = new Bundle();
				bundle.putInt("shopListLength", shopInfos.length());
				message.setData(bundle);
				handler.sendMessage(message);
			} else {
				setMessage(15, null);
			}
			// The list returned by getTreeNodes is this same object, refilled on each parse;
			// synchronized keeps two parses on one instance from mixing their entries.
			if (treeNodes.size() > 0) {
				treeNodes.clear();
			}
			for (int i = 0; i < shopInfos.length(); i++) {
				JSONObject shopInfoJson = shopInfos.getJSONObject(i);
				ShopInfo shopInfo = new ShopInfo();
				if(mainType == 1){
					shopInfo.setMainType(1);
					shopInfo.setShopName(shopInfoJson.getString("ShopName"));
					shopInfo.setShopBusiness(shopInfoJson.getString("MemberContext"));
					shopInfo.setShopId(shopInfoJson.getLong("ShopId"));
					shopInfo.setShopURrl("http://shop.example/memberItem.html?memberLevel="+shopInfoJson.getLong("MemberLevel")+"&shopId="+shopInfoJson.getLong("ShopId"));
					// The literal text "null" counts as absent; with both present the result is
					// "Area:Trade", e.g. "X" and "Y" give "X:Y", and it is stored through setTel.
					String area=shopInfoJson.getString("AreaName");
					String businessType=null;
					if(area!=null&&!"null".equals(area.trim())){
						businessType=area;
					}
					String tradeName=shopInfoJson.getString("TradeName");
					if(tradeName!=null&&!"null".equals(tradeName.trim())){
						if(businessType!=null){
							businessType+=":"+tradeName;
						}else{
							businessType=tradeName;
						}
					}
					shopInfo.setTel(businessType);
				}else if(mainType == 3){
					shopInfo.setMainType(3);
					shopInfo.setShopName(shopInfoJson.getString("ShopName"));
					shopInfo.setShopBusiness(shopInfoJson.getString("CouponTitle"));
					shopInfo.setShopId(shopInfoJson.getLong("CouponId"));
					shopInfo.setShopURrl("http://shop.example/couponItem.html?couponId="+shopInfoJson.getLong("CouponId"));
					shopInfo.setTel(shopInfoJson.getString("Context"));
				}else{
					shopInfo.setMainType(2);
					shopInfo.setShopName(shopInfoJson.getString("Name"));
					shopInfo.setShopBusiness(shopInfoJson
							.getString("BusinessKey"));
					shopInfo.setShopImgUrl(shopInfoJson.getString("Icon"));
					// optInt and optLong yield 0 when the key is absent, while the get calls
					// throw.
					shopInfo.setCameraCount(shopInfoJson.optInt("CameraCount"));
					shopInfo.setShopId(shopInfoJson.getLong("CompanyId"));
					shopInfo.setWifiNum(shopInfoJson.getInt("Wifi"));
					shopInfo.setShopURrl(shopInfoJson.getString("VUrl"));
					shopInfo.setTel(shopInfoJson.getString("Tel"));
					shopInfo.setCimlsUserId(shopInfoJson.optLong("CimlsUserId"));
				}
				TreeNode treeNode = new TreeNode(shopInfo.getShopName(), false);
				// Distance stays -1 for "GetCompanyListFix" and "GetFavorites" replies and for
				// coupons (mainType 3).
				int dis = -1;
				if (!method.equals("GetCompanyListFix")&&!method.equals("GetFavorites")) {
					JSONObject mapPoint = null;
					if(mainType == 1){
						mapPoint = shopInfoJson;
						shopInfo.setLatitude(mapPoint.getDouble("ShopLatitude"));
						shopInfo.setLongitude(mapPoint.getDouble("ShopLongitude"));
					}else if(mainType == 3){
						mapPoint = shopInfoJson;
						shopInfo.setLatitude(mapPoint.getDouble("ShopLatitude"));
						shopInfo.setLongitude(mapPoint.getDouble("ShopLongitude"));
					}else{
						mapPoint = shopInfoJson.getJSONObject("MapPoint");
						shopInfo.setLatitude(mapPoint.getDouble("Latitude"));
						shopInfo.setLongitude(mapPoint.getDouble("Longitude"));
						shopInfo.setSiteId(shopInfoJson.getLong("SiteId"));
					}
					
					if(mainType != 3){
						// "Raidus" is scaled by 1000 and truncated, e.g. 1.25 gives 1250, while
						// the node index takes getInt of the same value, giving 1.
						dis = (int) (mapPoint.getDouble("Raidus") * 1000);
						treeNode.setIndex(mapPoint.getInt("Raidus"));
					}
				}
				shopInfo.setDistance(dis);
				treeNode.setId(shopInfo.getShopId());
				treeNode.setData(shopInfo);
				treeNodes.add(treeNode);
			}
			// Types "1" and "2" get message 3 with the type in its Bundle, then message 2; any
			// other type gets only a bare message 3.
			if (type.equals("1") || type.equals("2")) {
				Message message = new Message();
				Bundle bundle2 = new Bundle();
				bundle2.putString("type", type);
				message.setData(bundle2);
				message.what = 3;
				handler.sendMessage(message);
			} else {
				setMessage(3, null);
			}
			if (type.equals("1")) {
				setMessage(2, null);
			} else if (type.equals("2")) {
				setMessage(2, null);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initToData(TextListAdapter listAdapter, TreeNode treeNode) {
		// A non-zero id first adds an "所有" entry carrying the parent's data, so the parent itself
		// can be chosen.
		if (treeNode.getId() != 0) {
			TreeNode node = new TreeNode("所有", false);
			node.setId(node.getId());
			node.setData(treeNode.getData());
			listAdapter.getRoot().add(node);
		}
		// Only children whose parentId equals the clicked node's id are added after that entry.
		TreeNodeSimple tree = cacheManager.getIndustryTree().find(treeNode.getId());
		List<TreeNodeSimple> children = tree.getChildren();
		for (TreeNodeSimple nodeSimple : children) {
			if (nodeSimple.getParentId() == treeNode.getId()) {
				TreeNode node = new TreeNode(nodeSimple.getName(), false);
				node.setId(nodeSimple.getId());
				node.setData(nodeSimple);
				listAdapter.getRoot().add(node);
			}
		}
		listAdapter.notifyDataSetChanged();
	}

	public void initData(TextListAdapter listAdapter, long id,
			List<TreeNodeSimple> industries) {
		// The leading "所有分类" entry has id -1, which the popup's click handler uses to close
		// without opening the second list.
		TreeNode node = new TreeNode("所有分类", false);
		node.setId(-1);
		listAdapter.getRoot().add(node);
		for (TreeNodeSimple treeNode : industries) {
			// Only top-level industries, those with parentId 0, are added.
			if (treeNode.getParentId() == 0L) {
				node = new TreeNode(treeNode.getName(), false);
				node.setId(treeNode.getId());
				node.setData(treeNode);
				listAdapter.getRoot().add(node);
			}
		}
		listAdapter.notifyDataSetChanged();
	}

	 public void setMessage(int what,Object obj) {
			Message message = new Message();
			message.what=what;
			message.obj=obj;
			handler.sendMessage(message);
		}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<TreeNode> getTreeNodes() {
		return treeNodes;
	}

}
