/*
 * Persists app settings and cached lookups in Android SharedPreferences, grouping related keys
 * into separate private files such as local_msg, shared_locationInfo and x9_config. Methods mostly
 * come in save/get pairs that must agree on file name and key, and getters return a fixed default
 * when a key was never saved. Several caches build keys by appending a city name, SSID or city
 * code to a prefix, so one file holds an entry per value. Every remove method clears a whole file.
 * No instance state is kept: each call reopens the file through the given Context, and every save
 * writes with a synchronous commit.
 */
package com.misavan.jiebuy.data.file;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.misavan.jiebuy.bl.vo.CityInfo;
import com.misavan.jiebuy.bl.vo.CityInfoVo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.QueryWifi;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.uitl.CimUtils;

public class CommonShared implements IErrorCode {

    /**
     * 保存是否首次进入（按应用版本号分别存储）
     * @param context
     * @param isFirsInto
     */
    public void saveIsFirsInto(Context context,String isFirsInto)
    {
        // The preferences file name is tied to the app version: version name "2.1.0" becomes
        // "local_base2_1_0", and a null version name leaves plain "local_base".
        String local_base="local_base";
        String vnamen = CimUtils.getAppVersionName(context);
        if(vnamen != null){
            if(vnamen.indexOf(".")!=-1){
                // String.replace swaps every dot, not just the first, so multi-part version names
                // map to a single underscore-separated suffix.
                vnamen = vnamen.replace(".","_");
            }
            local_base = local_base + vnamen;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(local_base, Context.MODE_PRIVATE).edit();
        // The caller's string is the key itself and the stored value is always false; the getter
        // defaults to true, so a key reads as first entry until this runs once for the same
        // version.
        editor.putBoolean(isFirsInto, false);
        editor.commit();
    }

    /**
     * 获取是否首次进入（按应用版本号分别存储）
     * @param context
     * @param isFirsInto
     * @return
     */
    public boolean getIsFirsInto(Context context,String isFirsInto){
        // Must build exactly the same file name as saveIsFirsInto, otherwise the flag would read
        // from a different file and stay unset.
        String local_base="local_base";
        String vnamen = CimUtils.getAppVersionName(context);
        if(vnamen != null){
            if(vnamen.indexOf(".")!=-1){
                vnamen = vnamen.replace(".","_");
            }
            local_base = local_base + vnamen;
        }
        // Because a new version name opens a new, empty file, every key reads true again after an
        // app upgrade.
        return context.getSharedPreferences(local_base, Context.MODE_PRIVATE).getBoolean(isFirsInto, true);
    }


    /**
     * 保存是否已经开启消息声音
     * @param context
     * @param isOpen
     */
    public void saveIsOpenMsgSound(Context context,boolean isOpen)
    {
        // The three message flags share the local_msg file under separate keys, and the editor
        // changes only this key, so the other two are left untouched.
        SharedPreferences.Editor editor = context.getSharedPreferences("local_msg", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isOpenMsgSound", isOpen);
        editor.commit();
    }

    /**
     * 获取是否已经开启消息声音
     * @param context
     * @return
     */
    public boolean getIsOpenMsgSound(Context context){
        // Defaults to true, so message sound counts as on until it is explicitly saved as off.
        return context.getSharedPreferences("local_msg", Context.MODE_PRIVATE).getBoolean("isOpenMsgSound", true);
    }


    /**
     * 保存是否已经开启系统提示声
     * @param context
     * @param isOpen
     */
    public void saveIsOpenSysMsgSound(Context context,boolean isOpen)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("local_msg", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isOpenSysMsgSound", isOpen);
        editor.commit();
    }

    /**
     * 获取是否已经开启系统提示声
     * @param context
     * @return
     */
    public boolean getIsOpenSysMsgSound(Context context){
        // Also defaults to true when never saved.
        return context.getSharedPreferences("local_msg", Context.MODE_PRIVATE).getBoolean("isOpenSysMsgSound", true);
    }

    /**
     * 保存是否已经开启消息震动
     * @param context
     * @param isOpen
     */
    public void saveIsOpenMsgShake(Context context,boolean isOpen)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("local_msg", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isOpenMsgShake", isOpen);
        editor.commit();
    }

    /**
     * 获取是否已经开启消息震动
     * @param context
     * @return
     */
    public boolean getIsOpenMsgShake(Context context){
        // Unlike the two sound flags, vibration defaults to false.
        return context.getSharedPreferences("local_msg", Context.MODE_PRIVATE).getBoolean("isOpenMsgShake", false);
    }



    /**
     * 获取本地存储的位置信息
     * @param context
     * @return
     */
    public LocationInfo getLocationInfo(Context context){
        // This file is written by saveLocationInfo, saveCity and saveAddress; each edits only its
        // own keys without clear, so the object built here mixes values from whichever of them
        // have run.
        SharedPreferences sharedPreferences = context.getSharedPreferences("shared_locationInfo", Context.MODE_PRIVATE);
        LocationInfo locationInfo = new LocationInfo();
        // Coordinates are stored as text and parsed here; a missing key yields 0.0, while stored
        // text that is not a number makes parseDouble throw NumberFormatException.
        locationInfo.setLongitude(Double.parseDouble(sharedPreferences.getString("longitude","0")));
        locationInfo.setLatitude(Double.parseDouble(sharedPreferences.getString("latitude","0")));
        locationInfo.setCity(sharedPreferences.getString("city",""));
        locationInfo.setDesc(sharedPreferences.getString("desc", ""));
        locationInfo.setDistrict(sharedPreferences.getString("district", ""));
        locationInfo.setCityCode(sharedPreferences.getString("cityCode",""));
        locationInfo.setAddress(sharedPreferences.getString("address",""));
        return locationInfo;
    }


    /**
     * 保存本地存储的位置信息
     * @param context
     */
    public void saveLocationInfo(Context context,String longitude,String latitude,String desc,String cityCode){
        SharedPreferences sharedPreferences = context.getSharedPreferences("shared_locationInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Under the SharedPreferences editor contract a null value removes the key, so a null
        // longitude or latitude reads back as 0 in getLocationInfo.
        editor.putString("longitude",longitude);
        editor.putString("latitude",latitude);
        editor.putString("desc", desc);
        editor.putString("cityCode",cityCode);
        editor.commit();
    }

    /**
     * 保存城市名与区域名
     * @param context
     * @param city
     * @param district
     */
    public void saveCity(Context context,String city,String district){
        SharedPreferences sharedPreferences = context.getSharedPreferences("shared_locationInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("city",city);
        editor.putString("district",district);
        editor.commit();
    }

    /**
     * 保存详细地址
     * @param context
     * @param address
     */
    public void saveAddress(Context context,String address){
        SharedPreferences sharedPreferences = context.getSharedPreferences("shared_locationInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("address",address);
        editor.commit();
    }

    /**
     * 保存服务器时间差
     * @param context
     * @param serviceTimeDec
     */
    public void saveServerTimeDec(Context context,long serviceTimeDec){
        // Stored as a long in the service_base file; getServerTimeDec returns 0 when nothing has
        // been saved.
        SharedPreferences.Editor editor = context.getSharedPreferences("service_base", Context.MODE_PRIVATE).edit();
        editor.putLong("serverTimeDec",serviceTimeDec);
        editor.commit();
    }

    /**
     * 获取服务器时间差
     * @param context
     * @return
     */
    public long getServerTimeDec(Context context){
        return context.getSharedPreferences("service_base", Context.MODE_PRIVATE).getLong("serverTimeDec",0);
    }




    /**
     * 保存搜索中的位置信息
     * @param context
     */
    public void saveSearchLocationInfo(Context context,String city,long cityCode,long busiId,long busiCode){
        // The search location has its own file, so removeSearchLocationInfo can clear it without
        // touching the device location in shared_locationInfo.
        SharedPreferences sharedPreferences = context.getSharedPreferences("shared_search_locationInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("city",city);
        editor.putLong("cityCode",cityCode);
        editor.putLong("busiId",busiId);
        editor.putLong("busiCode",busiCode);
        editor.commit();
    }

    /**
     * 获取搜索中的位置信息
     * @param context
     * @return
     */
    public CityInfoVo getSearchLocationInfo(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("shared_search_locationInfo", Context.MODE_PRIVATE);
        CityInfoVo node = new CityInfoVo();
        // Never-saved fields come back as INIT_NODATA_NULL for the city and -1 for each numeric
        // code, so a saved 0 stays distinguishable from unset.
        node.setCity(sharedPreferences.getString("city",INIT_NODATA_NULL));
        node.setCityCode(sharedPreferences.getLong("cityCode",-1));
        node.setBusiId(sharedPreferences.getLong("busiId",-1));
        node.setBusiCode(sharedPreferences.getLong("busiCode",-1));
        return node;
    }


    /**
     * 删除搜索中的位置信息
     * @param context
     */
    public void removeSearchLocationInfo(Context context){
        // clear drops every key in this file, so the next getSearchLocationInfo returns all
        // defaults.
        context.getSharedPreferences("shared_search_locationInfo", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * 保存定位后的城市信息
     * @param context
     */
    public void saveTempLocationInfo(Context context,String city,String cityCode){
        SharedPreferences sharedPreferences = context.getSharedPreferences("shared_location_citycode", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // One entry per city name: city "Beijing" maps to key "cityCode_Beijing", and saving the
        // same city again overwrites its code.
        editor.putString("cityCode_"+city,cityCode);
        editor.commit();
    }

    /**
     * 获取定位后的城市信息
     * @param context
     */
    public String getTempLocationInfo(Context context,String city){
        // Returns INIT_NODATA_NULL for a city never saved with saveTempLocationInfo.
        return context.getSharedPreferences("shared_location_citycode", Context.MODE_PRIVATE).getString("cityCode_"+city,INIT_NODATA_NULL);
    }


    /**
     * 保存WiFi查询结果
     * @param context
     */
    public void saveQueryWifi(Context context,String ssid,QueryWifi queryWifi){
        SharedPreferences.Editor editor = context.getSharedPreferences("QUERY_WIFI", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        // The whole QueryWifi object is serialized to JSON under "queryWifi_" plus the SSID, one
        // entry per network.
        editor.putString("queryWifi_"+ssid,gson.toJson(queryWifi));
        editor.commit();
    }

    /**
     * 获取WiFi查询结果
     * @param context
     * @param ssid
     * @return
     */
    public QueryWifi getQueryWifi(Context context,String ssid){
        Gson gson = new Gson();
        // An unknown SSID yields the empty default string, which Gson turns into a null result
        // rather than an empty object, so callers must check for null.
        QueryWifi queryWifi = gson.fromJson(context.getSharedPreferences("QUERY_WIFI", Context.MODE_PRIVATE).getString("queryWifi_"+ssid,""),QueryWifi.class);
        return  queryWifi;
    }

    /**
     * 删除WiFi查询结果
     * @param context
     */
    public void removeQueryWifi(Context context){
        // Clears the cached results for every SSID at once, not just one network.
        context.getSharedPreferences("QUERY_WIFI", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * 保存ssid 与nodeId
     * @param context
     */
    public void saveNodeIdToXml(Context context,String ssid,String nodeId){
        SharedPreferences.Editor editor = context.getSharedPreferences("wifi_nodeId", Context.MODE_PRIVATE).edit();
        // The key is "nodeId" followed directly by the SSID with no separator, e.g. SSID "home"
        // gives "nodeIdhome"; the getter must concatenate the same way.
        editor.putString("nodeId"+ssid,nodeId);
        editor.commit();
    }

    /**
     * 获取ssid 与nodeId
     * @param context
     * @param ssid
     * @return
     */
    public String getNodeIdFromXml(Context context,String ssid){
        // null when this SSID has no saved node id.
        String nodeId = context.getSharedPreferences("wifi_nodeId", Context.MODE_PRIVATE).getString("nodeId"+ssid,null);
        return nodeId;
    }

    /**
     * 保存点击的wifi ssid
     * @param context
     */
    public void saveClickNodeIdToXml(Context context,String ssid){
        SharedPreferences.Editor editor = context.getSharedPreferences("wifi_click_ssid", Context.MODE_PRIVATE).edit();
        // One fixed key, so each save replaces the previously clicked SSID.
        editor.putString("ssid",ssid);
        editor.commit();
    }

    /**
     * 获取点击的wifi ssid
     * @param context
     * @param ssid
     * @return
     */
    public String getClickNodeIdFromXml(Context context, String ssid){
        // Reads that single key and returns null once removeClickNodeIdFromXml has cleared it.
        String nodeId = context.getSharedPreferences("wifi_click_ssid", Context.MODE_PRIVATE).getString("ssid",null);
        return nodeId;
    }

    /**
     * 删除点击的wifi ssid
     * @param context
     */
    public void removeClickNodeIdFromXml(Context context){
        context.getSharedPreferences("wifi_click_ssid", Context.MODE_PRIVATE).edit().clear().commit();
    }


    /**
     * 保存是否已经引导X9i团队
     * @param context
     */
    public void saveIsFirsX9Team(Context context)
    {
        String local_base="local_x9iteam";
        // Kept in its own file without the version suffix used by saveIsFirsInto, so this flag
        // survives app upgrades; reusing the key name isFirsInto causes no clash because the file
        // differs.
        SharedPreferences.Editor editor = context.getSharedPreferences(local_base, Context.MODE_PRIVATE).edit();
        editor.putBoolean("isFirsInto", false);
        editor.commit();
    }

    /**
     * 获取是否已经引导X9i团队
     * @param context
     * @return
     */
    public boolean getIsFirsX9Team(Context context){
        String local_base="local_x9iteam";
        // true until saveIsFirsX9Team has run once.
        return context.getSharedPreferences(local_base, Context.MODE_PRIVATE).getBoolean("isFirsInto", true);
    }


    /**
     * 保存查询城市信息
     */
    public void saveCityInfo(Context context,CityInfo cityInfo)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("query_city_byname", Context.MODE_PRIVATE).edit();
        // Two keys per city name hold the id and code, e.g. name "Shanghai" gives
        // "cityid_Shanghai" and "citycode_Shanghai"; getCityId and getCityCode look them up by the
        // same name.
        editor.putLong("cityid_"+cityInfo.getCityName(),cityInfo.getCityId());
        editor.putString("citycode_"+cityInfo.getCityName(),cityInfo.getCityCode());
        editor.commit();

    }

    /**
     * 获取查询城市信息
     * @param context
     * @return
     */
    public long getCityId(Context context,String cityName){
        // 0 when this city name was never saved.
        return context.getSharedPreferences("query_city_byname", Context.MODE_PRIVATE).getLong("cityid_"+cityName, 0);
    }

    /**
     * 获取查询城市信息
     * @param context
     * @return
     */
    public String getCityCode(Context context,String cityName){
        // INIT_NODATA_NULL when this city name was never saved.
        return context.getSharedPreferences("query_city_byname", Context.MODE_PRIVATE).getString("citycode_"+cityName, INIT_NODATA_NULL);
    }


    /**
     * 保存代理机广告
     */
    public void saveProxyAd(Context context,String cityCode,long phoId)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("main_ad", Context.MODE_PRIVATE).edit();
        // One saved id per city code under "phoid_" plus the code; saving again for the same code
        // overwrites it.
        editor.putLong("phoid_"+cityCode,phoId);
        editor.commit();

    }

    /**
     * 删除代理机广告
     */
    public void removeProxyAd(Context context){
        // Clears the saved ids for all city codes together.
        context.getSharedPreferences("main_ad", Context.MODE_PRIVATE).edit().clear().commit();
    }


    /**
     * 获取代理机广告
     * @param context
     * @return
     */
    public long getProxyAd(Context context,String cityCode){
        // 0 when no id was saved for this city code.
        return context.getSharedPreferences("main_ad", Context.MODE_PRIVATE).getLong("phoid_"+cityCode, 0);
    }

    /**
     * 退出时是否点击广告
     * @param context
     * @return
     */
    public boolean getExitClickBanner(Context context){
        // Defaults to false until saveExitClickBanner stores a value.
        return context.getSharedPreferences("activity_base", Context.MODE_PRIVATE).getBoolean("exitClickBanner", false);
    }

    /**
     * 保存退出时是否点击广告
     * @param context
     * @param tag
     */
    public void saveExitClickBanner(Context context,boolean tag){
        SharedPreferences.Editor editor = context.getSharedPreferences("activity_base", Context.MODE_PRIVATE).edit();
        editor.putBoolean("exitClickBanner",tag);
        editor.commit();
    }


    /**
     * 保存版本号
     * @param context
     * @param version
     */
    public void saveVersion(Context context,String version)
    {
        // Version, download URL, update text, needUpdate and updateType all live in the x9_config
        // file under separate keys, each saved independently of the others.
        SharedPreferences.Editor editor = context.getSharedPreferences("x9_config", Context.MODE_PRIVATE).edit();
        editor.putString("version", version);
        editor.commit();
    }

    /**
     * 获取版本号
     * @param context
     * @return
     */
    public String getVersion(Context context){
        // Empty string when no version has been saved.
        return context.getSharedPreferences("x9_config", Context.MODE_PRIVATE).getString("version","");
    }

    /**
     * 保存下载地址
     * @param context
     * @param softDownloadUrl
     */
    public void saveSoftDownloadUrl(Context context,String softDownloadUrl)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("x9_config", Context.MODE_PRIVATE).edit();
        editor.putString("softDownloadUrl", softDownloadUrl);
        editor.commit();
    }


    /**
     * 保存更新信息
     * @param context
     * @param updateTxt
     */
    public void saveUpdateTxt(Context context,String updateTxt)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("x9_config", Context.MODE_PRIVATE).edit();
        editor.putString("updateTxt", updateTxt);
        editor.commit();
    }

    /**
     * 获取更新信息
     * @param context
     * @return
     */
    public String getUpdateTxt(Context context){
        return context.getSharedPreferences("x9_config", Context.MODE_PRIVATE).getString("updateTxt","");
    }

    /**
     * 获取下载地址
     * @param context
     * @return
     */
    public String getSoftDownloadUrl(Context context){
        return context.getSharedPreferences("x9_config", Context.MODE_PRIVATE).getString("softDownloadUrl","");
    }


    /**
     * 保存是否强制更新
     * @param context
     * @param needUpdate
     */
    public void saveNeedUpdate(Context context,boolean needUpdate)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("x9_config", Context.MODE_PRIVATE).edit();
        editor.putBoolean("needUpdate", needUpdate);
        editor.commit();
    }

    /**
     * 获取是否强制更新
     * @param context
     * @return
     */
    public boolean getNeedUpdate(Context context){
        // Defaults to true, so before any save this reports that an update is required.
        return context.getSharedPreferences("x9_config", Context.MODE_PRIVATE).getBoolean("needUpdate",true);
    }


    /**
     * 保存更新方式
     * @param context
     * @param updateType
     */
    public void saveUpdateType(Context context,int updateType)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("x9_config", Context.MODE_PRIVATE).edit();
        editor.putInt("updateType", updateType);
        editor.commit();
    }

    /**
     * 获取更新方式
     * @param context
     * @return
     */
    public int getUpdateType(Context context){
        // 0 when no update type has been saved.
        return context.getSharedPreferences("x9_config", Context.MODE_PRIVATE).getInt("updateType",0);
    }



}
