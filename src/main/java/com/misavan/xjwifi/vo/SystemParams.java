/*
 * Process-wide helper reached through getInstance that mixes session lookup, preference storage,
 * screen metrics, storage paths, dialogs and web-service calls. The session id and user id come
 * from the cached user info and fall back to the last value read. The network methods build a
 * parameter map, send it through PoWSCaller to one configured URL, and report the parsed "code" or
 * data to a listener. Failures map to code 1, to null, or to an unchanged list. Listener fields
 * and the cached DisplayMetrics live on the single instance, so clear() drops them with it.
 */
package com.misavan.xjwifi.vo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;

import com.misavan.jiebuy.bl.vo.MoreFunction;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.xjwifi.R;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.xjwifi.auth.http.IWSCallBackJson;
import com.misavan.xjwifi.auth.http.PoWSCaller;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.xjwifi.ui.shop.OpenShopActivity;
import com.misavan.xjwifi.util.Config;
import com.misavan.xjwifi.auth.vo.CimWSReturnJson;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemParams {
	/**
	 * Created on the first getInstance call; clear() resets it so the next call builds a fresh
	 * object.
	 */
	private static SystemParams instance;
	/**
	 * setUser reports through modifyResultLister; the other request methods take their listener as
	 * a parameter instead.
	 */
	public UserInfoLister userInfoLister;
	public NetWorkChangeLister networkChangeLister;// 网络切换服务监听器
	public PageChangeLister pageChangeLister;// 页面切换服务监听器
	public ModifyResultLister modifyResultLister;// 修改结果监听
	public CheckNetLister checkNetLister;// 验证网络的监听器
	public GetCouponsLister couponsLister;// 获取优惠券的监听器
	public GetShareLister shareLister; // 分销信息
	public CareChangeLister careChangeLister;// 关注改变
	public DialogLister dialogLister;// dialog关闭
	/**
	 * Last values read from the cache; they keep their old value when the cache later returns
	 * null, and userId starts at 0.
	 */
	private String sessionId;
	private long userId = 0;
	private SharedPreferences nodeIdShared;
	private SharedPreferences runningShared;
	private SharedPreferences pwdSignSpf;
	private CacheManager cacheManager = new CacheManager();

	public String getSessionID(Context context) {
		// getUserInfo is called twice, once to test for null and once to read.
		if (cacheManager.getUserInfo(context) != null) {
			sessionId = cacheManager.getUserInfo(context).getSessionId();
		}
		return sessionId;
	}

	public long getUserID(Context context) {
		if (cacheManager.getUserInfo(context) != null) {
			userId = cacheManager.getUserInfo(context).getId();
		}
		return userId;
	}

	// 保存分销信息
	public void saveShare(Context context, int type, long shopId) {
		// Overwrites type and shop id in the "share_type" preferences; commit writes
		// synchronously.
		String shareName = "share_type";
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				shareName, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("type", type);
		editor.putLong("shopId", shopId);
		editor.commit();
	}

	// 获取本机状态栏高度
	public int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		return statusBarHeight;

	}

	// 获取手机硬件参数
	private DisplayMetrics dm;

	/**
	 * Metrics are read once from the first activity passed and then reused, so later size or
	 * rotation changes are not seen until clear() creates a new instance.
	 */
	public DisplayMetrics getScreen(Activity activity) {
		if (dm == null) {

			dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		return dm;

	}

	/**
	 * 获取节点号
	 * 
	 * @param context
	 */
	public String getNodeIdFromXml(Context context) {
		nodeIdShared = context.getSharedPreferences("wifi_nodeId",
				Activity.MODE_PRIVATE);
		// Returns an empty string when no node id has been saved.
		return nodeIdShared.getString("nodeId", "");
	}

	// 保存后台服务是否运行的标识
	public void isBackstageRunning(Context context, boolean isRun) {
		runningShared = context.getSharedPreferences("Backstage_Running",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = runningShared.edit();
		editor.putBoolean("running", isRun);
		editor.commit();
	}

	// 保存用户注册时是否设置密码标识
	public void isSetPwd(Context context, int pwdSign) {
		pwdSignSpf = context
				.getSharedPreferences("set_pwd", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pwdSignSpf.edit();
		editor.putInt("pwd_sign", pwdSign);
		editor.commit();
	}

	public int getPwdSign(Context context) {
		pwdSignSpf = context
				.getSharedPreferences("set_pwd", Activity.MODE_PRIVATE);
		// Defaults to 1 when isSetPwd has never stored a value.
		return pwdSignSpf.getInt("pwd_sign", 1);
	}

	// 获取前台页面
	public String getRunningPackName(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// get the info from the currently running task
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		ActivityManager.RunningTaskInfo info = taskInfo.get(0);
		ComponentName componentInfo = info.baseActivity;

		return componentInfo.getPackageName();
	}

	// 跳没网的那个提示框
	public void setWifi(final Context context) {

		AlertDialog errorDialog = new AlertDialog.Builder(context).setTitle(
				R.string.login_error_net).setPositiveButton("设置网络",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The positive button sends the user to the system Wi-Fi settings; the
						// negative button only closes the dialog.
						Intent wifiSettingsIntent = new Intent(
								Settings.ACTION_WIFI_SETTINGS);
						context.startActivity(wifiSettingsIntent);
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		errorDialog.show();
	}

	/**
	 * 修改用户信息
	 * 
	 */
	public void setUser(final String key, Object value, final Context context) {
		// The key/value pair is sent next to sessionId and the function name; a key of "sessionId"
		// or "fn" would overwrite those entries.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", getSessionID(context));
		params.put("fn", "ClinetUpdateUser");
		params.put(key, value);
		PoWSCaller.call(Config.MODIFY_MINE_URL, params, new IWSCallBackJson() {

			@Override
			public void callback(CimWSReturnJson result) {
				// Reports the server "code" as it is, for example 0. A null result or an
				// unparsable body reports 1. Nothing is reported while modifyResultLister is
				// unset.
				if (result != null) {
					try {
						JSONObject object = result.getJsonObject();
						int code = object.getInt("code");
						if (modifyResultLister != null) {
							modifyResultLister.result(code);
						}
					} catch (Exception e) {
						if (modifyResultLister != null) {
							modifyResultLister.result(1);
						}
						e.printStackTrace();

					}
				} else {
					if (modifyResultLister != null) {
						modifyResultLister.result(1);
					}
				}
			}
		});
	}

	/**
	 * 领取优惠券
	 * 
	 * @param shopId
	 * @param type
	 */
	public void sendCoupons(Context context, long shopId, int type,
			final GetCouponsLister couponsLister) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", getSessionID(context));
		params.put("fn", "SendCoupons");
		params.put("shopId", shopId);
		params.put("type", type);
		PoWSCaller.call(Config.MODIFY_MINE_URL, params, new IWSCallBackJson() {

			@Override
			public void callback(CimWSReturnJson result) {
				if (result != null) {
					try {
						JSONObject object = result.getJsonObject();
						int code = object.getInt("code");
						// Only code 0 passes the server message on. Any other code, a null result
						// or a parse error yields null, so callers must read null as failure.
						if (code == 0) {
							String message = object.getString("message");
							couponsLister.result(message);
						} else {
							couponsLister.result(null);
						}

					} catch (Exception e) {
						couponsLister.result(null);
						e.printStackTrace();
					}
				} else {
					couponsLister.result(null);
				}

			}
		});

	}

	/**
	 * 获取分销信息
	 * 
	 * @param shopId
	 * @param list
	 */
	public void getSharePrices(final Context context, long shopId,
			final List<MoreFunction> list, final GetShareLister shareLister) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fn", "GetCoupons");
		params.put("shopId", shopId);
		params.put("sessionId", getSessionID(context));
		PoWSCaller.call(Config.MODIFY_MINE_URL, params, new IWSCallBackJson() {

			@Override
			public void callback(CimWSReturnJson result) {
				if (result != null) {
					try {
						JSONObject object = result.getJsonObject();
						int code = object.getInt("code");
						if (code == 0) {
							// Each coupon's type picks a fixed list slot: 4 to index 0, 5 to 1, 6
							// to 2, 2 to 3, and other types are ignored. For
							// {"type":5,"price":"10","notGet":true}, slot 1 gets "10" followed by
							// the price string resource and setGet(true). All four types therefore
							// need a list of at least four entries.
							JSONArray array = object.getJSONArray("coupons");
							for (int i = 0; i < array.length(); i++) {
								JSONObject vo = array.getJSONObject(i);

								int type = vo.getInt("type");
								String price = vo.getString("price")
										+ context.getString(R.string.price);
								// The "notGet" value is passed to setGet unchanged.
								boolean isGet = vo.getBoolean("notGet");

								switch (type) {
								case 4:
									list.get(0).setPrice(price);
									list.get(0).setGet(isGet);
									break;
								case 5:
									list.get(1).setPrice(price);
									list.get(1).setGet(isGet);
									break;
								case 6:
									list.get(2).setPrice(price);
									list.get(2).setGet(isGet);
									break;
								case 2:
									list.get(3).setPrice(price);
									list.get(3).setGet(isGet);
									break;
								default:
									break;
								}

							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The list is always handed back, even after an exception, so it may be
						// only partly updated.
						shareLister.result(list);
					}
				} else {
					shareLister.result(list);
				}

			}
		});

	}

	/**
	 * 是否有网
	 * 
	 * @param netLister
	 */
	public void checkNet(final CheckNetLister netLister) {
		// No session id is sent with this check.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("fn", "CheckInternet");
		PoWSCaller.call(Config.MODIFY_MINE_URL, params, new IWSCallBackJson() {

			@Override
			public void callback(CimWSReturnJson result) {
				// Stays 1 unless a "code" is parsed, so a null result or a bad body reports 1.
				int code = 1;
				if (result != null) {
					try {
						code = result.getJsonObject().getInt("code");

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						netLister.result(code);
					}
				} else {
					netLister.result(code);
				}

			}
		});
	}

	/**
	 * Returns the shared instance, creating it on the first call or after clear().
	 */
	public static SystemParams getInstance() {
		if (instance == null) {
			instance = new SystemParams();
		}
		return instance;
	}

	/**
	 * Only drops the static reference; code still holding the old instance keeps its listeners and
	 * cached values.
	 */
	public void clear() {
		instance = null;

	}

	public String getLogPath() {
		// The log and data paths end with "/", and their folders are not created here.
		String LOG_PATH = getSDpath() + "/xiaoJiuWifi/log/";
		return LOG_PATH;
	}

	public String getSavePath() {
		String SAVE_PATH = getSDpath() + "/xiaoJiuWifi/data/";
		return SAVE_PATH;
	}

	public String getSoundPath() {
		String SOUND_PATH = getSDpath() + "/xiaoJiuWifi/sound/";
		// Unlike the other path getters, this one creates the folder and returns its absolute path
		// without a trailing slash, e.g. ".../sound".
		File file = new File(SOUND_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	public String getSDpath() {
		// Root of primary external storage; the log, data and sound paths all build on it.
		File file = Environment.getExternalStorageDirectory();
		return file.getPath();
	}

	// 获取中间提示框
	public void showDialog(final Context context, String title, String msg,
			String ok, String no, final DialogPressLister dialogPressLister) {

		// Both buttons are attached through setNegativeButton and told apart by their view ids.
		// Each button dismisses the dialog before reporting true for the submit id or false for
		// the cancel id.
		final CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.getAd().setTitle(title);
		dialog.setMessage(msg);
		dialog.setNegativeButton(R.id.submit_butt, ok, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogPressLister.result(true);

			}
		}, 0);
		dialog.setNegativeButton(R.id.cancel_butt, no, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialogPressLister.result(false);
			}
		}, 0);
	}

	/**
	 * 关注改变监听
	 * 
	 * 
	 */
	public interface CareChangeLister {
		/**
		 * Carries the id of the shop whose follow state changed.
		 */
		public void onChange(long shopId);
	}

	/**
	 * 网络连接变化监听
	 * 
	 * 
	 */
	public interface NetWorkChangeLister {
		/**
		 * isOn is an int flag passed through as given.
		 */
		public void onChange(int isOn);

	}

	// 跳转页面时监听
	public interface PageChangeLister {
		public void onChange(int pageId);
	}

	public interface UserInfoLister {
		public void sendUserInfo(UserInfo vo);
	}

	// 修改成功返回值
	public interface ModifyResultLister {
		public void result(int code);
	}

	public interface CheckNetLister {
		public void result(int code);
	}

	public interface GetCouponsLister {
		public void result(String message);
	}

	public interface GetShareLister {
		public void result(List<MoreFunction> list);
	}

	public void showIsOPenShopDialog(final Context context) {
		final CustomAlertDialog ad = new CustomAlertDialog(context);
		ad.getAd().setTitle(context.getString(R.string.open_shop));
		ad.setMessage(context.getString(R.string.is_open_shop));
		ad.setNegativeButton(R.id.submit_butt, context.getString(R.string.query), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirm opens OpenShopActivity from the given context and then closes
						// the dialog; cancel only closes it.
						Intent intent = new Intent(context, OpenShopActivity.class);
						context.startActivity(intent);
						ad.dismiss();
					}
				}, 0);
		ad.setNegativeButton(R.id.cancel_butt, context.getString(R.string.cancel), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ad.dismiss();

					}
				}, 0);
	}

	/**
	 * Receives true when the submit button of showDialog is pressed and false for cancel.
	 */
	public interface DialogPressLister {
		public void result(boolean yes);
	}

	/**
	 * Close callback held in the public dialogLister field.
	 */
	public interface DialogLister {
		public void dialogClose();
	}
}
