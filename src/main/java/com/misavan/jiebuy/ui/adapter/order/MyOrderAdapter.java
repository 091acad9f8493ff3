/*
 * Renders a list of orders, one row per OrderInfo. Each row shows the shop name and feature icons,
 * a nested ListView of the order's products, totals, the creation date, a status text and action
 * buttons chosen from the order and refund states. buildConvertView inflates the row, buildHolder
 * caches its views in a ViewHolder, and bindViewData fills them from one order; bindViewData casts
 * its holder argument, so it must receive an object made by buildHolder. Every button press and
 * every tap on a product in the nested list goes to the RevOnClickListener given at construction,
 * together with the row's holder and order. The nested list gets a fixed height equal to its
 * measured children, so all products show at once.
 */
package com.misavan.jiebuy.ui.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.uitl.DateUtil;
import com.misavan.jiebuy.uitl.NumberUtil;
import com.misavan.xjwifi.R;

public class MyOrderAdapter extends HolderAdapter<OrderInfo> {
	/**
	 * Kept so bindViewData can build a MyOrderChildrenAdapter for each order's products.
	 */
	public Context context;
	/**
	 * Receives every click from every row. It is called without a null check, so it must be
	 * non-null before any button or product is tapped.
	 */
	public RevOnClickListener listener;

	public MyOrderAdapter(Context context, RevOnClickListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Each callback receives the clicked view, the row's ViewHolder and the order the row held
	 * when it was bound. orderInfoOnClic fires for a tap on any product in the nested list,
	 * whatever its position.
	 */
	public interface RevOnClickListener {
		public void orderInfoOnClic(View v, ViewHolder holder, OrderInfo orderInfo);
		public void orderRefundOnClick(View v, ViewHolder holder, OrderInfo orderInfo);

		public void orderReceiveOnClick(View v, ViewHolder holder, OrderInfo orderInfo);

		public void orderAppraiseOnClick(View v, ViewHolder holder, OrderInfo orderInfo);

		public void orderPayOnClick(View v, ViewHolder holder, OrderInfo orderInfo);

		public void orderDelOnClick(View v, ViewHolder holder, OrderInfo orderInfo);

		public void orderCloseOnClick(View v, ViewHolder holder, OrderInfo orderInfo);
	}

	@Override
	public View buildConvertView(LayoutInflater layoutInflater) {

		View view = layoutInflater.inflate(R.layout.order_list_item, null);
		return view;
	}

	@Override
	public Object buildHolder(View convertView, OrderInfo t) {
		ViewHolder holder = new ViewHolder();
		holder.listView = (ListView) convertView.findViewById(R.id.list_view);
		holder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
		holder.wifi_iv = (ImageView) convertView.findViewById(R.id.wifi_iv);
		holder.shiping_iv = (ImageView) convertView.findViewById(R.id.shiping_iv);
		holder.qianbaodazhe_iv = (ImageView) convertView.findViewById(R.id.qianbaodazhe_iv);
		holder.daijinjuan_iv = (ImageView) convertView.findViewById(R.id.daijinjuan_iv);
		holder.dikoujuan_iv = (ImageView) convertView.findViewById(R.id.dikoujuan_iv);
		holder.huiyuanka_iv = (ImageView) convertView.findViewById(R.id.huiyuanka_iv);
		holder.paidui_iv = (ImageView) convertView.findViewById(R.id.paidui_iv);
		holder.shiti_iv = (ImageView) convertView.findViewById(R.id.shiti_iv);
		holder.wei_iv = (ImageView) convertView.findViewById(R.id.wei_iv);

		holder.tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status);
		holder.tv_createtime = (TextView) convertView.findViewById(R.id.tv_createtime);
		holder.tv_product_num = (TextView) convertView.findViewById(R.id.tv_product_num);
		holder.tv_product_price = (TextView) convertView.findViewById(R.id.tv_product_price);
		holder.tv_product_num_right = (TextView) convertView.findViewById(R.id.tv_product_num_right);

		//按钮
		holder.bt_order_refund = (Button) convertView.findViewById(R.id.bt_order_refund);//退款按钮
		holder.bt_order_receive = (Button) convertView.findViewById(R.id.bt_order_receive);//收货按钮
		holder.bt_order_appraise = (Button) convertView.findViewById(R.id.bt_order_appraise);//评价按钮
		holder.bt_order_close = (Button) convertView.findViewById(R.id.bt_order_close);//关闭订单
		holder.bt_order_del = (Button) convertView.findViewById(R.id.bt_order_del);//删除订单
		holder.bt_order_pay = (Button) convertView.findViewById(R.id.bt_order_pay);//支付订单
		return holder;
	}

