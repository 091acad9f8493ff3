/*
 * Shows one shop's details, loaded by the id kept in the fragment arguments. buildConvertData
 * reads the stored location and asks ShopBill for the shop. The result arrives on handler, which
 * keeps it in info and fills the views through initShopInfo. The map, call, web site, chat and
 * report actions read info, so they do nothing until the load succeeds; the photo gallery needs
 * only shopId. Pending handler messages are dropped in onDestroy.
 */
package com.misavan.jiebuy.ui.activitys.shop.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.bill.ShopBill;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.chat.ChatActivity;
import com.misavan.jiebuy.ui.activitys.common.base.BaseFragment;
import com.misavan.jiebuy.ui.activitys.map.ShopMap;
import com.misavan.jiebuy.ui.activitys.my.userinfo.MyUserInfoActivity;
import com.misavan.jiebuy.ui.activitys.shop.ReportShopActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopPhotosActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

public class ShopFragment extends BaseFragment implements IErrorCode {

	/** 数据 */
	private ShopInfo info;
	private ShopBill shopBill = new ShopBill();
	private TextView shopName, shop_area, shop_distance, shop_industry,
			tv_shop_consume, tv_shop_buy, tv_addrst, tv_businessTime,
			shop_ev_number;

	private ImageView iv_shop_photo, iv_shop_photo_pic;

	private RatingBar ratingBar;
	private ImageView wifi_iv, shiping_iv, qianbaodazhe_iv, daijinjuan_iv,
			dikoujuan_iv, huiyuanka_iv, paidui_iv, shiti_iv, wei_iv;
	private ImageButton shoptel_tv;

	private long shopId;

	private CacheManager cacheManager;

