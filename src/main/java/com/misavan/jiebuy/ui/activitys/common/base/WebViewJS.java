/*
 * Turns JSON messages from web page script into native screen launches. A caller passes a string
 * shaped like {"name":..., "params":{...}} to dealJs or deals, and the name picks a handler.
 * jumpType messages are switched on a numeric type code to one of the public open-screen methods,
 * most of which fill an Intent with extras and start an activity from the held Activity. deals
 * also accepts operateType messages, which go back to the caller through a listener instead of
 * opening a screen. A message whose JSON cannot be parsed is printed and otherwise ignored.
 */
package com.misavan.jiebuy.ui.activitys.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixlatec.demo.model.DemoUserInfo;
import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bill.AppointmentBill;
import com.misavan.jiebuy.bl.bill.BaseBill;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.appointment.AppointmentDetails;
import com.misavan.jiebuy.ui.activitys.appointment.AppointmentListActivity;
import com.misavan.jiebuy.ui.activitys.card.ShakeActivity;
import com.misavan.jiebuy.ui.activitys.chat.ChatActivity;
import com.misavan.jiebuy.ui.activitys.map.ShopMap;
import com.misavan.jiebuy.ui.activitys.shop.ShopCameraActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.shop.search.ShopSearchResultActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivityNoTitle;
import com.misavan.jiebuy.uitl.JSONUtils;
import com.misavan.jiebuy.uitl.NumberUtil;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.jiebuy.uitl.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页JS链接
 */
public class WebViewJS {

    /**
     * Context for every launch, preference read and cache lookup in this class.
     */
    private Activity activity;
    private String title;
    /**
     * y holds the longitude and x the latitude, both read once in the constructor and never
     * refreshed afterwards.
     */
    private double y;
    private double x;
    private CommonBill commonBill = new CommonBill();
    private AppointmentInfo appoInfo;
    private AppointmentBill mAppoBill = new AppointmentBill();
    private CacheManager cacheManager = new CacheManager();

    /**
     * getLocationInfo must return an object here, or reading its coordinates throws a
     * NullPointerException and construction fails. title may be null; commonMap turns a null or
     * empty title into an empty shop name.
     */
    public WebViewJS(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
        LocationInfo locationInfo = commonBill.getLocationInfo(activity);
        y = locationInfo.getLongitude();
        x = locationInfo.getLatitude();
    }

    /**
     * Without a title, map messages open with an empty shop name.
     */
    public WebViewJS(Activity activity) {
        this(activity, null);
    }

