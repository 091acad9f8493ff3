/*
 * Lazily created singleton that stores DeviceListModel rows through FinalDb. Most queries are
 * limited to the current user and server by appending Constants.nameAndIp. save stamps the row
 * with the current server, user and time, then uses isExist, which calls selectAllById, to choose
 * between update and insert.
 */
package com.dranenia.db;

import android.content.Context;

import com.dranenia.config.Constants;
import com.dranenia.hy.model.DeviceListModel;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class DeviceDAO extends BaseDAO{
	
	private static DeviceDAO instance = null;
	
	private DeviceDAO(Context context) {
		super();
		db = FinalDb.create(context);
	}

	/**
	 * Not synchronized. Only the first call's Context is used to create the database, and later
	 * arguments are ignored.
	 */
	public static DeviceDAO getInstance(Context context) {
		if (null == instance) {
			instance = new DeviceDAO(context);
		}
		return instance;
	}
	
	/**
	 * The access time is in epoch milliseconds. The existence check filters by nameAndIp, not by
	 * the values just stamped on the bean.
	 */
	public void save(DeviceListModel bean) {
		bean.setServerIp(Constants.SERVER_IP);
		bean.setUserName(Constants.USER_NAME);
		bean.setAccessTime(System.currentTimeMillis());
		if (isExist(bean)) {
			db.update(bean);
		}else {
			db.save(bean);
		}
	}
	
	public void update(DeviceListModel bean) {
		bean.setServerIp(Constants.SERVER_IP);
		bean.setUserName(Constants.USER_NAME);
		db.update(bean);
	}
	
	public boolean isExist(DeviceListModel bean){
		List<DeviceListModel> list = selectAllById(bean);
		if (list!=null && list.size()>0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Entries that already exist are skipped rather than updated, and save then repeats the
	 * existence check for the rest.
	 */
	public void saveList(List<DeviceListModel> list){
		for (DeviceListModel dm : list) {
			if (!isExist(dm)) {
				save(dm);
			}
		}
	}

	public List<DeviceListModel> selectAll(){
		List<DeviceListModel> list = new ArrayList<DeviceListModel>();
		list = db.findAllByWhere(DeviceListModel.class, Constants.nameAndIp);
		return list;
	}
	
	/**
	 * Matches on pu_id for the current user and server (nameAndIp).
	 */
	public List<DeviceListModel> selectAllById(DeviceListModel bean){
		List<DeviceListModel> list = new ArrayList<DeviceListModel>();
		// escape doubles single quotes, so O'Brien becomes 'O''Brien'. A null id is joined as the
		// text null, giving pu_id='null'.
		list = db.findAllByWhere(DeviceListModel.class, "pu_id='"+escape(bean.getPuId())+"' and "+Constants.nameAndIp);
		return list;
	}
	
	public List<DeviceListModel> selectFavor(){
		List<DeviceListModel> list = new ArrayList<DeviceListModel>();
		// SAVE_FOR_STORE is 1, so the filter is isSave=1.
		list = db.findAllByWhere(DeviceListModel.class, "isSave="+Constants.SAVE_FOR_STORE+" and "+Constants.nameAndIp);
		return list;
	}
	
	public List<DeviceListModel> selectHistory(){
		List<DeviceListModel> list = new ArrayList<DeviceListModel>();
		list = db.findAllByWhere(DeviceListModel.class, "isSaveForHistory=1 and "+Constants.nameAndIp);
		return list;
	}
	
	public void deleteItemByStoreType(int storeType){
		db.deleteByWhere(DeviceListModel.class, "storeType="+storeType+" and "+Constants.nameAndIp);
	}
	
	public void deleteHistory(){
		db.deleteByWhere(DeviceListModel.class, "isSaveForHistory=1 and "+Constants.nameAndIp);
	}
	
	public void deleteFavor(){
		db.deleteByWhere(DeviceListModel.class, "isSave="+Constants.SAVE_FOR_STORE+" and "+Constants.nameAndIp);
	}
	
	public void deleteById(DeviceListModel bean){
		// Matches on pu_id alone, without nameAndIp, so matching rows of every user and server are
		// deleted.
		db.deleteByWhere(DeviceListModel.class, "pu_id='"+escape(bean.getPuId())+"'");
	}
	
	public void deleteAll() {
		db.deleteByWhere(DeviceListModel.class, Constants.nameAndIp);
	}
}
