/*
 * Binds nearby-user rows for a paging list, where each row is a TreeNode from the base adapter's
 * root and its data is a UserInfo. Each row shows name, signature, an optional coarse distance, a
 * relative last-login time and an avatar. Distance is shown only if the constructor found a mobile
 * connection, or a Wi-Fi SSID that passes both getSSID and isCMCC. Avatar loading follows the same
 * pattern as the chat list, with message 1001 sent to a Handler that calls notifyDataSetChanged.
 */
package com.misavan.xjwifi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.xjwifi.ui.common.base.PagingAdapter;
import com.misavan.jiebuy.ui.activitys.common.imagedown.ImgCallback;
import com.misavan.jiebuy.ui.activitys.common.imagedown.ImgLoader;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.xjwifi.util.DateUtil;
import com.misavan.jiebuy.uitl.ExpressUtil;
import com.misavan.xjwifi.util.PicUtils;
import com.misavan.jiebuy.data.vo.UserInfo;

import java.util.Date;

public class ChatRecordListAdapter extends PagingAdapter {
	private Context context;
	private boolean is3GNetwork;
	private boolean isCMCC;
	private int[] distance;
	private CommonBill commonBill;

	public ChatRecordListAdapter(Context context) {
		super(context);
		this.context = context;
		// The network checks run only once here. A later switch between Wi-Fi and mobile does not
		// change the rows until a new adapter is built.
		is3GNetwork = is3GNetwork();
		isCMCC = isCMCC();
		// Thresholds in metres that diatance uses to pick a bucket label.
		distance = ExpressUtil.distance();
		commonBill = new CommonBill();
	}

