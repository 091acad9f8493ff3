/*
 * Talks to the local Wi-Fi gateway, a router lookup server and several portal login servlets over
 * HTTP. It checks for real internet access, works out which router and node the device sits
 * behind, and posts credentials to log the device in. A typical caller first gets an AuthNetVo
 * from queryRouter, whose Mid may be filled from a gateway page, then runs one of the auth
 * methods. Blocking calls go through PoWSCallerNo and return directly, while login posts go
 * through PoWSCaller with callbacks. Several callbacks call their own method again with a counter
 * so retries stay bounded. The class has no fields; state moves only through arguments and the
 * caller's maps, which these methods change in place.
 */
package com.misavan.jiebuy.bl.call;

import android.annotation.SuppressLint;
import android.content.Context;

import com.misavan.jiebuy.config.IConfig;
import com.misavan.jiebuy.uitl.AuthLog;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.uitl.DateUtil;
import com.misavan.jiebuy.uitl.MD5;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.auth.http.IWSCallBackJson;
import com.misavan.xjwifi.auth.http.PoWSCaller;
import com.misavan.xjwifi.auth.http.PoWSCallerNo;
import com.misavan.xjwifi.auth.vo.AuthNetVo;
import com.misavan.xjwifi.auth.vo.CimWSReturnJson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class NetCall {

	/**
	 * Returns true only when the Baidu page body contains "百度一下", which a portal's substitute page
	 * lacks. On a 172.16. address where the page loads without that text, it calls the portal gate
	 * with appfauth set to the lowercase MD5 of today's yyyyMMdd date and logs the reply; the
	 * result stays false in that case.
	 */
	public boolean pingNet(Context context) {
		boolean issuc=false;
		String ip=CimUtils.getLocalIpAddress(context);
		if(ip!=null&&ip.startsWith("172.16.")){
			CimWSReturnJson wsReturn = PoWSCallerNo.callGetStr("http://www.baidu.com",new HashMap());
			if(wsReturn!=null){
				String result=wsReturn.getResult();
				if(result.indexOf("百度一下")!=-1){
					issuc=true;
				}else{
					String appfauth=MD5.toMD5(DateUtil.format(new Date(), "yyyyMMdd")).toLowerCase();
					String url="http://portal-gate.example/?appfauth="+appfauth+"&suburl=http://www.baidu.com";
					CimWSReturnJson wsReturnTo = PoWSCallerNo.callGetStr(url,new HashMap());
					if(wsReturnTo!=null){
						String resultTo=wsReturnTo.getResult();
						AuthLog.d("return", "portal-gate.example_end "+resultTo);
					}
				}
			}
		}else{
			AuthLog.d("ping", "http://www.baidu.com");
			CimWSReturnJson wsReturn = PoWSCallerNo.callGetStr("http://www.baidu.com",new HashMap());
			if(wsReturn!=null){
				String result=wsReturn.getResult();
				AuthLog.d("ping baidu result", "http://www.baidu.com");
				if(result.indexOf("百度一下")!=-1){
					issuc=true;
				}
			}
		}
		return issuc;
	}
	
	/**
	 * Does the lookup, then, if isGetNodeId is set, replaces Mid according to authType. Types 0
	 * and 1 choose the node-id source by whether the local IP starts with 172.16., type 2 uses the
	 * SSID itself, and type 3 always reads the BoDa page. Any other type keeps the server's Mid,
	 * and a null lookup result is returned unchanged.
	 */
	public AuthNetVo queryRouter(Context context,boolean isGetNodeId,String ssid,String loginId){
		AuthNetVo authNetVo=queryRouter(ssid, loginId);
		if(isGetNodeId&&authNetVo!=null){
			int authType=authNetVo.getAuthType();
			if(authType==1||authType==0){
				String ip=CimUtils.getLocalIpAddress(context);
				if(ip!=null&&ip.startsWith("172.16.")){
					authNetVo.setMid(getBoDaNodeId());
				}else{
					authNetVo.setMid(getX9NodeId());
				}
			}else if(authType==2){
				authNetVo.setMid(ssid);
			}else if(authType==3){
				authNetVo.setMid(getBoDaNodeId());
			}
		}
		return authNetVo;
	}

	/**
	 * Returns null when there is no reply, or when authType, Mid or AuthUrl is missing or of the
	 * wrong type, because getInt/getString throw and the catch resets the value. Uid and Pass are
	 * copied only when both are present and non-null.
	 */
	public AuthNetVo queryRouter(String ssid, String uId) {

		String url="http://router-query.example/queryrouter/?ssid="+encodeParam(ssid)+"&uid="+encodeParam(uId);
		CimWSReturnJson wsReturn = PoWSCallerNo.call(url,new HashMap());
		AuthNetVo authNetVo=null;
		JSONObject resultJson;
		if(wsReturn!=null){
			try {
				resultJson = wsReturn.getJsonObject();
				authNetVo=new AuthNetVo();
				authNetVo.setAuthType( resultJson.getInt("authType"));
				authNetVo.setMid( resultJson.getString("Mid"));
				authNetVo.setAuthUrl( resultJson.getString("AuthUrl"));
				if(!resultJson.isNull("Uid")&&!resultJson.isNull("Pass")){
					authNetVo.setCmcc_uid( resultJson.getString("Uid"));
					authNetVo.setCmcc_pass( resultJson.getString("Pass"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				authNetVo=null;
			}
		}
		return authNetVo;
	}

	/**
	 * String.valueOf turns a null argument into the text "null" instead of failing. UTF-8 support
	 * is guaranteed, so the fallback branch returns the raw text.
	 */
	private static String encodeParam(String s) {
		try {
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(s);
		}
	}

	public String getX9NodeId() {
		CimWSReturnJson wsReturn = PoWSCallerNo.callStr("http://192.168.255.1:2060/wifidog/about",
				new HashMap<String, Object>());
		String nodeID = null;
		if (wsReturn != null) {
			String result = wsReturn.getResult();
			if (result.contains("Node ID:")) {
				// Takes the text from "Node ID:" up to the first "</ul>". For example, "Node ID:
				// 0a1b" splits on ":" into "Node ID" and " 0a1b", and the trimmed second part
				// "0a1b" is returned. A value that itself contains a colon keeps only the part
				// before that colon.
				String node = result.substring(result.indexOf("Node ID:"),result.indexOf("</ul>")).trim();
				if (node != null && !node.equals("")) {
					String[] nodes = node.split(":");
					if (nodes.length > 1) {
						nodeID = nodes[1].trim();
					}
				}
			}
		}
		return nodeID;
	}
	
	/**
	 * Reads the same gateway about page as getX9NodeId, but needs both a node id and "Node Type:
	 * LOCAL" to return true.
	 */
	public boolean isLocalWifi() {
		CimWSReturnJson wsReturn = PoWSCallerNo.callStr("http://192.168.255.1:2060/wifidog/about",
				new HashMap<String, Object>());
		if (wsReturn != null) {
			String result = wsReturn.getResult();
			if (result.contains("Node ID:")&&result.contains("Node Type: LOCAL")) {
				return true;
			}
		}
		return false;
	}

	public void authX9(String loginId) {
		// The token is "t5_", the current millis, "_" and loginId, appended to
		// IConfig.auth_xjwifi. The log line reads the clock again, so its timestamp can differ
		// from the one sent. The reply is ignored.
		String url=IConfig.auth_xjwifi+ "t5_" + System.currentTimeMillis() + "_" + loginId;
		AuthLog.d("call", "authX9："+"http://***/wifidog/auth?token=t5_" + System.currentTimeMillis() + "_" + loginId);
		PoWSCallerNo.callGetStr(url, new HashMap());
	}
	
	/**
	 * Sends the fixed temporary-auth URL and ignores the reply.
	 */
	public void authX9Temp() {
		String url=IConfig.auth_xjwifi_temp;
		AuthLog.d("call", "authX9：http://***/wifidog/auth?userType=1");
		PoWSCallerNo.callGetStr(url, new HashMap());
	}

	public String getBoDaNodeId() {
		CimWSReturnJson wsReturn = PoWSCallerNo.callStr(IConfig.auth_xjwifi1_2,new HashMap<String, Object>());
		String nodeID = null;
		if (wsReturn != null) {
			String result = wsReturn.getResult();
			if (result != null) {
				String node = "</TITLE></HEAD><BODY><center><h1>";
				if (result.contains(node)) {
					int st = result.indexOf(node);
					int stop = node.length();
					// st moves past the marker so the node id excludes it. The id is the trimmed
					// text up to the next "<h1></center></BODY>".
					st += stop;

					nodeID = result.substring(st, result.indexOf("<h1></center></BODY>")).trim();
				}
			}
		}
		return nodeID;
	}

	public void authBoDa(Context context,String authUrl,String mid,String localIpAddress,int top) {
		Map<String, Object> map = new HashMap<String, Object>();
		String url="http://" + authUrl;
		url=url.replace("{0}", mid);
		url=url.replace("{1}", localIpAddress);
		AuthLog.d("call", "authBoDa："+top+" ："+"http://***/9wifi/?gw_id=" + mid + "&ip=" + localIpAddress);
		CimWSReturnJson wsReturn = PoWSCallerNo.callStr(url, map);
		if (wsReturn != null) {
			try {
				String result=wsReturn.getResult();
				AuthLog.d("return", "authBoDa："+top+" ："+result);
				// "没有找到IP地址" means the server did not find the IP address. On the first attempt
				// (top 0) this runs pingNet to send traffic through the gateway, then retries once
				// with top 1. A second such reply ends the chain.
				if (result.indexOf("没有找到IP地址") != -1) {
					if(top==0){
						pingNet(context);
						authBoDa(context, authUrl, mid, localIpAddress, 1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	
	/**
	 * Requests Baidu with the extra false flag and reads the Location URL from the reply. Every
	 * key=value pair after "?" or "&" becomes a map entry; for example, "...?a=1&b=&c=x" gives
	 * a→"1", b→"", c→"x". An empty map comes back when there is no reply or no Location URL.
	 */
	public Map<String, Object> connectCmmccAuth(){
		AuthLog.d("call", "cmcc 认证开始 调http://www.baidu.com");
		Map<String, Object> map = new HashMap<String, Object>();
		CimWSReturnJson wsReturnTo = PoWSCallerNo.callGetStr("http://www.baidu.com",
				new HashMap(),false);
		if(wsReturnTo!=null){
		String url=	wsReturnTo.getLocationURl();
		if(url!=null){
        // collect the query parameters of the redirect URL
        Pattern pu = Pattern.compile("(\\?|&+)(.+?)=([^&]*)");
        Matcher mu = pu.matcher(url);
        while (mu.find()) {
            map.put(mu.group(2), mu.group(3));
        }
		}
        return map;
		}else{
			return map;
		}
	}
	
	/**
	 * Repeats connectCmmccAuth step for step; only the log tag differs.
	 */
	public Map<String, Object> xinyangCmmccAuth(){
		AuthLog.d("call", "xinyangCmmccAuth 认证开始 调http://www.baidu.com");
		Map<String, Object> map = new HashMap<String, Object>();
		CimWSReturnJson wsReturnTo = PoWSCallerNo.callGetStr("http://www.baidu.com",
				new HashMap(),false);
		if(wsReturnTo!=null){
		String url=	wsReturnTo.getLocationURl();
		if(url!=null){
        Pattern pu = Pattern.compile("(\\?|&+)(.+?)=([^&]*)");
        Matcher mu = pu.matcher(url);
        while (mu.find()) {
            map.put(mu.group(2), mu.group(3));
        }
		}
        return map;
		}else{
			return map;
		}
	}
	
	// turns comma-separated decimal byte values into a colon-separated hex string
	private String mactoHexString(String s){
		String result="";
		String[] mac=s.split(",");
		int top=0;
		String hex;
		for(String c:mac){
			hex=Integer.toHexString(Integer.valueOf(c));
			if(hex.length()==1){
				hex="0"+hex;
			}
			top++;
			if(top==1){
				result+=hex;
			}else{
				result+=":"+hex;
			}
		}
		return result;
	}
	
	public void connectChinaNet(final Context context){
		AuthLog.d("call", "ChinaNet 认证开始 调http://www.baidu.com");
		String URL="http://www.baidu.com";
		CimWSReturnJson wsReturnTo = PoWSCallerNo.callGetStr(URL,
			new HashMap(),false);
		if(wsReturnTo!=null){
			String url=	wsReturnTo.getLocationURl();
			// Nothing is sent when there is no reply or no Location URL.
			if(url!=null){
				AuthLog.d("call getLocationURl ---", url);
				Map<String, Object> map = new HashMap<String, Object>();
		        Pattern pu = Pattern.compile("(\\?|&+)(.+?)=([^&]*)");
		        Matcher mu = pu.matcher(url);
		        while (mu.find()) {
		            map.put(mu.group(2), mu.group(3));
		        }
		        String sessionkey=StringUtils.parseString(map.get("sessionkey"));
		        String meid="1008";
		        String username="CHINANET_USERNAME";
		        String usertype="1";
		        String clientkey=StringUtils.parseString(map.get("clientkey"));
		        String password="CHINANET_PASSWORD";
		        String clientid=StringUtils.parseString(map.get("clientid"));
		        // clientid from the redirect is expected to be comma-separated decimal bytes. Only
		        // its hex form goes into the hash, while the raw value is what gets sent.
		        String clientidHex=mactoHexString(StringUtils.parseString(map.get("clientid")));
		        String v="-";
		        String devid=StringUtils.parseString(map.get("devid"));
		        String vlan=StringUtils.parseString(map.get("vlan"));
		        String clienttype="android";
		        String vtype="1";

		        StringBuilder sb=new StringBuilder();
		        sb.append(sessionkey).append(v).
		        append(meid).append(v).append(username).append(v).append(usertype).append(v).
		        append(clientkey).append(v).append(password).append(v).append(clientidHex);

		        // verifycode is the lowercase MD5 of sessionkey, meid, username, usertype,
		        // clientkey, password and the hex clientid, joined with "-" in that order.
		        String verifycode=MD5.toMD5(sb.toString()).toLowerCase();
		        AuthLog.d("verifycode md5后", verifycode);
		      
		        Map<String, Object> resMap = new HashMap<String, Object>();
		        resMap.put("sessionkey", sessionkey);
		        resMap.put("meid", meid);
		        resMap.put("username", username);
		        resMap.put("usertype", usertype);
		        resMap.put("clientkey", clientkey);
		        resMap.put("clientid", clientid);
		        resMap.put("vlan", vlan);
		        resMap.put("clienttype", clienttype);
		        resMap.put("vtype", vtype);
		        resMap.put("verifycode", verifycode);
		        resMap.put("devid", devid);
		        // The password is not placed in resMap; it reaches the server only through
		        // verifycode.
		        doChinaNetAuth(resMap, 0);
			}
		}
	}
	
	
	public void doChinaNetAuth(final Map<String, Object> map,final int top) {
		// top counts attempts. Calls 0 and 1 post and call 2 returns, so at most two posts are
		// made. A reply without "ok", or no reply, triggers the next attempt from inside the
		// callback.
		if(top>1){
			return;
		}
		String params="";
		String api="http://203.0.113.10:18003/app.jsp";
		int b=0;
		// params only feeds the log, and its order follows HashMap iteration. PoWSCaller receives
		// the map itself.
		for(String name:map.keySet()){
			b++;
			if(b==1){
				params+=(name+"="+map.get(name));
			}else{
				params+=("&"+name+"="+map.get(name));
			}
		}
		AuthLog.d("doChinaNetAuth api---", api);
		AuthLog.d("doChinaNetAuth params", params);
		PoWSCaller.call(0, api, map, new IWSCallBackJson() {
			@Override
			public void callback(CimWSReturnJson wsReturn) {
				if(wsReturn!=null){
					String result=wsReturn.getResult();
					AuthLog.d("doChinaNetAuth result ", result);
					if(result.indexOf("ok")<0){
						doChinaNetAuth(map,top+1);
					}
				}else{
					AuthLog.d("doChinaNetAuth result ", "http://203.0.113.10:18003/app.jsp 接口错误");
					doChinaNetAuth(map,top+1);
				}
			}
		});
	}
	

	public void exeCmmccAuth(final Context context,final Map<String, Object> map,final String cmcc_uid,final String cmcc_pass,final int count,boolean isSaveCookieStore,boolean isSetCookieStore) {
		// map is changed in place and reused by the retry, so username, password and isContinue
		// carry over to it.
		map.put("username", cmcc_uid);
		map.put("password", cmcc_pass);
		map.put("isContinue", "true");

		if (count > 0) {
			// On the retry, loggerId gets "+" and the uid appended. If no loggerId was present,
			// the result is "null+" followed by the uid.
			String loggerId = map.get("loggerId") + "+" + cmcc_uid;
			map.put("loggerId", loggerId);
		}
		AuthLog.d("call", "cmcc");

		PoWSCaller.call(0, "http://203.0.113.20:8082/CQWLAN/LoginServlet", map,isSaveCookieStore,isSetCookieStore, new IWSCallBackJson() {
			@Override
			public void callback(CimWSReturnJson wsReturn) {
				if(wsReturn!=null){
					String result=wsReturn.getResult();
					// "用户已在线" means the user is already online. The first attempt retries once
					// with isSaveCookieStore false and isSetCookieStore true; a second such reply
					// is logged as a failure.
					if(result.indexOf("用户已在线")>=0){
						AuthLog.d("return", "cmcc_user_onlined");
						if(count==0){
							AuthLog.d("call", "cmcc recall");
							exeCmmccAuth(context,map,cmcc_uid,cmcc_pass,count+1,false,true);
						}else{
							AuthLog.d("return", "cmcc_fail");
						}
					}else if(result.indexOf("用户登录成功")>=0){
						AuthLog.d("return", "cmcc_login_suc");
					}else{
						AuthLog.d("return", "cmcc_fail");
					}
				}
			}
		});

	}
	
	
	/**
	 * Uses the same single-retry pattern on "用户已在线" as exeCmmccAuth, with no cookie flags and no
	 * loggerId change.
	 */
	public void exeCQUnicomAuth(final Map<String, Object> map,final String cmcc_uid,final String cmcc_pass,final int count) {
		map.put("phoneNo", cmcc_uid);
		map.put("password", cmcc_pass);

		AuthLog.d("call", "CQUnicomAuth");

		PoWSCaller.call(0, "http://203.0.113.30:8086//LoginServlet", map, new IWSCallBackJson() {
			@Override
			public void callback(CimWSReturnJson wsReturn) {
				if(wsReturn!=null){
					String result=wsReturn.getResult();
					if(result.indexOf("用户已在线")>0){
						AuthLog.d("return", "CQUnicomAuth_user_onlined");
						if(count==0){
							AuthLog.d("call", "CQUnicomAuth recall");
							exeCQUnicomAuth(map,cmcc_uid,cmcc_pass,1);
						}else{
							AuthLog.d("return", "CQUnicomAuth_fail");
						}
					}else if(result.indexOf("用户登录成功")>0){
						AuthLog.d("return", "CQUnicomAuth_login_suc");
					}else{
						AuthLog.d("return", "CQUnicomAuth_fail");
					}
				}
			}
		});

	}
	
	
	
	/**
	 * Posts the map unchanged to the given url and only logs the reply or the failure.
	 */
	public void exeXingyangCmmccAuth(final Map<String, Object> map,String url) {
		AuthLog.d("exeXingyangCmmccAuth api", url);
		AuthLog.d("exeXingyangCmmccAuth params", StringUtils.parseMapURLString(map));
		PoWSCaller.call(0, url, map, new IWSCallBackJson() {
			@Override
			public void callback(CimWSReturnJson wsReturn) {
				if(wsReturn!=null){
					String result=wsReturn.getResult();
					AuthLog.d("exeXingyangCmmccAuth return", result);
				}else{
					AuthLog.d("exeXingyangCmmccAuth return", "XingyangCmmccAuth_fail");
				}
			}
		});
	}
	
	
	public void exeHaikouCmmccAuth(final Map<String, Object> map,final String cmcc_uid,final String cmcc_pass,final int count,boolean isSaveCookieStore,boolean isSetCookieStore) {
		map.put("phoneNo", cmcc_uid);
		map.put("password", cmcc_pass);
		
		String pa="";
		// The logged query string shows the password as "***" and keeps a trailing "&", but the
		// map that is sent still holds the real password.
		for(String name:map.keySet()){
			Object value="password".equals(name)?"***":map.get(name);
			pa=pa+name+"="+value+"&";
		}
		AuthLog.d("exeHaikouCmmccAuth", " http://203.0.113.40:8080//LoginServlet?"+pa);
		PoWSCaller.call(0, "http://203.0.113.40:8080//LoginServlet", map,isSaveCookieStore,isSetCookieStore, new IWSCallBackJson() {
			@Override
			public void callback(CimWSReturnJson wsReturn) {
				if(wsReturn!=null){
					String result=wsReturn.getResult();
					AuthLog.d("result exeHaikouCmmccAuth", result);
					if(result.indexOf("用户已在线")>0){
						AuthLog.d("return", "exeHaikouCmmccAuth_user_onlined");
						if(count==0){
							AuthLog.d("call", "exeHaikouCmmccAuth recall");
							// The retry passes the cookie flags the same way exeCmmccAuth does:
							// false to save, true to set.
							exeHaikouCmmccAuth(map,cmcc_uid,cmcc_pass,count+1,false,true);
						}else{
							AuthLog.d("return", "exeHaikouCmmccAuthc_fail");
						}
					}else if(result.indexOf("用户登录成功")>0){
						AuthLog.d("return", "exeHaikouCmmccAuth_login_suc");
					}else{
						AuthLog.d("return", "exeHaikouCmmccAuth");
					}
				}
			}
		});
	}
	
	public void exedefaultAuth(final Map<String, Object> map,AuthNetVo authNetVo){
		map.put("username", authNetVo.getCmcc_uid());
		map.put("password", authNetVo.getCmcc_pass());
		AuthLog.d("call", "exedefaultAuth");
		PoWSCaller.call(0, authNetVo.getAuthUrl(), map, new IWSCallBackJson() {
			@Override
			public void callback(CimWSReturnJson wsReturn) {
				if(wsReturn!=null){
					String result=wsReturn.getResult();
					AuthLog.d("exedefaultAuth return", result);
				}
			}
		});
	}
	

}
