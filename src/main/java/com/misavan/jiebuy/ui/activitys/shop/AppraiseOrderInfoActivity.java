/*
 * Shows the goods of an existing order and lets the user order the same goods again. buildData
 * asks orderBill.queryOtherOrder for the goods of the order named by the "orderId" extra. The
 * reply on the handler field turns each GoodsInfo into a CartInfo in myCart, fills the list and
 * updates the badge and total. The submit button sends myCart as a JSON product list to
 * createOrder, then queries the new order and opens OrderActivity with it and shopInfo. A loading
 * layout hides the list and total until the first reply.
 */
package com.misavan.jiebuy.ui.activitys.shop;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.misavan.jiebuy.bl.bill.OrderBill;
import com.misavan.jiebuy.bl.vo.CartInfo;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.activitys.common.view.BadgeView;
import com.misavan.jiebuy.ui.activitys.common.view.CartAnim;
import com.misavan.jiebuy.ui.activitys.login.LoginActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderActivity;
import com.misavan.jiebuy.ui.activitys.shop.fragment.Cart;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.ui.adapter.shop.GoodsSimpleListAdapter;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看订单详情界面
 */
public class AppraiseOrderInfoActivity extends BaseActivity implements
		IErrorCode {
	private ListView appraiseOrder_list_view;
	private GoodsSimpleListAdapter goodsListAdapter;// 商品列表adapter
	private TextView appraiseorder_money_tv;// 订单总金额
	private ImageView appraiseorder_shoppingcart_iv;// 购物车
	private Button appraiseorder_sure_btn;// 提交订单按钮
	private BadgeView buyNumView;// 动画显示购物个数
	private CartAnim cartAnim;// 动画显示购物个数
	private ImageView buyImg;// 商品缩略图
	private LinearLayout tottle_lay;
	private List<GoodsInfo> goodsListData = new ArrayList<GoodsInfo>();
	//加载动画图片
	private ImageView iv_running;
	private AnimationDrawable animation;
	private RelativeLayout lay_running;
	private CacheManager cacheManager = null;
	private ProgressDialog progressDialog;	// 提示对话框
	// 未登录时跳转登录页前置为true
	private boolean callback = false;
	private OrderBill orderBill = new OrderBill();
	/**
	 * Scratch object reused by the handler loop; each goods line replaces it with a fresh instance
	 * before it is added to the cart.
	 */
	private CartInfo cartInfo = new CartInfo();
	/**
	 * Cart lines built from the fetched goods; their count decides whether submit is allowed, and
	 * their contents become the product JSON.
	 */
	private Cart myCart = new Cart();
	/**
	 * Read from the "shopInfo" extra in buildData; it supplies the shop id for createOrder and is
	 * passed on to OrderActivity.
	 */
	private ShopInfo shopInfo;
	private Long orderId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_appraiseorderinfo);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending messages on the handler field are dropped, so a late query reply does not touch
		// views after destroy.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void init() {
		isShowBack = true;
		title = "订单详情";
		cacheManager = new CacheManager(getApplicationContext());
		// Bundle.getLong returns 0 when the key is missing, so an absent "orderId" queries order
		// 0.
		orderId = getIntent().getExtras().getLong("orderId");
	}

	@Override
	public void onClick(View arg0) {
		
	}

	@Override
	protected void buildConvertView() {
		// 订单列表
		appraiseOrder_list_view = (ListView) findViewById(R.id.appraiseOrder_list_view);
		// 订单总金额
		appraiseorder_money_tv = (TextView) findViewById(R.id.appraiseorder_money_tv);
		// 购物车
		appraiseorder_shoppingcart_iv = (ImageView) findViewById(R.id.appraiseorder_shoppingcart_iv);
		// 提交订单按钮
		appraiseorder_sure_btn = (Button) findViewById(R.id.appraiseorder_sure_btn);
		// 购物车动画
		buyNumView = new BadgeView(getApplicationContext(), appraiseorder_shoppingcart_iv);
		buyNumView.setTextColor(Color.WHITE);
		buyNumView.setBackgroundResource(R.drawable.sign);
		buyNumView.setTextSize(12);
		tottle_lay = (LinearLayout) findViewById(R.id.tottle_lay);
		iv_running = (ImageView) findViewById(R.id.iv_running);
		lay_running = (RelativeLayout) findViewById(R.id.lay_running);
		if (lay_running != null) {
			// 获取加载动画
			Drawable drawable = iv_running.getBackground();
			// The iv_running background must be an AnimationDrawable, or this cast throws
			// ClassCastException.
			animation = (AnimationDrawable) drawable;
		}
		// The loading state is shown before buildData starts the query; the handler ends it on
		// both success and failure.
		startProgressDialog();
	}

	@Override
	protected void buildListeners() {
		appraiseorder_sure_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submitOrder();
			}
		});
		
		// 跳转到商品详情
		appraiseOrder_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	        @Override
	        public void onItemClick(AdapterView<?> parent, View v, int childPosition, long id) {
	        	GoodsInfo goodsInfo = (GoodsInfo) parent.getItemAtPosition(childPosition);
	        	Intent intent = new Intent();
	        	Bundle bundle = new Bundle();
	        	// The clicked product's id is appended as the productId query value of the detail
	        	// page URL.
	        	bundle.putString("url", "http://auth1.example:86/app/product_detail.html?productId=" + goodsInfo.getId());
				bundle.putString("title", goodsInfo.getName());
				intent.putExtras(bundle);
				StartActivityUtils.startActivity(AppraiseOrderInfoActivity.this, WebViewActivity.class, intent);
	        }
	    });
	}

	@Override
	protected void buildData() {
		shopInfo = (ShopInfo) getIntent().getExtras().get("shopInfo");
		// The reply comes to the handler field with what 0 and the goods list in obj, or with what
		// -1 on failure.
		orderBill.queryOtherOrder(getApplicationContext(), cacheManager.getUserInfo().getId(), orderId, handler);
		cartAnim = new CartAnim(new CartAnim.AnimationEndListener() {
			@Override
			public void callback() {
				// The animation end callback refreshes the badge and total in the same way as
				// initTottalData.
				buyNumView.setText(myCart.getCartNumber());
				appraiseorder_money_tv.setText(myCart.getCartMoney());
				buyNumView.setBadgePosition(2);
				buyNumView.show();
			}
		});
		// The adapter starts on the empty list; the success reply swaps in the fetched list
		// through setListData.
		goodsListAdapter = new GoodsSimpleListAdapter(getApplicationContext(), goodsListData);
		appraiseOrder_list_view.setAdapter(goodsListAdapter);
	}

	/**
	 * Reads the item count and total money from myCart, so it must run after the cart lines are
	 * added.
	 */
	private void initTottalData() {
		buyNumView.setText(myCart.getCartNumber());
		appraiseorder_money_tv.setText(myCart.getCartMoney());
		buyNumView.setBadgePosition(2);
		buyNumView.show();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				stopProgressDialog();
				// Unchecked cast: obj is expected to be a List<GoodsInfo> on success.
				goodsListData = (List<GoodsInfo>) msg.obj;
				// Each goods line becomes one cart line carrying its count, price, name and id;
				// for example, goods with counts 2 and 1 give two CartInfo entries with numbers 2
				// and 1. myCart.cart is only ever appended to, so a second success message would
				// add its goods on top of the earlier ones.
				for(int i=0; i<goodsListData.size();i++){
					cartInfo = new CartInfo();
					cartInfo.setNumber(goodsListData.get(i).getProducts_count());
					cartInfo.setPrice(goodsListData.get(i).getPrice());
					cartInfo.setGoodsName(goodsListData.get(i).getName());
					cartInfo.setGoodsId(goodsListData.get(i).getId());
					myCart.cart.add(cartInfo);
				}
				initTottalData();
				goodsListAdapter.setListData(goodsListData);
				break;
			case -1:
				stopProgressDialog();
				Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 提交订单
	 */
	private void submitOrder() {
		// An empty cart only shows a toast and sends no request.
		if (myCart.cart.size()>0) {
			// Without a cached user, the flag is set and login opens with the "finish" result
			// instead of creating the order.
			if (cacheManager.getUserInfo(getApplicationContext()) == null) {
				callback = true;
				Intent intent = new Intent();
				intent.putExtra("result", "finish");
				StartActivityUtils.startActivity(this,
						LoginActivity.class, intent);
			} else {
				postCreateOrder();
			}
		} else {
			ToastUtils.show(getApplicationContext(), "请添加商品！");
		}
	}

	/**
	 * 创建订单请求
	 */
	private void postCreateOrder() {
		// Both reply handlers below report into this dialog, so it must exist before createOrder
		// is called.
		progressDialog = new ProgressDialog(this,"正在获取购买信息");
		long userId = cacheManager.getUserInfo(getApplicationContext()).getId();
		long shopId = shopInfo.getId();
		List<CartInfo> infos = myCart.cart;
		JsonArray jsonArray = new JsonArray(); 
		// For example, lines (id 5, number 2) and (id 8, number 1) give
		// [{"id":5,"count":2,"type":1},{"id":8,"count":1,"type":1}].
		for (CartInfo cartInfo : infos) {
			JsonObject jsonObject = new JsonObject(); 
			jsonObject.addProperty("id", cartInfo.getGoodsId());
			jsonObject.addProperty("count", cartInfo.getNumber());
			// 1商品
			jsonObject.addProperty("type", 1);
			jsonArray.add(jsonObject);
		}
		// Gson writes the JsonArray tree out as a compact JSON string.
		String products = new Gson().toJson(jsonArray);
		orderBill.createOrder(getApplicationContext(), userId, shopId, products,
				1, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							// This local is the new order's id and shadows the field that holds
							// the order being viewed.
							long orderId = msg.getData().getLong("orderId");
							postQueryOrder(orderId);
							break;
						case -1:
							// String.valueOf turns a null obj into the text "null" instead of
							// throwing.
							progressDialog.setErroMsg(String.valueOf(msg.obj));
							break;
						}
					}
				});

	}

	/**
	 * 查询订单详情
	 * 
	 * @param orderId
	 */
	private void postQueryOrder(long orderId) {
		long userId = cacheManager.getUserInfo(getApplicationContext()).getId();
		orderBill.queryOrder(getApplicationContext(), userId, orderId,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							progressDialog.dismiss();
							// The order comes back as a Serializable in the message bundle and is
							// forwarded unchanged with shopInfo.
							OrderInfo orderInfoBo = (OrderInfo) msg.getData().getSerializable("orderInfoBo");
							Intent intent = new Intent();
							intent.putExtra("orderInfoBo", orderInfoBo);
							intent.putExtra("shopInfo", shopInfo);
							StartActivityUtils.startActivity(AppraiseOrderInfoActivity.this,OrderActivity.class, intent);
							break;
						case -1:
							progressDialog.setErroMsg(String.valueOf(msg.obj));
							break;
						}
					}
				});

	}

	// 启动动画
	public void startProgressDialog() {
		// Shows the loading layout and hides the list and total; stopProgressDialog undoes each of
		// these steps.
		lay_running.setVisibility(View.VISIBLE);
		appraiseOrder_list_view.setVisibility(View.GONE);
		tottle_lay.setVisibility(View.GONE);
		animation.start();
	}

	// 停止动画
	public void stopProgressDialog() {
		lay_running.setVisibility(View.GONE);
		appraiseOrder_list_view.setVisibility(View.VISIBLE);
		tottle_lay.setVisibility(View.VISIBLE);
		animation.stop();
		// animation.stop halts the frame drawable, while clearAnimation removes any view animation
		// still attached to the image.
		iv_running.clearAnimation();
	}
}