	/**
	 * Sets the refund button and, for some states, replaces the status text, so it must be called
	 * after the caller has set that text. States 0 and 4 only label and show the button and leave
	 * the caller's status. States 1, 2 and 3 also replace the status; for example, state 3 shows
	 * the refused-refund text with a refund-again label. Any other value changes nothing, so the
	 * button stays as the caller left it, which is hidden when called from bindViewData.
	 */
	public static void refundState(int state, Button bt_order_refund, TextView tv_order_status) {
		switch (state) {
			case 0:
				bt_order_refund.setText("申请退款");
				bt_order_refund.setVisibility(View.VISIBLE);
				break;
			case 1:
				bt_order_refund.setText("查看退款");
				tv_order_status.setText("退款中");
				bt_order_refund.setVisibility(View.VISIBLE);
				break;
			case 2:
				bt_order_refund.setText("查看退款");
				tv_order_status.setText("退款成功");
				bt_order_refund.setVisibility(View.VISIBLE);
				break;
			case 3:
				bt_order_refund.setText("再次退款");
				tv_order_status.setText("卖家已拒绝退款");
				bt_order_refund.setVisibility(View.VISIBLE);
				break;
			case 4:
				bt_order_refund.setText("再次退款");
				bt_order_refund.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void bindViewData(View convertView, Object holder, final OrderInfo t, int position) {
		final ViewHolder viewHolder = (ViewHolder) holder;
		// A fresh child adapter is made on every bind, holding this order's product list.
		MyOrderChildrenAdapter mAdapter = new MyOrderChildrenAdapter(context,t.products);

		viewHolder.listView.setAdapter(mAdapter);

		// Must come after setAdapter, because the height helper returns without changing anything
		// when the list has no adapter.
		setListViewHeightBasedOnChildren(viewHolder.listView);

		viewHolder.tv_shop_name.setText(t.getShopInfo().getShopName());

		// Each of the nine icon views is tied to a fixed type index from 0 to 8. It is shown only
		// when CimUtils.isIcons reports that type in the shop's icons value.
		setIcons(t.getShopInfo().getIcons(), viewHolder.paidui_iv, 0);
		setIcons(t.getShopInfo().getIcons(), viewHolder.shiping_iv, 1);
		setIcons(t.getShopInfo().getIcons(), viewHolder.wifi_iv, 2);
		setIcons(t.getShopInfo().getIcons(), viewHolder.dikoujuan_iv, 3);
		setIcons(t.getShopInfo().getIcons(), viewHolder.huiyuanka_iv, 4);
		setIcons(t.getShopInfo().getIcons(), viewHolder.daijinjuan_iv, 5);
		setIcons(t.getShopInfo().getIcons(), viewHolder.qianbaodazhe_iv, 6);
		setIcons(t.getShopInfo().getIcons(), viewHolder.shiti_iv, 7);
		setIcons(t.getShopInfo().getIcons(), viewHolder.wei_iv, 8);

		// The count is concatenated into a string because TextView.setText with a bare int would
		// treat it as a resource id.
		viewHolder.tv_product_num.setText(t.getProductsCount() + "");
		viewHolder.tv_product_price.setText("￥" + NumberUtil.parseDecimalFormat(t.getPayMoney()));
		viewHolder.tv_createtime.setText("下单时间:" + DateUtil.format(t.getCreateTime(), "yyyy-MM-dd"));


		//订单状态
		viewHolder.bt_order_refund.setVisibility(View.GONE);//退款
		viewHolder.bt_order_receive.setVisibility(View.GONE);//收货
		viewHolder.bt_order_appraise.setVisibility(View.GONE);//评价
		viewHolder.bt_order_close.setVisibility(View.GONE);//关闭
		viewHolder.bt_order_del.setVisibility(View.GONE);//删除
		viewHolder.bt_order_pay.setVisibility(View.GONE);//支付

		// Status 1 is unpaid and offers close and pay. Statuses 2, 3 and 4 are paid and hand the
		// refund button to refundState. Status 5 offers delete, plus appraise when the evaluation
		// state is 2. Status 8 offers delete. Any other code shows the unknown text with every
		// button hidden.
		if (t.getOrderStatus() == 1) {//待付款
			viewHolder.tv_order_status.setText("未付款");
			viewHolder.tv_product_num_right.setText("件商品，未付: ");
			viewHolder.bt_order_close.setVisibility(View.VISIBLE);
			viewHolder.bt_order_pay.setVisibility(View.VISIBLE);
		} else if (t.getOrderStatus() == 2) {//已付款，待发货
			viewHolder.tv_product_num_right.setText("件商品，实付: ");
			// Way 1 shows the waiting-for-merchant-confirmation text and way 2 the
			// awaiting-shipment text. The refundState call below may still overwrite either.
			if (t.getWay() == 1) {
				viewHolder.tv_order_status.setText("等待商家确认订单");
			} else if (t.getWay() == 2) {
				viewHolder.tv_order_status.setText("待发货");
			}
			// Runs after the status text is set so that refund states 1 to 3 can replace it. For
			// example, a paid order with refund state 1 ends up showing the in-refund text.
			refundState(t.getRefundState(), viewHolder.bt_order_refund, viewHolder.tv_order_status);
		} else if (t.getOrderStatus() == 3) {//卖家已发货，待收货
			viewHolder.tv_order_status.setText("待收货");
			viewHolder.tv_product_num_right.setText("件商品，实付: ");
			refundState(t.getRefundState(), viewHolder.bt_order_refund, viewHolder.tv_order_status);
			viewHolder.bt_order_receive.setVisibility(View.VISIBLE);
		} else if (t.getOrderStatus() == 4) {//待消费
			viewHolder.tv_order_status.setText("未消费");
			viewHolder.tv_product_num_right.setText("件商品，实付: ");
			refundState(t.getRefundState(), viewHolder.bt_order_refund, viewHolder.tv_order_status);
		} else if (t.getOrderStatus() == 5) {//交易成功
			viewHolder.tv_product_num_right.setText("件商品，实付: ");
			if (t.getEvaluateState() == 2) {//待评价
				viewHolder.tv_order_status.setText("待评价");
				viewHolder.bt_order_appraise.setVisibility(View.VISIBLE);
				viewHolder.bt_order_del.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv_order_status.setText("交易成功");
				viewHolder.bt_order_del.setVisibility(View.VISIBLE);
			}
		} else if (t.getOrderStatus() == 8) {//已经关闭状态
			viewHolder.tv_order_status.setText("交易关闭");
			viewHolder.bt_order_del.setVisibility(View.VISIBLE);
			if (t.getRefundState() == 2) { //已经退款成功状态的话
				viewHolder.tv_order_status.setText("已成功退款");
				viewHolder.bt_order_refund.setText("查看退款");
				viewHolder.bt_order_refund.setVisibility(View.VISIBLE);
			}

		} else {
			viewHolder.tv_order_status.setText("未知");
		}

		// Listeners are attached to every button whatever its visibility; hidden buttons take no
		// taps. Each closure captures this bind's holder and order, so a callback reports the
		// order shown when the row was bound.
		viewHolder.bt_order_refund.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.orderRefundOnClick(v, viewHolder, t);
			}
		});

