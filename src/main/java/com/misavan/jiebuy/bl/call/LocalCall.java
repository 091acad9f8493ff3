/*
 * Fetches region data from the server and hands it to listeners. One request parses a nested city
 * list into a two-level TreeNodeSimple tree. The other resolves a city name to a city code.
 * Neither callback checks for code 0 before reading the reply, so parse results depend only on
 * whether the expected JSON keys are present.
 */
package com.misavan.jiebuy.bl.call;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.http.IWSCallback;
import com.misavan.jiebuy.data.net.http.WsCallerPost;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNodeSimple;
import com.misavan.jiebuy.uitl.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取本地化相关的接口，城市列表
 */
public class LocalCall extends BaseCall {
    /**
     * Posts the caller's map unchanged and reports the result through the nested
     * QueryAreaBusiListListListener.
     */
    public void queryAreaBusiList(Map<String, Object> wsParam, final QueryAreaBusiListListListener areaBusiListListListener) {
        //获取列表
        WsCallerPost.call("http://api.example:86/api/busi/query_areabusi_list.json", wsParam, new IWSCallback() {
            @Override
            public void callback(WSReturn wsReturn) {
                // Stays null when the callback receives a null WSReturn or the result and list
                // keys cannot be read.
                List<TreeNodeSimple> nodeSimpleList = null;
                int code = NETWORK_ERROR_CODE;
                String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
                if (wsReturn != null) {
                    code = wsReturn.code;
                    msg = wsReturn.errMsg;

                    // Parsing is tried for every reply, even when the server code is not 0.
                    try {
                        JSONObject jsonResult = wsReturn.rootObject.getJSONObject("result");
                        JSONArray jsonArray = jsonResult.getJSONArray("list");
                        // The list is created before the loop, so a JSONException partway through
                        // leaves the cities read so far in the list.
                        nodeSimpleList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectCity = jsonArray.getJSONObject(i);
                            TreeNodeSimple nodeSimple = new TreeNodeSimple();
                            // Each city becomes a top-level node built from its cityId, cityName
                            // and cityCode fields.
                            nodeSimple.setId(jsonObjectCity.getLong("cityId"));
                            nodeSimple.setName(jsonObjectCity.getString("cityName"));
                            nodeSimple.setCode(jsonObjectCity.getLong("cityCode"));
                            //解析children
                            JSONArray jsonArraybusiList = jsonObjectCity.getJSONArray("busiList");
                            for (int j = 0; j < jsonArraybusiList.length(); j++) {
                                JSONObject jsonObjectBusi = jsonArraybusiList.getJSONObject(j);

                                TreeNodeSimple nodeSimpleChildren = new TreeNodeSimple();
                                nodeSimpleChildren.setId(jsonObjectBusi.getLong("busiInId"));
                                nodeSimpleChildren.setName(jsonObjectBusi.getString("busiInName"));
                                nodeSimpleChildren.setCode(jsonObjectBusi.getLong("busiInCode"));

                                nodeSimple.add(nodeSimpleChildren);
                            }
                            nodeSimpleList.add(nodeSimple);

                        }

                    } catch (JSONException e) {
                        // A JSON error keeps the server's code and message unchanged, so the
                        // listener may see code 0 with a partial or null list.
                        e.printStackTrace();
                    }

                }
                // Called once per callback, whatever happened during parsing.
                areaBusiListListListener.callback(code, msg, nodeSimpleList);
            }
        });
    }

    /**
     * Sends only cityName in a new map; a null or empty name is passed through unchecked.
     */
    public void queryCityByName(String cityName, XListeners.QueryCityByNameListener queryCityByNameListener) {
        Map<String, Object> wsParam = new HashMap<>();
        wsParam.put("cityName", cityName);

        WsCallerPost.call("http://api.example:86/api/area/query_city_byname.json",
                wsParam, new IWSCallback() {
                    @Override
                    public void callback(WSReturn wsReturn) {
                        int code = NETWORK_ERROR_CODE;
                        String msg = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
                        // INIT_NODATA_NULL comes through BaseCall and is the result whenever no
                        // city code can be read.
                        String cityCode = INIT_NODATA_NULL;

                        if (wsReturn != null) {
                            code = wsReturn.code;
                            msg = wsReturn.errMsg;

                            // Read with JSONUtils defaults, so a missing result, map or cityCode
                            // falls back to INIT_NODATA_NULL instead of going straight to the
                            // catch.
                            try {
                                JSONObject object = JSONUtils.getJSONObject(wsReturn.rootObject, "result", null);
                                object = JSONUtils.getJSONObject(object, "map", null);
                                cityCode = JSONUtils.getString(object, "cityCode", INIT_NODATA_NULL);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Only the message changes here; the code keeps the server's
                                // value, unlike the CommonCall and ConnectCall callbacks.
                                msg = "\u670d\u52a1\u5668\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d";
                            }
                        }
                        queryCityByNameListener.callback(code, msg, cityCode);
                    }
                });
    }

    /**
     * Callback for queryAreaBusiList; the list is null when nothing could be read and may be
     * partial after a parse error.
     */
    public interface QueryAreaBusiListListListener {
        /**
         * @param code           返回码
         * @param msg            返回的信息
         * @param nodeSimpleList 城市分站列表数据
         */
        public void callback(int code, String msg, List<TreeNodeSimple> nodeSimpleList);
    }
}
