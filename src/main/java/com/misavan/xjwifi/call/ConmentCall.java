/*
 * Sends shop comments and fetches a shop's comments through the JSON caller in the auth.http
 * package. Each outcome goes to a static listener field on ConmentLister when that field is set.
 */
package com.misavan.xjwifi.call;

import com.misavan.xjwifi.lister.ConmentLister;
import com.misavan.xjwifi.auth.http.IWSCallBackJson;
import com.misavan.xjwifi.auth.http.PoWSCaller;
import com.misavan.xjwifi.vo.CommentVO;
import com.misavan.xjwifi.auth.vo.CimWSReturnJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConmentCall {

    /**
     * Posts a rating point and text for shopId under the given session. The listener gets only the
     * code and message from the reply's nested result object, or -99 and the default failure text
     * when there is no reply.
     */
    public void commentShop(String sessionId, long shopId, int point, String textContext) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("fn", "CommentShop");
        fields.put("sessionId", sessionId);
        fields.put("shopId", shopId);
        fields.put("point", point);
        fields.put("context", textContext);
        PoWSCaller.call("http://service.example//web/index.ashx", fields, new IWSCallBackJson() {

            @Override
            public void callback(CimWSReturnJson w) {
                String code_text = "网络无法连接";
                int code = -99;
                if (w != null) {
                    try {
                        JSONObject result = w.getJsonObject().getJSONObject("result");
                        code = result.getInt("code");
                        code_text = result.getString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (ConmentLister.commentShop != null) {
                    ConmentLister.commentShop.result(code, code_text);
                }
            }
        });
    }

    /**
     * Fetches the comments between start and end for shopId; the listener gets only a list, with
     * no code or message.
     */
    public void getComment(long shopId, int start, int end) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("fn", "GetComment");
        fields.put("shopId", shopId);
        fields.put("start", start);
        fields.put("end", end);
        PoWSCaller.call("http://service.example//web/index.ashx", fields, new IWSCallBackJson() {

            @Override
            public void callback(CimWSReturnJson w) {
                int code = -99;
                List<CommentVO> voList = null;
                // voList is null when there is no reply or reading result fails, empty for a
                // non-zero code, and may be partial if one comment entry throws mid-loop.
                if (w != null) {
                    try {
                        JSONObject result = w.getJsonObject().getJSONObject("result");
                        code = result.getInt("code");
                        if (0 == code) {
                            voList = new ArrayList<CommentVO>();

                            // The comments array sits at the top level beside result, not inside
                            // it.
                            JSONArray arrays = w.getJsonObject().getJSONArray("comments");

                            for (int i = 0; i < arrays.length(); i++) {
                                JSONObject ob = arrays.getJSONObject(i);
                                CommentVO vo = new CommentVO();
                                vo.setUserId(ob.getLong("userId"));
                                vo.setUserName(ob.getString("userName"));
                                // The reply key "context" fills the content field.
                                vo.setContent(ob.getString("context"));
                                vo.setPoint(ob.getInt("point"));
                                vo.setCommentTime(ob.getString("commentTime"));
                                voList.add(vo);
                            }
                        } else {
                            voList = new ArrayList<CommentVO>();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (ConmentLister.getComment != null) {
                    ConmentLister.getComment.result(voList);
                }
            }
        });
    }
}
