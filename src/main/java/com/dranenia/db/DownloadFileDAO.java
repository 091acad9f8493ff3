/*
 * Lazily created singleton that stores DownloadFile rows through FinalDb. Queries and deletes are
 * limited to the current user and server by Constants.nameAndIp.
 */
package com.dranenia.db;

import android.content.Context;

import com.dranenia.config.Constants;
import com.dranenia.hy.model.DownloadFile;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class DownloadFileDAO extends BaseDAO{
	
	private static DownloadFileDAO instance = null;
	
	private DownloadFileDAO(Context context) {
		super();
		db = FinalDb.create(context);
	}

	public static DownloadFileDAO getInstance(Context context) {
		if (null == instance) {
			instance = new DownloadFileDAO(context);
		}
		return instance;
	}
	
	public List<DownloadFile> selectAll(){
		List<DownloadFile> list = new ArrayList<DownloadFile>();
		list = db.findAllByWhere(DownloadFile.class, Constants.nameAndIp);
		return list;
	}
	
	public void save(DownloadFile file){
		file.setServerIp(Constants.SERVER_IP);
		file.setUserName(Constants.USER_NAME);
		// Always inserts, with no existence check, so saving the same file twice gives two rows.
		db.save(file);
	}

	public void deleteAll() {
		db.deleteByWhere(DownloadFile.class, Constants.nameAndIp);
		
	}

	/**
	 * An empty list does nothing. Each entry is stamped and inserted separately.
	 */
	public void saveDownloadList(List<DownloadFile> doneList) {
		for (DownloadFile downloadFile : doneList) {
			save(downloadFile);
		}
	}


}
