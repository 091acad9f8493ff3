/*
 * Wraps three calls to one remote endpoint: login, fetching another user's profile, and binding a
 * mobile number. Each call builds a parameter map whose "fn" key names the operation, and the
 * reply arrives later in an IWSCallBackJson callback. The callback parses the JSON into UserInfo
 * or ShopInfo objects. It then passes the result to the matching static listener on UserLister,
 * but only when that field is not null. Login and bindMobile start from code -99 and a
 * connection-failure message, so their listeners still get a result when the reply is null or
 * cannot be parsed.
 */
package com.misavan.xjwifi.call;

import com.misavan.xjwifi.lister.UserLister;
import com.misavan.xjwifi.net.http.IWSCallBackJson;
import com.misavan.xjwifi.net.http.PoWSCaller;
import com.misavan.xjwifi.net.http.XJUploadFile;
import com.misavan.xjwifi.ui.common.grid.PhotoItem;
import com.misavan.xjwifi.util.MD5;
import com.misavan.xjwifi.vo.UserInfo;
import com.misavan.xjwifi.vo.json.CimWSReturnJson;
import com.misavan.xjwifi.vo.nearby.ShopInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCall {

	public void loginApi(final String loginId,final String password){
		
		Map<String, Object> param=new HashMap<String, Object>();
		param.put("fn", "Login");
		param.put("loginId", loginId);
		// The server gets the MD5 hash of the password, while the UserInfo built below keeps the
		// value as passed in.
		param.put("password", MD5.toMD5(password));
		PoWSCaller.call("http://phoneservice.example//web/index.ashx", param, new IWSCallBackJson() {
			@Override
			public void callback(CimWSReturnJson wsReturn) {
				// These defaults equal BaseInfo.CODE_ERROR and MESSAGE_ERROR. They reach the
				// listener when wsReturn is null or when parsing throws before code is read.
				int code = -99;
				String message = "网络无法连接";
				UserInfo userInfo = null;
				if (wsReturn != null) {
					JSONObject resultJson = wsReturn.getJsonObject();
					try {
						code = resultJson.getInt("code");
						message = resultJson.getString("message");
						// Only code 0 builds a UserInfo; any other code passes the server's code
						// and message with a null userInfo.
						if (code == 0) {
							// optString keeps a missing bindMobileTel from aborting, whereas the
							// get* reads that follow throw if their key is absent.
							String bindMobileTel = resultJson.optString("bindMobileTel");
							JSONObject cimJson = resultJson.getJSONObject("cim");
							userInfo = new UserInfo();
							// 会话Id
							userInfo.setSessionId(cimJson.getString("sessionId"));
							JSONObject cimResultJson = cimJson.getJSONObject("result");
							userInfo.setLoginTime(cimResultJson.getString("serverTime"));
							userInfo.setCityTime(resultJson.getString("city_time"));

							// 用户信息
							JSONObject userJson = cimJson.getJSONObject("user");
							userInfo.setUserId(userJson.getLong("Id"));
							userInfo.setSign(userJson.getString("idiograph"));
							userInfo.setNickName(userJson.getString("nickname"));
							userInfo.setFaceIndex(userJson.getLong("faceIndex"));
							userInfo.setSex(userJson.getString("sex"));
							userInfo.setBindMobileTel(bindMobileTel);
							userInfo.setLoginId(loginId);
	                        userInfo.setPassword(password);
							
							// 用户相册
						    JSONArray userPhotoJson = resultJson.getJSONArray("userPhoto");
						    List<PhotoItem> phoneList = analyzeUserPhoto(userPhotoJson);
						    userInfo.setPhotoList(phoneList);
									
					
							// 商家信息
							JSONObject shopJson = resultJson.getJSONObject("shop");
							// Shop data is parsed only when "shopUrl" is present and not JSON
							// null; a missing key makes get throw, and the catch ends parsing.
							if(shopJson.get("shopUrl") !=  JSONObject.NULL){
								JSONObject shopUrlJson = shopJson.getJSONObject("shopUrl");
								String shopUrl = shopUrlJson.getString("url");
								String editUrl = shopUrlJson.getString("edit");
								
								JSONObject inShopJson = shopJson.getJSONObject("shop");
								ShopInfo shop = analyzeMineShopInfo(inShopJson,shopUrl,editUrl);
								userInfo.setShop(shop);
							}
							
						}
					} catch (Exception e) {
						// An exception after the UserInfo was created leaves it partly filled, and
						// it is still delivered with code 0.
						e.printStackTrace();
					}
				}

				// Both listeners are fed from the same reply; out_LoginApi gets only the user
				// object, not the code or message.
				if (UserLister.loginApi != null) {
					UserLister.loginApi.result(code, message, userInfo);
				}
				if (UserLister.out_LoginApi != null) {
					UserLister.out_LoginApi.result(userInfo);
				}
			}
		});
	}
	
	/**
	 * Builds one PhotoItem per entry, in order, and opt* turns missing keys into "" or false. For
	 * example, {"small":"a","isFace":true} gives small "a", big "" and index 1, and isFace false
	 * gives index 0.
	 */
	private List<PhotoItem> analyzeUserPhoto(JSONArray userPhotoJson) throws JSONException{
		List<PhotoItem> photoList = new ArrayList<PhotoItem>();
		for (int i = 0; i < userPhotoJson.length(); i++) {
			JSONObject ob = userPhotoJson.getJSONObject(i);
			String big = ob.optString("big");
			boolean isFace = ob.optBoolean("isFace");
			String small = ob.optString("small");
			PhotoItem photoItem = new PhotoItem();
			photoItem.setSmallImage(small);
			photoItem.setBagImage(big);
			photoItem.setIndexImage(isFace ? 1 : 0);
			photoList.add(photoItem);
		}
		return photoList;

	}
	
	/**
	 * Every shop field is read with get*, so one missing key throws a JSONException that
	 * loginApi's catch handles.
	 */
	private ShopInfo analyzeMineShopInfo(JSONObject jsonObject,String shopUrl,String editUrl) throws JSONException{
		ShopInfo shop = new ShopInfo();
		shop.setShopId(jsonObject.getLong("ShopId"));
		shop.setShopName(jsonObject.getString("Name"));
		shop.setShopType(jsonObject.getInt("Type"));
		shop.setShopImgUrl(jsonObject.getString("Icon"));
		shop.setShopAddr(jsonObject.getString("Address"));
		shop.setShopBusiness(jsonObject.getString("BusinessKey"));
		shop.setTel(jsonObject.getString("Tel"));
		shop.setShopURl(shopUrl);
		shop.setEditURl(editUrl);
		return shop;
	}
	
	public void getUserInfo(final long userId, String sessionId) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("fn", "GetUserInfo");
		param.put("sessionId", sessionId);
		param.put("userId", userId);
		XJUploadFile.call("http://phoneservice.example//web/index.ashx", param,
				new IWSCallBackJson() {

					@Override
					public void callback(CimWSReturnJson wsReturn) {
						// userInfo stays null unless the reply's code is 0, and the listener
						// receives it either way.
						UserInfo userInfo = null;
						if (wsReturn != null) {
							try {
								JSONObject json = wsReturn.getJsonObject();
								int code = json.getInt("code");
								if (code == 0) {
									userInfo = new UserInfo();
									// The user id comes from the argument, not from the reply.
									userInfo.setUserId(userId);
									JSONObject obj = json.getJSONObject("user");
									userInfo.setSign(obj.optString("idiograph"));
									// This reads the key "nickName", while login reads "nickname".
									userInfo.setNickName(obj
											.optString("nickName"));
									userInfo.setSex(obj.optString("sex"));
									// faceIndex is the only required user field here; if it is
									// absent, the throw skips setting the photo list.
									userInfo.setFaceIndex(obj.getLong("faceIndex"));
									JSONArray array = obj.optJSONArray("photos");

									List<PhotoItem> photoList = new ArrayList<PhotoItem>();
									// The null check turns a missing "photos" array into an empty
									// list.
									for (int i = 0; array != null && i < array.length(); i++) {
										JSONObject ob = array.getJSONObject(i);
										String big = ob.optString("big");
										boolean isFace = ob.optBoolean("isFace");
										String small = ob.optString("small");
										PhotoItem photoItem = new PhotoItem();
										photoItem.setSmallImage(small);
										photoItem.setBagImage(big);
										photoItem.setIndexImage(isFace ? 1 : 0);
										photoList.add(photoItem);
									}
									userInfo.setPhotoList(photoList);

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						if (UserLister.getUserInfo != null) {
							UserLister.getUserInfo.result(userInfo);
						}
					}
				});

	}

	/**
	 * Here code and message are read from a nested "result" object, not from the top level as in
	 * login. The number goes out under the key "bindMoblie".
	 */
	public void bindMobile(String loginId, String bindMoblie) {

			Map<String, Object> param=new HashMap<String, Object>();
			param.put("fn", "BindMobile");
			param.put("loginId", loginId);
			param.put("bindMoblie", bindMoblie);
			PoWSCaller.call("http://phoneservice.example//web/index.ashx", param, new IWSCallBackJson() {
				
				@Override
				public void callback(CimWSReturnJson wsReturn) {
					int code = -99;
					String message = "网络无法连接";
					if (wsReturn != null) {
						try {
							JSONObject json = wsReturn.getJsonObject();
							JSONObject resultJson = json.getJSONObject("result");
							code = resultJson.getInt("code");
							message = resultJson.getString("message");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					// The listener is notified even on failure, with the -99 defaults.
					if (UserLister.bindMobile != null) {
						UserLister.bindMobile.result(code, message);
					}
				}
			});
			
			
	}

}
