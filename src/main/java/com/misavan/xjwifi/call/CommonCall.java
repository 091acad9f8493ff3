/*
 * Wraps several remote service calls. Each method fills a request map and hands it to one of the
 * HTTP caller helpers with an anonymous callback. The callback parses the JSON, XML or plain-text
 * reply and passes the outcome to a static listener field on InitLister or CommonLister when that
 * field is set. Every callback starts from code -99 and the default connection-failure text, so a
 * null reply still reaches the listener with those values. getXJRouteNodeId instead returns its
 * result directly, and compareVersion backs the update check in getVersion.
 */
package com.misavan.xjwifi.call;

import android.content.Context;

import com.misavan.xjwifi.lister.CommonLister;
import com.misavan.xjwifi.lister.InitLister;
import com.misavan.xjwifi.net.http.IWSCallBackJson;
import com.misavan.xjwifi.net.http.IWSCallback;
import com.misavan.xjwifi.net.http.PoWSCaller;
import com.misavan.xjwifi.net.http.PoWSCallerNo;
import com.misavan.xjwifi.net.http.WSCaller;
import com.misavan.xjwifi.util.CimUtils;
import com.misavan.xjwifi.util.XMLUtil;
import com.misavan.xjwifi.vo.AdPicVO;
import com.misavan.xjwifi.vo.CimWSReturn;
import com.misavan.xjwifi.vo.json.CimWSReturnJson;
import com.misavan.xjwifi.vo.nearby.City;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.n3.nanoxml.IXMLElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonCall {

    /**
     * Reads the gateway's about page and pulls out the value after "Node ID:", returning null if
     * there is no reply or the marker is absent. Example: a reply holding "Node ID: ab12 </ul>" is
     * cut to "Node ID: ab12", split into "Node ID" and " ab12", and "ab12" is returned.
     */
    public String getXJRouteNodeId() {
        String siteid = null;
        CimWSReturnJson wsReturnJson = PoWSCallerNo.callStr("http://192.168.255.1:2060/wifidog/about", new HashMap<String, Object>());
        if (wsReturnJson != null) {
            String rt = wsReturnJson.getResult();
            if(rt.contains("Node ID:")){
                String rt2 = rt.substring(rt.indexOf("Node ID:"),rt.indexOf("</ul>")).trim();
                if(rt2 != null && !rt2.equals("")){
                    String[] rt3 = rt2.split(":");
                    // Only the text between the first and second colon is kept, so a value that
                    // itself holds a colon comes back cut short.
                    if(rt3.length>1) siteid = rt3[1].trim();
                }
            }
        }
        return siteid;
    }

    /**
     * Asks the service for update details and tells InitLister.getVersion whether a newer build
     * exists, with the server's version, download URL and update text; with no reply the listener
     * still gets code -99, empty strings and false.
     */
    public void getVersion(final Context context) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("fn", "UpdateSort");
        fields.put("sortId", "1001");
        PoWSCaller.call("http://service.example//web/index.ashx", fields, new IWSCallBackJson() {
            @Override
            public void callback(CimWSReturnJson w) {
                String code_text = "网络无法连接";
                int code = -99;
                String softUrl = "";
                String versionUrl = "";
                String update = "";
                boolean isChange = false;
                if (w != null) {
                    try {
                        JSONObject all = w.getJsonObject();
                        if (null != all) {
                            JSONObject result = all.getJSONObject("result");
                            code = result.getInt("code");
                            code_text = result.getString("message");
                            // Both the JSON result code and the wrapper's own code must be zero
                            // before the soft block is read.
                            if (0 == code && w.getCode() == 0) {
                                JSONObject soft = all.getJSONObject("soft");
                                versionUrl = soft.getString("version");
                                softUrl = soft.getString("download");
                                update = soft.getString("update");
                                String appVersion = CimUtils.getAppVersionName(context);
                                // isChange is set only when the server version sorts strictly
                                // higher; for example, server "2.10" against installed "2.9"
                                // compares 10 to 9 and gives true.
                                if (!versionUrl.equals(appVersion)) {
                                    if (compareVersion(versionUrl, appVersion) > 0) {
                                        isChange = true;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (InitLister.getVersion != null) {
                    InitLister.getVersion.result(code, code_text, isChange, versionUrl, softUrl, update);
                }
            }
        });
    }

    /**
     * Fetches the download address for the named soft package through the XML caller and passes
     * code, text and URL to CommonLister.getX9Camera.
     */
    public void getX9Camera(Context context) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("ssveSoftName", "xiaojiucamera");
        WSCaller.call("site.soft.version.get", fields, new IWSCallback() {

            @Override
            public void callback(CimWSReturn w) {
                String code_text = "网络无法连接";
                int code = -99;
                String versionUrl = null;
                if (w != null) {
                    code = w.getCode();
                    if (0 == code) {
                        IXMLElement soft = XMLUtil.getChildByName(w.getRoot(), "soft");
                        versionUrl = soft.getAttribute("ssveDownloadUrl", "");
                        // A blank URL only replaces the text and leaves code at 0, and on success
                        // the text stays at the default failure message, so callers should go by
                        // versionUrl rather than code or text.
                        if (versionUrl == null || "".equals(versionUrl.trim())) {
                            code_text = "下载地址获取失败";
                        }
                    }
                }
                if (CommonLister.getX9Camera != null) {
                    CommonLister.getX9Camera.result(code, code_text, versionUrl);
                }
            }
        });
    }

    /**
     * Requests the cities changed since cityTime and passes a set of City objects to
     * CommonLister.getCityXml; the set is never null and is empty when the call fails or the code
     * is non-zero.
     */
    public void getCityXml(Context context, String cityTime) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("fn", "GetUpdateCity");
        fields.put("city_time", cityTime);
        PoWSCaller.callStr("http://service.example//web/index.ashx", fields, new IWSCallBackJson() {

            @Override
            public void callback(CimWSReturnJson w) {
                String code_text = "网络无法连接";
                int code = -99;
                Set<City> siteList = new HashSet<City>();
                if (w != null) {
                    code = w.getCode();
                    if (0 == code) {
                        String rt = w.getResult();
                        try {
                            // The reply is raw text, so everything before the first <records> tag
                            // is dropped before XML parsing.
                            IXMLElement xmlCityRoot = XMLUtil.loadFromStr(rt.substring(rt.indexOf("<records>")));
                            Vector<?> records = XMLUtil.getChildsByName(xmlCityRoot, "record");
                            Iterator<?> en = records.iterator();
                            while (en.hasNext()) {
                                City site = new City();
                                IXMLElement record = (IXMLElement) en.next();
                                IXMLElement xsiterecord = XMLUtil.getChildByName(record, "sitenames");
                                String siterecord = xsiterecord.getContent();

                                site.setSiteName(siterecord);
                                IXMLElement xsiteidrecord = XMLUtil.getChildByName(record, "siteid");
                                String idrecord = xsiteidrecord.getContent();
                                // A missing child or a non-numeric siteid throws and ends the
                                // loop; cities already added stay in the set and are still
                                // delivered with code 0.
                                site.setSiteId(Integer.parseInt(idrecord));
                                IXMLElement xpxcharsrecord = XMLUtil.getChildByName(record, "pxchars");
                                String pxcharsrecord = xpxcharsrecord.getContent();
                                site.setPxChar(pxcharsrecord);

                                siteList.add(site);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (CommonLister.getCityXml != null) {
                    CommonLister.getCityXml.result(code, code_text, siteList);
                }
            }
        });
    }

    /**
     * Builds the query by plain string concatenation without encoding, so a null city is sent as
     * the text "null" while a null provicence becomes an empty district; the fields map stays
     * empty.
     */
    public void getProxyAd(String city, String provicence) {
        Map<String, Object> fields = new HashMap<String, Object>();
        String url = "http://service.example/web/index.ashx?fn=NewGetProxyAd&city=" + city + "&district=" + (provicence == null ? "" : provicence);
        PoWSCaller.call(url, fields, new IWSCallBackJson() {

            @Override
            public void callback(CimWSReturnJson w) {
                String code_text = "网络无法连接";
                int code = -99;
                // picList stays null unless the code is 0, which lets the listener tell a failed
                // or refused call from an empty ad list.
                List<AdPicVO> picList = null;
                if (w != null) {
                    try {


                        JSONObject result = w.getJsonObject();
                        // Unlike getVersion, code and message are read from the top level of the
                        // reply, not from a nested result object.
                        code = result.getInt("code");
                        code_text = result.getString("message");

                        if (0 == code) {
                            picList = new ArrayList<AdPicVO>();

                            JSONArray jsonArray = w.getJsonObject().getJSONArray("list");

                            int size = jsonArray.length();
                            // At most the first five ads are kept; a list of eight yields five.
                            if (size > 5) size = 5;

                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                AdPicVO adPicVO = new AdPicVO();
                                adPicVO.setImage(jsonObject.getString("Image"));
                                adPicVO.setUrl(jsonObject.getString("Url"));
                                adPicVO.setShowTime(jsonObject.getInt("ShowTime"));

                                picList.add(adPicVO);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (CommonLister.getProxyAd != null) {
                    CommonLister.getProxyAd.result(code, code_text, picList);
                }
            }
        });
    }

    /**
     * Compares dotted version strings segment by segment and returns the first non-zero
     * difference, so only its sign is meaningful. Missing segments count as "0", so "1.0" and "1"
     * are equal.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i].trim() : "0";
            String y = i < pb.length ? pb[i].trim() : "0";
            int c;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                // Digit-only segments are compared as BigInteger, so "10" beats "9" and long digit
                // runs cannot overflow.
                c = new BigInteger(x).compareTo(new BigInteger(y));
            } else {
                // Any segment with a non-digit falls back to string order, so "10a" sorts below
                // "9" because '1' precedes '9'.
                c = x.compareTo(y);
            }
            if (c != 0) return c;
        }
        return 0;
    }
}
