/*
 * Gets the device through a wifi portal by choosing an authentication route for the current SSID
 * and running it on a pool thread. networkAuthentication requires isX9 and a cached user with a
 * bound mobile, then uses netCache's queue count as a gate. A run first pings and stops if the
 * network answers; otherwise it follows the stored router type or asks the server which router
 * serves the SSID. Most routes end in initRouteEndRe, which lowers the count and runs again while
 * the count stays above zero.
 */
package com.misavan.xjwifi.cache;

import android.content.Context;

import com.misavan.xjwifi.bll.BaseBill;
import com.misavan.jiebuy.data.cache.NetCache;
import com.misavan.xjwifi.auth.vo.AuthNetVo;
import com.misavan.xjwifi.call.NetCall;
import com.misavan.xjwifi.file.CommonShared;
import com.misavan.xjwifi.net.http.IWSCallBackJson;
import com.misavan.xjwifi.net.http.PoWSCaller;
import com.misavan.xjwifi.net.http.PoWSCallerNo;
import com.misavan.xjwifi.net.http.ThreadPoolUtils;
import com.misavan.xjwifi.util.AuthLog;
import com.misavan.xjwifi.util.CimUtils;
import com.misavan.xjwifi.util.Config;
import com.misavan.xjwifi.util.PatternTemp;
import com.misavan.xjwifi.vo.json.CimWSReturnJson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NetManager extends BaseBill{
	private NetCall netBll;
	private CommonShared commonShared;
	private CacheManager cacheManager;
	private NetCache netCache;
	
	private static boolean isCacheMiss = false;

	public NetManager() {
		netBll = new NetCall();
		commonShared = new CommonShared();
		cacheManager = new CacheManager();
		netCache = new NetCache();
		
		if (!isCacheMiss) {
			init();
		}
	}

	public void init() {
		isCacheMiss = true;
		netCache.init();
		
	}

	public void networkAuthentication(final Context context, final String loginId, final boolean isCache) {
		if (!isX9(context)
				|| cacheManager.getUserInfo() == null
				|| cacheManager.getUserInfo().getBindMobileTel() == null
				|| cacheManager.getUserInfo().getBindMobileTel().equals("0")) {
			return;
		}
		
		// When netCache.find returns false for this key at the current time, the count is reset
		// before the gate below.
		if (!netCache.find("networkAuthentication", new Date().getTime())) {
			netCache.clearQueueCount();
		}
		// A count of zero means no run is pending, so this takes one slot and submits a run. A
		// null SSID submits nothing and leaves the count at zero.
		if (netCache.getQueueCount() == 0) {
			final String ssid = getSSID(context);
			if (ssid != null) {
				netCache.putQueueCount();
				ThreadPoolUtils.submit(new Runnable() {
					
					@Override
					public void run() {
						try {
							// With isCache set, the run waits 5 seconds first; an interrupt is
							// only printed and the run continues.
							if (isCache) {
								Thread.sleep(5000);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						networkAuthenticationCore(context, loginId, ssid);
					}
				});
			}
		}else{
			// While a run is pending, each further call adds one, and past 5 the count is cleared:
			// a count of 5 plus one gives 6, which resets it to 0.
			netCache.putQueueCount();
			if (netCache.getQueueCount()>5) {
				netCache.clearQueueCount();
			}
		}
	}

	private void networkAuthenticationCore(Context context, String loginId,
			final String ssid) {
		AuthLog.clearLogtoCache();
		if (!netBll.pingNet(context)) {
			int type = commonShared.getRouterFromAuthType(context, ssid);
			AuthLog.d("cache", "type："+ type);
			// Types 4 and 5, and any unknown type, all go to queryRouter, which asks the server
			// again.
			switch (type) {
			case 1:
				authWifiDog(context, loginId);
				break;
			case 2:
				authRuiJie(context);
				break;
			case 3:
				authBoDa(context);
				break;
			case 4:
				queryRouter(context, loginId, ssid);
				break;
			case 5:
				queryRouter(context, loginId, ssid);
				break;
			default:
				queryRouter(context, loginId, ssid);
				break;
			}
		} else {
			netCache.clearQueueCount();
		}
	}
	
	private void initRouteEndRe(Context context){
		// The end of each route lowers the count. If more calls arrived in the meantime, the count
		// is still positive and the core runs again on this thread with the cached user's loginId.
		netCache.removeQueueCount();
		if (netCache.getQueueCount()>0)
		{
			final String ssid = getSSID(context);// 获取ssid
			if (ssid != null) {
				String loginId=null;
                if(cacheManager.getUserInfo()!=null){
                	loginId=cacheManager.getUserInfo().getLoginId();
                }
				networkAuthenticationCore(context,loginId, ssid);
			}else{
				netCache.clearQueueCount();
			}
		}
	}

	private void queryRouter(final Context context, final String loginId,
			final String ssid) {
		AuthLog.d("call", "queryRouter："+"http://auth.portal.example/queryrouter/" + "?ssid=" + ssid+ "&uid=" + loginId);
		AuthNetVo authNetVo = netBll
				.queryRouter(ssid, loginId);
		if (authNetVo != null) {
			int authType = authNetVo.getAuthType();
			String mid = authNetVo.getMid();

			String authUrl = authNetVo.getAuthUrl();
			AuthLog.d("return", "queryRouter："+ "authType="
					+ authType + "&mid=" + mid);
			// The router answer is saved under the SSID before the dispatch below, which supplies
			// the type that networkAuthenticationCore reads on later runs.
			commonShared.saveRouter(context, ssid,
					authType, mid, authUrl);
			// The node id saved depends on the route: the SSID itself for type 2, and mid for
			// types 3, 4 and 5. Unknown types go straight to the retry step, and a null answer
			// falls back to authWifiDog.
			if (authType == 1 || authType == 0) {
				authWifiDog(context, loginId);
			} else if (authType == 2) {
				commonShared.saveNodeIdToXml(context, ssid, ssid);
				authRuiJie(context);
			} else if (authType == 3) {
				commonShared.saveNodeIdToXml(context, ssid, mid);
				authBoDa( context);
			} else if (authType == 4) {
				commonShared.saveNodeIdToXml(context, ssid, mid);
				authCmcc(context,authNetVo.getCmcc_uid(),authNetVo.getCmcc_pass());
			}else if (authType == 5) {
				commonShared.saveNodeIdToXml(context, ssid, mid);
				authChinaNet(context,authNetVo.getCmcc_uid(),authNetVo.getCmcc_pass());
			} else {
				initRouteEndRe(context);
			}
		} else {
			AuthLog.d("return","queryRouter：" + "null");
			authWifiDog(context, loginId);
		}
	}
	
	public void authWifiDog(Context context, String loginId) {
		String ip=CimUtils.getLocalIpAddress(context);
		// A local address starting with 172.16. sends this path to the BoDa route instead.
		if (ip!=null&&ip.startsWith("172.16.")) {
			authBoDa( context);
		}else{
			netBll.initRouteStart(loginId);
			initRouteEndRe(context);
		}
	}
	
	public void authRuiJie(Context context) {
		CimWSReturnJson re = PoWSCallerNo.callGetStr("http://www.baidu.com", new HashMap<String, Object>());
		// The fetched page is parsed for a URL and its parameters, which are then posted to the
		// login API. That answer is only logged, and the retry step runs whether or not the fetch
		// returned anything.
		if (re!=null) {
			String ruijie_url = re.getResult();
			String patternUrl = PatternTemp.patternUrl(ruijie_url);
			Map<String, Object> map = PatternTemp.patternUrlParam(patternUrl);
			PoWSCaller.call("http://authnew.portal.example/xauth/api/ruijie/login.json", map, new IWSCallBackJson() {

				@Override
				public void callback(CimWSReturnJson wsReturn) {
					if (wsReturn != null) {
						AuthLog.d("ruijie", wsReturn.getResult());
					}
				}
			});
		}
		
		initRouteEndRe(context);
		
	}
	
	public void authBoDa(Context context) {
		AuthLog.d("call", "x9_172_1："+ Config.auth_xjwifi1_2);
		String returnReId=netBll.initRouteEnd2();
		AuthLog.d("return", "x9_172_1："+ returnReId);
		if (returnReId != null&&returnReId.length() != 0){
			getWifiLoginId3(context, Config.auth_xjwifi1_3, returnReId);
		}
	}
	
	public void authChinaNet(Context context,String cmcc_uid,String cmcc_pass) {
		netBll.connectChinaNet(context);
		initRouteEndRe(context);
	}
	
	public void getWifiLoginId3(Context context,String route_auth, String route_nodeid) {
		netBll.getWifiLoginId3(context,route_auth, route_nodeid,CimUtils.getLocalIpAddress(context), 0);	
		initRouteEndRe(context);
	}
	
	public void authCmcc(Context context,String cmcc_uid,String cmcc_pass) {
		Map<String, Object> netMap = netBll.connectCmmccAuth();
		if (netMap!=null) {
			netBll.exeCmmccAuth(context,netMap,cmcc_uid,cmcc_pass, 0, true, false);
		}
		initRouteEndRe(context);
	}

}
