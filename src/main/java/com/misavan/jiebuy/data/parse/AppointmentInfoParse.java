/*
 * Turns server JSON responses about appointments into AppointmentInfo and Visitor objects. Each
 * static method takes an already parsed JSONObject and reads one of three places: the single
 * object at result.map, the array at result.list, or a value directly under result. Named keys are
 * copied into a fresh value object through JSONUtils getters, each call passing 0 or an
 * INIT_NODATA constant as its default. The methods share no state and can be called in any order.
 * Which keys are copied differs per method, so the same AppointmentInfo type comes back with
 * different fields filled depending on which parser built it.
 */
package com.misavan.jiebuy.data.parse;

import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.Visitor;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.uitl.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IErrorCode brings INIT_NODATA_NULL and INIT_NODATA_ARRAY_NULL into scope
 * unqualified for every parser below.
 */
public class AppointmentInfoParse implements IErrorCode {
	
	/**
	 * Builds one appointment from result.map of a detail response. Unlike the list parsers it
	 * reads allStates and id but not level, so a detail object leaves level at whatever a new
	 * AppointmentInfo holds.
	 */
	public static AppointmentInfo parseAppoDetails(JSONObject jsonObject) throws Exception {
		AppointmentInfo appoInfo = new AppointmentInfo();
		// Only "result" goes through the JSONUtils helper. The chained getJSONObject is org.json's
		// strict getter, so a response without an object under "map" throws JSONException out of
		// this method.
		JSONObject jsonUserPurse = JSONUtils.getJSONObject(jsonObject, "result", null).getJSONObject("map");
		appoInfo.setTitle(JSONUtils.getString(jsonUserPurse, "title", INIT_NODATA_NULL));
		appoInfo.setContent(JSONUtils.getString(jsonUserPurse, "content", INIT_NODATA_NULL));
		// Numeric ids, times and counters pass 0 as their default, so a caller seeing 0 cannot
		// tell it apart from a 0 actually sent by the server.
		appoInfo.setUserId(JSONUtils.getLong(jsonUserPurse,"userId",0));
		appoInfo.setLoginId(JSONUtils.getLong(jsonUserPurse,"loginId",0));
		appoInfo.setShopId(JSONUtils.getLong(jsonUserPurse,"shopId",0));
		// startDatetime and createDatetime are kept as the raw longs from the response; no unit
		// conversion happens here.
		appoInfo.setStartDatetime(JSONUtils.getLong(jsonUserPurse,"startDatetime",0));
		appoInfo.setCreateDatetime(JSONUtils.getLong(jsonUserPurse,"createDatetime",0));
		appoInfo.setType(JSONUtils.getInt(jsonUserPurse,"type",0));
		appoInfo.setTypeName(JSONUtils.getString(jsonUserPurse, "typeName", INIT_NODATA_NULL));
		appoInfo.setInviteStyle(JSONUtils.getInt(jsonUserPurse,"inviteStyle",0));
		appoInfo.setInviteStyleName(JSONUtils.getString(jsonUserPurse, "inviteStyleName", INIT_NODATA_NULL));
		appoInfo.setObjType(JSONUtils.getInt(jsonUserPurse,"objType",0));
		appoInfo.setObjTypeName(JSONUtils.getString(jsonUserPurse, "objTypeName", INIT_NODATA_NULL));
		appoInfo.setCreditCount(JSONUtils.getInt(jsonUserPurse,"creditCount",0));
		appoInfo.setSeeCount(JSONUtils.getInt(jsonUserPurse,"seeCount",0));
		appoInfo.setFavoriteCount(JSONUtils.getInt(jsonUserPurse,"favoriteCount",0));
		appoInfo.setReplyCount(JSONUtils.getInt(jsonUserPurse,"replyCount",0));
		appoInfo.setAddress(JSONUtils.getString(jsonUserPurse, "address", INIT_NODATA_NULL));
		appoInfo.setShopName(JSONUtils.getString(jsonUserPurse, "shopName", INIT_NODATA_NULL));
		// point is the only array-valued field. It is read as a String array and takes the array
		// default INIT_NODATA_ARRAY_NULL instead of the string one.
		appoInfo.setPoint(JSONUtils.getStringArray(jsonUserPurse, "point", INIT_NODATA_ARRAY_NULL));
		appoInfo.setNikeName(JSONUtils.getString(jsonUserPurse, "nikeName", INIT_NODATA_NULL));
		appoInfo.setSexCode(JSONUtils.getString(jsonUserPurse, "sexCode", INIT_NODATA_NULL));
		appoInfo.setSignature(JSONUtils.getString(jsonUserPurse, "signature", INIT_NODATA_NULL));
		// cons is stored as an int alongside consName, in the same way that type/typeName,
		// inviteStyle/inviteStyleName and objType/objTypeName pair an int with a string.
		appoInfo.setCons(JSONUtils.getInt(jsonUserPurse,"cons",0));
		appoInfo.setBirthday(JSONUtils.getLong(jsonUserPurse,"birthday",0));
		appoInfo.setConsName(JSONUtils.getString(jsonUserPurse, "consName", INIT_NODATA_NULL));
		appoInfo.setAge(JSONUtils.getInt(jsonUserPurse,"age",0));
		appoInfo.setLogo(JSONUtils.getString(jsonUserPurse, "logo", INIT_NODATA_NULL));
		appoInfo.setJoinCount(JSONUtils.getInt(jsonUserPurse,"joinCount",0));
		// dis is read as an int here and in the other appointment parsers, while
		// parseAppoVisitorInfoList reads the same key as a long for Visitor.
		appoInfo.setDis(JSONUtils.getInt(jsonUserPurse,"dis",0));
		appoInfo.setAllStates(JSONUtils.getInt(jsonUserPurse,"allStates",0));
		appoInfo.setId(JSONUtils.getLong(jsonUserPurse,"id",0));
		return appoInfo;
	}

