package com.misavan.jiebuy.bl.vo;

import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.data.net.socket.XMLUtil;

import org.w3c.dom.Element;

/**
 * CIM HttpService / 文件上传的返回结果，XML格式：
 * <cim><result code="0" message="..."/></cim>
 * code 0 为成功；上传文件时 message 为文件id。
 */
public class CimWSReturn {

	private int code = IErrorCode.SERVER_ERROR_CODE;
	private String message = IErrorCode.SERVER_ERROR_MSG;

	/**
	 * An unparsable reply keeps SERVER_ERROR_CODE and its message.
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
