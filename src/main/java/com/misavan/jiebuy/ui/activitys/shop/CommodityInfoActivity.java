/*
 * Shows a product's web detail page with a cart bar under it, and keeps the page's buy count, the
 * cart badge and the cart total in step with the shared Cart singleton. Intent extras supply the
 * page URL, product, shop and pay type, and the starting count is read from the cart. Page scripts
 * call exec, which changes the cart and posts message 1002 so the main-thread handler pushes the
 * new count into the page and refreshes the bar. The cart popup and its clear button edit the same
 * Cart and refresh the same views. Checkout chains two requests, create order and then query
 * order, before it opens the order screen.
 */
package com.misavan.jiebuy.ui.activitys.shop;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bill.OrderBill;
import com.misavan.jiebuy.bl.bill.ShopBill;
import com.misavan.jiebuy.bl.vo.CartInfo;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseWebActivity;
import com.misavan.jiebuy.ui.activitys.common.base.WebViewJS;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.activitys.common.view.BadgeView;
import com.misavan.jiebuy.ui.activitys.mobshare.MyShare;
import com.misavan.jiebuy.ui.activitys.order.OrderActivity;
import com.misavan.jiebuy.ui.activitys.shop.fragment.Cart;
import com.misavan.jiebuy.ui.adapter.shop.CarPopupListAdapter;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.xjwifi.R;

import java.util.List;

