/*
 * Loads file records from FileInfoDAO on a background thread, optionally keeps only one file type,
 * and sorts them newest first. It then groups the records into day sections for a sectioned list.
 * Each section's start index within the sorted list is recorded. The list, section keys and start
 * positions are sent to the handler as a ViewManageCarry in msg.obj.
 */
package com.dranenia.hy.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dranenia.config.Constants;
import com.dranenia.db.FileInfoDAO;
import com.dranenia.hy.model.ResFile;
import com.dranenia.hy.model.ViewManageCarry;
import com.dranenia.util.TimeFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件查看与管理的数据加载类
 * 
 */
public class ViewManageHandler extends Thread {
	private Handler handler;
	private Context context;
	private int displayType;
	private List<ResFile> fileList;
	private List<String> mSections = new ArrayList<String>();
	private Map<String, List<ResFile>> mMap = new HashMap<String, List<ResFile>>();
	private List<Integer> mPositions = new ArrayList<Integer>();

	public ViewManageHandler(Context context, Handler handler, int displayType) {
		this.handler = handler;
		this.context = context;
		this.displayType = displayType;
		this.fileList = new ArrayList<ResFile>();
	}

	@Override
	public void run() {
		super.run();
		List<ResFile> tempList = FileInfoDAO.getInstance(context).selectAll();
		// A displayType of 0 keeps every record and uses the DAO's list itself, so the sort below
		// reorders that list in place. Any other value copies matching records into the empty list
		// made in the constructor.
		if (displayType == 0) {
			fileList = tempList;
		} else {
			getFile(tempList, displayType);
		}

		// Descending by createDate, so the newest file comes first and equal dates compare as 0.
		Collections.sort(fileList, new Comparator<ResFile>() {

			@Override
			public int compare(ResFile lhs, ResFile rhs) {
				return lhs.getCreateDate() > rhs.getCreateDate() ? -1 : lhs.getCreateDate() < rhs.getCreateDate() ? 1
						: 0;
			}
		});

		for (ResFile tmpFile : fileList) {
			// The first ten characters of the formatted date serve as the day key; a formatted
			// string shorter than that would throw here.
			String date = TimeFormat.millisecondToYMDDate(tmpFile.getCreateDate()).substring(0, 10);
			// Because the list is sorted, files from the same day are adjacent, and sections are
			// added newest day first.
			if (mSections.contains(date)) {
				mMap.get(date).add(tmpFile);
			} else {
				mSections.add(date);
				List<ResFile> list = new ArrayList<ResFile>();
				list.add(tmpFile);
				mMap.put(date, list);
			}
		}

		int position = 0;
		// Each entry is the running total of the earlier section sizes. Sections holding 2, 1 and
		// 3 files give positions 0, 2 and 3.
		for (int i = 0; i < mSections.size(); i++) {
			mPositions.add(position);
			position += mMap.get(mSections.get(i)).size();
		}

		Message msg = new Message();
		ViewManageCarry carry = new ViewManageCarry();
		carry.fileList = fileList;
		carry.mSections = mSections;
		carry.mPositions = mPositions;
		msg.obj = carry;
		handler.sendMessage(msg);
	}

	/**
	 * 获取指定类型的文件
	 * 
	 * @param tempList
	 * @param type
	 */
	private void getFile(List<ResFile> tempList, int type) {
		for (ResFile resFile : tempList) {
			if (resFile.getFileType() == type) {
				fileList.add(resFile);
			}
		}
	}

	/**
	 * 判断文件类型：1为图片，2为视频，0为其他
	 * 
	 * @param file
	 * @return
	 */
	public int confirmFileType(File file) {
		String fileName = file.getName();
		// Takes everything after the last dot, so "a.b.jpg" gives "jpg". A name with no dot
		// gives the whole name, because lastIndexOf returns -1.
		String postfix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
		int type = 0;
		// Picture extensions are checked before video extensions, so an extension present in both
		// lists gives 1. Matching ignores case, so "JPG" matches "jpg".
		for (String str : Constants.PIC_POSTFIX_ARRAY) {
			if (postfix.equalsIgnoreCase(str)) {
				type = 1;
				return type;
			}
		}
		for (String str : Constants.VIDEO_POSTFIX_ARRAY) {
			if (postfix.equalsIgnoreCase(str)) {
				type = 2;
				return type;
			}
		}
		return type;
	}
}
