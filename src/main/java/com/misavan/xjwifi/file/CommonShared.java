/*
 * Keeps small pieces of app state in Android SharedPreferences, with each group in its own private
 * file, and keeps one serialized set of cities on disk. Per-network values (node id, auth type,
 * url and mid, location JSON) use a fixed prefix plus the network name as the key. Clearing such a
 * file therefore drops the entries for every network at once. Each preferences writer calls
 * commit(), so the value is written before the call returns. Readers return a default when nothing
 * is stored, so callers must handle null, "" or 0. The class has no fields; all state lives in the
 * preferences files and the city file.
 */
package com.misavan.xjwifi.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.misavan.xjwifi.util.CimUtils;
import com.misavan.xjwifi.vo.LocationInfo;
import com.misavan.xjwifi.vo.SystemParams;
import com.misavan.xjwifi.vo.nearby.City;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;
import java.util.Set;

public class CommonShared {
    /* 保存当前点击列表的网络的nodeId */

    public void saveClickNodeIdToXml(Context ctx, String networkName) {

        // The "wifi_click_ssid" file holds one "ssid" entry, so each save overwrites the previous
        // one; the stored value is whatever networkName the caller passes.
        SharedPreferences shared = ctx.getSharedPreferences("wifi_click_ssid",
                Context.MODE_PRIVATE);
        Editor edit = shared.edit();
        edit.putString("ssid", networkName);
        edit.commit();
    }

    public String getClickNodeIdFromXml(Context ctx, String defaultNodeId) {

        SharedPreferences shared = ctx.getSharedPreferences("wifi_click_ssid",
                Context.MODE_PRIVATE);

        // Returns null when nothing has been saved yet or after removeClickNodeIdFromXml.
        String nodeId = shared.getString("ssid", null);

        return nodeId;
    }

    public void removeClickNodeIdFromXml(Context ctx) {
        ctx.getSharedPreferences("wifi_click_ssid",
                Context.MODE_PRIVATE).edit().clear().commit();

    }

    /* 保存nodeId */

    public void saveNodeIdToXml(Context ctx, String networkName, String nodeId) {

        SharedPreferences shared = ctx.getSharedPreferences("wifi_nodeId",
                Context.MODE_PRIVATE);
        Editor edit = shared.edit();
        // The key is the prefix joined to the network name: network "Cafe" gives "nodeIdCafe". A
        // null name concatenates to "nodeIdnull".
        edit.putString("nodeId" + networkName, nodeId);
        edit.commit();
    }

    public String getNodeIdFromXml(Context ctx, String networkName) {

        SharedPreferences shared = ctx.getSharedPreferences("wifi_nodeId",
                Context.MODE_PRIVATE);

        String nodeId = shared.getString("nodeId" + networkName, null);

        return nodeId;
    }

    /* 保存认证方式 */

    public void saveRouter(Context ctx, String networkName, int type,
                           String mid,String authUrl) {

        // A type of zero or below writes nothing, so an earlier positive type, url and mid for
        // that network stay in place.
        if (type > 0) {// 大于0才保存
            SharedPreferences shared = ctx.getSharedPreferences("wifi_type",
                    Context.MODE_PRIVATE);
            Editor edit = shared.edit();
            // All three values share "wifi_type" and differ only by prefix, e.g. "authTypeCafe",
            // "authUrlCafe" and "midCafe". The getRouterFromAuth* readers rebuild the same keys.
            edit.putInt("authType" + networkName, type);
            edit.putString("authUrl" + networkName, authUrl);
            edit.putString("mid" + networkName, mid);
            edit.commit();
        }

    }
    /*cmcc uId*/
    public void saveCmccUId(Context ctx, String uId) {

            SharedPreferences shared = ctx.getSharedPreferences("cmmcc",
                    Context.MODE_PRIVATE);
            Editor edit = shared.edit();
            edit.putString("uId", uId);
            edit.commit();
    }
    public String getCmccUId(Context ctx) {
        SharedPreferences shared = ctx.getSharedPreferences("cmmcc",
                Context.MODE_PRIVATE);

        String uId =shared.getString("uId", null);
        // On the first call an id is built from the current millis and a random int, then saved so
        // that later calls return the same value. For example, millis 1000 and random -7 give
        // "1000--7", because nextInt can be negative.
        if(uId==null){
            uId = String.valueOf(System.currentTimeMillis())+"-"+new  Random().nextInt();
            saveCmccUId(ctx,uId);
        }
        return uId;
    }

