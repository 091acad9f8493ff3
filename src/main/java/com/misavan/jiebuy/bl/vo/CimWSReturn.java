package com.misavan.jiebuy.bl.vo;

import com.misavan.jiebuy.data.net.socket.XMLUtil;

import org.w3c.dom.Element;

/**
 * CIM HttpService / 文件上传的返回结果，XML格式：
 * <cim><result code="0" message="..."/></cim>
 * code 0 为成功；上传文件时 message 为文件id。
 */
public class CimWSReturn {

	private int code = -11;
	private String message = "服务器异常，请联系客服";

	/**
	 * An unparsable reply keeps code -11 and the default message.
	 */
	public CimWSReturn(String xml) {
		try {
			Element root = XMLUtil.loadFromStr(xml);
			Element result = XMLUtil.getChildByName(root, "result");
			if (result != null) {
				code = Integer.parseInt(result.getAttribute("code").trim());
				message = result.getAttribute("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
