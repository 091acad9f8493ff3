/*
 * Binds each AddressInfo to a receiving-address row that shows the consignee, phone and
 * city-plus-street, with a check icon marking the default address. Taps on the check, edit and
 * delete views go to the RevOnClickListener given at construction, along with the row's holder,
 * position and item. The adapter itself never changes the data. buildHolder looks up the row views
 * once, and bindViewData fills them in.
 */
package com.misavan.jiebuy.ui.adapter.address;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.xjwifi.R;

public class MyAddressAdapter extends HolderAdapter<AddressInfo> {

	/**
	 * Must be non-null once rows can be tapped, because each click handler calls it directly.
	 */
	private RevOnClickListener listener;

	public MyAddressAdapter(Context context,
			RevOnClickListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public View buildConvertView(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.item_receiving_address, null);
	}

	@Override
	public Object buildHolder(View convertView, AddressInfo t) {
		ViewHolder holder = new ViewHolder();
		holder.tvNickname = (TextView) convertView
				.findViewById(R.id.tv_nickname);
		holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_cellphone);
		holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
		holder.tvEdit = (TextView) convertView.findViewById(R.id.tv_edit);
		holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
		holder.tvChecked = (TextView) convertView.findViewById(R.id.tv_checked);
		return holder;
	}

	@Override
	public void bindViewData(View convertView, final Object holder,
			final AddressInfo t, final int position) {
		final ViewHolder viewHolder = (ViewHolder) holder;

		// An addrIsDefault of 1 shows the pressed check and makes it untappable. Any other value
		// shows the empty check, and a tap on it asks for this address to become the default.
		if (t.getAddrIsDefault() == 1) {
			setDrawable(viewHolder, R.drawable.shop_order_choice_pressed);
			// Clearing the handler also removes any handler set when this view was earlier bound
			// to a non-default address.
			viewHolder.tvChecked.setOnClickListener(null);
		}else{
			setDrawable(viewHolder, R.drawable.shop_order_choice_before);
			viewHolder.tvChecked.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The icon switches at once, before the listener is told; the item's default
					// flag is not changed here.
					setDrawable(viewHolder, R.drawable.shop_order_choice_pressed);
					listener.addressSetOnClick(v, viewHolder, position, t);
				}
			});
		}

		viewHolder.tvPhone.setText(t.getAddrMobile());
		// For example, city "X" and street "Y" are shown as "X,Y".
		viewHolder.tvAddress.setText(t.getCityabCodeName() + ","
				+ t.getAddrStreet());
		viewHolder.tvNickname.setText(t.getAddrConsignee());
		viewHolder.tvEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.addressUpdateOnClic(v, viewHolder, position, t);

			}
		});

		viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.addressDelOnClick(v, viewHolder, position, t);
			}
		});
	}

	/**
	 * Bounds are set to the drawable's minimum size because setCompoundDrawables draws with the
	 * bounds already on the drawable. The icon goes on the left of tvChecked.
	 */
	private void setDrawable(ViewHolder viewHolder, int resId) {
		Drawable drawableTop = context.getResources().getDrawable(resId);
		drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(),
				drawableTop.getMinimumHeight());
		viewHolder.tvChecked
				.setCompoundDrawables(drawableTop, null, null, null);
	}

	public class ViewHolder {
		public TextView tvNickname;
		public TextView tvPhone;
		public TextView tvAddress;
		public TextView tvEdit;
		public TextView tvDelete;
		public TextView tvChecked;
	}

	public interface RevOnClickListener {
		/**
		 * 设置该地址为默认地址
		 * 
		 * @param v
		 * @param holder
		 * @param position
		 * @param t
		 */
		public void addressSetOnClick(View v, ViewHolder holder, int position,
				AddressInfo t);

		/**
		 * 修改该地址信息
		 * 
		 * @param v
		 * @param holder
		 * @param position
		 * @param t
		 */
		public void addressUpdateOnClic(View v, ViewHolder holder, int position,
				AddressInfo t);

		/**
		 * 删除用户地址
		 * 
		 * @param v
		 * @param holder
		 * @param position
		 * @param t
		 */
		public void addressDelOnClick(View v, ViewHolder holder, int position,
				AddressInfo t);
	}
}
