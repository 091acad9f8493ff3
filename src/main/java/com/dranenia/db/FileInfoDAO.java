/*
 * Lazily created singleton that records files on disk as ResFile rows through FinalDb. save builds
 * a row from a File and inserts it only if no row with the same file name exists for the current
 * user and server. The download helpers route finished DownloadFile entries into save with source
 * VIDEO_DOWNLOAD.
 */
package com.dranenia.db;

import android.content.Context;

import com.dranenia.config.Constants;
import com.dranenia.hy.model.DownloadFile;
import com.dranenia.hy.model.ResFile;
import com.dranenia.util.GetFileInfoUtil;
import com.dranenia.util.UUIDGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class FileInfoDAO extends BaseDAO{
	
	private static FileInfoDAO instance = null;
	
	private FileInfoDAO(Context context) {
		super();
		db = FinalDb.create(context);
	}

	public static FileInfoDAO getInstance(Context context) {
		if (null == instance) {
			instance = new FileInfoDAO(context);
		}
		return instance;
	}
	
	public List<ResFile> selectAll(){
		List<ResFile> list = new ArrayList<ResFile>();
		list = db.findAllByWhere(ResFile.class, Constants.nameAndIp);
		return list;
	}
	
	public void save(File file, int source){
		ResFile files = new ResFile();
		// Every call generates a new id, so duplicates are detected by file name instead.
		files.setFileId(UUIDGenerator.getUUID());
		files.setFileName(file.getName());
		// Any type other than PICTURE is stored as VIDEO.
		int type = GetFileInfoUtil.confirmFileType(file);
		if (type == Constants.PICTURE) {
			files.setFileType(Constants.PICTURE);
		}else {
			files.setFileType(Constants.VIDEO);
		}
		files.setFileSource(source);
		files.setFilePath(file.getPath());
		files.setFileSize(file.length());
		files.setServerIp(Constants.SERVER_IP);
		files.setUserName(Constants.USER_NAME);
		// For a file that does not exist, File.lastModified and File.length both return 0.
		files.setCreateDate(file.lastModified());
		// Two files with the same name in different folders count as one, so the second is not
		// saved.
		if (!isExist(files)) {
			db.save(files);
		}
	}
	
	public void deleteItemById(String fileId){
		db.deleteByWhere(ResFile.class, "file_id='"+escape(fileId)+"' and "+Constants.nameAndIp);
	}
	
	public void deleteAll() {
		db.deleteByWhere(ResFile.class, Constants.nameAndIp);
	}

	public void saveDownloadList(List<DownloadFile> doneList) {
		for (DownloadFile downloadFile : doneList) {
			// Skips files that have no download path, like saveDownloadFile.
			if (null != downloadFile.getDownloadPath()) {
				File file = new File(downloadFile.getDownloadPath());
				// The source is VIDEO_DOWNLOAD (17) whatever the actual file type, while the file
				// type is still chosen by confirmFileType.
				save(file, Constants.VIDEO_DOWNLOAD);
			}
		}
	}

	public void saveDownloadFile(DownloadFile doneFile) {
		if (null != doneFile.getDownloadPath()) {
			File file = new File(doneFile.getDownloadPath());
			save(file, Constants.VIDEO_DOWNLOAD);
		}
	}
	
	public boolean isExist(ResFile file){
		List<ResFile> list = selectAllByFileName(file);
		if (list!=null && list.size()>0) {
			return true;
		}
		return false;
	}
	
	public List<ResFile> selectAllByFileName(ResFile file){
		List<ResFile> list = new ArrayList<ResFile>();
		list = db.findAllByWhere(ResFile.class, "fileName='"+escape(file.getFileName())+"' and "+Constants.nameAndIp);
		return list;
	}
	
	public List<ResFile> selectAllByFileSource(int source){
		List<ResFile> list = new ArrayList<ResFile>();
		// This query compares the source as quoted text and has no nameAndIp filter, so it returns
		// matching rows for all users and servers.
		list = db.findAllByWhere(ResFile.class, "fileSource='"+source+"'");
		return list;
	}


}
