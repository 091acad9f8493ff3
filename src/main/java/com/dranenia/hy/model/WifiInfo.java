package com.dranenia.hy.model;

public class WifiInfo {
	public String name;//wifi名 
	public String mode;//wifi模式 
	public String ip;//wifi ip地址 
	/**
	 * mask and gw share one declaration and both start null.
	 */
	public String mask, gw;//wifi子网掩码、网关 
	public String key;//wifi加密方式 
	public String pwd;//wifi密钥 
	public int autoIp;//wifi自动ip
	public int connectStatus;//连接状态
	public int quality;//wifi信号等级
	
	public WifiInfo() {
	}

}
