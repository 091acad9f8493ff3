/*
 * Keeps a map from string keys to PicSteadVO in a static field and persists it with Java
 * serialization to user_pic_stead.dat under FilePathUtils' save path. init loads the map when the
 * file exists and accepts only classes that isAllowedClass permits. saveUserPicMap replaces the
 * in-memory map and then rewrites the file.
 */
package com.misavan.jiebuy.data.cache;

import com.misavan.jiebuy.bl.vo.PicSteadVO;
import com.misavan.jiebuy.uitl.FilePathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.Map;

public class ChatPicSteadCahce {

	/**
	 * Shared by all instances; stays null until init finds the file or saveUserPicMap runs.
	 */
	private static Map<String, PicSteadVO> userPicMap ; 
	
	public Map<String, PicSteadVO> getUserPicMap() {
		return userPicMap;
	}
	
	public void init(){
		ObjectInputStream in = null;
		try {
			String savePath = FilePathUtils.getSaveDatePath();
			// The path is plain concatenation, so getSaveDatePath must end with a separator;
			// saveUserPicMap relies on the same.
			File file = new File(savePath+"user_pic_stead.dat");
			if(file.exists()){
				in = new ObjectInputStream(new FileInputStream(file)) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// A rejected class raises InvalidClassException, which the outer catch
						// prints, leaving the current map unchanged.
						if (!isAllowedClass(desc.getName())) {
							throw new InvalidClassException(desc.getName());
						}
						return super.resolveClass(desc);
					}
				};	
				userPicMap = (Map<String, PicSteadVO>) in.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Leading "[" markers are stripped first. A one-character remainder is a primitive array, such
	 * as "[I", and is allowed. An object array, such as "[Ljava.lang.String;", is reduced to its
	 * element class name before the package checks.
	 */
	private static boolean isAllowedClass(String name) {
		String n = name;
		boolean isArray = n.startsWith("[");
		while (n.startsWith("[")) {
			n = n.substring(1);
		}
		if (isArray && n.length() == 1) {
			return true;
		}
		if (isArray && n.startsWith("L") && n.endsWith(";")) {
			n = n.substring(1, n.length() - 1);
		}
		// For "com.misavan.jiebuy.bl.vo.PicSteadVO", indexOf(".bl.") is 15, so the prefix is
		// "com.misavan.jiebuy." and the whole app package is allowed.
		return n.startsWith("java.lang.") || n.startsWith("java.util.")
				|| n.startsWith(PicSteadVO.class.getName().substring(0, PicSteadVO.class.getName().indexOf(".bl.") + 1));
	}

	public void saveUserPicMap(Map<String, PicSteadVO> userPicMap) {
		ObjectOutputStream out = null;
		try {
			// The in-memory map is replaced before writing, so the getter returns the new map even
			// if the write fails.
			ChatPicSteadCahce.userPicMap = userPicMap;
			String savePath = FilePathUtils.getSaveDatePath();
			File file = new File(savePath);
			if(!(file.exists())){
				// Creates the directory path on first save; the mkdirs result is not checked.
				file.mkdirs();
			}
			String savefile=savePath+"user_pic_stead.dat";
			file = new File(savefile);
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(userPicMap);
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			try {
				if(out != null){
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
