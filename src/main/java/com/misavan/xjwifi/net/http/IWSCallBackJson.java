package com.misavan.xjwifi.net.http;

import com.misavan.xjwifi.vo.json.CimWSReturnJson;

/**
 * 数据解析接口
 */
public interface IWSCallBackJson {
    /**
     * 执行完成之后的函数
     */
        public void callback(CimWSReturnJson CimWSReturnJson);
}
