/*
 * Static helpers for chat and screens: message and request id generation, HTML escaping and img
 * extraction for chat text, and an ImageGetter that shows local chat pictures or starts their
 * download. The rest cover network and device lookups, bit flags, percentage colours, unit
 * conversion and pinyin index letters. The two counters are static and touched only inside
 * synchronized methods, so ids stay unique across threads in one process.
 */
package com.misavan.jiebuy.uitl;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Html;
import android.util.Base64;

import com.misavan.jiebuy.bl.vo.PicSteadVO;
import com.misavan.jiebuy.data.net.http.CimDownloadFile;
import com.misavan.xjwifi.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 即时通讯及界面常用工具
 */
public class CimUtils {

	/** 聊天消息中本地图片路径的占位符 */
	private static final String USER_IMAGE_PATH = "{$USER_IMAGE_PATH$}";

	/** 聊天图片显示的最大宽度(像素) */
	private static final int CHAT_IMAGE_MAX_WIDTH = 300;

	/**
	 * Captures only double-quoted src values, ignoring case; the lazy [^>]*? takes the first src
	 * in each tag.
	 */
	private static final Pattern IMG_SRC = Pattern.compile("<img[^>]*?src=\"([^\"]*)\"",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Last id issued; it keeps ids strictly increasing even when the clock stalls or steps back.
	 */
	private static long lastMsgId = 0;

	/**
	 * Last resp index issued, so the first call returns 2.
	 */
	private static int sendIndexId = 1;

	/**
	 * 生成消息id(本地数据库主键及消息remark中的MsgId), 按时间递增, 重启后也不重复
	 */
	public static synchronized long getMsgId() {
		// Scaling by 1000 leaves room for 1000 ids per millisecond. Two calls in the same
		// millisecond t give t*1000 and t*1000+1.
		long msgId = System.currentTimeMillis() * 1000;
		if (msgId <= lastMsgId) {
			msgId = lastMsgId + 1;
		}
		lastMsgId = msgId;
		return msgId;
	}

	/**
	 * 生成socket请求的resp序号: 0表示不需回执, 1为登录专用, 因此从2开始
	 */
	public static synchronized int getSendIndexId() {
		// Resetting before the increment avoids overflow: once Integer.MAX_VALUE has been
		// returned, the next call resets to 1 and returns 2.
		if (sendIndexId >= Integer.MAX_VALUE) {
			sendIndexId = 1;
		}
		return ++sendIndexId;
	}

	/**
	 * UTF-8字符串Base64编码(不换行)
	 */
	public static String base64Encode(String str) {
		try {
			// A null str throws inside the try and comes back as "".
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 前台任务栈顶Activity的类名, 取不到时为""
	 */
	public static String getRunningActivityName(Context context) {
		return JBuyUtils.getRunningTasksClassName(context);
	}

	/**
	 * 当前时间, 格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as disconnected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * WiFi下本机IP(如 172.16.0.5), 未连接WiFi时为null
	 */
	public static String getLocalIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
		if (wifiInfo == null || wifiInfo.getIpAddress() == 0) {
			return null;
		}
		int ip = wifiInfo.getIpAddress();
		// The int holds the address lowest byte first, and masking with 0xff undoes sign
		// extension; for example, 0x050010AC gives 172.16.0.5.
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	/**
	 * 应用版本名, 取不到时为null
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 转义用户输入中的HTML字符, 发送前使用
	 */
	public static String repaceMess(String mess) {
		if (mess == null) {
			return "";
		}
		// & is replaced first so the entities added after it are not escaped twice.
		return mess.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	/**
	 * 文本转为HTML(换行转为<br>), 接收方以Html.fromHtml显示
	 */
	public static String html(String mess) {
		if (mess == null) {
			return "";
		}
		// \r\n is handled first so a Windows line break yields one <br>, not two.
		return mess.replace("\r\n", "<br>").replace("\n", "<br>");
	}

	/**
	 * 取消息中所有img标签的src
	 */
	public static List<String> getImgStr(String html) {
		List<String> list = new ArrayList<String>();
		if (html == null) {
			return list;
		}
		Matcher matcher = IMG_SRC.matcher(html);
		while (matcher.find()) {
			list.add(matcher.group(1));
		}
		return list;
	}

	/**
	 * 聊天图片: src 形如 {$USER_IMAGE_PATH$}{P}.jpg,P, 图片文件为 用户图片目录/P.jpg。
	 * 本地没有时按userPicMap中的文件id下载(下载完成后刷新消息列表), 期间显示默认图片。
	 */
	public static Html.ImageGetter getImageGetter(final Context context, final String loginId,
			final Map<String, PicSteadVO> userPicMap) {
		return new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				if (source != null && source.startsWith(USER_IMAGE_PATH)) {
					// The name is whatever follows the last comma, so
					// "{$USER_IMAGE_PATH$}{P}.jpg,P" gives P and the file P.jpg. With no comma,
					// the whole source is used.
					String name = source.substring(source.lastIndexOf(',') + 1);
					String fileName = name + ".jpg";
					File file = new File(FilePathUtils.geImagePath(loginId) + fileName);
					if (file.exists()) {
						Bitmap bitmap = decodeChatImage(file.getPath());
						if (bitmap != null) {
							Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
							drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
							return drawable;
						}
					} else if (userPicMap != null) {
						PicSteadVO picSteadVO = userPicMap.get(name);
						// The downing flag stops later renders from queuing the same download
						// again; it is not cleared here.
						if (picSteadVO != null && picSteadVO.getFileImg() != null && !picSteadVO.isDowning()) {
							picSteadVO.setDowning(true);
							ThreadPoolUtils.submit(new CimDownloadFile(picSteadVO.getFileImg(), fileName, 30));
						}
					}
				}
				// Reached for any other source, a missing file or a file that fails to decode.
				Drawable drawable = context.getResources().getDrawable(R.drawable.pic);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				return drawable;
			}
		};
	}

	private static Bitmap decodeChatImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// The sample size doubles until the width fits 300 px. For example, a 1280 px image checks
		// 1280, 640 and 320, then stops at 8 (160 px). An unreadable file leaves outWidth below 1,
		// so the loop is skipped.
		while (options.outWidth / inSampleSize > CHAT_IMAGE_MAX_WIDTH) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 距离(米)显示: 不足1000米为"850m", 否则为"1.5km"
	 */
	public static String diatance(long dis) {
		if (dis < 1000) {
			return dis + "m";
		}
		// Example: 1500 becomes 1.5 before decimalOne formats it; negative values take the metre
		// branch.
		return DecimalUtil.decimalOne(dis / 1000.0) + "km";
	}

	/**
	 * icons/状态按位存放: 第type位为1时返回true
	 */
	public static boolean isIcons(int icons, int type) {
		// Example: icons 5 (binary 101) has bits 0 and 2 set, so type 2 gives true and type 1
		// gives false.
		return ((icons >> type) & 1) == 1;
	}

	/**
	 * 将第type位置0
	 */
	public static int setIconsTo0(int icons, int type) {
		// Example: clearing bit 2 of 5 (101) gives 1 (001).
		return icons & ~(1 << type);
	}

	/**
	 * 将第type位置1
	 */
	public static int setIconsTo1(int icons, int type) {
		// Example: setting bit 1 of 1 (001) gives 3 (011).
		return icons | (1 << type);
	}

	/**
	 * 现金券最高比例(%)的颜色: 比例越高颜色越红
	 */
	@SuppressWarnings("deprecation")
	public static int maxCashCouponColor(Context context, int maxCashCoupon) {
		return context.getResources().getColor(percentColor(maxCashCoupon, 50, 20));
	}

	/**
	 * 回头率(%)的颜色: 比例越高颜色越红
	 */
	@SuppressWarnings("deprecation")
	public static int corerateColor(Context context, int coReRate) {
		return context.getResources().getColor(percentColor(coReRate, 60, 30));
	}

	private static int percentColor(int percent, int high, int middle) {
		// Both bounds are inclusive, so with cash coupon bounds 50 and 20, a value of 20 already
		// takes the middle colour and 50 takes the top one.
		if (percent >= high) {
			return R.color.ff3300;
		} else if (percent >= middle) {
			return R.color.ff6600;
		}
		return R.color.ff9900;
	}

	/**
	 * dp转px
	 */
	public static int dipChangePx(int dip, Context context) {
		return ScreenUtils.dpToPxInt(context, dip);
	}

	/**
	 * px转dp
	 */
	public static int px2dip(Context context, int px) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest dp: at density 3, 46 px is 15.33 and gives 15, while 47
		// px is 15.67 and gives 16.
		return (int) (px / scale + 0.5f);
	}

	public static NetworkInfo getNetWorkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active.
		return manager.getActiveNetworkInfo();
	}

	/**
	 * 汉字换成拼音(不带声调), 其他字符不变, 如 "张3" 得 "zhang3"
	 */
	public static String getPinYin(String str) {
		if (str == null) {
			return "";
		}
		// android.icu exists from API 24. Han-Latin spells Han characters in pinyin, and
		// Latin-ASCII strips the tone marks.
		return android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(str);
	}

	/**
	 * 字母索引: 首字母(大写), 不是字母时为 "#"
	 */
	public static String getAlpha(String str) {
		if (str == null || str.trim().length() == 0) {
			return "#";
		}
		// Only the trimmed first character counts: " bob" gives "B" and a Han character gives "#",
		// so Chinese names need getPinYin first to get a letter.
		char c = Character.toUpperCase(str.trim().charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}
}
