/*
 * Gathers several in-memory caches behind one object: the industry and area trees, the current
 * user, the connected friends and the chat pictures. A static flag lets only the first
 * CacheManager built with a Context in the process load them. The user cache loads at once and the
 * rest load on two background threads; the no-argument constructor never loads. The friend and
 * picture getters reload their cache when it is still empty, so a read made before the background
 * load finishes can start a load of its own.
 */
package com.misavan.xjwifi.cache;

import android.content.Context;

import com.misavan.xjwifi.cache.assets.AreaCache;
import com.misavan.xjwifi.cache.assets.ChatPicSteadCahce;
import com.misavan.jiebuy.data.cache.ConnectCache;
import com.misavan.jiebuy.data.cache.IndustryCache;
import com.misavan.jiebuy.data.cache.UserCache;
import com.misavan.xjwifi.ui.chat.FaceConversionUtil;
import com.misavan.xjwifi.util.FileUtils;
import com.misavan.xjwifi.vo.PicSteadVO;
import com.misavan.xjwifi.vo.UserInfo;
import com.misavan.xjwifi.vo.nearby.TreeNodeSimple;

import java.util.HashMap;
import java.util.Map;

public class CacheManager {
	
	private IndustryCache industryCache;
	private AreaCache areaCache;
	private UserCache userCache;
	private ConnectCache connectCache;
	private ChatPicSteadCahce chatPicSteadCahce;
	
	/**
	 * This flag is static and shared by all instances, so once it is true every later constructor
	 * skips init.
	 */
	private static boolean isCacheMiss=false;

	
	public CacheManager(Context context) {
		industryCache = new IndustryCache();
		areaCache = new AreaCache();
		userCache = new UserCache();
		connectCache = new ConnectCache();
		chatPicSteadCahce=new ChatPicSteadCahce();
		if (!isCacheMiss) {
			init(context);
		}
	}
	
	public CacheManager() {
		industryCache = new IndustryCache();
		areaCache = new AreaCache();
		userCache = new UserCache();
		connectCache = new ConnectCache();
		chatPicSteadCahce=new ChatPicSteadCahce();
	}

	public void init( final Context context) {
		// The flag is set before loading starts, so a constructor that runs during a slow load
		// does not start another one.
		isCacheMiss=true;
		userCache.init(context);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				FileUtils.initAllCityList(context);
				connectCache.init();
				chatPicSteadCahce.init();
				industryCache.init(context);
				areaCache.init(context);
			}
		}).start();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				FaceConversionUtil.getInstace().calec();
			FaceConversionUtil.getInstace().initData(context);	
			}
		}).start();
	}

	public TreeNodeSimple getIndustryTree() {
		return industryCache.getIndustryTree();
	}

	public TreeNodeSimple getAreaTree() {
		return areaCache.getAreaTree();
	}

	public UserInfo getUserInfo(Context context) {
		// Reloads the user cache when it is empty and then reads it again, so the result can still
		// be null.
		if (userCache.getUserInfo() == null) {
			userCache.init(context);
		}
		return userCache.getUserInfo();
	}
	
	public UserInfo getUserInfo() {
		return userCache.getUserInfo();
	}

	public void saveUserInfo(Context context, UserInfo userInfo) {
		userCache.saveUserInfo(context, userInfo);
	}

	public void removeUserInfo(Context context) {
		userCache.removeUserInfo(context);
	}

	public void saveFriendInfoMap(Map<String, UserInfo> friendInfoMap) {
		connectCache.saveFriendInfoMap(friendInfoMap);
	}

	public Map<String, UserInfo> getFriendInfoMap() {
		if (connectCache.getFriendInfoMap() == null) {
			connectCache.init();
		}
		return connectCache.getFriendInfoMap();
	}

	/**
	 * The keys are the user id as text, the same form ConnectBill uses when it stores friends.
	 */
	public UserInfo getFriendInfoById(long userId) {
		Map<String, UserInfo> map = getFriendInfoMap();
		if (map != null) {
			return map.get(String.valueOf(userId));
		}
		return null;
	}
	
	public void saveUserPicMap(Map<String, PicSteadVO> userPicMap){
		chatPicSteadCahce.saveUserPicMap(userPicMap);
	}
	
	public Map<String, PicSteadVO> getUserPicMap(){
		if(chatPicSteadCahce.getUserPicMap()==null){
			chatPicSteadCahce.init();
		}
		// Never returns null: when the reload still finds no map, a new empty HashMap is returned.
		return chatPicSteadCahce.getUserPicMap()!=null?chatPicSteadCahce.getUserPicMap():new HashMap<String, PicSteadVO>();
	}
	
	public PicSteadVO getUserPicMapById(long userId){
		Map<String, PicSteadVO>userMap=getUserPicMap();
		if (userMap!=null) {
			return userMap.get(String.valueOf(userId));
		}
		return null;
	}
	
	/**
	 * Saves only when the key had an entry, so removing a missing key writes nothing.
	 */
	public void removeUserPicMapById(String key){
		Map<String, PicSteadVO>userMap=getUserPicMap();
		if (userMap!=null) {
		    if(userMap.get(key)!=null){
		    	userMap.remove(key);
		    	saveUserPicMap(userMap);
		    }

		}
	}
	

}
