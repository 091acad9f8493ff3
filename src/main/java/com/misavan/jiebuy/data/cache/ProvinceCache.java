package com.misavan.jiebuy.data.cache;

import android.content.Context;

import com.misavan.jiebuy.ui.activitys.common.tree.TreeNodeSimple;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 省、市、区三级地域缓存，读自province.json
 */
public class ProvinceCache {

	/**
	 * Static and shared by all instances; init replaces it.
	 */
	private static TreeNodeSimple provinceTree = new TreeNodeSimple();

	public void init(Context context) {
		InputStream in = null;
		try {
			in = context.getResources().getAssets().open("province.json");
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			String res = EncodingUtils.getString(buffer, "UTF-8");
			TreeNodeSimple tree = new TreeNodeSimple();
			tree.setChildren(parseJson(new JSONArray(res)));
			provinceTree = tree;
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
	 * Each entry carries id, name and code; "children" holds the next level down, if any.
	 */
	private List<TreeNodeSimple> parseJson(JSONArray jsonArray) throws JSONException {
		List<TreeNodeSimple> nodes = new ArrayList<TreeNodeSimple>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			TreeNodeSimple node = new TreeNodeSimple();
			node.setId(jsonObject.getLong("id"));
			node.setName(jsonObject.getString("name"));
			node.setCode(jsonObject.getLong("code"));
			JSONArray children = jsonObject.optJSONArray("children");
			node.setChildren(children == null ? new ArrayList<TreeNodeSimple>() : parseJson(children));
			nodes.add(node);
		}
		return nodes;
	}

	public TreeNodeSimple getProvinceTree() {
		return provinceTree;
	}
}