    /**
     * 解析约会信息
     */
    public static List<AppointmentInfo> parseAppoInfoList(JSONObject jsonObject) throws JSONException {
        // Reads result.list strictly: a missing "result" object or "list" array throws
        // JSONException. An empty array yields an empty list, and list order follows array order.
        // Every element must be a JSON object, or getJSONObject(i) throws and the whole parse
        // fails with nothing returned.
        JSONObject jsonResult = jsonObject.getJSONObject("result");
        JSONArray appoListJson = jsonResult.getJSONArray("list");
        List<AppointmentInfo> appoList = new ArrayList<AppointmentInfo>();
        for (int i = 0; i < appoListJson.length(); i++) {
            JSONObject appoJson = appoListJson.getJSONObject(i);
            AppointmentInfo appoInfo = new AppointmentInfo();
            appoInfo.setId(JSONUtils.getLong(appoJson,"id",0));
            appoInfo.setTitle(JSONUtils.getString(appoJson, "title", INIT_NODATA_NULL));
            appoInfo.setContent(JSONUtils.getString(appoJson, "content", INIT_NODATA_NULL));
            appoInfo.setUserId(JSONUtils.getLong(appoJson,"userId",0));
            appoInfo.setLoginId(JSONUtils.getLong(appoJson,"loginId",0));
            appoInfo.setShopId(JSONUtils.getLong(appoJson,"shopId",0));
            appoInfo.setStartDatetime(JSONUtils.getLong(appoJson,"startDatetime",0));
            appoInfo.setCreateDatetime(JSONUtils.getLong(appoJson,"createDatetime",0));
            appoInfo.setType(JSONUtils.getInt(appoJson,"type",0));
            appoInfo.setTypeName(JSONUtils.getString(appoJson, "typeName", INIT_NODATA_NULL));
            appoInfo.setInviteStyle(JSONUtils.getInt(appoJson,"inviteStyle",0));
            appoInfo.setInviteStyleName(JSONUtils.getString(appoJson, "inviteStyleName", INIT_NODATA_NULL));
            appoInfo.setObjType(JSONUtils.getInt(appoJson,"objType",0));
            appoInfo.setObjTypeName(JSONUtils.getString(appoJson, "objTypeName", INIT_NODATA_NULL));
            appoInfo.setCreditCount(JSONUtils.getInt(appoJson,"creditCount",0));
            appoInfo.setSeeCount(JSONUtils.getInt(appoJson,"seeCount",0));
            appoInfo.setFavoriteCount(JSONUtils.getInt(appoJson,"favoriteCount",0));
            appoInfo.setReplyCount(JSONUtils.getInt(appoJson,"replyCount",0));
            appoInfo.setAddress(JSONUtils.getString(appoJson, "address", INIT_NODATA_NULL));
            appoInfo.setShopName(JSONUtils.getString(appoJson, "shopName", INIT_NODATA_NULL));
            appoInfo.setPoint(JSONUtils.getStringArray(appoJson, "point", INIT_NODATA_ARRAY_NULL));
            appoInfo.setNikeName(JSONUtils.getString(appoJson, "nikeName", INIT_NODATA_NULL));
            appoInfo.setSexCode(JSONUtils.getString(appoJson, "sexCode", INIT_NODATA_NULL));
            // level is read only by this parser; parseAppoDetails and parseParticipate leave it
            // unset.
            appoInfo.setLevel(JSONUtils.getInt(appoJson,"level",0));
            appoInfo.setSignature(JSONUtils.getString(appoJson, "signature", INIT_NODATA_NULL));
            appoInfo.setCons(JSONUtils.getInt(appoJson,"cons",0));
            appoInfo.setBirthday(JSONUtils.getLong(appoJson,"birthday",0));
            appoInfo.setConsName(JSONUtils.getString(appoJson, "consName", INIT_NODATA_NULL));
            appoInfo.setAge(JSONUtils.getInt(appoJson,"age",0));
            appoInfo.setLogo(JSONUtils.getString(appoJson, "logo", INIT_NODATA_NULL));
            appoInfo.setJoinCount(JSONUtils.getInt(appoJson,"joinCount",0));
            appoInfo.setDis(JSONUtils.getInt(appoJson,"dis",0));
            // Each array element becomes its own new AppointmentInfo and nothing is skipped or
            // merged, so two elements with the same id give two entries.
            appoList.add(appoInfo);
        }
        return appoList;
    }

