/*
 * Holds one global slot for a callback that receives a CityInfo.
 */
package com.misavan.jiebuy.bl;

import com.misavan.jiebuy.ui.activitys.location.CityInfo;

public class CommonLister {
	//位置信息回调
	public static interface CityChange{
		public void cityInfo(CityInfo cityInfo);
	}
	
	public static CityChange cityChange;
}