		viewHolder.bt_order_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.orderCloseOnClick(v, viewHolder, t);
			}
		});
		viewHolder.bt_order_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.orderDelOnClick(v, viewHolder, t);
			}
		});

		viewHolder.bt_order_receive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.orderReceiveOnClick(v, viewHolder, t);
			}
		});
		viewHolder.bt_order_appraise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.orderAppraiseOnClick(v, viewHolder, t);
			}
		});

		viewHolder.bt_order_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.orderPayOnClick(v, viewHolder, t);
			}
		});

		// The item index and id are ignored. Tapping any product reports the whole order, with the
		// tapped product row as the view.
		viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				listener.orderInfoOnClic(view,viewHolder,t);
			}
		});

	}


	/**
	 * Views looked up once in buildHolder. The holder is also passed to the listener callbacks so
	 * they can change the row.
	 */
	public static class ViewHolder {
		public ListView listView;
		public ImageView shiping_iv;
		public ImageView wifi_iv;
		public ImageView qianbaodazhe_iv;
		public ImageView daijinjuan_iv;
		public ImageView dikoujuan_iv;
		public ImageView huiyuanka_iv;
		public ImageView paidui_iv;
		public ImageView shiti_iv;
		public ImageView wei_iv;
		public TextView tv_shop_name;
		public TextView tv_order_status;
		public TextView tv_createtime;
		public TextView tv_product_num;
		public TextView tv_product_num_right;
		public TextView tv_product_price;
		//按钮
		public Button bt_order_refund;//退款按钮
		public Button bt_order_receive;//收货按钮
		public Button bt_order_appraise;//评价按钮
		public Button bt_order_close;//关闭订单
		public Button bt_order_del;//删除订单
		public Button bt_order_pay;//支付订单
	}

	/**
	 * Shows iv when the icons value includes the given type, and otherwise sets it to GONE so that
	 * missing icons take no space.
	 */
	private void setIcons(int icons, ImageView iv, int type) {
		if (CimUtils.isIcons(icons, type)) {
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}
	}

	/**
	 * 动态设置ListView的高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// Each child is built anew with a null convertView and measured with spec 0. Spec 0 is
		// MeasureSpec.UNSPECIFIED with size 0, so the child reports its natural height.
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight(); // item.getMeasuredHeight() 获取子项的高度；
		}
		// The height is the children's heights plus one divider between each pair. For example,
		// three rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		//listView.getDividerHeight()获取子项间分隔符占用的高度
		//params.height最后得到整个ListView完整显示需要的高度
		params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

}
