/*
 * Builds an industry tree from the Industry.json asset into a static root node shared by all
 * instances. init reads the asset as UTF-8 text, parses it as a JSON array and hands it to
 * parseJson, which turns each object's Id, Name and ParentId into a node. Entries with ParentId 0
 * become top-level children of the root, and the second pass attaches just two further levels
 * beneath them. Errors are printed and leave the tree as far as it got.
 */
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

public class IndustryCache {

    private static TreeNodeSimple industryTree = new TreeNodeSimple();

    public void init(Context context) {
        // Cleared first so a repeated init rebuilds the tree instead of adding the top-level nodes
        // again.
        industryTree.clear();
        InputStream in = null;
        try {
            in = context.getResources().getAssets().open("Industry.json");
            //获取文件的字节数
            int lenght = in.available();
            //创建byte数组
            byte[] buffer = new byte[lenght];
            //将文件中的数据到读取到byte数组中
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
     * Public and does not clear the root, so the nodes it adds join whatever the tree already
     * holds.
     */
    public void parseJson(JSONArray treeNodeList) {

        try {
            // Flat list of every parsed node in file order, searched by the second pass to find
            // children by ParentId.
            List<TreeNodeSimple> industries = new ArrayList<TreeNodeSimple>();
            for (int i = 0; i < treeNodeList.length(); i++) {
                JSONObject industryJson = treeNodeList.getJSONObject(i);
                TreeNodeSimple industry = new TreeNodeSimple();
                industry.setId(industryJson.getLong("Id"));
                // The shop list filters and the portal's category links read the industry by code.
                industry.setCode(industry.getId());
                industry.setName(industryJson.getString("Name"));
                industry.setParentId(industryJson.getLong("ParentId"));
                industries.add(industry);
                if (industry.getParentId() == 0l) {
                    industryTree.add(industry);
                }
            }

            // Example: rows 1 (parent 0), 5 (parent 1) and 9 (parent 5) give root, 1, 5, 9; a row
            // whose parent is 9 matches no loop and stays off the tree.
            for (int i = 0; i < industryTree.getChildren().size(); i++) {
                TreeNodeSimple node1 = industryTree.getChildren().get(i);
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

    public TreeNodeSimple getIndustryTree() {
        return industryTree;
    }

}
