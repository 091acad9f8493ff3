/*
 * Builds an area tree from the area.json asset into a static root node shared by all instances.
 * init clears the root, reads the asset as UTF-8 text, parses it as a JSON array and passes it to
 * parseJson. parseJson makes a node from each object's Id, Name and ParentId. Nodes with ParentId
 * 0 hang from the root and get children and grandchildren; deeper entries are parsed but left off
 * the tree. Any failure is printed and leaves a partial or empty tree.
 */
package com.misavan.xjwifi.cache.assets;

import android.content.Context;

import com.misavan.xjwifi.vo.nearby.TreeNodeSimple;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaCache {

    private static TreeNodeSimple areaTree = new TreeNodeSimple();

    public void init(Context context) {
        areaTree.clear();
        InputStream in = null;
        try {
            in = context.getResources().getAssets().open("area.json");
            // 获取文件的字节数
            int lenght = in.available();

            // 创建byte数组
            byte[] buffer = new byte[lenght];

            // 将文件中的数据到读取到byte数组中
            in.read(buffer);

            String res = EncodingUtils.getString(buffer, "UTF-8");

            JSONArray jsonArray = new JSONArray(res);
            this.parseJson(jsonArray);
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
     * Private, so it runs only from init, after the root has been cleared.
     */
    private void parseJson(JSONArray treeNodeList) {
        try {
            // Every parsed area in file order, despite the name; the loops below search it for
            // each root and again for each matched child, so children keep file order.
            List<TreeNodeSimple> industries = new ArrayList<TreeNodeSimple>();
            for (int i = 0; i < treeNodeList.length(); i++) {
                // A missing Id, Name or ParentId key throws JSONException, which ends parsing with
                // the earlier nodes kept.
                JSONObject industryJson = treeNodeList.getJSONObject(i);
                TreeNodeSimple industry = new TreeNodeSimple();
                industry.setId(industryJson.getLong("Id"));
                industry.setName(industryJson.getString("Name"));
                industry.setParentId(industryJson.getLong("ParentId"));
                industries.add(industry);
                if (industry.getParentId() == 0l) {
                    areaTree.add(industry);
                }
            }

            for (int i = 0; i < areaTree.getChildren().size(); i++) {
                TreeNodeSimple node1 = areaTree.getChildren().get(i);
                for (TreeNodeSimple node2 : industries) {
                    if (node2.getParentId() == node1.getId()) {
                        node1.add(node2);
                        for (TreeNodeSimple node3 : industries) {
                            if (node3.getParentId() == node2.getId()) {
                                node2.add(node3);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live shared root, not a copy; a later init clears this same object in place.
     */
    public TreeNodeSimple getAreaTree() {
        return areaTree;
    }

}
