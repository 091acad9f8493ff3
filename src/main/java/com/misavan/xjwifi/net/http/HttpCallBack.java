package com.misavan.xjwifi.net.http;

/**
 * 数据解析接口
 */
public interface HttpCallBack {
    /**
     * 执行完成之后的函数
     */
        public void callback();
}