	@Override
	public View getViewImp(int position, View view, ViewGroup parent) {
		ViewControl view_control = null;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.chat_node, null);
			view_control = new ViewControl();
			view_control
					.setImageView((RoundImageView) view.findViewById(R.id.chat_logo_imge));
			view_control
					.setChatNameText((TextView) view.findViewById(R.id.chat_name));
			view_control.setChatRecordText((TextView) view
					.findViewById(R.id.chat_record));
			view_control.setChatTimeText((TextView) view
					.findViewById(R.id.chat_distance));
			view_control.setChatRecordNumText((TextView) view
					.findViewById(R.id.chat_record_num));
			view_control.setLogin_time((TextView) view
					.findViewById(R.id.login_time));
			view.setTag(view_control);
		} else {
			view_control = (ViewControl) view.getTag();
		}
		TreeNode treeNode = getRoot().get(position);
		UserInfo userInfo = (UserInfo) treeNode.getData();
		view_control.getChatNameText().setText(userInfo.getName());
		view_control.getChatRecordText().setText(userInfo.getSignature());
		// getDis is divided by 1000 here and multiplied back in diatance, so the bucket is chosen
		// from the metre value truncated to an int.
		if (is3GNetwork || isCMCC) {
			view_control.getChatTimeText().setText(diatance(String.valueOf(userInfo.getDis() / 1000.0)) + "  |  ");
		}
		// The unread badge in this layout is always hidden for user rows.
		view_control.getChatRecordNumText().setVisibility(View.GONE);
		// The login time is formatted to a string and then parsed back with the same pattern in
		// getLoginTimeStr, which drops the milliseconds.
		view_control
				.getLogin_time()
				.setText(
						getLoginTimeStr(commonBill.getServerTimeDec(context),
								DateUtil.format(new Date(userInfo.getLastLoginTime()), "yyyy-MM-dd HH:mm:ss")));
		getHeaderImg(userInfo.getLogo(), view_control.getImageView());
		return view;
	}

	public final class ViewControl {
		private RoundImageView imageView;
		private TextView chatNameText;
		private TextView chatTimeText;
		private TextView chatRecordText;
		private TextView chatRecordNumText;
		private TextView login_time;

		public TextView getLogin_time() {
			return login_time;
		}

		public void setLogin_time(TextView login_time) {
			this.login_time = login_time;
		}

		public RoundImageView getImageView() {
			return imageView;
		}

		public void setImageView(RoundImageView imageView) {
			this.imageView = imageView;
		}

		public TextView getChatNameText() {
			return chatNameText;
		}

		public void setChatNameText(TextView chatNameText) {
			this.chatNameText = chatNameText;
		}

		public TextView getChatTimeText() {
			return chatTimeText;
		}

		public void setChatTimeText(TextView chatTimeText) {
			this.chatTimeText = chatTimeText;
		}

		public TextView getChatRecordText() {
			return chatRecordText;
		}

		public void setChatRecordText(TextView chatRecordText) {
			this.chatRecordText = chatRecordText;
		}

		public TextView getChatRecordNumText() {
			return chatRecordNumText;
		}

		public void setChatRecordNumText(TextView chatRecordNumText) {
			this.chatRecordNumText = chatRecordNumText;
		}
	}

	/**
	 * Measures the login time against the device clock minus serverdec. Examples: a gap of 3 days
	 * gives "3天前", 40 days gives "30天前", 2.5 hours gives "2小时前" and 90 seconds gives "1分钟前". A gap
	 * under a minute, or a login after the adjusted now, gives "1分钟内", and an unparseable time
	 * gives "30天前".
	 */
	private String getLoginTimeStr(long serverdec, String loginTime){
		String localTime = "1分钟内";
		String pattern = "yyyy-MM-dd HH:mm:ss";
		Date localDate = new Date();
		localDate.setTime(localDate.getTime()-serverdec);
		Date loginDate = DateUtil.strToDate(loginTime, pattern);
		if(loginDate != null){
			long l = localDate.getTime() - loginDate.getTime();
			long day =l/(1000*60*60*24);
			if(day >0){
				if(day > 30){
					localTime = "30天前";
				}else{
					localTime = day+"天前";
				}
			}else{
				// day is 0 in this branch, so hour is simply the whole hours in the gap; the same
				// holds for min below.
				long hour = l/(1000*60*60)-day*24;
				if(hour > 0){
					localTime = hour+"小时前";
				}else{
					long min = l/(1000*60)-day*24*60-hour*60;
					if(min > 0){
						localTime = min+"分钟前";
					}else{
						long s = l/1000-day*24*60*60-hour*60*60-min*60;
						if(s> 0){
							localTime = "1分钟内";
						}else{
							localTime = "1分钟内";
						}
					}
				}
			}
		}else{
			localTime = "30天前";
		}
		return localTime;
	}
	
	/**
	 * Follows the same rule as the chat list: 0 and ids up to 100 get the default header, and
	 * larger ids are fetched. If the immediate result is null, the placeholder stays until the
	 * callback triggers a rebind.
	 */
	public void getHeaderImg(long headerImgUrl, final ImageView imageView) {
		if (headerImgUrl == 0) {
			imageView.setImageResource(R.drawable.header);
		} else {
			if (headerImgUrl > 100) {
				String path = "http://im1.chat-host.example:8878/cimls/images/userface/"
						+ headerImgUrl + "-100-10.jpg";
				String filePath = PicUtils.getUserHeadPathNoLas("", getContext());
				Bitmap bitmap = ImgLoader.getInstance().loadImg(0, path,
						filePath, new ImgCallback() {
							@Override
							public void refresh(Bitmap bitmap) {
								if (bitmap != null) {
									handler.sendEmptyMessage(1001);
								}
							}
						});
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageResource(R.drawable.header);
				}
			} else {
				imageView.setImageResource(R.drawable.header);
			}
		}
	}

	/**
	 * Bound to the looper of the constructing thread, so notifyDataSetChanged runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:// 头像下载完成，刷新列表
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 判断当前网络是否为移动网络
	 */
	private boolean is3GNetwork() {
		// A null NetworkInfo counts as not mobile.
		NetworkInfo networkInfo = CimUtils.getNetWorkInfo(context
				.getApplicationContext());
		if (networkInfo != null) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the SSID with its quotes removed only when it contains "X9". Any other SSID, or
	 * missing connection info, gives null.
	 */
	private String getSSID() {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		if(wi != null && wi.getSSID() != null){
			String SSID = wi.getSSID().replace("\"","");
			if (SSID.indexOf("X9")!=-1 || SSID.indexOf("1X9")!=-1) {
				return SSID;
			}
		}
		return null;
	}
	
	/**
	 * True only when getSSID returned a name that also contains the literal tested here, so both
	 * substring checks must pass.
	 */
	private boolean isCMCC(){
		String ssid = getSSID();
		if(ssid != null && ssid.indexOf("CMCC")!=-1){
			return true;
		}
		return false;
	}
	
	/**
	 * Parses the kilometre string, converts it to whole metres and walks the thresholds in array
	 * order, using the first one greater than the value. Thresholds of 1000 or more are shown in
	 * whole km by integer division, so 2500 gives "<2km", and smaller ones are shown in metres.
	 * Zero metres gives "<50m", and a value above the last threshold with no earlier match gives
	 * ">5km".
	 */
	private String diatance(String raidus){
		String diatanceStr = "";
		double r = Double.parseDouble(raidus);
		r = r*1000;
		// The cast truncates, so values under one metre become 0 and take the "<50m" branch.
		int distanceNum = (int) r;
		if (distanceNum != 0) {
			for (int i = 0; i < distance.length; i++) {
				if (distanceNum < distance[i]) {
					if ((distance[i] / 1000) >= 1) {
						int k = distance[i] / 1000;
						diatanceStr = "<" + k + "km";
						break;
					} else {
						diatanceStr = "<" + distance[i] + "m";
						break;
					}
				} else if (distanceNum > distance[distance.length - 1]) {
					diatanceStr = ">5km";
				}
			}
		} else {
			diatanceStr = "<50m";
		}
		return diatanceStr;
	}

}
