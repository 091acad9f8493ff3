/*
 * Facade over the app's caches. The first construction with a Context runs init once per process.
 * init loads the user and collected shop ids on the caller's thread, then loads industry, area,
 * chat picture, hot word, province, unread count and face data on a pool thread. Most getters
 * delegate directly. Some reload their cache first when it holds null: user info, collect ids and
 * the picture map. City names are resolved to codes through a saved city-to-code mapping, with a
 * scan of area.json as the fallback.
 */
package com.misavan.jiebuy.data.cache;

import android.content.Context;

import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.PicSteadVO;
import com.misavan.jiebuy.data.file.CommonShared;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.common.face.FaceConversionUtil;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNodeSimple;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.jiebuy.uitl.ThreadPoolUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheManager {
	/**
	 * Static and shared by all instances, so only the first CacheManager(Context) runs init. The
	 * no-arg constructor never runs init, while calling init directly always reruns it.
	 */
	private static boolean isCacheMiss=false;
	private IndustryCache industryCache = new IndustryCache();
	private AreaCache areaCache = new AreaCache();
	private UserCache userCache=new UserCache();
	private ShopCollectIdCache shopCollectIdCache=new ShopCollectIdCache();
	private ChatPicSteadCahce chatPicSteadCahce = new ChatPicSteadCahce();
	private ConnectCache connectCache=new ConnectCache();
	private ChatReadCache chatReadCache = new ChatReadCache();
	private ShopHotWordsCache shopHotWordsCache = new ShopHotWordsCache();
	private ProvinceCache provinceCache = new ProvinceCache();
	private CommonShared commonShared = new CommonShared();
	private UserInfoPicCache userInfoPicCache = new UserInfoPicCache();
	
	public CacheManager() {

	}
	
	public CacheManager(final Context context) {
		if(!isCacheMiss){
			init(context);
		}
		
	}

	
	
	public void init(final Context context) {
		// The flag is set before any loading, so a failure later in init does not cause a retry
		// from another constructor call.
		isCacheMiss = true;
		// User info and collect ids are ready when the constructor returns. Everything in the
		// Runnable may still be unfilled when getters are first called.
		userCache.init(context);
		shopCollectIdCache.init();
		ThreadPoolUtils.submit(new Runnable() {
			@Override
			public void run() {
				// 初始化行业缓存
				industryCache.init(context);
				//获取定位信息
				LocationInfo locationInfo = commonShared.getLocationInfo(context);
				String city = locationInfo.getCity();
				if(!StringUtils.isEmpty(city)){
					// The area tree is built only when a city was saved in the location info.
					initAreaCache(context, city);
				}
				chatPicSteadCahce.init();
				shopHotWordsCache.init();
				provinceCache.init(context);
				// This uses the reloading getUserInfo, and unread counts are loaded only when a
				// user is present.
				UserInfo userInfo = getUserInfo(context);
				if(userInfo != null){
					chatReadCache.init(context, userInfo.getId());
				}
				
				//初始化表情
				FaceConversionUtil.getInstace().calec();
				FaceConversionUtil.getInstace().initData(context);
				
			}
		});		
	}
	
	public void initUserInfoPicCache(Context context, List<Long> photos) {
		userInfoPicCache.init(context, photos);
	}
	
	public Map<Long, String> getUserInfoPicMap(){
		return userInfoPicCache.getUserInfoPicMap();
	}
	
	public void saveUserInfoPicMap(Context context, long fileId, String files){
		userInfoPicCache.saveUserInfoPicMap(context, fileId, files);
	}
	
	
	/**
	 * Looks up the saved mapping first and scans area.json only on a miss, saving a found code for
	 * next time. Unlike initAreaCache, it does not build the area tree. An empty city returns
	 * null.
	 */
	public String getCityCode(Context context, String city){
		String cityCode = null;
		if(StringUtils.isEmpty(city)){
			return cityCode;
		}
		cityCode = commonShared.getTempLocationInfo(context, city);
		if(StringUtils.isEmpty(cityCode)){
			cityCode = areaCache.searchCityCode(context, city);
			//存入临时坐标
			if(!StringUtils.isEmpty(cityCode)){
				commonShared.saveTempLocationInfo(context, city, cityCode);
			}
		}
		return cityCode;
	}
	
	/**
	 * Example: the first call with "深圳市" misses the saved mapping, finds the code in area.json,
	 * saves it and builds the tree. Later calls hit the saved code and skip the build because
	 * getAreaTree is already non-null. If no code is found, the method returns null or an empty
	 * string and builds nothing.
	 */
	public String initAreaCache(Context context, String city) {
		String cityCode = null;
		if(city == null || city.length() == 0){
			return cityCode;
		}
		cityCode = commonShared.getTempLocationInfo(context, city);
		if(!StringUtils.isEmpty(cityCode)){
			if(areaCache.getAreaTree(cityCode) == null){
				//初始化区域
				areaCache.init(context, cityCode);
			}
			return cityCode;
		}
		cityCode = areaCache.searchCityCode(context, city);
		if(StringUtils.isEmpty(cityCode)){
			return cityCode;
		}
		//存入临时坐标
		commonShared.saveTempLocationInfo(context, city, cityCode);
		
		if(areaCache.getAreaTree(cityCode) == null){
			//初始化区域
			areaCache.init(context, cityCode);
		}
		return cityCode;
	}
	
	public List<String> getHotWordList() {
		return shopHotWordsCache.getHotWordList();
	}
	


	/**
	 * Reloads from storage when the cached user is null, and can still return null if none is
	 * stored.
	 */
	public UserInfo getUserInfo(Context context){
		if(userCache.getUserInfo()==null){
			userCache.init(context);
		}
		return userCache.getUserInfo();
	}
	
	/**
	 * Does no reload, so it returns null before the user cache has been filled.
	 */
	public UserInfo getUserInfo(){
		return userCache.getUserInfo();
	}

	public void saveUserInfo(Context context,UserInfo userInfo){
		userCache.saveUserInfo(context,userInfo);
	}
	
	public void removeUserInfo(Context context){
		userCache.removeUserInfo(context);
	}
	
	public TreeNodeSimple getIndustryTree() {
		return industryCache.getIndustryTree();
	}

	public TreeNodeSimple getProvinceTree() {
		return provinceCache.getProvinceTree();
	}
	
	public TreeNodeSimple getAreaTree(String code) {
		return areaCache.getAreaTree(code);
	}
	
	public List<Long> getShopCollectIds(){
		if(shopCollectIdCache.getShopCollectIds()==null){
			shopCollectIdCache.init();
		}
		return shopCollectIdCache.getShopCollectIds();
	}
	
	public void saveShopCollectIds(List<Long> shopCollectIds){
		shopCollectIdCache.saveShopCollectIds(shopCollectIds);
	}
	
	//保存聊天头像信息
	public void saveUserPicMap(Map<String, PicSteadVO> userPicMap){
		chatPicSteadCahce.saveUserPicMap(userPicMap);
	}
		
	//获取聊天头像信息
	public Map<String, PicSteadVO> getUserPicMap() {
		// Checked twice because init leaves the map null when no file exists. In that case a new
		// empty map is returned but not stored, so edits to it are lost unless it is passed to
		// saveUserPicMap.
		if(chatPicSteadCahce.getUserPicMap()==null){
			chatPicSteadCahce.init();
		}
		if(chatPicSteadCahce.getUserPicMap()==null){
			return new HashMap<String, PicSteadVO>();
		}
		return chatPicSteadCahce.getUserPicMap();
	}
	
	//获取好友信息
	public UserInfo getFriendInfoById(long id) {
		return connectCache.getFriendInfoById(id);
	}
	
	//保存好友信息
	public void saveFriendInfo(Context context, UserInfo userInfo) {
		// The friend is written to three places: the connect cache, the face index and the
		// nickname. userInfo must not be null.
		connectCache.saveFriendInfo(userInfo);
		saveFriendFaceIndex(context, userInfo.getId(), userInfo.getLogo());
		saveFriendNickName(context, userInfo.getId(), userInfo.getName());
	}
	
	public void saveFriendFaceIndex(Context context, long userId, long faceIndex){
		userCache.saveFriendFaceIndex(context, userId, faceIndex);
	}
	
	public long getFriendFaceIndex(Context context, long userId){
		return userCache.getFriendFaceIndex(context, userId);
	}
	
	public void saveFriendNickName(Context context, long userId, String nickName){
		userCache.saveFriendNickName(context, userId, nickName);
	}
	
	
	public String getFriendNickName(Context context, long userId){
		return userCache.getFriendNickName(context, userId);
	}
	
	public void chatReadCacheInit(Context context, long userId){
		chatReadCache.init(context, userId);
	}
	
	/**
	 * These methods lock on this CacheManager instance, but getCount does not.
	 */
	public synchronized int fullCount(){
		return chatReadCache.fullCount();
	}
	
	public synchronized void addCount(Context context, long id){
		// addCount, decCount and remove read the current user's id, so they need a logged-in user.
		UserInfo userInfo = getUserInfo(context);
		chatReadCache.addCount(context, userInfo.getId(), id);
	}
	public int getCount(long id){
		return chatReadCache.getCount(id);
	}
	
	
	public synchronized void decCount(Context context, long id){
		UserInfo userInfo = getUserInfo(context);
		chatReadCache.decCount(context, userInfo.getId(), id);
	}
	
	public synchronized void remove(Context context, long id){
		UserInfo userInfo = getUserInfo(context);
		chatReadCache.remove(context, userInfo.getId(), id);
	}
	
}