    public int getRouterFromAuthType(Context ctx, String networkName) {

        SharedPreferences shared = ctx.getSharedPreferences("wifi_type",
                Context.MODE_PRIVATE);

        // 0 means no type is stored, because saveRouter never writes a value of 0 or less.
        int type = shared.getInt("authType" + networkName, 0);

        return type;
    }
    public String getRouterFromAuthUrl(Context ctx, String networkName) {

        SharedPreferences shared = ctx.getSharedPreferences("wifi_type",
                Context.MODE_PRIVATE);

        String authUrl = shared.getString("authUrl" + networkName, null);

        return authUrl;
    }
    public String getRouterFromAuthMid(Context ctx, String networkName) {

        SharedPreferences shared = ctx.getSharedPreferences("wifi_type",
                Context.MODE_PRIVATE);

        String mid = shared.getString("mid" + networkName, null);

        return mid;
    }
    /* 清除nodeId */

    public void removeNodeIdFromXml(Context ctx) {

        // clear() drops the node id of every network, not just one.
        ctx.getSharedPreferences("wifi_nodeId",
                Context.MODE_PRIVATE).edit().clear().commit();

    }

    /* 清除路由器类型 */

    public void removeNodeIdFromType(Context ctx) {

        // Drops the auth type, url and mid of every network together.
        ctx.getSharedPreferences("wifi_type",
                Context.MODE_PRIVATE).edit().clear().commit();

    }

    public void saveVersion(Context context, String version) {
        // "x9_config" holds version, softDownloadUrl, updateTxt and x9CameraDownloadUrl. Its
        // readers default to "" rather than null.
        SharedPreferences shared = context.getSharedPreferences("x9_config",
                Context.MODE_PRIVATE);
        Editor edit = shared.edit();
        edit.putString("version", version);
        edit.commit();
    }

    public String getVersion(Context context) {
        SharedPreferences shared = context.getSharedPreferences("x9_config",
                Context.MODE_PRIVATE);
        String version = shared.getString("version", "");
        return version;
    }

    public void saveSoftDownloadUrl(Context context, String softDownloadUrl) {
        SharedPreferences shared = context.getSharedPreferences("x9_config",
                Context.MODE_PRIVATE);
        Editor edit = shared.edit();
        edit.putString("softDownloadUrl", softDownloadUrl);
        edit.commit();
    }
    public void saveUpdateTxt(Context context, String updateTxt) {
        SharedPreferences shared = context.getSharedPreferences("x9_config",
                Context.MODE_PRIVATE);
        Editor edit = shared.edit();
        edit.putString("updateTxt", updateTxt);
        edit.commit();
    }
    public String getUpdateTxt(Context context) {
        SharedPreferences shared = context.getSharedPreferences("x9_config",
                Context.MODE_PRIVATE);
        String updateTxt = shared.getString("updateTxt", "");
        return updateTxt;
    }

    public void saveX9CameraDownloadUrl(Context context, String softDownloadUrl) {
        SharedPreferences shared = context.getSharedPreferences("x9_config",
                Context.MODE_PRIVATE);
        Editor edit = shared.edit();
        // This value is stored under "x9CameraDownloadUrl", so only getX9CameraDownloadUrl reads
        // it back, not getSoftDownloadUrl.
        edit.putString("x9CameraDownloadUrl", softDownloadUrl);
        edit.commit();

    }

    public String getSoftDownloadUrl(Context context) {
        SharedPreferences shared = context.getSharedPreferences("x9_config",
                Context.MODE_PRIVATE);
        String softDownloadUrl = shared.getString("softDownloadUrl", "");
        return softDownloadUrl;
    }
    public String getX9CameraDownloadUrl(Context context) {
        SharedPreferences shared = context.getSharedPreferences("x9_config", Context.MODE_PRIVATE);
        String softDownloadUrl = shared.getString("x9CameraDownloadUrl", "");
        return softDownloadUrl;
    }

