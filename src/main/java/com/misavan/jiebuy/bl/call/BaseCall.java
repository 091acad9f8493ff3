/*
 * Base for the call classes, giving them IErrorCode's error-code constants.
 */
package com.misavan.jiebuy.bl.call;

import com.misavan.jiebuy.config.IErrorCode;

public class BaseCall implements IErrorCode{
	
	public BaseCall(){
		
	}

}
