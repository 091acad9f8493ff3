/*
 * Runs Wi-Fi portal login rounds for a cached user on an X9 network. networkAuthentication gates
 * rounds with a queue counter in netCache and runs networkAuthenticationCore on a pool thread. The
 * core checks connectivity, asks queryRouter for the auth type, and authNet dispatches to one
 * portal-specific login. Each round ends either by clearing the counter or through initRouteEndRe,
 * which starts another round when calls arrived meanwhile. Portal pages are scraped with
 * PatternTemp.
 */
package com.misavan.xjwifi.auth;

import android.content.Context;

import com.misavan.jiebuy.bl.bill.BaseBill;
import com.misavan.jiebuy.bl.call.NetCall;
import com.misavan.jiebuy.config.IConfig;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.cache.NetCache;
import com.misavan.jiebuy.uitl.AuthLog;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.uitl.PatternTemp;
import com.misavan.xjwifi.auth.http.IWSCallBackJson;
import com.misavan.xjwifi.auth.http.PoWSCaller;
import com.misavan.xjwifi.auth.http.PoWSCallerNo;
import com.misavan.jiebuy.uitl.ThreadPoolUtils;
import com.misavan.xjwifi.auth.vo.AuthNetVo;
import com.misavan.xjwifi.auth.vo.CimWSReturnJson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NetManager extends BaseBill {

	/**
	 * Shared by all instances: constructors call init only until one has run it, so later
	 * instances skip netCache.init().
	 */
	private static boolean isCacheMiss = false;
	private NetCall netBll = new NetCall();
	private CacheManager cacheManager = new CacheManager();
	private NetCache netCache = new NetCache();
	
	public NetManager(){
		if(!isCacheMiss){
			init();
		}
	}
	public void init(){
		isCacheMiss = true;
		netCache.init();
	}
	
	/**
	 * 处理带锐捷imx9链接的Auth
	 */
	public void authX9(Context context){
		if(isX9(context)){
			if(cacheManager.getUserInfo(context) != null){ // 已登录未注销把之前账号名传递过去
				String loginId = cacheManager.getUserInfo(context).getLoginId();
				netBll.authX9(loginId);
			}
		}
	}
	/**
	 * 处理带锐捷imx9链接的Auth
	 */
	public void authX9Temp(Context context){
		if(isX9(context)){
			netBll.authX9Temp();
		}
	}
	/**
	 * 网络认证的模型 路由器认证页面认证
	 */
	public void networkAuthentication(final Context context, final boolean isCache){
		if(isX9(context)){
			if(cacheManager.getUserInfo(context) != null){ // 已登录
				// When netCache.find gives false for this key and time, the counter is reset so a
				// new round can begin.
				if(!netCache.find("networkAuthentication", new Date().getTime())){
					netCache.clearQueueCount();
				}
				// With the counter at zero, it is raised and the core runs on a pool thread, after
				// a 5 second wait when isCache is set. Otherwise the call is only counted, and
				// more than 5 counted calls reset the counter.
				if(netCache.getQueueCount() == 0){
					netCache.putQueueCount();
					ThreadPoolUtils.submit(new Runnable() {
						@Override
						public void run() {
							try{
								if(isCache){
									Thread.sleep(5000);// 在认证之前 等URL跳转结束
								}
							}catch(InterruptedException e){
								e.printStackTrace();
							}
							networkAuthenticationCore(context);
						}
					});
				}else {
					netCache.putQueueCount();
					if(netCache.getQueueCount() > 5){
						netCache.clearQueueCount();
					}
				}
			}
		}
	}
	private void networkAuthenticationCore(final Context context){
		AuthLog.clearLogtoCache();
		String ssid = getSSID(context);
		// Without an SSID, or when pingNet succeeds, the round ends by clearing the counter rather
		// than through initRouteEndRe.
		if(ssid == null){
			netCache.clearQueueCount();
		}else {
			// 路由器返回空,使用wifiDog,以认证数据连通
			if(!netBll.pingNet(context)){
				String loginId = cacheManager.getUserInfo(context).getLoginId();
				AuthLog.d("call", "queryRouter：http://***/queryrouter/?ssid=" + ssid + "&uid=" + loginId);
				AuthNetVo authNetVo = netBll.queryRouter(context, false, ssid, loginId);
				if(authNetVo != null){
					AuthLog.d("return", "queryRouter：authType=" + authNetVo.getAuthType() + "&mid=" + authNetVo.getMid());
					authNet(context, authNetVo);
				}else {
					AuthLog.d("return", "queryRouter：null");
					authWifiDog(context,loginId);
				}
			}else {
				netCache.clearQueueCount();
			}
		}
	}
	
	/**
	 * authType 0:具备wifiDog 1:无wifiDog 2:锐捷API 3:贝达用户验证 4:中国移动认证 5:中国电信认证 6:重庆联通 7:信阳移动 8:海口移动 9:默认授权
	 * 
	 * @param context
	 * @param authNetVo
	 */
	private void authNet(Context context, AuthNetVo authNetVo){
		 
		// loginId is used only by types 0 and 1.
		String loginId = cacheManager.getUserInfo(context).getLoginId();
		int authType=authNetVo.getAuthType();
		
		// Types 0 and 1 share the wifiDog path, and unknown types only finish the round. Types 6
		// to 9 finish the round after their auth call.
		switch (authType) {
		// Each branch reaches initRouteEndRe exactly once: inside the called method for types 0 to
		// 5, and here for the rest.
		case 3:
			authBoDa(context);
			break;
		case 5:
			authChinaNet(context,authNetVo.getCmcc_uid(),
					authNetVo.getCmcc_pass());
			break;
		case 4:
			authCmcc(context, authNetVo.getCmcc_uid(),
					authNetVo.getCmcc_pass());
			break;
		case 0:
			authWifiDog(context, loginId);
			break;
		case 1:
			authWifiDog(context, loginId);
			break;
		case 2:
			authRuiJie(context);
			break;
		case 6:
			authCqUnicom(context, authNetVo.getCmcc_uid(),
					authNetVo.getCmcc_pass());
			initRouteEndRe(context);
			break;
		case 7:

			authXinYangCmcc(authNetVo);
			initRouteEndRe(context);
			break;
		case 8:
			authHaikouCmcc(authNetVo);
			initRouteEndRe(context);
			break;
		case 9:
			defaultAuth(authNetVo);
			initRouteEndRe(context);
			break;
		default:
			initRouteEndRe(context);
			break;
		}
	}
	/**
	 * 不同館wiidog 認證 處理
	 */
	public void authWifiDog(Context context, String loginId) {
		//获取ip地址
		String ip = CimUtils.getLocalIpAddress(context);
		AuthLog.d("show", "ip：" + ip);
		if(ip != null && ip.startsWith("172.16.")){ // 贝达 ip地址段
			authBoDa(context);
		}else{								
			netBll.authX9(loginId);
			initRouteEndRe(context);
		} 
	}

	private void initRouteEndRe(Context context) {
		
		// A counter still above zero after the decrement means calls were counted during this
		// round, so another round runs on the current thread.
		netCache.removeQueueCount();
		if(netCache.getQueueCount() > 0){
			networkAuthenticationCore(context);
		}
	}

	/**
	 * 锐捷API authType == 2
	 */
	public void authRuiJie(Context context) {
		// 请求一次百度,获取返回值
		CimWSReturnJson wsReturn = PoWSCallerNo.callGetStr("http://www.baidu.com", new HashMap());
		if(wsReturn != null){
			String result = wsReturn.getResult();
			// The first single-quoted href in the response becomes the parameter map; a page
			// linking next.html?cmd=x&auth=1 sends cmd=x and auth=1. The callback only logs, and
			// the round ends whether or not a response came back.
			String url=PatternTemp.patternUrl(result);
			Map<String, Object> paramsMap = PatternTemp.patternUrlParam(url);
			AuthLog.d("call", "authRuiJie：http://***/xauth/api/ruijie/login.json "+paramsMap);
			PoWSCaller.call("http://auth.example/xauth/api/ruijie/login.json",paramsMap, new IWSCallBackJson() {
				@Override
				public void callback(CimWSReturnJson wsReturn) {
					if(wsReturn != null){
						AuthLog.d("return", "authRuiJie："+wsReturn.getResult());
					}
				}
			});
		}
		initRouteEndRe(context);
	}

	/**
	 * 贝达用户验证 authType == 3
	 */
	public void authBoDa(final Context context) {
		//连接路由器是登录连接
		AuthLog.d("call", "getBoDaNodeId：http://***/portal/gw_info.html");
		final String nodeId = netBll.getBoDaNodeId();
		AuthLog.d("return", "getBoDaNodeId："+nodeId);
		// An empty or missing node ID skips the BoDa login but still ends the round.
		if(nodeId != null && nodeId.length() != 0){
			netBll.authBoDa(context, IConfig.auth_xjwifi1_3, nodeId, CimUtils.getLocalIpAddress(context), 0);
		}
		initRouteEndRe(context);
	}
	
	/**
	 * 中国电信认证 authType == 5
	 */
	public void authChinaNet(final Context context, String cmcc_uid,String cmcc_pass) {
		netBll.connectChinaNet(context);
		initRouteEndRe(context);
	}

	/**
	 * 中国移动认证 authType == 4
	 */
	public void authCmcc(Context context, String cmcc_uid, String cmcc_pass) {
		Map<String, Object> map = netBll.connectCmmccAuth();
		// A null connect map skips the login, and the round still ends.
		if (map != null)  {
			netBll.exeCmmccAuth(context, map, cmcc_uid, cmcc_pass, 0, true,false);
		}

		initRouteEndRe(context);
	}

	/**
	 * 重庆联通 authType == 6
	 */
	public void authCqUnicom(final Context context, final String cmcc_uid,
			final String cmcc_pass) {
		Map<String, Object> paramsMap2= new HashMap<String, Object>();
		PoWSCaller.call(0,"http://baidu.com", paramsMap2,new IWSCallBackJson() {
			@Override
			public void callback(CimWSReturnJson wsReturn) {
				// A null response leaves this map empty, and exeCQUnicomAuth still runs with it.
				// Otherwise the map holds the page's hidden inputs, CSRFToken_HW if present, and
				// the session ID.
				Map<String, Object> map = new HashMap<String, Object>();
				if(wsReturn != null){
				 
					 String source = wsReturn.getResult();	
					 
					map = PatternTemp.getPar(source);
					map.put("JSESSIONID", wsReturn.getJSESSIONID());				 
				}
				    if (map!=null ) {							 
						netBll.exeCQUnicomAuth(map, cmcc_uid, cmcc_pass,0);
					 }
			} 
		});
	}
	
	
	/**
	 * 信阳移动授权
	 * @param authNetVo
	 */
	public void authXinYangCmcc(AuthNetVo authNetVo) {
		Map<String, Object> map = netBll.xinyangCmmccAuth();
		// These fields are written after the map comes back, so they replace any same-named values
		// it held.
		map.put("staticusername", authNetVo.getCmcc_uid());
		map.put("staticpassword", authNetVo.getCmcc_pass());

		map.put("loginmode", "static");
		map.put("wlanacip", "");
		map.put("issaveinfo", "");
		map.put("portion", "default_groupclient");
		map.put("uaId", "");
		map.put("mac", "");
		map.put("obsReturnAccount", "");
		map.put("forceUrl", "https://203.0.113.40:443forcelogin.do");
		netBll.exeXingyangCmmccAuth(map,authNetVo.getAuthUrl());
	}

	/**
	 * 海口托达移动授权
	 * @param authNetVo
	 */
	public void authHaikouCmcc(final AuthNetVo authNetVo) {
		AuthLog.d("call authHaikouCmcc", "get http://www.baidu.com");
		CimWSReturnJson wsReturn = PoWSCallerNo.callGetStr("http://www.baidu.com", new HashMap());
		
		Map<String, Object> map = new HashMap<String, Object>();
		if(wsReturn != null){
			String source = wsReturn.getResult();
			AuthLog.d("result authHaikouCmcc", source);
			// Scrapes the page as authCqUnicom does, but in this thread and without a session ID;
			// a null response passes an empty map on.
			map = PatternTemp.getPar(source);
		}
		if (map!=null) {
			netBll.exeHaikouCmmccAuth(map, authNetVo.getCmcc_uid(), authNetVo.getCmcc_pass(), 0,true, false);
		}
	}
	
	/**
	 * 默认授权
	 * @param authNetVo
	 */
	public void defaultAuth(AuthNetVo authNetVo) {
		// Reuses the connect map of authCmcc and skips the login when it is null; authNet ends the
		// round afterwards.
		Map<String, Object> map = netBll.connectCmmccAuth();
		if (map != null)  {
			netBll.exedefaultAuth(map,authNetVo);
		}
	}
}
