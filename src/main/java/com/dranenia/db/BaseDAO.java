/*
 * Base for the DAO singletons: it holds the FinalDb handle each subclass creates.
 */
package com.dranenia.db;

import net.tsz.afinal.FinalDb;

public class BaseDAO {

	protected FinalDb db ;
	public BaseDAO() {
		super();
	}
	
	/** 转义SQL字符串中的单引号，null原样返回 */
	protected static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
}
