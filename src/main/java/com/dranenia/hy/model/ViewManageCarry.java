/*
 * Carrier for three parallel lists, all null until a caller assigns them.
 */
package com.dranenia.hy.model;

import java.util.List;

public class ViewManageCarry {
	public List<Integer> mPositions = null;
	public List<String> mSections = null;
	public List<ResFile> fileList = null;
}