    /**
     * Parses result.list into Visitor objects with the same strict handling of result and list as
     * parseAppoInfoList. For example, an array of three visitor objects yields three Visitor
     * instances in the same order, and each key passes 0 or INIT_NODATA_NULL as its default.
     */
    public static List<Visitor> parseAppoVisitorInfoList(JSONObject jsonObject) throws JSONException {
        JSONObject jsonResult = jsonObject.getJSONObject("result");
        JSONArray visitorListJson = jsonResult.getJSONArray("list");
        List<Visitor> visitorList = new ArrayList<Visitor>();
        for (int i = 0; i < visitorListJson.length(); i++) {
            JSONObject visitorJson = visitorListJson.getJSONObject(i);
            Visitor visitor = new Visitor();

            visitor.setVisitorId(JSONUtils.getLong(visitorJson,"visitorId",0));
            visitor.setVisitorCreatetime(JSONUtils.getLong(visitorJson,"visitorCreatetime",0));
            visitor.setId(JSONUtils.getLong(visitorJson,"id",0));
            visitor.setLoginId(JSONUtils.getLong(visitorJson,"loginId",0));
            visitor.setName(JSONUtils.getString(visitorJson, "name", INIT_NODATA_NULL));
            visitor.setPhone(JSONUtils.getString(visitorJson, "phone", INIT_NODATA_NULL));
            visitor.setEmail(JSONUtils.getString(visitorJson, "email", INIT_NODATA_NULL));
            visitor.setSexCode(JSONUtils.getString(visitorJson, "sexCode", INIT_NODATA_NULL));
            visitor.setSignature(JSONUtils.getString(visitorJson, "signature", INIT_NODATA_NULL));
            // logoId is kept as a String for Visitor, whereas parseSignUpUser reads userLogoId as
            // a long.
            visitor.setLogoId(JSONUtils.getString(visitorJson, "logoId", INIT_NODATA_NULL));
            visitor.setCons(JSONUtils.getInt(visitorJson,"cons",0));
            visitor.setCredit(JSONUtils.getInt(visitorJson,"credit",0));
            visitor.setGrowthVal(JSONUtils.getInt(visitorJson,"growthVal",0));
            visitor.setBirthday(JSONUtils.getLong(visitorJson,"birthday",0));
            visitor.setAge(JSONUtils.getInt(visitorJson,"age",0));
            // dis is read as a long here, unlike the int read of the same key in the appointment
            // parsers.
            visitor.setDis(JSONUtils.getLong(visitorJson,"dis",0));
            visitorList.add(visitor);
        }
        return visitorList;
    }
	
