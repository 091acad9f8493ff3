/*
 * Callback contract through which a web-service call hands back its CimWSReturnJson result.
 */
package com.misavan.jiebuy.data.net.http;

import com.misavan.xjwifi.auth.vo.CimWSReturnJson;

public interface IWSCallBackJson {

    /**
     * webservice返回的结果
     * 
     * @param wsReturn
     */
    void callback(CimWSReturnJson wsReturn);
}
