package com.misavan.jiebuy.ui.activitys.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.ChatBill;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.bill.OrderBill;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.file.CommonShared;
import com.misavan.jiebuy.data.net.socket.CachMsg;
import com.misavan.jiebuy.data.net.socket.SocketNoticeListers;
import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.activitys.home.fragment.ChatMessageFragment;
import com.misavan.jiebuy.ui.activitys.home.fragment.FriendFragment;
import com.misavan.jiebuy.ui.activitys.home.fragment.HomeFragment;
import com.misavan.jiebuy.ui.activitys.home.fragment.MyFragment;
import com.misavan.jiebuy.ui.activitys.home.fragment.ShopListFragment;
import com.misavan.jiebuy.ui.activitys.init.AdGuideActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.ui.servers.CimSocketServer;
import com.misavan.jiebuy.uitl.NumberUtil;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.jiebuy.uitl.UrlUtil;
import com.misavan.xjwifi.R;

import java.util.Map;

public class MainFragmentActivity extends AbsFragmentActivity {
	private SocketNoticeListers noticeListers;
	private ProgressDialog progressDialog;
	private FragmentTabHost mTabHost = null;
	private LinearLayout tabLayout;
	private long firstTime = 0;
	private CommonBill commonBill = new CommonBill();
	private CommonShared commonShared = new CommonShared();
	private TextView tab_dots;
	private ChatBill chatBill = new ChatBill();
	private OrderBill orderBill = new OrderBill();
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_SELECT_TAB:// 选择标签
				mTabHost.getTabWidget().getChildAt(msg.arg1).performClick();
				selecterTab(msg.arg1);
				break;
			case VERSION_YES:// 检测更新
				int updateType = commonShared
						.getUpdateType(getApplicationContext());
				if (updateType == 1
						|| updateType == 3) {
					if (!isFinishing()) {
						commonBill.showUpData(getWindow().getContext(), false);
					}
				}
				break;
			case SOCKET_UNREAD_NUM_MAIN:// 获取消息数量
				int num = msg.arg1;
				if (num != 0) {
					tab_dots.setText(num + "");
					if (tab_dots.getVisibility() == View.GONE) {
						tab_dots.setVisibility(View.VISIBLE);
					}
				} else {
					if (tab_dots.getVisibility() != View.GONE) {
						tab_dots.setVisibility(View.GONE);
					}
				}
				break;
			case -1:// 获取订单数据失败
				progressDialog.setErroMsg("获取订单失败");
				break;
			case RESULT_SUCCEED_ANOTHER:
				Bundle bundle = msg.getData();
				long waveCode = bundle.getLong("orderId", 0);
				startOderyActivity("0", waveCode);
				break;
			default:
				break;
			}

		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.main_lay);
	}

	@Override
	protected void init() {
		super.init();
		isSHowTitle = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		startService(new Intent(this, CimSocketServer.class));
		boolean isExitClick = commonBill
				.getExitClickBanner(getApplicationContext());
		if (isExitClick) {
			String city = commonBill
					.getLocationInfo(getApplicationContext()).getDistrict();
			long phoId = commonBill.getProxyAdLocal(getApplicationContext(),
					city);
			if (phoId > 0) {
				boolean isExist = commonBill.isExistProxyAd(
						getApplicationContext(), phoId);
				if (isExist) {
					Intent intent = new Intent();
					intent.putExtra("phoId", phoId);
					intent.putExtra("type", 1);// type 1 退出
					StartActivityUtils.startActivity(this,
							AdGuideActivity.class, intent);
				}
			}
			commonBill.saveExitClickBanner(getApplicationContext(), false);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		SocketNoticeListers.clearInstance();
		// CachMsg holds the listeners instance it was made with; the next one must take the new instance.
		CachMsg.getInstance().clear();
		stopService(new Intent(this, CimSocketServer.class));
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(),
				R.id.maincontent);
		mTabHost.addTab(mTabHost.newTabSpec("HomeFragment").setIndicator("1"),
				HomeFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("ShopListFragment")
				.setIndicator("2"), ShopListFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("FriendFragment").setIndicator("3"),
				FriendFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("ChatMessageFragment")
				.setIndicator("4"), ChatMessageFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("MyFragment").setIndicator("5"),
				MyFragment.class, null);
		LinearLayout tab1 = (LinearLayout) findViewById(R.id.tab_1);
		tab1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTabHost.setCurrentTab(0);
				selecterTab(0);
			}
		});
		LinearLayout tab2 = (LinearLayout) findViewById(R.id.tab_2);
		tab2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTabHost.setCurrentTab(1);
				selecterTab(1);
			}
		});
		LinearLayout tab3 = (LinearLayout) findViewById(R.id.tab_3);
		tab3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTabHost.setCurrentTab(2);
				selecterTab(2);
			}
		});
		LinearLayout tab4 = (LinearLayout) findViewById(R.id.tab_4);
		tab4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTabHost.setCurrentTab(3);
				selecterTab(3);
			}
		});
		LinearLayout tab5 = (LinearLayout) findViewById(R.id.tab_5);
		tab5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTabHost.setCurrentTab(4);
				selecterTab(4);
			}
		});
		tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		tab_dots = (TextView) findViewById(R.id.tab3_dots);
		selecterTab(0);

	}

	/**
	 * 添加监听事件
	 */
	@Override
	protected void addListeners() {
		// 注册监听器
		noticeListers = SocketNoticeListers.getInstance();
		noticeListers.mainActivityLister = new SocketNoticeListers.MainActivityLister() {

			@Override
			public void sendMsgNum(int num) {
				Message message = new Message();
				message.arg1 = num;
				message.what = SOCKET_UNREAD_NUM_MAIN;
				handler.sendMessage(message);
			}
		};
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		commonBill.saveIsFirsInto(getApplicationContext());
		commonBill.saveExitClickBanner(getApplicationContext(), false);
		boolean isFirst = commonBill.getIsFirsX9Team(getApplicationContext());
		if (isFirst) {
			commonBill.saveIsFirsX9Team(getApplicationContext());
			chatBill.addX9Team(getApplicationContext());
		}
		commonBill.getVersion(handler, getApplicationContext());
	}

	@Override
	protected void initFragment() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getRepeatCount() == 0)) {
			if (firstTime == 0
					|| (System.currentTimeMillis() - firstTime) > 2000) {
				firstTime = System.currentTimeMillis();
				ToastUtils.show(this,
						getResources().getString(R.string.nceao_gain));
			} else {
				firstTime = 0;
				commonBill.saveExitClickBanner(getApplicationContext(), true);
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
			}
			ret = true;
		}
		return ret;
	}

	private void selecterTab(int index) {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			if (index == i) {
				tabLayout.getChildAt(i).setSelected(true);
			} else {
				tabLayout.getChildAt(i).setSelected(false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				doQrcodeResult(scanResult);

			}
			break;

		}

	}

	private void doQrcodeResult(String result) {
		try {
			if (result.startsWith("http")) {

				if (result.indexOf("check_phone.html") != -1) {
					Map<String, String> mapRequest = UrlUtil.URLRequest(result);
					if (mapRequest != null) {
						long shopId = NumberUtil.parseLong(mapRequest
								.get("shopid"));
						if (shopId > 0) {
							showShopInfo(shopId, "");
						}
					}

				} else {
					if (result.indexOf("download_x9.html") != -1) {
						Map<String, String> mapRequest = UrlUtil
								.URLRequest(result);
						if (mapRequest != null) {
							int type = NumberUtil.parseInt(mapRequest
									.get("type"));
							if (type == 1001) {
								long id = NumberUtil.parseLong(mapRequest
										.get("id"));
								if (id > 0) {
									progressDialog = new ProgressDialog(this,
											"正在获取订单信息");
									orderBill.orderCopy(handler,
											getApplicationContext(), id);
								}

							}
						}
					} else {
						showWebActivity(result);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showShopInfo(long id, String title) {
		ShopInfo shopInfo = new ShopInfo();
		shopInfo.setId(id);
		shopInfo.setShopName(title);
		Intent intent = new Intent();
		intent.putExtra("shopInfo", shopInfo);
		StartActivityUtils.startActivity(this, ShopFragmentActivity.class,
				intent);
	}

	private void showWebActivity(String url) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", "");
		bundle.putBoolean("isSessionId", true);
		intent.putExtras(bundle);
		StartActivityUtils.startActivity(this, WebViewActivity.class, intent);
	}

	private void startOderyActivity(final String code, long id) {

		OrderBill orderBill = new OrderBill();
		CacheManager cacheManager = new CacheManager(getApplicationContext());
		long userId = cacheManager.getUserInfo(this).getId();
		orderBill.queryOrder(getApplicationContext(), userId, id,
				new Handler() {
					@Override
					public void handleMessage(android.os.Message msg) {
						switch (msg.what) {
						case 0: {
							Bundle bundle = msg.getData();
							OrderInfo orderInfoBo = (OrderInfo) bundle
									.getSerializable("orderInfoBo");
							ShopInfo shopInfo = new ShopInfo();
							shopInfo.setPrevWaveCode(code);
							Intent intent = new Intent();
							intent.putExtra("orderInfoBo",
									orderInfoBo);
							intent.putExtra("shopInfo", shopInfo);
							StartActivityUtils.startActivity(
									MainFragmentActivity.this,
									OrderActivity.class, intent);
							stopMyProgressDialog();
							break;
						}
						case -1:// 获取订单数据失败
							progressDialog.setErroMsg("获取订单失败");
							break;
						default:
							break;
						}
					}
				});
	}

	private void stopMyProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