	/**
	 * 
	 * 我参加的
	 */
	public static List<AppointmentInfo>  parseParticipate(JSONObject jsonObject) throws Exception{
		// Uses the same element mapping as parseAppoInfoList except that level is not read. It is
		// declared as throwing Exception rather than JSONException, so callers must catch more
		// broadly than for parseAppoInfoList.
		JSONObject jsonResult = jsonObject.getJSONObject("result");
		JSONArray appoListJson = jsonResult.getJSONArray("list");
		List<AppointmentInfo> appoList = new ArrayList<AppointmentInfo>();
		for (int i = 0; i < appoListJson.length(); i++) {
			JSONObject appoJson = appoListJson.getJSONObject(i);
			AppointmentInfo appoInfo = new AppointmentInfo();
			appoInfo.setId(JSONUtils.getLong(appoJson,"id",0));
			appoInfo.setTitle(JSONUtils.getString(appoJson, "title", INIT_NODATA_NULL));
			appoInfo.setContent(JSONUtils.getString(appoJson, "content", INIT_NODATA_NULL));
			appoInfo.setUserId(JSONUtils.getLong(appoJson,"userId",0));
			appoInfo.setLoginId(JSONUtils.getLong(appoJson,"loginId",0));
			appoInfo.setShopId(JSONUtils.getLong(appoJson,"shopId",0));
			appoInfo.setStartDatetime(JSONUtils.getLong(appoJson,"startDatetime",0));
			appoInfo.setCreateDatetime(JSONUtils.getLong(appoJson,"createDatetime",0));
			appoInfo.setType(JSONUtils.getInt(appoJson,"type",0));
			appoInfo.setTypeName(JSONUtils.getString(appoJson, "typeName", INIT_NODATA_NULL));
			appoInfo.setInviteStyle(JSONUtils.getInt(appoJson,"inviteStyle",0));
			appoInfo.setInviteStyleName(JSONUtils.getString(appoJson, "inviteStyleName", INIT_NODATA_NULL));
			appoInfo.setObjType(JSONUtils.getInt(appoJson,"objType",0));
			appoInfo.setObjTypeName(JSONUtils.getString(appoJson, "objTypeName", INIT_NODATA_NULL));
			appoInfo.setCreditCount(JSONUtils.getInt(appoJson,"creditCount",0));
			appoInfo.setSeeCount(JSONUtils.getInt(appoJson,"seeCount",0));
			appoInfo.setFavoriteCount(JSONUtils.getInt(appoJson,"favoriteCount",0));
			appoInfo.setReplyCount(JSONUtils.getInt(appoJson,"replyCount",0));
			appoInfo.setAddress(JSONUtils.getString(appoJson, "address", INIT_NODATA_NULL));
			appoInfo.setShopName(JSONUtils.getString(appoJson, "shopName", INIT_NODATA_NULL));
			appoInfo.setPoint(JSONUtils.getStringArray(appoJson, "point", INIT_NODATA_ARRAY_NULL));
			appoInfo.setNikeName(JSONUtils.getString(appoJson, "nikeName", INIT_NODATA_NULL));
			appoInfo.setSexCode(JSONUtils.getString(appoJson, "sexCode", INIT_NODATA_NULL));
			appoInfo.setSignature(JSONUtils.getString(appoJson, "signature", INIT_NODATA_NULL));
			appoInfo.setCons(JSONUtils.getInt(appoJson,"cons",0));
			appoInfo.setBirthday(JSONUtils.getLong(appoJson,"birthday",0));
			appoInfo.setConsName(JSONUtils.getString(appoJson, "consName", INIT_NODATA_NULL));
			appoInfo.setAge(JSONUtils.getInt(appoJson,"age",0));
			appoInfo.setLogo(JSONUtils.getString(appoJson, "logo", INIT_NODATA_NULL));
			appoInfo.setJoinCount(JSONUtils.getInt(appoJson,"joinCount",0));
			appoInfo.setDis(JSONUtils.getInt(appoJson,"dis",0));
			appoList.add(appoInfo);
		}
		return appoList;
	}
	
