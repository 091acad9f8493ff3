/*
 * Stores, clears and reads per-city ad records in the cityAd table through the DatabaseHelper
 * singleton. Each row holds an id, the city, the picture URL, the link URL and a show time.
 */
package com.misavan.xjwifi.dao;

import android.content.Context;
import android.database.Cursor;

import com.misavan.xjwifi.db.DatabaseHelper;
import com.misavan.xjwifi.util.CimUtils;
import com.misavan.xjwifi.vo.AdPicVO;

import java.util.ArrayList;
import java.util.List;

public class CommonDao {

	/**
	 * 添加广告图片url
	 * @param context
	 */
	public void addAdPicUrl(Context context,String city,AdPicVO vo) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		String sql = "INSERT INTO cityAd (adId,adCity,adPicUrl,adUrl,adShowTime) " +
				" VALUES(?,?,?,?,?)";
		
		List<Object> list = new ArrayList<Object>();
		// The row id comes from CimUtils.getMsgId().
		list.add(CimUtils.getMsgId());
		list.add(city);
		list.add(vo.getImage());
		list.add(vo.getUrl());
		// The values are added in the same order as the INSERT column list.
		list.add(vo.getShowTime());
		
		dbHelper.inser(sql,list.toArray());
	}
	
	
	/**
	 * 删除地区所有广告
	 * @param context
	 * @param city
	 */
	public void deldPicUrl(Context context,String city) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		// String.valueOf turns a null city into the text "null", which then matches no ordinary
		// city.
		dbHelper.delete("cityAd", "adCity = ?", new String[]{String.valueOf(city)});
	}
	
	/**
	 * 查询地区所有广告
	 * @param context
	 * @param city
	 */
	public List<AdPicVO> selectdPicUrl(Context context,String city) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		// Returns at most 5 rows, ordered by ascending adId. The columns are read by index 0 to 2
		// in projection order.
		Cursor cursor = dbHelper.query("cityAd", new String[]{"adPicUrl","adUrl","adShowTime"}, "adCity = ?", new String[]{String.valueOf(city)}, "adId asc","5");
		List<AdPicVO> adPicList = new ArrayList<AdPicVO>();
		while(cursor.moveToNext())
		{
			AdPicVO adPicVO = new AdPicVO();
			adPicVO.setImage(cursor.getString(0));
			adPicVO.setUrl(cursor.getString(1));
			// adShowTime is read as an int.
			adPicVO.setShowTime(cursor.getInt(2));
			adPicList.add(adPicVO);
		}
		cursor.close();
		return adPicList;
	}
	
	
}