public class CommodityInfoActivity extends BaseWebActivity {
	private ImageView iv_shopping_cart;
	private TextView tv_shopping_money;
	private Button tv_determine;
	private PopupWindow popupWindow;
	private CacheManager manager;
	private ProgressDialog progressDialog;
	private ImageButton ib__nav_collect, ib__nav_share;
	private LinearLayout car_relay;
	private GoodsInfo goodsInfo;
	private ShopInfo shopInfo;
	private int payType;
	/**
	 * Quantity of this product as the web page shows it. It starts from the cart in init and moves
	 * by one on each "add" or "sub" from the page.
	 */
	private int count;
	private ShopBill shopBill = new ShopBill();
	private OrderBill orderBill = new OrderBill();
	private BadgeView buyNumView;
	private CarPopupListAdapter carpopupAdapter;
	private MyShare myShare = new MyShare();
	/**
	 * Mirrors the collect icon. It decides whether a tap on the collect button removes or adds,
	 * and only colletHandler changes it, once the server replies.
	 */
	private boolean isCollect = false;
	/**
	 * Script callbacks can't touch views directly, so they post here. Message 1002 pushes count to
	 * the page and refreshes the badge and total. Message 9001, sent when the page finishes
	 * loading, only pushes count.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1002:
				loadJs("javascript:changeBuyCount(" + count + ");");
				buyNumView.setText(Cart.getInstance().getCartNumber());
				tv_shopping_money.setText(Cart.getInstance().getCartMoney());
				break;
			case 9001:
				loadJs("javascript:changeBuyCount(" + count + ");");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ShareSDK is started before the base onCreate builds the screen, and onDestroy stops it.
		ShareSDK.initSDK(this);
		super.onCreate(savedInstanceState, R.layout.activity_commodity_info_lay);

	}
	
	

	@Override
	protected void init() {
		super.init();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			this.url = bundle.getString("url");
			this.title = bundle.getString("title");
			this.goodsInfo = (GoodsInfo) bundle.getSerializable("goodsInfo");
			this.shopInfo = (ShopInfo) bundle.getSerializable("shopInfo");
			this.payType = bundle.getInt("payType");
			// Seeds count from whatever quantity of this product the cart already holds, so
			// reopening the page shows the earlier choice.
			this.count = Cart.getInstance().getGoodsNumber(goodsInfo.getId());
		}
		this.manager = new CacheManager(getApplicationContext());
	}

	// 加载空控件 并获取点击事件
	@Override
	protected void buildConvertView() {
		super.buildConvertView();
		iv_shopping_cart = (ImageView) findViewById(R.id.iv_shopping_cart);
		tv_shopping_money = (TextView) findViewById(R.id.tv_shopping_money);
		tv_determine = (Button) findViewById(R.id.tv_determine);
		buyNumView = new BadgeView(this, iv_shopping_cart);
		buyNumView.setTextColor(Color.WHITE);
		buyNumView.setBackgroundResource(R.drawable.sign);
		buyNumView.setTextSize(12);
		car_relay = (LinearLayout) findViewById(R.id.car_relay);
		ib__nav_collect = (ImageButton) findViewById(R.id.ib__nav_collect);
		ib__nav_share = (ImageButton) findViewById(R.id.ib__nav_share);
		ib__nav_collect.setOnClickListener(this);
		ib__nav_share.setOnClickListener(this);
		// The starting collect state comes from goodsInfo's icons, checked with flag 0. That sets
		// both the icon and isCollect.
		if(CimUtils.isIcons(goodsInfo.getIcons(),0)){
			ib__nav_collect.setImageResource(R.drawable.nav_collect_pressed);
			isCollect = true;
		}else{
			ib__nav_collect.setImageResource(R.drawable.nav_collect);
			isCollect = false;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib__nav_share://分享
			// Shares the product's logo and name, with a product page address built from the
			// product id as both the link and the site field.
			myShare.shareGoods(getApplicationContext(),goodsInfo.getLogo(), goodsInfo.getName(), goodsInfo.getName(), getString(R.string.app_name), 
					"http://shop.example:86/app/touch/product_detail.html?productId="+goodsInfo.getId(), "http://shop.example:86/app/touch/product_detail.html?productId="+goodsInfo.getId());
			break;
		case R.id.ib__nav_collect://收藏
			// Only sends the request. The icon and isCollect change later in colletHandler, so a
			// failed request leaves the state as it was.
			if(isCollect){
				shopBill.productCollectRemove(colletHandler,getApplicationContext(), goodsInfo.getId());
			}else{
				shopBill.productCollect(colletHandler,getApplicationContext(), goodsInfo.getId());
			}
			break;
		case R.id.car_relay://打开购物车列表
			// The popup opens only when the cart holds goods. An empty cart gets a toast instead.
			if (Cart.getInstance().getGoodsListData().size() != 0) {
				showCarPopupwindow(v);
			} else {
				Toast.makeText(getApplicationContext(), "购物车里没有商品", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_determine://发送请求去下单
			// 提交订单
			submitOrder();
			break;

		default:
			break;
		}
	}
	/**
	 * 0 marks the item collected and RESULT_SUCCEED_OTHER unmarks it. -1 carries an error text in
	 * msg.obj, and the icon and flag stay as they were.
	 */
	private Handler colletHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				 ib__nav_collect.setImageResource(R.drawable.nav_collect_pressed);
				 isCollect = true;
				break;
			case RESULT_SUCCEED_OTHER:
				 ib__nav_collect.setImageResource(R.drawable.nav_collect);
				 isCollect = false;
				 break;
			case -1:
				StringUtils.toast(getApplicationContext(),String.valueOf(msg.obj));
				break;
            default:break;}};};	
	/**
	 * Builds a cart list popup from Cart's goods list. Each minus, add or clear edits Cart and
	 * then refreshes the total, the badge and the list, so all three always show the same cart.
	 */
	private void showCarPopupwindow(View root) {
		View view = LayoutInflater.from(root.getContext()).inflate(
				R.layout.popupwindow_goodscar, null);
		TextView goodscar_cleartv = (TextView) view
				.findViewById(R.id.goodscar_cleartv);
		ListView goodscar_listview = (ListView) view
				.findViewById(R.id.goodscar_listview);
		carpopupAdapter = new CarPopupListAdapter(view.getContext(), Cart
				.getInstance().getGoodsListData(),
				new CarPopupListAdapter.CarRevOnClickListener() {
					@Override
					public void minusCartCallback(View v,
							CarPopupListAdapter.MyViewHolder viewHolder,
							GoodsInfo goodsInfo) {
						shopBill.minusCartGoods(goodsInfo);
						// Removing the last item closes the popup, so an empty list is never left
						// open.
						if (Cart.getInstance().getGoodsListData().size() == 0) {
							popupWindow.dismiss();
						}
						tv_shopping_money
								.setText(Cart.getInstance().getCartMoney());
						buyNumView.setText(Cart.getInstance().getCartNumber());
						carpopupAdapter.notifyDataSetChanged();
					}

					@Override
					public void collectProductCallback(View v,
							CarPopupListAdapter.MyViewHolder viewHolder,
							GoodsInfo goodsInfo) {
					}

					@Override
					public void addCartCallback(View v,
							CarPopupListAdapter.MyViewHolder viewHolder,
							GoodsInfo goodsInfo) {
						// Views refresh only when the cart accepts the add.
						if (shopBill.addCartGoods(getApplicationContext(),
								goodsInfo)) {
							int[] start_location = new int[2];
							// 一个整型数组，用来存储按钮在窗口中的X、Y坐标
							v.getLocationInWindow(start_location);
							tv_shopping_money.setText(Cart.getInstance()
									.getCartMoney());
							buyNumView.setText(Cart.getInstance()
									.getCartNumber());
							carpopupAdapter.notifyDataSetChanged();
						}
					}
				});
		goodscar_listview.setAdapter(carpopupAdapter);
		// The popup is 400 px tall and focusable. With the background drawable and
		// outside-touchable set, a tap outside the popup closes it.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, 400, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		goodscar_cleartv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empties both the goods list behind the adapter and the cart itself, so the list
				// and the totals agree after clearing.
				Cart.getInstance().getGoodsListData().clear();
				Cart.getInstance().clearCart();
				carpopupAdapter.notifyDataSetChanged();
				tv_shopping_money.setText(Cart.getInstance().getCartMoney());
				buyNumView.setText(Cart.getInstance().getCartNumber());
				popupWindow.dismiss();
			}
		});
		// 弹出时将窗口调暗
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Dims the activity window while the popup is open. poponDismissListener puts alpha back
		// to 1 on any dismissal, whether by clear, by the last removal or by an outside tap.
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		popupWindow.setOnDismissListener(new poponDismissListener());

		int[] location = new int[2];
		// Places the popup above the clicked bar. For example, if the bar's top is at screen y
		// 1700, the popup's top is at 1300, and its 400 px end where the bar begins.
		root.getLocationOnScreen(location);
		popupWindow.showAtLocation((View) root.findViewById(R.id.iv_shopping_cart),
				Gravity.NO_GRAVITY, location[0], location[1]
						- popupWindow.getHeight());
		popupWindow.update();
	}

	@Override
	protected void buildListeners() {
		this.tv_determine.setOnClickListener(this);
		this.car_relay.setOnClickListener(this);
	}

	@Override
	protected void buildData() {
		// Fills the badge and total from the cart on first display, before any change.
		buyNumView.setText(Cart.getInstance().getCartNumber());
		buyNumView.setBadgePosition(2);
		buyNumView.show();
		tv_shopping_money.setText(Cart.getInstance().getCartMoney());
	}
	private void addCart() {
		if (shopBill.addCartGoods(getApplicationContext(), goodsInfo)) {
			buyNumView.setText(Cart.getInstance().getCartNumber());
			buyNumView.setBadgePosition(2);
			buyNumView.show();
			tv_shopping_money.setText(Cart.getInstance().getCartMoney());
		}
	}

	@Override
	@JavascriptInterface
	public void exec(String json) {
		// exec is a JavaScript bridge method and runs off the main thread. This listener changes
		// cart state there and hands all view and page updates to handler.
		XListeners.GetTypeListener listener = new XListeners.GetTypeListener() {
			@Override
			public void callback(int type, String operate) {
				switch (type) {
				case 1002:
					// count goes up before the cart is asked. If addCartGoods refuses, the break
					// skips the 1002 message, and neither the page nor the bar is refreshed.
					if (operate.equals("add")) {
						count = count + 1;
						if (!shopBill.addCartGoods(getApplicationContext(),goodsInfo)) {
							break;
						}
					} else if (operate.equals("sub")) {
						count = count - 1;
						shopBill.minusCartGoods(goodsInfo);
					}
					handler.sendEmptyMessage(type);
					break;
				}
			}
		};

		// Drops any call that comes within 1000 ms of the last accepted one, measured from the
		// inherited startTime. Double taps on the page therefore act once.
		if ((System.currentTimeMillis() - startTime) > 1000) {
			startTime = System.currentTimeMillis();
			// The title passed to WebViewJS is null when there is no title view.
			String title = null;
			if (tv_title != null) {
				title = String.valueOf(tv_title.getText());
			}
			WebViewJS viewJS = new WebViewJS(this, title);
			viewJS.deals(json, listener);
		}
	}

	@Override
	public void onWebViewLodingFinish() {
		handler.sendEmptyMessage(9001);
	}

	// 提交订单
	private void submitOrder() {
		// An order needs at least one cart entry. Otherwise only a toast is shown.
		if (Cart.getInstance().cart.size() > 0) {
			postCreateOrder();
		} else {
			ToastUtils.show(getApplicationContext(), "请添加商品！");
		}
	}

	// 发送请求,生成订单号
	private void postCreateOrder() {
		progressDialog = new ProgressDialog(getWindow().getContext(), "正在获取购买信息");
		long userId = manager.getUserInfo(getApplicationContext()).getId();
		long shopId = shopInfo.getId();
		List<CartInfo> infos = Cart.getInstance().cart;
		// Each cart entry becomes an object with its goods id, its quantity and a fixed type of 1.
		// For example, two of goods 5 and one of goods 8 give
		// [{"id":5,"count":2,"type":1},{"id":8,"count":1,"type":1}].
		JsonArray jsonArray = new JsonArray();
		for (CartInfo cartInfo : infos) {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("id", cartInfo.getGoodsId());
			jsonObject.addProperty("count", cartInfo.getNumber());
			jsonObject.addProperty("type", 1);
			jsonArray.add(jsonObject);
		}
		String products = new Gson().toJson(jsonArray);
		// On reply 0, the new order id from the message data starts the query step. On -1, the
		// error text is shown in the progress dialog, and the chain stops.
		orderBill.createOrder(getApplicationContext(),userId,shopId, products, 1, new Handler() {
							public void handleMessage(
									android.os.Message msg) {
								switch (msg.what) {
								case 0:
									long orderId = msg.getData().getLong("orderId");
									postQueryOrder(orderId);
									break;
								case -1:
									progressDialog.setErroMsg(String.valueOf(msg.obj));
									break;
								default:
									break;
								}
							};
						});
	}

	private void postQueryOrder(long orderId) {
		long userId = manager.getUserInfo(getApplicationContext()).getId();
		orderBill.queryOrder(getApplicationContext(),userId, orderId,
				new Handler() {
					public void handleMessage(android.os.Message msg) {
						switch (msg.what) {
						case 0:
							// 关闭对话框
							progressDialog.dismiss();
							// Hands the queried order, the shop and the pay type from the intent
							// to OrderActivity, using request code 0.
							OrderInfo orderInfoBo = (OrderInfo) msg.getData()
									.getSerializable("orderInfoBo");
							Intent intent = new Intent();
							intent.putExtra("orderInfoBo", orderInfoBo);
							intent.putExtra("shopInfo", shopInfo);
							intent.putExtra("payType", payType);
							startActivityForResult(OrderActivity.class, intent,0);
							break;
						case -1:
							// 异常
							progressDialog.setErroMsg(String.valueOf(msg.obj));
							break;
						default:
							break;
						}
						;
					};
				});
	}

	@Override
	protected void backActivity(){
		super.backActivity();
		// Result 999 is set after the base back handling runs.
		setResult(999);
	}
	@Override
	protected void backActivityBeAction() {
		super.backActivityBeAction();
		
	}
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
		// Clears pending messages on both handlers, so late replies don't update views after
		// destroy.
		handler.removeCallbacksAndMessages(null);
		colletHandler.removeCallbacksAndMessages(null);
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			// 恢复窗口亮度
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1.0f;
			getWindow().setAttributes(params);
		}
	}
}
