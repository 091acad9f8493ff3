/*
 * Wraps a JSON reply string: the constructor parses it, optionally reads code and message from it,
 * and keeps the parsed object in rootObject.
 */
package com.misavan.jiebuy.bl.vo;

import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.uitl.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WSReturn implements IErrorCode{

    public int code = SERVER_ERROR_CODE;

    public String errMsg = "服务器异常，请联系客服";

    public JSONObject rootObject;

    public WSReturn(String argments, boolean parse) {
        try {
            JSONObject jo = new JSONObject(argments);
            // When parse is false, code and errMsg keep their defaults.
            if (parse) {
                code = JSONUtils.getInt(jo, "code", SERVER_ERROR_CODE);
                errMsg = JSONUtils.getString(jo, "message", "");
            }
            rootObject = jo;
        } catch (JSONException e) {
            // If the text is not valid JSON, rootObject stays null.
            e.printStackTrace();
        }
    }

    public WSReturn(String argments) {
        this(argments, true);
    }

}