    /**
     * Names are matched exactly, and unknown names do nothing. A missing "name" or "params" key
     * makes the getters throw JSONException, which is caught below. For example,
     * {"name":"jump","params":{"url":"page"}} reaches commonJump.
     */
    public void dealJs(String s) {
        JSONObject jo = null;

        try {
            jo = new JSONObject(s);
            String name = jo.getString("name");
            JSONObject params = jo.getJSONObject("params");
            if (name.equals("jumpType")) {
                parsingJumpType(params);
                // The params are logged only if parsingJumpType returns normally; if it throws,
                // control goes straight to the catch.
                Log.e("WEBVIEWJS", params.toString());
            } else if (name.equals("jump")) {
                commonJump(params);
            } else if (name.equals("map")) {
                commonMap(params);
            } else if (name.equals("X9Camera")) {
                commonX9Camera(params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the cached user's id, password and session id into the camera screen's user object,
     * with a fixed shop name. The broad catch means that a missing shopId, or a null cached user,
     * opens nothing.
     */
    private void commonX9Camera(JSONObject json) {
        try {
            String shopId = json.getString("shopId");
            DemoUserInfo userInfo = new DemoUserInfo();
            userInfo.setId(cacheManager.getUserInfo(activity).getId());
            userInfo.setPassword(cacheManager.getUserInfo(activity).getPassword());
            userInfo.setSessionId(cacheManager.getUserInfo(activity).getSessionId());
            Bundle bundle = new Bundle();
            bundle.putSerializable("userInfo", userInfo);
            bundle.putString("shopId", shopId);
            bundle.putString("shopName", "小九实景");
            Intent mIntent = new Intent();
            mIntent.putExtras(bundle);
            mIntent.setClass(activity, ShopCameraActivity.class);
            activity.startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty userId opens a chat with that user, labelled by the "name" value; an empty one
     * only shows a toast. Both keys must be present, or JSONException reaches the caller.
     */
    private void commoncontact(JSONObject json) throws JSONException {
        String userId = json.getString("userId");
        if (TextUtils.isEmpty(userId)) {
            StringUtils.toast(activity, "对不起，没有客服在线。");
        } else {
            String shopName = json.getString("name");
            Intent i = new Intent();
            i.putExtra("id", userId);
            i.putExtra("userName", shopName);
            i.setClass(activity, ChatActivity.class);
            StartActivityUtils.startActivity(activity, i);
        }
    }

    /**
     * If "url" is missing, the exception is printed, url stays empty and no screen opens. A found
     * url opens with an empty title and isSessionId true, unlike type 1010, which passes false.
     */
    private void commonJump(JSONObject json) {
        String url = "";
        try {
            url = json.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!StringUtils.isEmpty(url)) {
            jumpUrl(url, "", true);
        }
    }

    /**
     * The latitude is stored with setLng and the longitude with setLat. toMap then reads getLng
     * into the "latitude" extra and getLat into "longitude", so the two swaps cancel: latitude
     * 31.2 and longitude 121.5 arrive under those same keys. The locals x and y shadow the fields.
     */
    private void commonMap(JSONObject json) {
        try {
            String address = json.getString("address");
            double x = json.getDouble("latitude");
            double y = json.getDouble("longitude");
            ShopInfo shopInfo = new ShopInfo();
            shopInfo.setLng(x);
            shopInfo.setLat(y);
            shopInfo.setAddress(address);
            if (!StringUtils.isEmpty(title)) {
                shopInfo.setShopName(title);
            } else {
                shopInfo.setShopName("");
            }
            toMap(shopInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles operateType and jumpType only; jump, map and X9Camera messages passed here are
     * ignored.
     */
    public void deals(String s, XListeners.GetTypeListener listener) {
        JSONObject jo = null;

        try {
            jo = new JSONObject(s);
            String name = jo.getString("name");
            JSONObject params = jo.getJSONObject("params");
            if (name.equals("operateType")) {
                parsingOperateType(params, listener);
                Log.e("WEBVIEWJS", params.toString());
            } else if (name.equals("jumpType")) {
                parsingJumpType(params);
                Log.e("WEBVIEWJS", params.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing type reads as 0, which matches no case, so nothing opens. busiId comes from
     * private preferences and is 0 if never saved. Explicit JSON nulls for id and url are skipped,
     * so they stay empty strings.
     */
    private void parsingJumpType(JSONObject json) throws JSONException {
        int type = JSONUtils.getInt(json, "type", 0);
        String id = "";
        String url = "";
        SharedPreferences locationInfo = activity
                .getSharedPreferences("shared_search_locationInfo", Context.MODE_PRIVATE);
        long busiId = locationInfo.getLong("busiId", 0);
        if (!json.isNull("id")) {
            id = JSONUtils.getString(json, "id", "");
        }
        if (!json.isNull("url")) {
            url = JSONUtils.getString(json, "url", "");
        }
        String title = JSONUtils.getString(json, "title", "");
        switch (type) {
            case 1001://	商铺详情	id:商铺id、title:商铺名
                shopInfo(id, title);
                break;
            case 1002://	商品详情	id:商品id、title:商品名
                commodityInfo(id, title);
                break;
            case 1003://	新闻详情	id:新闻Id、title:新闻标题
                showNewInfo(id, title);
                break;
            case 1004://分类详情	Id:分类id、title：分类名称
                shopDetail(id, title);
                break;
            case 1005://	现金券商家列表	无
                showCard();
                break;
            case 1006://	摇一摇	无
                shake();
                break;
            case 1007://一起约列表	无
                togetherList();
                break;
            case 1008://一起约详情	id:一起约ID
                togetherInfo(id);
                break;
            case 1009://新闻列表	id:新闻分类、title：新闻分类
                // busiId becomes text by concatenation, for example 42 becomes "42".
                showNewList(id, title, busiId+"");
                break;
            case 1010://	外链(含回调 )	Title:标题或借钱币;Url外链地址
                // Unlike the plain jump message, this case passes isSessionId false and the page's
                // own title.
                jumpUrl(url, title, false);
                break;
            case 1011://	调用外置浏览器	Url:外链地址
                openBrowser(url);
                break;
            case 1012://现金券详情
                // The "url" value is the page address here.
                showCashRoll(url, title);
                break;

        }
    }

    /**
     * Only type 1002 is forwarded, with its operate string, and other types are dropped. The
     * listener must be non-null whenever a 1002 message arrives.
     */
    private void parsingOperateType(JSONObject json, XListeners.GetTypeListener listener) {
        int type = JSONUtils.getInt(json, "type", 0);
        String operate = JSONUtils.getString(json, "operate", "");
        switch (type) {
            case 1002:
                listener.callback(type, operate);
                break;
        }
    }

    public void shake() {
        StartActivityUtils.startActivity(activity, ShakeActivity.class);
    }

    /**
     * The ShopInfo goes as a single "shopInfo" extra. putExtra with an object needs it to be
     * Serializable or Parcelable.
     */
    public void shopInfo(String id, String shopName) {
        ShopInfo shopInfo = new ShopInfo();
        shopInfo.setId(NumberUtil.parseLong(id));
        shopInfo.setShopName(shopName);
        Intent i = new Intent();
        i.putExtra("shopInfo", shopInfo);
        StartActivityUtils.startActivity(activity, ShopFragmentActivity.class, i);
    }

    /**
     * The id is appended to the product page query as given, for example "88" gives productId=88.
     */
    public void commodityInfo(String id, String title) {
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://api.example:86/app/product_detail.html?productId=" + id);
        bundle.putString("title", title);
        i.putExtras(bundle);
        StartActivityUtils.startActivity(activity, WebViewActivity.class, i);
    }

    /**
     * Both values are appended as given, for example type "3" and busi "42" give
     * cmsTypeId=3&busiId=42.
     */
    public void showNewList(String cmsTypeId, String title, String busiId) {
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://api.example:86/app/community_news.html?cmsTypeId=" + cmsTypeId + "&busiId=" + busiId);
        bundle.putString("title", title);
        i.putExtras(bundle);
        StartActivityUtils.startActivity(activity, WebViewActivity.class, i);
    }

    /**
     * With no cached user, userId stays 0 and the page still opens.
     */
    public void showNewInfo(String cmsInfoId, String title) {

        BaseBill baseBill = new BaseBill();
        UserInfo userInfo = baseBill.getUserInfo(activity);
        long userId = 0;
        if (userInfo != null) {
            userId = userInfo.getId();
        }
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://api.example:86/app/communityNewsDel.html?cmsInfoId="
                + cmsInfoId + "&userId=" + userId);
        bundle.putString("title", title);
        i.putExtras(bundle);
        StartActivityUtils.startActivity(activity, WebViewActivity.class, i);
    }

    /**
     * Unlike jumpUrl, this method nests its values in a bundle under the "data" extra rather than
     * adding them as flat extras. The search screen must read them from there. The card flag set
     * to true is what separates this launch from shopDetail.
     */
    public void showCard() {
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("type", "0");
        bundle.putString("title", "现金券商家");
        bundle.putBoolean("card", true);
        i.putExtra("data", bundle);
        StartActivityUtils.startActivity(activity, ShopSearchResultActivity.class, i);
    }

    /**
     * Same nested "data" bundle as showCard, but it carries an industry id and no card flag.
     */
    public void shopDetail(String industryId, String title) {
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("type", "0");
        bundle.putString("title", title);
        bundle.putString("industryId", industryId);
        i.putExtra("data", bundle);
        StartActivityUtils.startActivity(activity, ShopSearchResultActivity.class, i);
    }

    /**
     * Passes the fixed list type 1 under the key that the list activity defines.
     */
    public void togetherList() {
        Intent i = new Intent();
        i.putExtra(
                AppointmentListActivity.EXTRA_APPO_TYPE,
                1);
        StartActivityUtils.startActivity(activity, AppointmentListActivity.class, i);
    }

    /**
     * A non-numeric or empty id is printed and the method returns without opening anything; for
     * example "" fails parsing.
     */
    public void togetherInfo(String appointId) {
        AppointmentInfo appoInfo = new AppointmentInfo();
        try {
            appoInfo.setId(Long.parseLong(appointId));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        Intent i = new Intent();
        i.putExtra(AppointmentDetails.EXTRA_APPOINFO, appoInfo);
        StartActivityUtils.startActivity(activity, AppointmentDetails.class, i);
    }

    /**
     * Puts url, title and the isSessionId flag in as flat extras for WebViewActivity.
     */
    public void jumpUrl(String url, String title, boolean isSessionId) {
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putBoolean("isSessionId", isSessionId);
        i.putExtras(bundle);
        StartActivityUtils.startActivity(activity, WebViewActivity.class, i);
    }

    private void toMap(ShopInfo info) {
        Intent intent = new Intent();
        intent.putExtra("latitude", info.getLng());
        intent.putExtra("longitude", info.getLat());
        intent.putExtra("address", info.getAddress());
        intent.putExtra("title", info.getShopName());
        intent.putExtra("type", 0);
        // Adds FLAG_ACTIVITY_NEW_TASK so the map starts in a new task, together with a fixed type
        // 0.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StartActivityUtils.startActivity(activity, ShopMap.class, intent);
    }

    public void showCashRoll(String urls, String title) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("url", urls);
        // Sends only the url and a false pull-to-refresh flag to the untitled web screen.
        bundle.putBoolean("isPullToRefreshWebView", false);
        intent.putExtras(bundle);
        StartActivityUtils.startActivity(activity, WebViewActivityNoTitle.class, intent);
    }

    /**
     * Sends an ACTION_VIEW intent with the parsed address, so whichever installed app handles that
     * Uri opens it. An empty url from type 1010 or 1011 parses to an empty Uri.
     */
    public void openBrowser(String url) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        StartActivityUtils.startActivity(activity, intent);
    }

}
