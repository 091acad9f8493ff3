/*
 * Shows one shop's page as four fragments (goods, appraisals, shop details and a camera video
 * player), with collect and share buttons in the navigation bar. The shop comes in as a ShopInfo
 * intent extra, and every later step reads its id from it. Collect state starts from the cached
 * list of collected shop ids. A tap sends an add or remove request through ShopBill, and the reply
 * comes back to the handler, which flips isCollect, swaps the icon and refreshes any registered
 * collected-shop list. ShareSDK is started in onCreate and stopped in onDestroy.
 */
package com.misavan.jiebuy.ui.activitys.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import cn.sharesdk.framework.ShareSDK;

import com.ixlatec.demo.fragment.PlayVideoFragment;
import com.ixlatec.demo.model.DemoUserInfo;
import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bill.ShopBill;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.common.base.BasePageFragmentActivity;
import com.misavan.jiebuy.ui.activitys.mobshare.MyShare;
import com.misavan.jiebuy.ui.activitys.shop.fragment.AppraiseFragment;
import com.misavan.jiebuy.ui.activitys.shop.fragment.GoodsFragment;
import com.misavan.jiebuy.ui.activitys.shop.fragment.ShopFragment;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

import java.util.List;

/**
 * 
 * 类描述：商户Activity
 */
public class ShopFragmentActivity extends BasePageFragmentActivity implements IErrorCode,View.OnClickListener {

