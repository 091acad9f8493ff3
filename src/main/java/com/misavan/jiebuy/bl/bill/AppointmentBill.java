/*
 * Client-side entry points for appointment (activity) requests for the signed-in user. Most
 * methods sign the current user id with a fresh timestamp, pass the request to AppointmentCall and
 * turn the listener result into an android.os.Message for the caller's Handler. Plain operations
 * send a success constant on code 0, and -1 with the server message otherwise. Single-item queries
 * put an AppointmentInfo in obj. List queries put the list in a Bundle under "datalist" with
 * PAGE_GET_LIST_YES, or the message with PAGE_GET_LIST_NO. reportAppointment instead builds a
 * parameter map through initParam.
 */
package com.misavan.jiebuy.bl.bill;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.call.AppointmentCall;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.Visitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppointmentBill extends BaseBill {

	/**
	 * Created in the constructor and shared by every request of this instance.
	 */
	private AppointmentCall appoCall = null;

	public AppointmentBill() {
		appoCall = new AppointmentCall();
	}

	/**
	 * 提交活动
	 * 
	 * @param handler
	 * @param context
	 * @param activityTitle 活动标题
	 * @param activityContent 内容
	 * @param activityStartDatetimeMillis 时间
	 * @param activityType 类型
	 * @param activityInviteStyle 邀友风格
	 * @param activityObjType 对象类型
	 * @param shopId
	 * @param addCreditCount 增加诚意
	 * @param x
	 * @param y
	 * @param cityId
	 */
	public void addAppointment(final Handler handler, Context context, String activityTitle, String activityContent, long activityStartDatetimeMillis, int activityType, int activityInviteStyle, int activityObjType,long shopId, int addCreditCount,
			double x, double y,long cityId) {

		// On code 0 obj is replaced by the new appointment id, autoboxed to Long, instead of the
		// message, so a handler must read obj by type according to what.
		XListeners.AddAppoListener appoListener = new XListeners.AddAppoListener() {
			@Override
			public void callback(int code, String msg, long appoId) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				switch (code) {
				case 0:
					message.what = 0;
					message.obj = appoId;
					break;
				default:
					message.obj = msg;
					message.what = -1;
					break;
				}
				// A null handler sends the request but discards its result.
				if (handler != null){
					handler.sendMessage(message);
				}
			}
		};
		// One timestamp feeds both getSign and the call, so the sign is computed over the exact
		// time that is sent.
		long time = System.currentTimeMillis();
		// Arguments are positional: title and content are both Strings and the type, invite-style
		// and object-type values are all ints, so a reordering would compile and still send wrong
		// data.
		appoCall.addAppointment(cacheManager.getUserInfo(context).getId(), time, getSign(context, time), activityTitle, activityContent, activityStartDatetimeMillis, activityType, activityInviteStyle, activityObjType,shopId, addCreditCount, x, y,cityId, appoListener);
	}

	/**
	 * 获取发布列表
	 * 
	 * @param handler
	 * @param context
	 * @param startRecord
	 * @param pageSize
	 */
	public void getPublishAppoList(final Handler handler, Context context, int startRecord, int pageSize,double longitude,double latitude) {
		// Success is decided by a non-null datalist rather than by code, so an empty list is still
		// PAGE_GET_LIST_YES. The cast to ArrayList requires the call layer to supply an ArrayList.
		XListeners.GetAppoListListener getAppoInfo = new XListeners.GetAppoListListener() {
			@Override
			public void callback(int code, String msg, List<AppointmentInfo> datalist) {
				Message message = new Message();
				if (datalist != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<? extends Serializable>) datalist);
					message.setData(bundle);
					message.what = PAGE_GET_LIST_YES;
				} else {
					message.obj = msg;
					message.what = PAGE_GET_LIST_NO;
				}
				// handler is dereferenced without a null check here, unlike the single-result
				// methods, so a handler must be passed.
				handler.sendMessage(message);
			}
		};
		long time = System.currentTimeMillis();
		appoCall.getPublishAppoList(cacheManager.getUserInfo(context).getId(), time, getSign(context, time), startRecord, pageSize,longitude,latitude, getAppoInfo);
	}
	
	/**
	 * 查询活动详情
	 * 
	 * @param handler
	 * @param context
	 */
	public void getAppoDetails(final Handler handler, Context context, long activityId,double longitude,double latitude) {
		// On code 0 obj carries the AppointmentInfo; on any other code it carries the server
		// message, with what -1.
		XListeners.GetAppoListener getAppoInfo = new XListeners.GetAppoListener() {
			@Override
			public void callback(int code, String msg, AppointmentInfo info) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				switch (code) {
				case 0:
					message.obj = info;
					message.what = 0;
					break;
				default:
					message.obj = msg;
					message.what = -1;
					break;
				}
				if (handler != null)
					handler.sendMessage(message);
			}
		};
		long time = System.currentTimeMillis();
		// The caller's longitude and latitude are forwarded with the activity id, in that order.
		appoCall.queryActivity(cacheManager.getUserInfo(context).getId(), time, getSign(context, time), activityId, longitude, latitude, getAppoInfo);
	}
	
	/**
	 * 获取浏览人列表
	 * @param handler
	 * @param context
	 * @param startRecord
	 * @param pageSize
	 */
	public void getAppoVisitorList(final Handler handler, Context context, int startRecord, int pageSize) {
		// Same list-to-Message conversion as getPublishAppoList, but the bundled items are Visitor
		// objects, so the receiver must read "datalist" as a list of Visitor.
		XListeners.GetVisitorListListener getAppoVisitorInfo = new XListeners.GetVisitorListListener() {
			@Override
			public void callback(int code, String msg, List<Visitor> datalist) {
				Message message = new Message();
				if (datalist != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<? extends Serializable>) datalist);
					message.setData(bundle);
					message.what = PAGE_GET_LIST_YES;
				} else {
					message.obj = msg;
					message.what = PAGE_GET_LIST_NO;
				}
				// No null check on handler, so callers must supply one.
				handler.sendMessage(message);
			}
		};
		long time = System.currentTimeMillis();
		appoCall.getAppoVisitorList(cacheManager.getUserInfo(context).getId(), time, getSign(context, time), startRecord, pageSize,getAppoVisitorInfo);
	}
	
	
	/**
	 * 获取参与的活动
	 * @param handler
	 * @param context
	 * @param startRecord
	 * @param pageSize
	 * @param longitude
	 * @param latitude
	 */
	public void getParticipateList(final Handler handler, Context context, int startRecord, int pageSize,double longitude,double latitude) {
		// Same callback shape as the other AppointmentInfo lists; only the AppointmentCall method
		// and its parameters differ.
		XListeners.GetAppoListListener getAppoInfo = new XListeners.GetAppoListListener() {
			@Override
			public void callback(int code, String msg, List<AppointmentInfo> datalist) {
				Message message = new Message();
				if (datalist != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<? extends Serializable>) datalist);
					message.setData(bundle);
					message.what = PAGE_GET_LIST_YES;
				} else {
					message.obj = msg;
					message.what = PAGE_GET_LIST_NO;
				}
				handler.sendMessage(message);
			}
		};
		long time = System.currentTimeMillis();
		appoCall.getParticipateList(cacheManager.getUserInfo(context).getId(), time, getSign(context, time), startRecord, pageSize,longitude,latitude, getAppoInfo);
	}
	
	/**
	 * 获取我的约会报名列表
	 * @param handler
	 * @param context
	 * @param startRecord
	 * @param pageSize
	 * @param longitude
	 * @param latitude
	 */
	public void getSignUpList(final Handler handler, Context context, int startRecord, int pageSize, double longitude, double latitude) {
		// Identical list conversion; the result is told apart from other lists only by which
		// request the handler sent.
		XListeners.GetAppoListListener getAppoInfo = new XListeners.GetAppoListListener() {
			@Override
			public void callback(int code, String msg, List<AppointmentInfo> datalist) {
				Message message = new Message();
				if (datalist != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<? extends Serializable>) datalist);
					message.setData(bundle);
					message.what = PAGE_GET_LIST_YES;
				} else {
					message.obj = msg;
					message.what = PAGE_GET_LIST_NO;
				}
				handler.sendMessage(message);
			}
		};
		long time = System.currentTimeMillis();
		appoCall.getSignUpList(cacheManager.getUserInfo(context).getId(), time, getSign(context, time), startRecord, pageSize,longitude,latitude, getAppoInfo);
	}
	

	/**
	 * 获取参与人
	 * @param handler
	 * @param context
	 * @param startRecord
	 * @param pageSize
	 * @param activityId
	 */
	public void getSignUpUserList(final Handler handler, Context context, int startRecord, int pageSize,long activityId) {
		// The participant list also arrives as AppointmentInfo items under the "datalist" key,
		// with the same success and failure values.
		XListeners.GetAppoListListener getAppoInfo = new XListeners.GetAppoListListener() {
			@Override
			public void callback(int code, String msg, List<AppointmentInfo> datalist) {
				Message message = new Message();
				if (datalist != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<? extends Serializable>) datalist);
					message.setData(bundle);
					message.what = PAGE_GET_LIST_YES;
				} else {
					message.obj = msg;
					message.what = PAGE_GET_LIST_NO;
				}
				handler.sendMessage(message);
			}
		};
		long time = System.currentTimeMillis();
		// activityId selects which activity's participants are listed; startRecord and pageSize
		// page through them.
		appoCall.getSignUpUserList(cacheManager.getUserInfo(context).getId(), time, getSign(context, time), startRecord, pageSize,activityId,getAppoInfo);
	}
	
	
	/**
	 * 报名参与
	 * @param handler
	 * @param context
	 * @param activityId
	 */
	public void siginUpAppo(final Handler handler, Context context, long activityId) {
		// Signing up reports what 0 on success, while cancelling in removeSiginUpAppo reports
		// RESULT_SUCCEED_OTHER.
		XListeners.BaseListener baseListener = new XListeners.BaseListener() {
			@Override
			public void callback(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				switch (code) {
				case 0:
					message.what = 0;
					break;
				default:
					message.obj = msg;
					message.what = -1;
					break;
				}
				if (handler != null)
					handler.sendMessage(message);
			}
		};
		long time = System.currentTimeMillis();
		appoCall.siginUpAppo(cacheManager.getUserInfo(context).getId(), time, getSign(context, time),activityId,baseListener);
	}
	
	/**
	 * 取消报名参与
	 * @param handler
	 * @param context
	 * @param activityId
	 */
	public void removeSiginUpAppo(final Handler handler, Context context, long activityId) {
		// A successful cancellation reports RESULT_SUCCEED_OTHER, not 0.
		XListeners.BaseListener baseListener = new XListeners.BaseListener() {
			@Override
			public void callback(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				switch (code) {
				case 0:
					message.what = RESULT_SUCCEED_OTHER;
					break;
				default:
					message.obj = msg;
					message.what = -1;
					break;
				}
				if (handler != null)
					handler.sendMessage(message);
			}
		};
		long time = System.currentTimeMillis();
		appoCall.removeSiginUpAppo(cacheManager.getUserInfo(context).getId(), time, getSign(context, time),activityId,baseListener);
	}
	
	
	/**
	 * 获取约会列表
	 * @param handler
	 * @param context
	 * @param startRecord
	 * @param pageSize
	 * @param longitude
	 * @param latitude
	 */
	public void getAppoList(final Handler handler, Context context, int startRecord, int pageSize, double longitude, double latitude, int sortType, int activityType,
			int activityObjType, int activityInviteStyle, String uAge, int uConstellation,long activityCity) {
		// The filter values are forwarded unchanged; none are checked or defaulted here, so
		// callers choose every value.
		XListeners.GetAppoListListener getAppoInfo = new XListeners.GetAppoListListener() {
			@Override
			public void callback(int code, String msg, List<AppointmentInfo> datalist) {
				Message message = new Message();
				if (datalist != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<? extends Serializable>) datalist);
					message.setData(bundle);
					message.what = PAGE_GET_LIST_YES;
				} else {
					message.obj = msg;
					message.what = PAGE_GET_LIST_NO;
				}
				handler.sendMessage(message);
			}
		};
		long time = System.currentTimeMillis();
		// Goes to getAppoByTypeList, and the values after latitude must stay in the order
		// sortType, activityType, activityObjType, activityInviteStyle, uAge, uConstellation,
		// activityCity; most are ints, so a swap would compile and silently change the filter.
		appoCall.getAppoByTypeList(cacheManager.getUserInfo(context).getId(), time, getSign(context, time), startRecord, pageSize, longitude, latitude, sortType, activityType, activityObjType, activityInviteStyle,
				uAge, uConstellation, activityCity, getAppoInfo);
	}
	
	
	/**
	 * 选择参与用户
	 * @param handler
	 * @param context
	 * @param appoId
	 * @param userId
	 */
	public void selectedJoinUser(final Handler handler, Context context,long appoId, long userId) {
		// Selecting a user reports what 0 on success; unselectedJoinUser reports
		// RESULT_SUCCEED_OTHER.
		XListeners.BaseListener baseListener = new XListeners.BaseListener() {
			@Override
			public void callback(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				switch (code) {
				case 0:
					message.what = 0;
					break;
				default:
					message.obj = msg;
					message.what = -1;
					break;
				}
				if (handler != null)
					handler.sendMessage(message);
			}
		};
		long time = System.currentTimeMillis();
		// Both appoId and userId are longs, so their order in the call is not checked by the
		// compiler.
		appoCall.selectedJoinUser(cacheManager.getUserInfo(context).getId(), time, getSign(context, time),appoId,userId,baseListener);
	}
	
	/**
	 * 取消选择参与用户
	 * @param handler
	 * @param context
	 * @param appoId
	 * @param userId
	 */
	public void unselectedJoinUser(final Handler handler, Context context,long appoId, long userId) {
		// Undoing a selection reports RESULT_SUCCEED_OTHER on success and -1 with the message
		// otherwise.
		XListeners.BaseListener baseListener = new XListeners.BaseListener() {
			@Override
			public void callback(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				switch (code) {
				case 0:
					message.what = RESULT_SUCCEED_OTHER;
					break;
				default:
					message.obj = msg;
					message.what = -1;
					break;
				}
				if (handler != null)
					handler.sendMessage(message);
			}
		};
		long time = System.currentTimeMillis();
		appoCall.unselectedJoinUser(cacheManager.getUserInfo(context).getId(), time, getSign(context, time),appoId,userId,baseListener);
	}
	
	
	/**
	 * 获取收藏约会列表
	 * @param handler
	 * @param context
	 * @param startRecord
	 * @param pageSize
	 * @param longitude
	 * @param latitude
	 */
	public void getFavourAppoList(final Handler handler, Context context, int startRecord, int pageSize, double longitude, double latitude) {
		// Favourite list uses the same list conversion; an empty result still counts as
		// PAGE_GET_LIST_YES.
		XListeners.GetAppoListListener getAppoInfo = new XListeners.GetAppoListListener() {
			@Override
			public void callback(int code, String msg, List<AppointmentInfo> datalist) {
				Message message = new Message();
				if (datalist != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<? extends Serializable>) datalist);
					message.setData(bundle);
					message.what = PAGE_GET_LIST_YES;
				} else {
					message.obj = msg;
					message.what = PAGE_GET_LIST_NO;
				}
				handler.sendMessage(message);
			}
		};
		long time = System.currentTimeMillis();
		appoCall.getFavourAppoList(cacheManager.getUserInfo(context).getId(), time, getSign(context, time), startRecord, pageSize,longitude,latitude, getAppoInfo);
	}
	
	/**
	 * 获取其他用户活动列表
	 * @param handler
	 * @param context
	 * @param startRecord
	 * @param pageSize
	 * @param longitude
	 * @param latitude
	 * @param activityUserId
	 */
	public void getOtherAppoList(final Handler handler, Context context, int startRecord, int pageSize,double longitude,double latitude,long activityUserId) {
		// activityUserId chooses whose activities are listed, while the signed user id is still
		// sent as the requester.
		XListeners.GetAppoListListener getAppoInfo = new XListeners.GetAppoListListener() {
			@Override
			public void callback(int code, String msg, List<AppointmentInfo> datalist) {
				Message message = new Message();
				if (datalist != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("datalist", (ArrayList<? extends Serializable>) datalist);
					message.setData(bundle);
					message.what = PAGE_GET_LIST_YES;
				} else {
					message.obj = msg;
					message.what = PAGE_GET_LIST_NO;
				}
				handler.sendMessage(message);
			}
		};
		long time = System.currentTimeMillis();
		appoCall.getOtherAppoList(cacheManager.getUserInfo(context).getId(), time, getSign(context, time), startRecord, pageSize,longitude,latitude,activityUserId,getAppoInfo);
	}
	

	/**
	 * 收藏活动
	 * @param handler
	 * @param context
	 * @param activityId
	 */
	public void addFavourAppo(final Handler handler, Context context, long activityId) {
		// Adding a favourite reports what 0 on success; removeFavourAppo reports
		// RESULT_SUCCEED_OTHER.
		XListeners.BaseListener baseListener = new XListeners.BaseListener() {
			@Override
			public void callback(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				switch (code) {
				case 0:
					message.what = 0;
					break;
				default:
					message.obj = msg;
					message.what = -1;
					break;
				}
				if (handler != null)
					handler.sendMessage(message);
			}
		};
		long time = System.currentTimeMillis();
		appoCall.addFavourAppo(cacheManager.getUserInfo(context).getId(), time, getSign(context, time),activityId,baseListener);
	}
	
	/**
	 * 取消收藏活动
	 * @param handler
	 * @param context
	 * @param activityId
	 */
	public void removeFavourAppo(final Handler handler, Context context, long activityId) {
		// Removing a favourite reports RESULT_SUCCEED_OTHER on success and -1 with the message
		// otherwise.
		XListeners.BaseListener baseListener = new XListeners.BaseListener() {
			@Override
			public void callback(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				switch (code) {
				case 0:
					message.what = RESULT_SUCCEED_OTHER;
					break;
				default:
					message.obj = msg;
					message.what = -1;
					break;
				}
				if (handler != null)
					handler.sendMessage(message);
			}
		};
		long time = System.currentTimeMillis();
		appoCall.removeFavourAppo(cacheManager.getUserInfo(context).getId(), time, getSign(context, time),activityId,baseListener);
	}
	

	/**
	 * 查询同一个城市的信用值
	 * @param handler
	 * @param context
	 * @param cityId
	 * @param credit
	 */
	public void queryCityCredit(final Handler handler, Context context, long cityId,int credit) {
		// Reuses GetAppoListener, so the result arrives as an AppointmentInfo in obj, but under
		// RESULT_SUCCEED_ANOTHER instead of the 0 used by getAppoDetails.
		XListeners.GetAppoListener listener = new XListeners.GetAppoListener() {
			@Override
			public void callback(int code, String msg, AppointmentInfo info) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				switch (code) {
				case 0:
					message.obj = info;
					message.what = RESULT_SUCCEED_ANOTHER;
					break;
				default:
					message.obj = msg;
					message.what = -1;
					break;
				}
				if (handler != null)
					handler.sendMessage(message);
			}
		};
		long time = System.currentTimeMillis();
		// cityId and credit are sent as given, with no range check here.
		appoCall.queryCityCredit(cacheManager.getUserInfo(context).getId(), time, getSign(context, time),cityId,credit,listener);
	}


	/**
	 * 更新活动信息
	 * 
	 * @param handler
	 * @param context
	 * @param activityId 活动Id
	 * @param activityTitle 活动标题
	 * @param activityContent 内容
	 * @param addCreditCount 增加诚意
	 */
	public void modifyAppo(final Handler handler, Context context,long activityId,String activityTitle, String activityContent, int addCreditCount) {
		// Only the activity id, title, content and addCreditCount are sent; success reports what
		// 0.
		XListeners.BaseListener baseListener = new XListeners.BaseListener() {
			@Override
			public void callback(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				switch (code) {
				case 0:
					message.what = 0;
					break;
				default:
					message.obj = msg;
					message.what = -1;
					break;
				}
				if (handler != null)
					handler.sendMessage(message);
			}
		};
		long time = System.currentTimeMillis();
		appoCall.modifyAppointment(cacheManager.getUserInfo(context).getId(), time, getSign(context, time),activityId,activityTitle,activityContent,addCreditCount,baseListener);
	}
	
	/**
	 * 删除活动
	 * @param handler
	 * @param context
	 * @param activityId
	 */
	public void removeAppointment(final Handler handler, Context context,long activityId) {
		// A successful delete reports RESULT_SUCCEED_LOGIN, a different constant from the other
		// success paths in this class, so the handler must test for that value.
		XListeners.BaseListener baseListener = new XListeners.BaseListener() {
			@Override
			public void callback(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				switch (code) {
				case 0:
					message.what = RESULT_SUCCEED_LOGIN;
					break;
				default:
					message.obj = msg;
					message.what = -1;
					break;
				}
				if (handler != null)
					handler.sendMessage(message);
			}
		};
		long time = System.currentTimeMillis();
		appoCall.removeAppointment(cacheManager.getUserInfo(context).getId(), time, getSign(context, time),activityId,baseListener);
	}
	
	/**
	 * 举报活动信息
	 * 
	 * @param handler 
	 * @param context
	 * @param type 类型
	 * @param content
	 * @param activityId
	 */
	public void reportAppointment(final Handler handler, Context context ,int type, String content, long activityId) {
		// There is no default branch: any nonzero code keeps what -1 and obj as the message set
		// before the switch.
		XListeners.ReporteAppointmentLister reporteAppointmentLister =new XListeners.ReporteAppointmentLister() {
			@Override
			public void callback(int code, String msg) {
				Message message = new Message();
				message.what = -1;
				message.obj = msg;
				switch (code) {
				case 0:
					message.what = 0;
					break;
				}
				// handler is dereferenced without a null check.
				handler.sendMessage(message);
			}
		};
		// initParam with isSign true adds userId, time and sign itself from one clock reading, so
		// this method needs no separate getSign call; the report fields go into the same map.
		Map<String, Object> map = initParam(context, true);
		map.put("type", type);
		map.put("content", content);
		map.put("activityId", activityId);
		// Parameters travel as a map here, so key names rather than argument order must match what
		// AppointmentCall reads.
		appoCall.reportAppointment(map,reporteAppointmentLister);
	}
	
	
}
