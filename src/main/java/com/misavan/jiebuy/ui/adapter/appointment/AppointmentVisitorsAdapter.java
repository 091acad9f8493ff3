/*
 * Fills each row of an activity's visitor list from a Visitor: round avatar, name, gender-and-age
 * badge, visit time, distance, constellation and signature. buildHolder caches the row views once,
 * and bindViewData rewrites them on each bind, using defaults where the logo, name or birthday is
 * missing.
 */
package com.misavan.jiebuy.ui.adapter.appointment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.Visitor;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.uitl.DateUtil;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.xjwifi.R;

import java.util.List;

public class AppointmentVisitorsAdapter extends HolderAdapter<Visitor> {

	
	public AppointmentVisitorsAdapter(Context context) {
		super(context);
	}

	public AppointmentVisitorsAdapter(Context context,
			List<Visitor> listData) {
		super(context, listData);
	}

	@Override
	public View buildConvertView(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.item_activity_visitors, null);
	}

	@Override
	public Object buildHolder(View convertView, Visitor t) {
		ViewHolder holder = new ViewHolder();
		// The avatar view is cast to RoundImageView, so the layout's iv_avatar must be that view
		// type or the cast fails.
		holder.ivAvatar = (RoundImageView) convertView.findViewById(R.id.iv_avatar);
		holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
		holder.tvAge = (TextView) convertView.findViewById(R.id.tv_age);
		holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
		holder.tvDis = (TextView) convertView.findViewById(R.id.tv_dis);
		holder.tvColle = (TextView) convertView.findViewById(R.id.tv_cons);
		holder.tvSign = (TextView) convertView.findViewById(R.id.tv_sign);
		return holder;
	}

	@Override
	public void bindViewData(View convertView, Object holder, Visitor t, int position) {
		ViewHolder viewHolder = (ViewHolder) holder;

		// A null logo id or the string "0" shows the bundled placeholder instead of loading an
		// image.
		if (t.getLogoId() != null && !"0".equals(t.getLogoId())) {
			ImageUtils.displayImage(ImageUtils.getImgUrl(t.getLogoId()),viewHolder.ivAvatar);
		} else {
			viewHolder.ivAvatar.setImageResource(R.drawable.pic);
		}

		// 信长的昵称
		if (t.getName() != null && !t.getName().equals("")) {
			viewHolder.tvNickname.setText(t.getName());
		} else {
			// A null or empty name falls back to the visitor's id.
			viewHolder.tvNickname.setText(String.valueOf(t.getVisitorId()));
		}
		// 信长的年龄
		if (t.getSexCode() != null && t.getSexCode().equals(IErrorCode.SEX_MALE)) {
			// SEX_MALE gets the male icon on the blue badge. Anything else, null included,
			// gets the female icon on the pink badge.
			Drawable drawableTop = context.getResources().getDrawable(R.drawable.male_icons);
			drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(),
					drawableTop.getMinimumHeight());
			viewHolder.tvAge.setCompoundDrawables(drawableTop, null, null,
					null);
			viewHolder.tvAge
					.setBackgroundResource(R.drawable.gender_bule_rectangle_big);
		} else {
			Drawable drawableTop = context.getResources().getDrawable(
					R.drawable.female_icons);
			drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(),
					drawableTop.getMinimumHeight());
			viewHolder.tvAge.setCompoundDrawables(drawableTop, null, null,
					null);
			viewHolder.tvAge
					.setBackgroundResource(R.drawable.gender_pink_rectangle_big);
		}
		
		// A birthday of 0 or below shows age "0". If DateUtil.getAge throws, the trace is printed
		// and the age text is left as it was.
		if (t.getBirthday() > 0) {
			try{
				viewHolder.tvAge.setText(String.valueOf(DateUtil.getAge(t.getBirthday())));
			}catch(Exception e){
				e.printStackTrace();
			}
		} else {
			viewHolder.tvAge.setText("0");
		}
		
		// The visit time arrives already formatted as a string and is shown unchanged.
		viewHolder.tvTime.setText(t.getCreatedDateStr());
		// The distance text comes from CimUtils.diatance rather than from the km/m split used in
		// the activity list.
		viewHolder.tvDis.setText(CimUtils.diatance(t.getDis()));
		// As with the age, the constellation is looked up only for a birthday above 0; otherwise it is "未知".
		viewHolder.tvColle.setText(t.getBirthday() > 0 ? DateUtil.getConstellation(t.getBirthday()) : "未知");
		// Shows the signature after a fixed "[签名]" label.
		viewHolder.tvSign.setText("[签名]"+t.getSignature());
	}

	/**
	 * Holds the row's views so each bind reuses them instead of searching the layout again.
	 */
	class ViewHolder {
		public RoundImageView ivAvatar;
		public TextView tvNickname;
		public TextView tvTime;
		public TextView tvAge;
		public TextView tvDis;
		public TextView tvColle;
		public TextView tvSign;
	}

}