	private ImageButton ib__nav_collect,ib__nav_share;
	private ShopBill shopBill = new ShopBill();
	private CacheManager cacheManager;
	/**
	 * Decides whether a tap on the collect button removes or adds the shop; set by initData from
	 * the cache and later by the handler once the server replies.
	 */
	private boolean isCollect = false;
	private List<Long> shopIds;
	private ShopInfo shopInfo;
	/**
	 * noLoad and payType keep these defaults when the intent lacks the extras, and are handed
	 * unchanged to GoodsFragment.
	 */
	private boolean noLoad = false;
	private MyShare myShare = new MyShare();
	private int payType = 0;
	/**
	 * Filled by setUserInfo from the cached user, then placed in the video fragment's arguments.
	 */
	private DemoUserInfo demoUserInfo = new DemoUserInfo();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ShareSDK.initSDK(this);//shareSDK
		super.onCreate(savedInstanceState,R.layout.shop_main_lay);
	}

	/*
	 * 初始化变量
	 */
	@Override
	protected void init() {
		title = getResources().getString(R.string.shop_name);
		cacheManager = new CacheManager(getApplicationContext());
		// Precondition: the intent must carry a "shopInfo" extra, since initData, initFragment and
		// onClick all dereference shopInfo.
		shopInfo = (ShopInfo) getIntent().getExtras().get("shopInfo");
		noLoad = getIntent().getBooleanExtra("noLoad", noLoad);
		payType = getIntent().getIntExtra("payType", payType);
	}

	/*
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		super.initView();
		ib__nav_collect = (ImageButton) findViewById(R.id.ib__nav_collect);
		ib__nav_share = (ImageButton) findViewById(R.id.ib__nav_share);
	}

	/*
	 * 初始化监听器
	 */
	@Override
	protected void addListeners() {
		super.addListeners();
		ib__nav_collect.setOnClickListener(this);
		ib__nav_share.setOnClickListener(this);
	}

	/*
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		super.initData();
		shopIds = cacheManager.getShopCollectIds();
		// With no collected shops the method returns early, so the button keeps its layout icon
		// and isCollect stays false.
		if(shopIds == null || shopIds.size()==0){
			return;
		}
		// A matching id shows the pressed icon and makes the next tap a removal; otherwise the
		// next tap adds the shop.
		if(shopIds.contains(shopInfo.getId())){
			ib__nav_collect.setImageResource(R.drawable.nav_collect_pressed);
			isCollect = true;
		}else{
			ib__nav_collect.setImageResource(R.drawable.nav_collect);
			isCollect = false;
		}
	}

	@Override
	public void initFragment() {
		super.initFragment();
		// Runs before the video fragment is built so that its bundle carries the cached id,
		// session id and password.
		setUserInfo(cacheManager.getUserInfo(getApplicationContext()));
		
		// Fragments are appended in this order: goods, appraisals, shop details, then video.
		fragments.add(
			GoodsFragment.newInstance(shopInfo,noLoad,payType)
		);
		fragments.add(
			AppraiseFragment.newInstance(shopInfo.getId())
		);
		fragments.add(
			ShopFragment.newInstance(shopInfo.getId())
		);
		//摄像头播放
		Bundle bundle=new Bundle();
		// The video fragment receives the shop id as a string, e.g. id 15 becomes "15".
		bundle.putString("shopId", String.valueOf(shopInfo.getId()));
		bundle.putSerializable("userInfo", demoUserInfo);
		bundle.putString("api_url", "http://auth.shop.example:86/api/");
		bundle.putString("camera_url", "http://camera.video.example:8878/famvideo/httpservice/api.html");
		
		PlayVideoFragment mFragment = PlayVideoFragment.newInstance();
		mFragment.setArguments(bundle);
		fragments.add(
			mFragment
		);
	}

	/*
	 * 用户信息赋值
	 */
	private void setUserInfo(UserInfo userInfo){
		// Copies only id, session id and password; the rest of UserInfo is not passed on.
		demoUserInfo.setId(userInfo.getId());
		demoUserInfo.setSessionId(userInfo.getSessionId());
		demoUserInfo.setPassword(userInfo.getPassword());
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 0 means a shop was collected, RESULT_SUCCEED_OTHER means it was removed, and -1
			// carries an error text in msg.obj. Any other code is ignored.
			case 0://收藏
				isCollect = true;
				ib__nav_collect.setImageResource(R.drawable.nav_collect_pressed);
				collectActivityList();
				StringUtils.toast(getApplicationContext(),"收藏成功");
				break;
			case RESULT_SUCCEED_OTHER://取消收藏
				isCollect = false;
				ib__nav_collect.setImageResource(R.drawable.nav_collect);
				collectActivityList();
				StringUtils.toast(getApplicationContext(),"收藏已取消");
				break;
			case -1:
				StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));
				break;
			}
		}
	};

	/*
	 * 刷新收藏商户列表
	 */
	private void collectActivityList(){
		// The static listener is refreshed only when it is set, so collecting with no list screen
		// registered just updates this page.
		if(XListeners.shopCollectActivityList!=null){
			XListeners.shopCollectActivityList.refresh();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 returning RESULT_OK closes this page as well; any other result
		// leaves it open.
		if(requestCode == 0 && resultCode == RESULT_OK){
			this.finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//分享
		case R.id.ib__nav_share:
		// Shares the shop's logo, address, name and the app name, plus the same shop detail link
		// (with the shop id and isShare=true) for both link arguments.
		myShare.shareShop(this,shopInfo.getLogo(),shopInfo.getAddress(),shopInfo.getShopName(),getString(R.string.app_name),
			"http://auth.shop.example:86/app/touch/shopDetail.html?shopId="+shopInfo.getId()+"&isShare=true",
			"http://auth.shop.example:86/app/touch/shopDetail.html?shopId="+shopInfo.getId()+"&isShare=true");
			break;
		//收藏
		case R.id.ib__nav_collect:
			if(isCollect){
				// The result arrives asynchronously at handler, which changes isCollect; until
				// then the flag keeps its old value.
				shopBill.shopCollectRemove(handler,getApplicationContext(),shopInfo.getId());
			}else{
				shopBill.shopCollect(handler,getApplicationContext(),shopInfo.getId());
			}
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);//shareSDK
		// Drops pending ShopBill replies so the handler does not touch views or show toasts after
		// the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}
}