    /**
     * 获取上次位置信息
     *
     * @param context
     * @return
     */
    public LocationInfo getLocationInfo(Context context) {
        SharedPreferences shared = context.getSharedPreferences(
                "shared_locationInfo", Context.MODE_PRIVATE);
        // A new object is filled on each call. Coordinates are stored as strings and parsed here,
        // so a missing value gives "0", which parses to 0.0. A stored non-numeric string makes
        // parseDouble throw NumberFormatException.
        LocationInfo info = new LocationInfo();
        info.setLongitude(Double
                .parseDouble(shared.getString("nlongitude", "0")));
        info.setLatitude(Double
                .parseDouble(shared.getString("nlatitude", "0")));
        // city and district come from saveCity, and the other keys come from saveLocationInfo.
        // Both write the same file with different keys, so neither overwrites the other's values.
        info.setCity(shared.getString("city", ""));
        info.setDesc(shared.getString("desc", ""));
        info.setDistrict(shared.getString("district", ""));
        info.setCityCode(shared.getString("cityCode", ""));
        return info;
    }

    public void saveLocationInfo(Context context, String nlongitude,
                                 String nlatitude, String desc, String cityCode) {
        SharedPreferences shared = context.getSharedPreferences(
                "shared_locationInfo", Context.MODE_PRIVATE);
        Editor edit = shared.edit();
        // Passing null to putString removes the key, so a null coordinate later reads back as 0.0.
        edit.putString("nlongitude", nlongitude);
        edit.putString("nlatitude", nlatitude);
        edit.putString("desc", desc);
        edit.putString("cityCode", cityCode);
        edit.commit();
    }

    public void saveNetLocationInfo(Context ctx, String networkName,
                                    LocationInfo locationInfo) {

        SharedPreferences shared = ctx.getSharedPreferences("LOCATION_INFO",
                Context.MODE_PRIVATE);
        Editor edit = shared.edit();
        Gson g = new Gson();
        // The whole object is stored as Gson JSON under "locationInfo_" plus the network name.
        edit.putString("locationInfo_" + networkName, g.toJson(locationInfo));
        edit.commit();
    }

    public LocationInfo getNetLocationInfo(Context ctx, String networkName) {

        Gson g = new Gson();
        // When no entry exists, the empty default string makes Gson return null, so callers get
        // null rather than an empty object.
        LocationInfo locationInfo = g.fromJson(
                ctx.getSharedPreferences("LOCATION_INFO", Context.MODE_PRIVATE)
                        .getString("locationInfo_" + networkName, ""),
                LocationInfo.class);
        return locationInfo;
    }

    public void removeNetLocationInfo(Context ctx, String networkName) {

        SharedPreferences shared = ctx.getSharedPreferences("LOCATION_INFO",
                Context.MODE_PRIVATE);
        Editor edit = shared.edit();
        // Removes only this network's entry, unlike the clear() calls used elsewhere in this
        // class.
        edit.remove("locationInfo_" + networkName);
        edit.commit();
    }

    public void saveCity(Context context, String city, String discrict) {
        SharedPreferences shared = context.getSharedPreferences(
                "shared_locationInfo", Context.MODE_PRIVATE);
        Editor edit = shared.edit();
        edit.putString("city", city);
        edit.putString("district", discrict);
        edit.commit();
    }

    public String getCityTime(Context context) {
        SharedPreferences shared = context.getSharedPreferences("cityTime", Context.MODE_PRIVATE);
        // Returns "" when no time has been saved or after removeCityTime.
        return shared.getString("cityTime", "");
    }

    public void saveCityTime(Context context, String cityTime) {
        SharedPreferences shared = context.getSharedPreferences("cityTime", Context.MODE_PRIVATE);
        Editor edit = shared.edit();
        edit.putString("cityTime", cityTime);
        edit.commit();
    }

    public void removeCityTime(Context ctx) {

        ctx.getSharedPreferences("cityTime", Context.MODE_PRIVATE).edit()
                .clear().commit();
    }

    public void removeCityXml(Context ctx) {
        // The file path is the save path with "user_city.dat" appended directly. The save path
        // must therefore end with a separator: "/data/app/" gives "/data/app/user_city.dat".
        String savePath = SystemParams.getInstance().getSavePath();
        String savefile = savePath + "user_city.dat";
        File file = new File(savefile);
        if (file.exists()) {
            file.delete();
        }
    }

