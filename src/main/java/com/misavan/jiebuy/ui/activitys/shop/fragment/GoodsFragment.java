/*
 * Shows one shop's header details, its product categories and the products of the chosen category,
 * and lets the user add or remove goods in the shared Cart singleton, mark products as collected,
 * open a cart popup and submit an order. buildConvertView binds the views, buildConvertData builds
 * the lists and adapters and sends the shop and product requests with the fragment's handler, and
 * buildListeners wires clicks. Replies come back as messages to that handler, which fills the
 * lists and the header. Submitting runs in two steps, createOrder and then queryOrder, before
 * OrderActivity opens. Cart state is shared through Cart.getInstance(), and other screens are
 * reached through static XListeners hooks.
 */
package com.misavan.jiebuy.ui.activitys.shop.fragment;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.bill.OrderBill;
import com.misavan.jiebuy.bl.bill.ShopBill;
import com.misavan.jiebuy.bl.vo.CartInfo;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.MenuInfo;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.activitys.common.view.BadgeView;
import com.misavan.jiebuy.ui.activitys.common.view.CartAnim;
import com.misavan.jiebuy.ui.activitys.order.OrderActivity;
import com.misavan.jiebuy.ui.activitys.shop.CommodityInfoActivity;
import com.misavan.jiebuy.ui.adapter.shop.CarPopupListAdapter;
import com.misavan.jiebuy.ui.adapter.shop.GoodsListAdapter;
import com.misavan.jiebuy.ui.adapter.shop.MenuListAdapter;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.xjwifi.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoodsFragment extends BaseFragment implements IErrorCode {
	/**
	 * Created anew on each order submission in postCreateOrder. Both order reply handlers use it
	 * to show an error or to dismiss it.
	 */
	private ProgressDialog progressDialog;
	private ShopBill shopBill = new ShopBill();
	private OrderBill orderBill = new OrderBill();
	private CacheManager cacheManager = null;
	private CommonBill commonBill = new CommonBill();
	private ListView                 menuListView;            // 菜单列表
	private ListView                 goodsListView;           // 商品列表
	private MenuListAdapter          menuListAdapter;         // 菜单列表适配器
	private List<MenuInfo>           menulistData;            // 菜单列表数据
	/**
	 * Holds the first category's products when the product list arrives, and is refilled on each
	 * category click.
	 */
	private List<GoodsInfo>          goodsListData;           // 商品列表数据
	private GoodsListAdapter         goodsListAdapter;        // 商品列表适配器
	private ImageView                iv_shopping_cart;        // 购物车中选中标记
	private BadgeView                buyNumView;              // 购物车中标记的数字
	private TextView                 tv_shopping_money;       // 购物车中标记的金额
	private Button                   tv_determine;            // 确定按钮
	private ImageView                buyImg;                  // 购买阴影图片
	private CartAnim                 cartAnim;                // 购物车动画
	private LinearLayout             car_relay;
	private TextView                 shopName;
	private ImageView                wifi_iv;
	private ImageView                shiping_iv;
	private ImageView                qianbaodazhe_iv;
	private ImageView                daijinjuan_iv;
	private ImageView                dikoujuan_iv;
	private ImageView                huiyuanka_iv;
	private ImageView                paidui_iv;
	private ImageView                shiti_iv;
	private ImageView                wei_iv;
	private RatingBar				 ratingBar;
	private TextView				 shop_ev_number;
	private TextView                 shop_area;
	private TextView                 shop_distance;
	private TextView                 shop_industry;
	
	/**
	 * When true, the ShopInfo from the arguments is shown as given and no fresh shop request is
	 * made.
	 */
	private boolean                  noLoad;
	private ShopInfo                 shopInfo;
	@SuppressLint("HandlerLeak")
	private Handler                  handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// What 0 carries a product id whose collected bit is set. RESULT_SUCCEED_OTHER below
			// carries one whose bit is cleared.
			case 0:
				collect((Long)msg.obj, true);
				break;
			case PAGE_GET_LIST_YES:
				// Every entry is cast to MenuInfo. All categories go to the menu list, but only
				// the first one's products (i == 0) fill the goods list, so the screen opens on
				// the first category. An empty list leaves both lists empty.
				datalist = (List<Serializable>)msg.getData().getSerializable("datalist");
				for (int i = 0, len = datalist.size(); i < len; i++) {
					MenuInfo menuInfo = (MenuInfo)datalist.get(i);
					menulistData.add(menuInfo);
					if (i == 0) {
						List<GoodsInfo> products = menuInfo.getProducts();
						for (GoodsInfo goodsInfo : products) {
							goodsListData.add(goodsInfo);
						}
					}
				}
				menuListAdapter.notifyDataSetChanged();
				goodsListAdapter.notifyDataSetChanged();
				break;
			case PAGE_GET_LIST_NO:
				// Failure replies carry their message text in msg.obj, which is toasted as is.
				StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));
				break;
			case RESULT_SUCCEED_OTHER:
				collect((Long)msg.obj, false);
				break;
			case GET_SHOP_INFO_YES:
				shopInfo = (ShopInfo)msg.obj;
				initShopInfo(shopInfo);
				break;
			case -1:
				StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));
				break;
			// Posted by the goodsFragmentClear hook. It empties the cart and resets the shown
			// count and money to the cart's new values.
			case 999:
				Cart.getInstance().getGoodsListData().clear();
				Cart.getInstance().clearCart();
				if (goodsListAdapter != null) {
					goodsListAdapter.notifyDataSetChanged();
				}
				tv_shopping_money.setText(Cart.getInstance().getCartMoney());
				buyNumView.setText(Cart.getInstance().getCartNumber());
				break;
			}
		}
	};
	/**
	 * The last product reply, kept as a field. Only the PAGE_GET_LIST_YES case reads it.
	 */
	private List<Serializable>       datalist;
	
	@Override
	public int onMyCreateView() {
		return R.layout.shop_goods_lay;
	}
	
	@Override
	protected void init() {
		super.init();
		cacheManager = new CacheManager(getApplicationContext());
		shopInfo = (ShopInfo)getArguments().getSerializable("shopInfo");
		noLoad = getArguments().getBoolean("noLoad", false);
		payType = getArguments().getInt("payType", 0);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		XListeners.goodsFragmentClear = null;
	}

	
	/**
	 * Packs the three values into the argument bundle under the keys that init reads back.
	 */
	public static GoodsFragment newInstance(ShopInfo shopInfo, boolean noLoad, int payType) {
		GoodsFragment anotherPage = new GoodsFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("shopInfo", shopInfo);
		bundle.putBoolean("noLoad", noLoad);
		bundle.putInt("payType", payType);
		anotherPage.setArguments(bundle);
		return anotherPage;
	}
	
	/**
	 * Finds the product by id in the adapter's root list and stops at the first match. If no
	 * product matches, only the adapter is refreshed. Bit 0 of icons marks "collected", the same
	 * bit collectProductCallback tests. For example, icons 2 becomes 3 when collected.
	 */
	private void collect(long id, boolean tag) {
		List<GoodsInfo> list = goodsListAdapter.getRoot();
		for (int i = 0, len = list.size(); i < len; i++) {
			GoodsInfo good = list.get(i);
			if (good.getId() == id) {
				if (tag) {
					good.setIcons(good.getIcons() | 1);
					listRefresh();
					StringUtils.toast(getApplicationContext(), "收藏成功");
				} else {
					listRefresh();
					// ~1 clears only bit 0 and keeps every other bit.
					// For example, 3 becomes 2 and 129 becomes 128.
					good.setIcons(good.getIcons() & ~1);
					StringUtils.toast(getApplicationContext(), "收藏已取消");
				}
				break;
			}
		}
		goodsListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Asks the other collection lists to reload, but only those whose static hook is set at the
	 * moment.
	 */
	private void listRefresh() {
		if (XListeners.goodCollectFragmentListByState0 != null) {
			XListeners.goodCollectFragmentListByState0.refresh();
		}
		if (XListeners.goodCollectFragmentListByState2 != null) {
			XListeners.goodCollectFragmentListByState2.refresh();
		}
	}
	/**
	 * Shows the image when CimUtils.isIcons reports the given type set in icons, and hides it
	 * (GONE, so it takes no space) otherwise.
	 */
	private void setIcons(int icons, ImageView iv, int type) {
		if (CimUtils.isIcons(icons, type)) {
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A null ShopInfo leaves the header untouched. Each badge image is tied to one fixed type
	 * index passed to setIcons.
	 */
	private void initShopInfo(ShopInfo shopInfo) {
		if (shopInfo != null) {
			shopName.setText(shopInfo.getShopName());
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
			shop_ev_number.setText(shopInfo.getJudge()+"评价");
			shop_area.setText(shopInfo.getAreaName());
			shop_industry.setText(shopInfo.getIndustryName());

			// Distances of 1000 or more are shown divided by 1000 with "km", and smaller ones as
			// is with "m". So 2500 is shown in km, while 800 shows as "800m".
			if (shopInfo.getDis() >= 1000) {
				shop_distance.setText(shopInfo.getDis()/1000 + "km");
			} else {
				shop_distance.setText(shopInfo.getDis() + "m");
			}
		}
	}
	
	/**
	 * Besides requesting data, this starts each shop with an empty cart, creates the lists and
	 * adapters, and wires the add, minus and collect callbacks of the goods list. The views bound
	 * in buildConvertView must already exist, because the adapters are attached to them here.
	 */
	@Override
	protected void buildConvertData() {
		// With noLoad the ShopInfo passed in is shown as is. Otherwise fresh shop details are
		// requested with the current location, and the reply arrives as message GET_SHOP_INFO_YES.
		if (noLoad) {
			initShopInfo(shopInfo);
		} else {
			LocationInfo loc = commonBill.getLocationInfo(getApplicationContext());
			double x = loc.getLatitude();
			double y = loc.getLongitude();
			shopBill.getShopInfo(handler, getApplicationContext(), shopInfo.getId(), x, y);
		}
		// The product request passes the shop id and fixed further arguments. The handler's
		// PAGE_GET_LIST cases are where a product list is consumed.
		shopBill.getShopProduct(handler, getApplicationContext(), shopInfo.getId(), -1l, 0, 500);
		// Both the cart entries and its goods list are cleared, so a cart from a previous shop is
		// not carried over.
		Cart.getInstance().clearCart();
		Cart.getInstance().getGoodsListData().clear();
		menulistData = new ArrayList<MenuInfo>();
		goodsListData = new ArrayList<GoodsInfo>();
		// The badge count and money are refreshed when the flying image lands, not at the moment
		// of the click.
		cartAnim = new CartAnim(new CartAnim.AnimationEndListener() {
			@Override
			public void callback() {
				buyNumView.setText(Cart.getInstance().getCartNumber());
				tv_shopping_money.setText(Cart.getInstance().getCartMoney());
				buyNumView.setBadgePosition(2);
				buyNumView.show();
			}
		});
		menuListAdapter = new MenuListAdapter(getFragmentActivity(), menulistData);
		goodsListAdapter = new GoodsListAdapter(getFragmentActivity(), goodsListData, new GoodsListAdapter.RevOnClickListener() {
			@Override
			public void addCartCallback(View v, GoodsListAdapter.ViewHolder viewHolder, GoodsInfo goodsInfo) {
				// Only a successful add starts the animation from the clicked view's window
				// position toward the cart icon. A refused add changes nothing on screen.
				if (shopBill.addCartGoods(getApplicationContext(), goodsInfo)) {
					int[] start_location = new int[2];
					v.getLocationInWindow(start_location);
					buyImg = new ImageView(getFragmentActivity());
					buyImg.setImageResource(R.drawable.sign);
					cartAnim.setAnim(
							getFragmentActivity(),
							(ViewGroup) getFragmentActivity().getWindow().getDecorView(),
							iv_shopping_cart, buyImg, start_location);
					goodsListAdapter.notifyDataSetChanged();
				}

			}
			@Override
			public void minusCartCallback(View v, GoodsListAdapter.ViewHolder viewHolder, GoodsInfo goodsInfo) {
				// Removing has no animation, so the totals and badge are updated at once.
				shopBill.minusCartGoods(goodsInfo);
				tv_shopping_money.setText(Cart.getInstance().getCartMoney());
				buyNumView.setText(Cart.getInstance().getCartNumber());
				goodsListAdapter.notifyDataSetChanged();
			}
			@Override
			public void collectProductCallback(View v, GoodsListAdapter.ViewHolder viewHolder, GoodsInfo goodsInfo) {
				// A product with the collected bit set is uncollected, otherwise it is collected.
				// The reply comes back to the handler, which flips the bit in collect.
				if (CimUtils.isIcons(goodsInfo.getIcons(), 0)) {// 收藏
					shopBill.productCollectRemove(handler, getApplicationContext(), goodsInfo.getId());
				} else {
					shopBill.productCollect(handler, getApplicationContext(), goodsInfo.getId());
				}
			}
		});
		menuListView.setAdapter(menuListAdapter);
		goodsListView.setAdapter(goodsListAdapter);
		goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> groupListAdapter, View v, int childPosition, long id) {
				// The clicked position indexes goodsListData directly, which is the list the goods
				// adapter was built on.
				showGoodsPopup(v, goodsListData.get(childPosition));
			}
		});
	}
	
	@Override
	protected void buildConvertView(View view) {
		menuListView = (ListView) view.findViewById(R.id.menu_list_view);
		goodsListView = (ListView) view.findViewById(R.id.goods_list_view);
		iv_shopping_cart = (ImageView) view.findViewById(R.id.iv_shopping_cart);
		buyNumView = new BadgeView(getFragmentActivity(), iv_shopping_cart);
		buyNumView.setTextColor(Color.WHITE);
		buyNumView.setBackgroundResource(R.drawable.sign);
		buyNumView.setTextSize(12);
		tv_determine = (Button) view.findViewById(R.id.tv_determine);
		tv_shopping_money = (TextView) view.findViewById(R.id.tv_shopping_money);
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
		car_relay = (LinearLayout) view.findViewById(R.id.car_relay);
	}
	@Override
	protected void buildListeners() {
		tv_determine.setOnClickListener(this);
		car_relay.setOnClickListener(this);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listAdapter, View v, int childPosition, long id) {
				// Marks the clicked category as selected, empties the adapter's list data and adds
				// the chosen category's products to goodsListData in their given order.
				menuListAdapter.setSelectItem(childPosition);
				menuListAdapter.notifyDataSetChanged();
				goodsListAdapter.getListData().clear();
				MenuInfo menuInfo = (MenuInfo) listAdapter.getItemAtPosition(childPosition);
				List<GoodsInfo> products = menuInfo.getProducts();
				GoodsInfo goodsInfo;
				int len = products.size();
				for (int i = 0; i < len; i++) {
					goodsInfo = products.get(i);
					goodsListData.add(goodsInfo);
				}
				goodsListAdapter.notifyDataSetChanged();
			}
		});
		// The hook does not clear the cart directly. It posts message 999 so the clearing and view
		// updates run through the handler.
		XListeners.goodsFragmentClear = new XListeners.GoodsFragmentClear() {
			@Override
			public void clear() {
				if (handler != null) {
					handler.sendEmptyMessage(999);
				}
			}
		};
		
		
	}
	
	/**
	 * 提交订单
	 */
	private void submitOrder() {
		// An order is sent only when the cart has at least one entry, otherwise a toast asks for
		// goods.
		if (Cart.getInstance().cart.size()>0) {
			postCreateOrder();
		}else {
			ToastUtils.show(getApplicationContext(), "请添加商品！");
		}
	}
	
	/**
	 * 商品下单
	 */
	private void postCreateOrder(){
		// Each cart entry becomes one JSON object. A cart holding 2 of goods 7 gives
		// [{"id":7,"count":2,"type":1}], sent as a string with the user and shop ids.
		progressDialog = new ProgressDialog(getFragmentActivity(), "正在获取购买信息");
		long userId = cacheManager.getUserInfo(getApplicationContext()).getId();
		long shopId = shopInfo.getId();
		List<CartInfo> infos = Cart.getInstance().cart;
		JsonArray jsonArray = new JsonArray();
		for (CartInfo cartInfo : infos) {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("id", cartInfo.getGoodsId());
			jsonObject.addProperty("count", cartInfo.getNumber());
			// Every entry is sent with the same fixed type value 1.
			jsonObject.addProperty("type", 1);
			jsonArray.add(jsonObject);
		}
		String products = new Gson().toJson(jsonArray);
		// A reply with what 0 carries the new orderId and goes on to the query step. What -1 puts
		// its text into the progress dialog. Any other code is ignored and the dialog stays open.
		orderBill.createOrder(getApplicationContext(), userId, shopId, products, 1, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				if (what==0) {
					long orderId = msg.getData().getLong("orderId");
					postQueryOrder(orderId);
				}if (what==-1) {
					progressDialog.setErroMsg(String.valueOf(msg.obj));
				}
			}
		});
	}
	
	/**
	 * Defaults to 0 and is overwritten from the arguments in init. It is passed on unchanged to
	 * OrderActivity and CommodityInfoActivity.
	 */
	private int payType = 0;
	
	/**
	 * 查询订单
	 * @param orderId 订单ID
	 */
	private void postQueryOrder(long orderId){
		// Second order step. On success it dismisses the dialog and opens OrderActivity with the
		// returned OrderInfo, the shop and payType, using request code 0. On -1 it shows the error
		// in the dialog.
		long userId = cacheManager.getUserInfo(getApplicationContext()).getId();
		orderBill.queryOrder(getApplicationContext(), userId, orderId, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				if (what==0) {
					progressDialog.dismiss();
					OrderInfo orderInfoBo = (OrderInfo)msg.getData().getSerializable("orderInfoBo");
					Intent intent = new Intent();
					intent.putExtra("orderInfoBo", orderInfoBo);
					intent.putExtra("shopInfo", shopInfo);
					intent.putExtra("payType", payType);
					startActivityForResult(OrderActivity.class, intent, 0);
				}if (what==-1) {
					progressDialog.setErroMsg(String.valueOf(msg.obj));
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_relay:
			// The cart popup opens only when the cart's goods list has entries. Otherwise a short
			// toast says the cart is empty.
			if (Cart.getInstance().getGoodsListData().size() != 0) {
				showCarPopupwindow(v);
			} else {
				Toast.makeText(getApplicationContext(), "购物车里没有商品", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_determine:
			submitOrder();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Opens a product dialog with its own CartAnim, whose end callback updates the badge and money
	 * like the list's. Its add animation is drawn over the clicked row's root view instead of the
	 * activity's decor view.
	 */
	private void showGoodsPopup(View view, GoodsInfo goodsInfo){
		CartAnim cartAnimPopup = new CartAnim(new CartAnim.AnimationEndListener() {
			@Override
			public void callback() {
				buyNumView.setText(Cart.getInstance().getCartNumber());
				tv_shopping_money.setText(Cart.getInstance().getCartMoney());
				buyNumView.setBadgePosition(2);
				buyNumView.show();
				
			}
		});
		new GoodsAlertDialog(getFragmentActivity(), goodsInfo, new GoodsListAdapter.RevOnClickListener() {
			@Override
			public void minusCartCallback(View v, GoodsListAdapter.ViewHolder viewHolder,
					GoodsInfo goodsInfo) {
				shopBill.minusCartGoods(goodsInfo);
				tv_shopping_money.setText(Cart.getInstance().getCartMoney());
				buyNumView.setText(Cart.getInstance().getCartNumber());
				goodsListAdapter.notifyDataSetChanged();
				
			}

			@Override
			public void addCartCallback(View v, GoodsListAdapter.ViewHolder viewHolder,
					GoodsInfo goodsInfo) {
				if (shopBill.addCartGoods(getApplicationContext(), goodsInfo)) {
					int[] start_location = new int[2];
					v.getLocationInWindow(start_location);
					buyImg = new ImageView(getFragmentActivity());
					buyImg.setImageResource(R.drawable.sign);
					ViewGroup rootViewGroup = (ViewGroup)view.getRootView();
					cartAnimPopup.setAnim(
							getFragmentActivity(),
							rootViewGroup,
							iv_shopping_cart, buyImg, start_location);
					goodsListAdapter.notifyDataSetChanged();
				}
			}

			// Collecting is not offered from this dialog, so the callback does nothing.
			@Override
			public void collectProductCallback(View v, GoodsListAdapter.ViewHolder viewHolder,
					GoodsInfo goodsInfo) {
			}
			
		}, new RevViewInfoOnClickListener() {
			
			@Override
			public void viewInfoCallback(GoodsInfo goodsInfo) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://shop.example:86/app/product_detail.html?productId=" +goodsInfo.getId());
				bundle.putString("title", goodsInfo.getName());
				bundle.putSerializable("goodsInfo", goodsInfo);
				bundle.putInt("payType", payType);
				bundle.putSerializable("shopInfo", shopInfo);
				intent.putExtras(bundle);
				startActivityForResult(CommodityInfoActivity.class, intent, 999);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 999:
			goodsListAdapter.notifyDataSetChanged();
			break;
		}
	}
	/**
	 * Created on each showCarPopupwindow call. The minus callback dismisses it through this field.
	 */
	private PopupWindow              popupWindow;             
	private CarPopupListAdapter      carpopupAdapter;
	/**
	 * Builds a cart popup over the cart's goods list, dims the activity window while it is open,
	 * and places the popup right above the clicked bar.
	 */
	private void showCarPopupwindow(View root){
		View view = LayoutInflater.from(root.getContext()).inflate(R.layout.popupwindow_goodscar, null);
		TextView goodscar_cleartv = (TextView) view.findViewById(R.id.goodscar_cleartv);
		ListView goodscar_listview = (ListView) view.findViewById(R.id.goodscar_listview);
		carpopupAdapter = new CarPopupListAdapter(view.getContext(), Cart.getInstance().getGoodsListData(), new CarPopupListAdapter.CarRevOnClickListener() {
			
			@Override
			public void minusCartCallback(View v, CarPopupListAdapter.MyViewHolder viewHolder,
					GoodsInfo goodsInfo) {
				shopBill.minusCartGoods(goodsInfo);
				// Removing the last item closes the popup, and the dismiss listener then restores
				// the window's alpha.
				if (Cart.getInstance().getGoodsListData().size() == 0) {
					popupWindow.dismiss();
				}
				tv_shopping_money.setText(Cart.getInstance().getCartMoney());
				buyNumView.setText(Cart.getInstance().getCartNumber());
				goodsListAdapter.notifyDataSetChanged();
				carpopupAdapter.notifyDataSetChanged();
			}
			@Override
			public void collectProductCallback(View v, CarPopupListAdapter.MyViewHolder viewHolder,
					GoodsInfo goodsInfo) {
			}
			@Override
			public void addCartCallback(View v, CarPopupListAdapter.MyViewHolder viewHolder,
					GoodsInfo goodsInfo) {
				// Inside the popup, totals are updated at once without a flying animation, and
				// both lists are refreshed so the counts agree.
				if (shopBill.addCartGoods(getApplicationContext(), goodsInfo)) {
					int[] start_location = new int[2];
					v.getLocationInWindow(start_location);
					buyImg = new ImageView(v.getContext());
					buyImg.setImageResource(R.drawable.sign);
					tv_shopping_money.setText(Cart.getInstance().getCartMoney());
					buyNumView.setText(Cart.getInstance().getCartNumber());
					goodsListAdapter.notifyDataSetChanged();
					carpopupAdapter.notifyDataSetChanged();
				}
			}
		});
		goodscar_listview.setAdapter(carpopupAdapter);
		// Height is 300dp converted to pixels, and the added 0.5 makes the int cast round to
		// nearest. At density 2.0 that is 600.5, stored as 600. At 1.5 it is 450.5, stored as 450.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, (int) (300 * getFragmentActivity().getResources().getDisplayMetrics().density + 0.5f), true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A translucent black background, used together with focusable and outside-touchable set
		// above.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		goodscar_cleartv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clearing empties the cart's goods list and its entries, refreshes both lists and
				// the totals, then closes the popup.
				Cart.getInstance().getGoodsListData().clear();
				Cart.getInstance().clearCart();
				goodsListAdapter.notifyDataSetChanged();
				carpopupAdapter.notifyDataSetChanged();
				tv_shopping_money.setText(Cart.getInstance().getCartMoney());
				buyNumView.setText(Cart.getInstance().getCartNumber());
				popupWindow.dismiss();
			}
		});
		// The window is dimmed to half alpha while the popup is shown. poponDismissListener sets
		// it back to 1.
		WindowManager.LayoutParams params =getFragmentActivity(). getWindow().getAttributes();
		params.alpha = 0.5f;
		getFragmentActivity().getWindow().setAttributes(params);	
		popupWindow.setOnDismissListener(new poponDismissListener());
		//  显示在控件的上方
		int[] location = new int[2];
		// The y offset puts the popup's bottom edge at the top of the clicked view. A view at
		// screen y 1500 with a 600px popup gives y 900.
		root.getLocationOnScreen(location);
		popupWindow.showAtLocation((View) root.findViewById(R.id.iv_shopping_cart), Gravity.NO_GRAVITY,
				location[0], location[1] - popupWindow.getHeight());
		popupWindow.update();
	}
	
	
	/**
	 * Restores full window alpha on every dismissal of the cart popup, whether by the outside
	 * touch, the clear button or emptying the cart.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			WindowManager.LayoutParams params = getFragmentActivity().getWindow().getAttributes();
			params.alpha = 1f;
			getFragmentActivity().getWindow().setAttributes(params);
		}
	}
	/**
	 * Callback for the product dialog's request to open the full product detail screen.
	 */
	public interface RevViewInfoOnClickListener {
		void viewInfoCallback(GoodsInfo goodsInfo);
	}
	@Override
	public void onResume() {
		super.onResume();
		goodsListAdapter.notifyDataSetChanged();
		if (carpopupAdapter != null) {
			carpopupAdapter.notifyDataSetChanged();
		}
		tv_shopping_money.setText(Cart.getInstance().getCartMoney());
		buyNumView.setText(Cart.getInstance().getCartNumber());
		buyNumView.show();
	}
}
