/*
 * Fetches users connected near a location, paged by start and end, and turns the JSON reply into
 * UserInfo objects, each with its list of PhotoItem entries. Code, message and list are then
 * passed to ConnectLister.getWifiConnImUser when that field is set.
 */
package com.misavan.xjwifi.call;

import com.misavan.xjwifi.lister.ConnectLister;
import com.misavan.xjwifi.net.http.IWSCallBackJson;
import com.misavan.xjwifi.net.http.PoWSCaller;
import com.misavan.xjwifi.ui.common.grid.PhotoItem;
import com.misavan.xjwifi.vo.UserInfo;
import com.misavan.xjwifi.vo.json.CimWSReturnJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectCall {

    public void getWifiConnImUser(String sessionId, int start, int end, double lng, double lat, boolean isMobile) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("fn", "GetWifiConnImUser");
        fields.put("sessionId", sessionId);
        fields.put("start", start);
        fields.put("end", end);
        fields.put("lng", lng);
        fields.put("lat", lat);
        // The mobile key is left out entirely when isMobile is false, rather than sent as 0.
        if (isMobile) {
            fields.put("mobile", 1);
        }
        PoWSCaller.call("http://service.example//web/index.ashx", fields, new IWSCallBackJson() {

            @Override
            public void callback(CimWSReturnJson w) {
                int code = -99;
                String code_text = "网络无法连接";
                List<UserInfo> userList = null;
                if (w != null) {
                    try {
                        JSONObject result = w.getJsonObject().getJSONObject("result");
                        code = result.getInt("code");
                        // This reply uses "msg" for its message and nests userList inside result,
                        // unlike the comment calls, where lists sit beside result.
                        code_text = result.getString("msg");
                        if (0 == code) {
                            userList = new ArrayList<UserInfo>();

                            JSONArray jsonArrays = result.getJSONArray("userList");

                            for (int i = 0; i < jsonArrays.length(); i++) {

                                JSONObject json = jsonArrays.getJSONObject(i);
                                UserInfo vo = new UserInfo();
                                vo.setUserId(json.getLong("Id"));//代表用户id
                                vo.setNickName(json.getString("nickname"));//昵称
                                vo.setSign(json.getString("idiograph"));

                                vo.setLoginTime(json.getString("lastLoginTime"));
                                vo.setSex(json.getString("sex"));
                                vo.setRaidus(json.getString("raidus"));
                                vo.setFaceIndex(json.getLong("faceIndex"));
                                // photos is required for each user: a missing array throws
                                // JSONException, which ends parsing and delivers only the users
                                // added before it.
                                JSONArray instArr = json.getJSONArray("photos");
                                List<PhotoItem> photoLists = new ArrayList<PhotoItem>();
                                for(int j = 0 ; j < instArr.length() ; j++){
                                    JSONObject inst = instArr.getJSONObject(j);
                                    PhotoItem pvo = new PhotoItem();
                                    pvo.setBagImage(inst.getString("big"));
                                    pvo.setSmallImage(inst.getString("small"));
                                    // isFace is the one optional key here. optBoolean gives false
                                    // when it is absent, so a missing flag maps to 0 and true maps
                                    // to 1.
                                    pvo.setIndexImage((inst.optBoolean("isFace")?1:0));
                                    photoLists.add(pvo);
                                }
                                vo.setPhotoList(photoLists);

                                userList.add(vo);
                            }


                        } else {
                            // A non-zero code yields an empty list, so null reaches the listener
                            // only when there is no reply or parsing fails before the list is
                            // made.
                            userList = new ArrayList<UserInfo>();
                        }
                    } catch (JSONException e) {
                        // Only JSONException is caught here; whatever was assigned before the
                        // failure is still passed on below.
                        e.printStackTrace();
                    }
                }
                if (ConnectLister.getWifiConnImUser != null) {
                    ConnectLister.getWifiConnImUser.result(code, code_text, userList);
                }
            }
        });
    }
}
