/*
 * Loads the bundled area.json asset, a JSON array of cities that each hold a name, a code and
 * children (counties), where each county holds id, name, code and children (streets). init builds
 * a county/street tree for one city code and stores it in a static map. getAreaTree reads that map
 * back. searchCityCode turns a city name into its code. Both init and searchCityCode reread and
 * parse the whole file on every call.
 */
package com.misavan.jiebuy.data.cache;

import android.content.Context;

import com.misavan.jiebuy.ui.activitys.common.tree.TreeNodeSimple;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 系统地域缓存
 */
public class AreaCache {
	
	/**
	 * Static, so every AreaCache instance shares the same trees; entries are only added or
	 * replaced, never removed.
	 */
	private static Map<String, TreeNodeSimple> areaMap = new HashMap<String, TreeNodeSimple>();

	/**
	 * 
	 * Description:初始化地区信息缓存
	 */
	public void init(Context context, String code) {
		InputStream in = null;
		try {
			in = context.getResources().getAssets().open("area.json");
			// available() is taken as the full asset length, and the single read() relies on the
			// stream returning all of those bytes in one call.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer); 
			String res = EncodingUtils.getString(buffer, "UTF-8");  
			JSONArray jsonArray = new JSONArray(res);
			parseJson(jsonArray, code);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 
	 * Description:搜索city code
	 */
	public String searchCityCode(Context context, String city) {
		InputStream in = null;
		String cityCode = null;
		try {
			in = context.getResources().getAssets().open("area.json");
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer); 
			String res = EncodingUtils.getString(buffer, "UTF-8");  
			JSONArray jsonArray = new JSONArray(res);
			cityCode = searchJson(jsonArray, city);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return cityCode;
	}
	
	private String searchJson(JSONArray treeNodeList, String city) {
		try {
			// Every "市" character is stripped and the result is matched as a prefix of each
			// entry's name, and the first entry in array order wins. For example, "广州市" becomes
			// "广州" and matches the first name starting with "广州". An empty result matches the
			// first entry. A null city throws an uncaught NullPointerException, which
			// searchCityCode's catch turns into a null return.
			String s = city.replace("市", "");
			for (int i = 0; i < treeNodeList.length(); i++) {
				JSONObject cityJsonObject = treeNodeList.getJSONObject(i);
				String name = String.valueOf(cityJsonObject.get("name"));
				if (name.startsWith(s)) {
					// String.valueOf turns a numeric code into its decimal text.
					return String.valueOf(cityJsonObject.get("code"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 
	 * Description:解析json串
	 */
	private void parseJson(JSONArray treeNodeList, String code){
		try {
			// The root carries only children. If no city matches, a root with no children is still
			// stored, so getAreaTree returns non-null for that code afterwards.
			TreeNodeSimple areaTree = new TreeNodeSimple();
			List<TreeNodeSimple> countyNodes = new ArrayList<TreeNodeSimple>();//区县集合
			for (int i = 0; i < treeNodeList.length(); i++) {
				JSONObject cityJsonObject = treeNodeList.getJSONObject(i);
				// equals compares the raw JSON value with the String argument, so the match holds
				// only when code is stored as a JSON string.
				if (cityJsonObject.get("code").equals(code)) {
					JSONArray countyJsonArray = cityJsonObject.getJSONArray("children");//区县
					for (int j = 0; j < countyJsonArray.length(); j++) {
						JSONObject countyJsonObject = countyJsonArray.getJSONObject(j);
						TreeNodeSimple countyNode = new TreeNodeSimple();
						countyNode.setId(countyJsonObject.getLong("id"));
						countyNode.setName(countyJsonObject.getString("name"));
						countyNode.setCode(countyJsonObject.getLong("code"));
						JSONArray streetJsonArray = countyJsonObject.getJSONArray("children");//街道
						List<TreeNodeSimple> streetList = new ArrayList<TreeNodeSimple>();
						for (int k = 0; k < streetJsonArray.length(); k++) {
							TreeNodeSimple streetNode = new TreeNodeSimple();
							JSONObject streetJsonObject = streetJsonArray.getJSONObject(k);
							streetNode.setId(streetJsonObject.getLong("id"));
							streetNode.setName(streetJsonObject.getString("name"));
							streetNode.setCode(streetJsonObject.getLong("code"));
							streetList.add(streetNode);
						}
						countyNode.setChildren(streetList);
						countyNodes.add(countyNode);
					}
				}
			}
			areaTree.setChildren(countyNodes);
			// A later init for the same code replaces the earlier tree.
			areaMap.put(code, areaTree);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * Description:获取地区树
	 */
	public TreeNodeSimple getAreaTree(String code) {
		// Returns null until init has run for this code.
		return areaMap.get(code);
	}

}
