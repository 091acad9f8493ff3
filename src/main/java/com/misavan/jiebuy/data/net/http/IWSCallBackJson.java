package com.misavan.jiebuy.data.net.http;

public interface IWSCallBackJson {

    /**
     * webservice返回的结果
     * 
     * @param wsReturn
     */
    void callback(CimWSReturnJson wsReturn);
}