	/**
	 * 报名用户
	 */
	public static List<AppointmentInfo>  parseSignUpUser(JSONObject jsonObject) throws Exception{
		// Builds AppointmentInfo objects that describe sign-up users rather than appointments.
		// Only activityId, userId, loginId, the join time, the selection flag and the
		// user-prefixed profile keys are read, so title, content, the counters and the other
		// appointment fields keep their initial values.
		JSONObject jsonResult = jsonObject.getJSONObject("result");
		JSONArray appoListJson = jsonResult.getJSONArray("list");
		List<AppointmentInfo> appoList = new ArrayList<AppointmentInfo>();
		for (int i = 0; i < appoListJson.length(); i++) {
			JSONObject appoJson = appoListJson.getJSONObject(i);
			AppointmentInfo appoInfo = new AppointmentInfo();
			appoInfo.setActivityId(JSONUtils.getLong(appoJson,"activityId",0));
			appoInfo.setUserId(JSONUtils.getLong(appoJson,"userId",0));
			appoInfo.setLoginId(JSONUtils.getLong(appoJson,"loginId",0));
			appoInfo.setJoinUserCreatetime(JSONUtils.getLong(appoJson,"joinUserCreatetime",0));
			// joinUserIsSelected is copied as a raw int with a default of 0; no meaning is given
			// to its values here.
			appoInfo.setJoinUserIsSelected(JSONUtils.getInt(appoJson,"joinUserIsSelected",0));
			appoInfo.setUserName(JSONUtils.getString(appoJson, "userName", INIT_NODATA_NULL));
			// userLogoId is read as a long, while Visitor keeps its logoId as a String.
			appoInfo.setUserLogoId(JSONUtils.getLong(appoJson,"userLogoId",0));
			appoInfo.setUserBirthday(JSONUtils.getLong(appoJson,"userBirthday",0));
			appoInfo.setUserSexCode(JSONUtils.getString(appoJson, "userSexCode", INIT_NODATA_NULL));
			appoInfo.setUserPhone(JSONUtils.getString(appoJson, "userPhone", INIT_NODATA_NULL));
			appoList.add(appoInfo);
		}
		return appoList;
	}
	
	/**
	 * Reads only result.map.index into an otherwise untouched AppointmentInfo. The same strict
	 * "map" lookup as in parseAppoDetails applies, so a missing map throws.
	 */
	public static  AppointmentInfo  parseCredit(JSONObject jsonObject) throws Exception{
		AppointmentInfo appoInfo = new AppointmentInfo();
		JSONObject jsonUserPurse = JSONUtils.getJSONObject(jsonObject, "result", null).getJSONObject("map");
		appoInfo.setIndex(JSONUtils.getInt(jsonUserPurse,"index",0));
		return appoInfo;
	}
	
	//发布约会反回id
	public static long  parseAddAppo(JSONObject jsonObject) {
		// The activity id sits directly under result with no map wrapper, and 0 is the default
		// passed for it. This method declares no checked exception, unlike the other parsers.
		JSONObject jsonUserPurse = JSONUtils.getJSONObject(jsonObject, "result", null);
		return JSONUtils.getLong(jsonUserPurse,"activityId",0);
	}
}
