/*
 * Builds the user's "mine" page, which shows a profile header, order buttons and three menu
 * tables, each leading to another screen. Profile data comes from the CacheManager user record on
 * every read; if that record is null, the header is left as it is and the screens that need a
 * session do nothing. onCreate must call initList before initUI, and both must run before
 * onResume, because onResume's count requests send results to the handler, which writes into the
 * badge views that initList looks up. Returning from either MineInfoActivity launch re-reads the
 * cached user and redraws the header.
 */
package com.misavan.xjwifi.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.xjwifi.ui.common.base.OldBaseActivity;
import com.misavan.jiebuy.ui.activitys.common.imagedown.ImgCallback;
import com.misavan.jiebuy.ui.activitys.common.imagedown.ImgLoader;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.xjwifi.ui.mine.AccountManagerActivity;
import com.misavan.xjwifi.ui.mine.MineInfoActivity;
import com.misavan.xjwifi.ui.shop.ShopMineActivity;
import com.misavan.xjwifi.ui.location.ShopNearlyActivity;
import com.misavan.jiebuy.ui.activitys.set.SystemSetActivity;
import com.misavan.jiebuy.uitl.ExpressUtil;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.util.PicUtils;
import com.misavan.xjwifi.vo.SystemParams;

public class MineActivity extends OldBaseActivity implements View.OnClickListener {
	/**
	 * Opens the system settings screen; it is given a settings icon and made visible in initUI.
	 */
	private ImageButton retrievePsdBtn;
	private Button waitFinishBtn;
	private Button allOrderBtn;
	private TextView waitFinishText;
	private RoundImageView headerImgBtn;
	private TextView nickNameText;
	private TextView signNameText;
	/**
	 * Badge in table row 1 (member card), shown only when the member-card count is not zero.
	 */
	private TextView memberItemCount;
	/**
	 * Badge in table row 2 (coupons), shown only when the coupon count is not zero.
	 */
	private TextView couponsItemCount;
	private RelativeLayout textLayout;
	private CacheManager cacheManager;
	private CommonBill commonBill;
	private UserBill userBill;
	private UITableView tableView1, tableView2, tableView3;
	/**
	 * Reused for two tables: first holds the base row texts, then the second table's.
	 */
	private int[] mineTextId;
	private int[] mineTextPicId;
	private ScrollView mineScroll;
	/**
	 * One request code serves both launches of MineInfoActivity, so onActivityResult cannot tell
	 * them apart.
	 */
	private static final int REQUESTCODE = 0;
	private TextView topTilTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine_page);
		cacheManager = new CacheManager(getApplicationContext());
		commonBill = new CommonBill();
		userBill = new UserBill();
		initList();
		initUI();
	}

	/**
	 * Returns false without calling super, so the Activity's own key handling, such as Back
	 * finishing it, is skipped and every key is reported as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	private void initList() {
		tableView1 = (UITableView) findViewById(R.id.uitableview1);
		// Each text array is indexed in step with its icon array, so the icon array must be at
		// least as long or addBasicItem reads past its end.
		mineTextId = ExpressUtil.mineId_Text_Base();
		mineTextPicId = ExpressUtil.mineId_Text_Pic_Base();
		for (int i = 0; i < mineTextId.length; i++) {
			tableView1.addBasicItem(mineTextPicId[i], getResources().getString(mineTextId[i]));
		}
		// Row positions must match the order of ExpressUtil's arrays: 0 opens followed shops, 1
		// member cards, 2 coupons.
		tableView1.setClickListener(new UITableView.ClickUITableListener() {

			@Override
			public void onClick(int position) {
				switch (position) {
				case 0:
					careForShop();
					break;
				case 1:
					location("http://shop.example/userMember.html?r=1", getResources().getString(R.string.mine_vip_card));
					break;
				case 2:
					location("http://shop.example/userCoupons.html?r=2", getResources().getString(R.string.mine_coupons));
					break;
				}
			}
		});
		tableView1.commit();
		// Badges are looked up by row index after commit(), so rows 1 and 2 must exist here,
		// matching click cases 1 and 2.
		memberItemCount = (TextView) tableView1.getRowView().get(1).findViewById(R.id.itemCount);
		couponsItemCount = (TextView) tableView1.getRowView().get(2).findViewById(R.id.itemCount);
		tableView2 = (UITableView) findViewById(R.id.uitableview2);
		mineTextId = ExpressUtil.mineId_Text();
		mineTextPicId = ExpressUtil.mineId_Text_Pic();
		for (int i = 0; i < mineTextId.length; i++) {
			tableView2.addBasicItem(mineTextPicId[i], getResources().getString(mineTextId[i]));
		}
		tableView2.setClickListener(new UITableView.ClickUITableListener() {

			@Override
			public void onClick(int position) {
				switch (position) {
				case 0:
					Intent uintent = new Intent();
					uintent.setClass(MineActivity.this, MineInfoActivity.class);
					startActivityForResult(uintent, REQUESTCODE);
					break;
				case 1:
					location("http://shop.example/userAddress.html?r=2", getResources().getString(R.string.take_goods_address));
					break;
				default:
					break;
				}
			}
		});
		tableView2.commit();
		tableView3 = (UITableView) findViewById(R.id.uitableview3);
		tableView3.addBasicItem(R.drawable.new_menu_set, getResources().getString(R.string.manager_shop));
		tableView3.addBasicItem(R.drawable.new_camera, getResources().getString(R.string.manager_x9));
		tableView3.setClickListener(new UITableView.ClickUITableListener() {

			@Override
			public void onClick(int position) {
				switch (position) {
				case 0:
					// Only a user whose cached record has a shop reaches the shop manager; a null
					// user or null shop gets the open-a-shop dialog instead.
					if (cacheManager.getUserInfo(getApplicationContext()) != null && cacheManager.getUserInfo(getApplicationContext()).getShop() != null) {
						Intent intent = new Intent();
						intent.putExtra("isSysExit", true);
						intent.setClass(MineActivity.this, ShopMineActivity.class);
						startActivity(intent);
					} else {
						SystemParams.getInstance().showIsOPenShopDialog(MineActivity.this);
					}
					break;
				case 1:
					startX9Camera();
					break;
				default:
					break;
				}
			}
		});
		tableView3.commit();
	}

	/**
	 * Launches the camera app through an implicit action restricted to one package, passing the
	 * session id; a null cached user does nothing.
	 */
	private void startX9Camera() {
		if (cacheManager.getUserInfo(getApplicationContext()) == null) {
			return;
		}
		try {
			Bundle bundle = new Bundle();
			bundle.putString("sessionId", cacheManager.getUserInfo(getApplicationContext()).getSessionId());
			Intent intent = new Intent("xiao9.camera");
			intent.setPackage("com.misavan.xiao9_camera");
			intent.putExtras(bundle);
			// If no activity matches, startActivity throws and the catch shows a toast instead of
			// crashing.
			startActivity(intent);
		} catch (Exception e) {
			// The main version downloads no camera app.
			StringUtils.toast(this, "对不起您未安装小九摄像头");
		}

	}

	private void initUI() {
		mineScroll = (ScrollView) this.findViewById(R.id.mine_scroll);
		topTilTextView=(TextView) findViewById(R.id.topTile);
		topTilTextView.setText(getResources().getString(R.string.mine));
		headerImgBtn = (RoundImageView) findViewById(R.id.header_img_btn);
		nickNameText = (TextView) findViewById(R.id.nickName_text);
		signNameText = (TextView) findViewById(R.id.signName_text);
		textLayout = (RelativeLayout) findViewById(R.id.info_layout);
		textLayout.setOnClickListener(this);
		retrievePsdBtn = (ImageButton) findViewById(R.id.menu_right_btn);

		retrievePsdBtn.setImageResource(R.drawable.sz2);
		retrievePsdBtn.setVisibility(View.VISIBLE);
		retrievePsdBtn.setOnClickListener(this);
		waitFinishBtn = (Button) findViewById(R.id.wait_finish);
		waitFinishBtn.setOnClickListener(this);
		allOrderBtn = (Button) findViewById(R.id.all_order);
		allOrderBtn.setOnClickListener(this);
		waitFinishText = (TextView) findViewById(R.id.wait_finish_num);
		setUserInfo();
	}

	private void setUserInfo() {
		// With no cached user the name, signature and avatar are left as the layout sets them.
		if (cacheManager.getUserInfo(getApplicationContext()) != null) {
			nickNameText.setText(cacheManager.getUserInfo(getApplicationContext()).getName());
			signNameText.setText(cacheManager.getUserInfo(getApplicationContext()).getSignature());
			setHeadImg();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the page: scrolls back to the top and asks again for both badge
		// counts.
		mineScroll.smoothScrollTo(0, 0);
		getOrderCount();
	}

	private void getOrderCount() {
		// The main version counts member cards and coupons, each on its own.
		userBill.getShopcardCount(handler, getApplicationContext(), 0);
		userBill.getCouponCount(handler, getApplicationContext(), 1, 0, 0);
	}

	/**
	 * Built as a field on the UI thread, so results posted to it update views on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					headerImgBtn.setImageBitmap(bitmap);
				}
				break;
			case 0:// 会员卡计数
				// Example: arg1 of 3 shows the member badge; arg1 of 0 hides it with GONE, so it
				// takes no space.
				memberItemCount.setVisibility(msg.arg1 == 0 ? View.GONE : View.VISIBLE);
				break;
			case RESULT_SUCCEED_OTHER:// 优惠券计数
				couponsItemCount.setVisibility(msg.arg1 == 0 ? View.GONE : View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * Opens the web-page screen: url and title travel in a nested bundle under "bundleUrl", plus
	 * the "isSysExit" flag.
	 */
	private void location(String url, String title) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", title);
		intent.putExtra("bundleUrl", bundle);
		intent.putExtra("isSysExit", true);
		intent.setClass(MineActivity.this, AccountManagerActivity.class);
		startActivity(intent);
	}

	private void careForShop() {
		// Needs a cached user for its session id; without one the tap does nothing.
		if (cacheManager.getUserInfo(getApplicationContext()) == null) {
			return;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.putExtra("careBundle", bundle);
		bundle.putString("sessionId", cacheManager.getUserInfo(getApplicationContext()).getSessionId());
		intent.putExtra("isSysExit", true);
		intent.setClass(MineActivity.this, ShopNearlyActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_layout:
			Intent intent = new Intent();
			intent.setClass(MineActivity.this, MineInfoActivity.class);
			startActivityForResult(intent, REQUESTCODE);
			break;
		case R.id.wait_finish:
			location("http://shop.example/userOrder.html?state=0", getResources().getString(R.string.wait_finish));
			break;
		case R.id.all_order:
			location("http://shop.example/userOrder.html?state=1", getResources().getString(R.string.all_order));
			break;
		case R.id.menu_right_btn:
			Intent intent2 = new Intent();
			intent2.setClass(MineActivity.this, SystemSetActivity.class);
			startActivity(intent2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Redraws the header for any result code, cancel included, since the profile may have
		// changed either way.
		switch (requestCode) {
		case REQUESTCODE:
			setUserInfo();
			break;
		}
	}

	private void setHeadImg() {
		// Any logo value from 0 up to 100 gets the default image; only larger values build a
		// remote URL.
		long headerImgUrl = cacheManager.getUserInfo(getApplicationContext()).getLogo();
		if (headerImgUrl == 0) {
			headerImgBtn.setImageResource(R.drawable.header);
		} else if (headerImgUrl <= 100) {
			headerImgBtn.setImageResource(R.drawable.header);
		} else {
			String filePath = PicUtils.getUserHeadPathNoLas("", getApplicationContext());
			// Example: logo 12345 gives ".../userface/12345-100-10.jpg".
			String url = "http://img.example:8878/cimls/images/userface/" + headerImgUrl + "-100-10.jpg";
			// loadImg returns a bitmap it already has, or null; in that case the callback may set
			// the image later when the download ends.
			Bitmap bitmap = ImgLoader.getInstance().loadImg(0, url, filePath, new ImgCallback() {
				public void refresh(Bitmap bitmap) {
					if (bitmap != null) {
						headerImgBtn.setImageBitmap(bitmap);
					}
				}
			});
			if (bitmap != null) {
				headerImgBtn.setImageBitmap(bitmap);
			} else {
				// Until the callback fires, the default image fills the space.
				headerImgBtn.setImageResource(R.drawable.header);
			}

		}
	}
}
