package com.misavan.xjwifi.net.http;

import com.misavan.xjwifi.vo.CimWSReturn;

/**
 * 数据解析接口
 */
public interface IWSCallback {
    /**
     * 执行完成之后的函数
     */
        public void callback(CimWSReturn wsReturn);
}