	/**
	 * Stores shopId in the arguments bundle under "shopId". buildConvertData reads it back from
	 * there, so the fragment needs these arguments before its data is built.
	 */
	public static ShopFragment newInstance(long shopId) {
		ShopFragment fragment = new ShopFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("shopId", shopId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int onMyCreateView() {
		return R.layout.shop_info_lay;
	}

	@Override
	protected void init() {
		super.init();
		cacheManager = new CacheManager(getApplicationContext());
	}

	@Override
	protected void buildConvertView(View view) {
		shopName = (TextView) view.findViewById(R.id.shop_name);
		wifi_iv = (ImageView) view.findViewById(R.id.wifi_iv);
		shiping_iv = (ImageView) view.findViewById(R.id.shiping_iv);
		qianbaodazhe_iv = (ImageView) view.findViewById(R.id.qianbaodazhe_iv);
		daijinjuan_iv = (ImageView) view.findViewById(R.id.daijinjuan_iv);
		dikoujuan_iv = (ImageView) view.findViewById(R.id.dikoujuan_iv);
		huiyuanka_iv = (ImageView) view.findViewById(R.id.huiyuanka_iv);
		paidui_iv = (ImageView) view.findViewById(R.id.paidui_iv);
		shiti_iv = (ImageView) view.findViewById(R.id.shiti_iv);
		wei_iv = (ImageView) view.findViewById(R.id.wei_iv);
		ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
		shop_ev_number = (TextView) view.findViewById(R.id.shop_ev_number);
		shop_area = (TextView) view.findViewById(R.id.shop_area);
		shop_distance = (TextView) view.findViewById(R.id.shop_distance);
		shop_industry = (TextView) view.findViewById(R.id.shop_industry);
		iv_shop_photo = (ImageView) view.findViewById(R.id.iv_shop_photo);
		iv_shop_photo_pic = (ImageView) view
				.findViewById(R.id.iv_shop_photo_pic);
		tv_addrst = (TextView) view.findViewById(R.id.tv_addrst);
		tv_businessTime = (TextView) view.findViewById(R.id.tv_businessTime);
		// The consume and buy labels are bound to the tv_maxcashcoupon and tv_corerate views. They
		// later show the max cash coupon and co-re rate percentages.
		tv_shop_consume = (TextView) view.findViewById(R.id.tv_maxcashcoupon);
		tv_shop_buy = (TextView) view.findViewById(R.id.tv_corerate);

		shoptel_tv = (ImageButton) view.findViewById(R.id.shoptel_tv);

		// These three rows are declared further down, next to buildListeners.
		lin_shop_url = (LinearLayout) view.findViewById(R.id.lin_shop_url);
		reportshop_lin = (LinearLayout) view.findViewById(R.id.reportshop_lin);
		lin_shop_userchat = (LinearLayout) view.findViewById(R.id.lin_shop_userchat);
	}

	private CommonBill commonBill = new CommonBill();
	private double x, y;

	@Override
	protected void buildConvertData() {
		shopId = getArguments().getLong("shopId");
		LocationInfo locationInfo = commonBill.getLocationInfo(getApplicationContext());
		// The user's latitude and longitude are kept in x and y and sent with the shop id to
		// getShopInfo.
		x = locationInfo.getLatitude();
		y = locationInfo.getLongitude();

		// The result comes back on handler as GET_SHOP_INFO_YES on success or GET_SHOP_INFO_NO on
		// failure.
		shopBill.getShopInfo(handler, getApplicationContext(), shopId, x, y);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// shop details loaded
			case GET_SHOP_INFO_YES:
				ShopInfo shopInfo = (ShopInfo) msg.obj;
				// info is set before initShopInfo because that method reads info for the micro
				// site check. onClick also treats a non-null info as a loaded shop.
				info = shopInfo;
				initShopInfo(shopInfo);
				break;
			// loading failed, msg.obj holds the message
			case GET_SHOP_INFO_NO:
				// String.valueOf turns a null message into the text "null" rather than throwing.
				StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending message and callback, so a late shop result cannot
		// reach the views of a destroyed fragment.
		handler.removeCallbacksAndMessages(null);
	}

	private void initShopInfo(ShopInfo shopInfo) {
		shopName.setText(shopInfo.getShopName());

		// Logo and banner images are requested only for ids above 0; otherwise the views keep the
		// image the layout gives them.
		if (shopInfo.getShopLog() > 0) {
			ImageUtils.displayImageForShopLogoPic(
					ImageUtils.getImgUrl(shopInfo.getShopLog()),
					iv_shop_photo_pic);
		}

		if (shopInfo.getBanner() > 0) {
			ImageUtils.displayImageForShopLogo(
					ImageUtils.getImgUrl(shopInfo.getBanner()), iv_shop_photo);
		}

		// Each badge is tested against the same icons value with its own index. Badges that fail
		// the test are hidden, so every load recomputes all nine.
		setIcons(shopInfo.getIcons(), wifi_iv, 2);
		setIcons(shopInfo.getIcons(), shiping_iv, 1);
		setIcons(shopInfo.getIcons(), qianbaodazhe_iv, 6);
		setIcons(shopInfo.getIcons(), daijinjuan_iv, 5);
		setIcons(shopInfo.getIcons(), dikoujuan_iv, 3);
		setIcons(shopInfo.getIcons(), huiyuanka_iv, 4);
		setIcons(shopInfo.getIcons(), paidui_iv, 0);
		setIcons(shopInfo.getIcons(), shiti_iv, 7);
		setIcons(shopInfo.getIcons(), wei_iv, 8);

		ratingBar.setRating((float) shopInfo.getScore());
		shop_ev_number.setText(shopInfo.getJudge() + "评价");
		shop_area.setText(shopInfo.getAreaName());
		shop_industry.setText(shopInfo.getIndustryName());
		// Distances of 1000 or more are divided by 1000 and shown with "km", and smaller ones with
		// "m". For example, 850 gives "850m".
		if (shopInfo.getDis() >= 1000) {
			shop_distance.setText(shopInfo.getDis() / 1000 + "km");
		} else {
			shop_distance.setText(shopInfo.getDis() + "m");
		}

		// The chat row appears only when the shop has a user id above 0.
		if(shopInfo.getShopUserId() > 0)
		{
			lin_shop_userchat.setVisibility(View.VISIBLE);
		}
		else
		{
			lin_shop_userchat.setVisibility(View.GONE);
		}
		
		tv_addrst.setText(shopInfo.getAddress());
		String businessTime = shopInfo.getBusinessTime();
		// When StringUtils.isEmpty reports the business time empty, it is replaced with "" so the
		// label shows just the prefix.
		if (StringUtils.isEmpty(businessTime)) {
			businessTime = "";
		}
		tv_businessTime.setText("营业时间：" + businessTime);

			int maxCashCoupon = shopInfo.getMaxCashCoupon();
			// Both rates are shown as percentages and coloured by CimUtils according to their
			// value.
			tv_shop_consume.setText(maxCashCoupon + "%");
			tv_shop_consume
					.setTextColor(CimUtils.maxCashCouponColor(getApplicationContext(),
							maxCashCoupon));

			int coReRate = shopInfo.getCoReRate();
			tv_shop_buy.setText(coReRate + "%");
			tv_shop_buy.setTextColor(CimUtils.corerateColor(getApplicationContext(),
					coReRate));

		// This reads info, which the handler set to the same object just before this call.
		if(info.getMicroSite()!=null&&info.getMicroSite().length()>0)
		{
			lin_shop_url.setVisibility(View.VISIBLE);
		}
		else
		{
			lin_shop_url.setVisibility(View.GONE);			
		}
	}

	/**
	 * ICONS picks the entry of icons that CimUtils.isIcons tests. The view is VISIBLE when the
	 * test passes and GONE otherwise.
	 */
	private void setIcons(int icons, ImageView iv, int ICONS) {
		if (CimUtils.isIcons(icons, ICONS)) {
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}
	}

	private LinearLayout lin_shop_url,reportshop_lin,lin_shop_userchat;
	@Override
	protected void buildListeners() {
		iv_shop_photo_pic.setOnClickListener(this);
		tv_addrst.setOnClickListener(this);
		shoptel_tv.setOnClickListener(this);
		
		reportshop_lin.setOnClickListener(this);
		lin_shop_url.setOnClickListener(this);
		lin_shop_userchat.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Before the shop loads, info is null. Every case except the photo gallery needs it, so
		// those clicks are ignored until then.
		if (info == null && v.getId() != R.id.iv_shop_photo_pic) {
			return;
		}
		switch (v.getId()) {

		case R.id.iv_shop_photo_pic:

			intent = new Intent();
			intent.putExtra("shopId", shopId);
			StartActivityUtils.startActivity(getFragmentActivity(), ShopPhotosActivity.class,
					intent);
			break;

		/** 地址 **/
		case R.id.tv_addrst:
			toMap(info);
			break;

		case R.id.shoptel_tv:
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ info.getTel())));
			break;
		case R.id.lin_shop_url:
			initOldShopInfo(info);
			break;
		case R.id.lin_shop_userchat:
			// When the shop's user is the logged-in user, their own profile screen opens. Anyone
			// else gets a chat with the shop user, with its id, the shop name and the logo value
			// passed along.
			if(info.getShopUserId() != cacheManager.getUserInfo(getApplicationContext()).getId())
			{
				Intent intentChat = new Intent();
				intentChat.putExtra("id", info.getShopUserId());
				intentChat.putExtra("userName", info.getShopName());
				intentChat.putExtra("logo", info.getShopLog());
				intentChat.setClass(getFragmentActivity(), ChatActivity.class);
				startActivity(intentChat);
			}
			else
			{
				startActivity(MyUserInfoActivity.class);
			}
			break;
		case R.id.reportshop_lin:
			intent = new Intent();
			intent.putExtra("shopName", info.getShopName());
			intent.putExtra("shopId", info.getId());
			StartActivityUtils.startActivity(getFragmentActivity(), ReportShopActivity.class,
					intent);	
			break;
		default:
			break;
		}
	}

	/**
	 * Opens ShopMap for the shop with its coordinates, address, name as title, and type 0. The
	 * intent also carries FLAG_ACTIVITY_NEW_TASK.
	 */
	private void toMap(ShopInfo shopInfo) {
		Intent intent = new Intent();
		// ShopInfoParse keeps the latitude in lng and the longitude in lat.
		intent.putExtra("latitude", shopInfo.getLng());
		intent.putExtra("longitude", shopInfo.getLat());
		intent.putExtra("address", shopInfo.getAddress());
		intent.putExtra("title", shopInfo.getShopName());
		intent.putExtra("type", 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		StartActivityUtils.startActivity(getFragmentActivity(), ShopMap.class, intent);
	}
	
	/**
	 * Opens the micro site url in WebViewActivity with isSessionId set to true. The row that
	 * triggers it is visible only when the micro site is non-empty.
	 */
	private void initOldShopInfo(ShopInfo shopInfo) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("url", shopInfo.getMicroSite());
		bundle.putBoolean("isSessionId", true);
		intent.putExtras(bundle);
		startActivity(WebViewActivity.class, intent);
	}
}