    @SuppressWarnings("unchecked")
    public Set<City> getCityXml(Context context) {
        Set<City> allCityList = null;
        ObjectInputStream objectInputStream = null;

        try {
            String savePath = SystemParams.getInstance().getSavePath();
            String savefile = savePath + "user_city.dat";
            File file = new File(savefile);
            // A missing file returns null, the same result as a failed read.
            if (file.exists() == false) {
                return null;
            }
            FileInputStream fileInputStream = new FileInputStream(file);
            // If the object stream cannot be built, for example because the header is truncated,
            // the raw file stream is closed here. objectInputStream is still null at that point,
            // so the finally block would not close it.
            try {
                objectInputStream = new ObjectInputStream(fileInputStream);
            } catch (IOException e) {
                fileInputStream.close();
                throw e;
            }
            // The file must hold a Set<City> written by saveCityXml. Any other type, or a City
            // class that no longer matches the stored data, throws, and the catch below turns that
            // into null.
            allCityList = (Set<City>) objectInputStream.readObject();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing the object stream also closes the file stream beneath it.
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return allCityList;
    }

    public void saveCityXml(Set<City> allCityList) {
        ObjectOutputStream objectOutputStream = null;

        try {

            String savePath = SystemParams.getInstance().getSavePath();

            // The save directory is created first, so the first save works on a fresh install.
            File file = new File(savePath);
            if (file.exists() == false) {
                file.mkdirs();
            }
            String savefile = savePath + "user_city.dat";
            file = new File(savefile);
            // FileOutputStream truncates any existing file, so each save replaces the whole set.
            // Errors are only printed, so the caller gets no signal of failure. A write that fails
            // part-way can leave a partial file, which getCityXml then reads as null.
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(
                    file));
            objectOutputStream.writeObject(allCityList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void saveIsCityXmlLoad(Context context, boolean isCityXmlLoad) {
        SharedPreferences shared = context.getSharedPreferences(
                "isCityXmlLoad", Context.MODE_PRIVATE);
        Editor edit = shared.edit();
        edit.putBoolean("isCityXmlLoad", isCityXmlLoad);
        edit.commit();
    }

    public boolean getIsCityXmlLoad(Context context) {
        SharedPreferences shared = context.getSharedPreferences(
                "isCityXmlLoad", Context.MODE_PRIVATE);
        // Defaults to false until saveIsCityXmlLoad stores true.
        boolean isCityXmlLoad = shared.getBoolean("isCityXmlLoad", false);
        return isCityXmlLoad;
    }

    public void removeIsCityXmlLoad(Context ctx) {
        ctx.getSharedPreferences("isCityXmlLoad", Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

    /**
     * 保存服务器时间偏差值
     *
     * @param serviceTimeDec
     */
    public void saveServerTimeDec(Context context, long serviceTimeDec) {
        SharedPreferences shared = context.getSharedPreferences(
                "service_base", Context.MODE_PRIVATE);
        Editor edit = shared.edit();
        edit.putLong("serverTimeDec", serviceTimeDec);
        edit.commit();

    }

    public long getServerTimeDec(Context context) {
        SharedPreferences shared = context.getSharedPreferences(
                "service_base", Context.MODE_PRIVATE);
        // Defaults to 0 when no offset has been stored.
        long serverTimeDec = shared.getLong("serverTimeDec", 0);
        return serverTimeDec;
    }

    // 保存退出点击时间
    public void saveExitClickTime(Context context, long exitClickTime) {
        // "activity_base" holds exitClickTime and exitClickBanner, and removeActivityBase clears
        // both.
        SharedPreferences shared = context.getSharedPreferences(
                "activity_base", Context.MODE_PRIVATE);
        Editor edit = shared.edit();
        edit.putLong("exitClickTime", exitClickTime);
        edit.commit();

    }

    public long getExitClickTime(Context context) {
        SharedPreferences shared = context.getSharedPreferences(
                "activity_base", Context.MODE_PRIVATE);
        long exitClickTime = shared.getLong(
                "exitClickTime", 0);
        return exitClickTime;
    }

    public void saveExitClickBanner(Context context, boolean isClick) {
        SharedPreferences shared = context.getSharedPreferences(
                "activity_base", Context.MODE_PRIVATE);
        Editor edit = shared.edit();
        edit.putBoolean("exitClickBanner", isClick);
        edit.commit();

    }

    public boolean getExitClickBanner(Context context) {
        SharedPreferences shared = context.getSharedPreferences(
                "activity_base", Context.MODE_PRIVATE);
        boolean exitClickBanner = shared.getBoolean(
                "exitClickBanner", false);
        return exitClickBanner;
    }

    public void removeActivityBase(Context ctx) {
        ctx.getSharedPreferences("activity_base", Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

    /**
     * 是否第一次进入
     *
     * @param context
     * @return
     */
    public boolean getIsFirsInto(Context context) {
        // The preferences file name includes the app version with dots turned into underscores.
        // Version "2.1.0" gives "local_base2_1_0", so each new version starts with the flag unset
        // and reads true again. A null version falls back to "local_base".
        String currentVersionName = CimUtils.getAppVersionName(context);
        String tag = "local_base";
        if (currentVersionName != null) {
            if (currentVersionName.indexOf(".") != -1) {
                currentVersionName = currentVersionName.replace(".", "_");
            }
            tag += currentVersionName;
        }

        SharedPreferences shared = context.getSharedPreferences(
                tag, Context.MODE_PRIVATE);
        // true until saveIsFirsInto has run for the same version.
        boolean isFirsInto = shared.getBoolean("isFirsInto", true);
        return isFirsInto;
    }

    public void saveIsFirsInto(Context context) {

        // The tag must be built exactly as in getIsFirsInto, or the false flag would land in a
        // file the reader never opens.
        String currentVersionName = CimUtils.getAppVersionName(context);
        String tag = "local_base";
        if (currentVersionName != null) {
            if (currentVersionName.indexOf(".") != -1) {
                currentVersionName = currentVersionName.replace(".", "_");
            }
            tag += currentVersionName;
        }

        SharedPreferences shared = context.getSharedPreferences(
                tag, Context.MODE_PRIVATE);
        Editor edit = shared.edit();
        edit.putBoolean("isFirsInto", false);
        edit.commit();
    }

    /**
     * 是否开启本地推送消息声音， 默认true
     *
     * @param isOpen
     */
    public void saveIsOpenMsgSound(Context context, boolean isOpen) {
        // "local_msg" holds both notification flags: sound defaults to true and shake to false.
        SharedPreferences shared = context.getSharedPreferences(
                "local_msg", Context.MODE_PRIVATE);
        Editor edit = shared.edit();
        edit.putBoolean("isOpenMsgSound", isOpen);
        edit.commit();
    }

    public boolean getIsOpenMsgSound(Context context) {
        SharedPreferences shared = context.getSharedPreferences(
                "local_msg", Context.MODE_PRIVATE);
        boolean isOpenMsgSound = shared.getBoolean("isOpenMsgSound", true);
        return isOpenMsgSound;
    }

    /**
     * 是否开启本地推送消息震动，默认false
     *
     * @param isOpen
     */
    public void saveIsOpenMsgShake(Context context, boolean isOpen) {
        SharedPreferences shared = context.getSharedPreferences(
                "local_msg", Context.MODE_PRIVATE);
        Editor edit = shared.edit();
        edit.putBoolean("isOpenMsgShake", isOpen);
        edit.commit();
    }

    public boolean getIsOpenMsgShake(Context context) {
        SharedPreferences shared = context.getSharedPreferences(
                "local_msg", Context.MODE_PRIVATE);
        boolean isOpenMsgSound = shared.getBoolean("isOpenMsgShake", false);
        return isOpenMsgSound;
    }

    /**
     * 按城市保存的广告轮播索引
     * */
    public int getProxyAdIndex(Context context,String ad_index) {
        SharedPreferences shared = context.getSharedPreferences("ad_index", Context.MODE_PRIVATE);
        // Each caller-supplied name gets its own counter: "beijing" gives key "ad_index_beijing".
        // The counter starts at 0 until saveProxyAdIndex stores a value.
        int adIndex = shared.getInt("ad_index_" + ad_index, 0);
        return adIndex;
    }
    public void saveProxyAdIndex(Context context,String ad_index, int adIndex) {
        SharedPreferences shared = context.getSharedPreferences("ad_index", Context.MODE_PRIVATE);
        Editor edit = shared.edit();
        edit.putInt("ad_index_" + ad_index, adIndex);
        edit.commit();
    }

}
