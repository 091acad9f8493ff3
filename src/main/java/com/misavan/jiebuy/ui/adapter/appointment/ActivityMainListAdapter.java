/*
 * Fills each activity list row from an AppointmentInfo: organiser avatar, name, gender-and-age
 * badge, constellation, title, shop, address, start time, counts and distance. buildHolder looks
 * up the row's views once, and bindViewData writes every field on each bind, substituting defaults
 * where the avatar, name or constellation is missing. setGender draws the gender icon and the
 * badge background on the age view.
 */
package com.misavan.jiebuy.ui.adapter.appointment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.DateUtil;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.xjwifi.R;

import java.util.List;

public class ActivityMainListAdapter extends HolderAdapter<AppointmentInfo> {

	public ActivityMainListAdapter(Context context,
			List<AppointmentInfo> listData) {
		super(context, listData);
	}

	public ActivityMainListAdapter(Context context) {
		super(context);
	}

	@Override
	public View buildConvertView(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.item_activities, null);
	}

	@Override
	public Object buildHolder(View convertView, AppointmentInfo t) {
		ViewHolder holder = new ViewHolder();
		holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
		holder.tvNickname = (TextView) convertView
				.findViewById(R.id.tv_nickname);
		holder.tvAge = (TextView) convertView.findViewById(R.id.tv_age);
		holder.tvConstellation = (TextView) convertView
				.findViewById(R.id.tv_constellation);
		holder.tvTitle = (TextView) convertView
				.findViewById(R.id.tv_activity_title);
		holder.tvShopName = (TextView) convertView
				.findViewById(R.id.tv_shop_name);
		holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
		holder.tvStartTime = (TextView) convertView.findViewById(R.id.tv_date);
		holder.tvSexNumber = (TextView) convertView
				.findViewById(R.id.tv_sexnumber);
		holder.tvCreditNum = (TextView) convertView
				.findViewById(R.id.tv_credit_num);
		holder.tvDistance = (TextView) convertView
				.findViewById(R.id.tv_distance);
		holder.tvInviteType = (TextView) convertView.findViewById(R.id.tv_type);
		holder.tvVisitor = (TextView) convertView
				.findViewById(R.id.tv_visitor);
		holder.tvSignUp = (TextView) convertView.findViewById(R.id.tv_sign_up);
		holder.tvComments = (TextView) convertView
				.findViewById(R.id.tv_comments);
		holder.tvTypeName = (TextView) convertView
				.findViewById(R.id.tv_type_desc);
		holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
		return holder;
	}

	@Override
	public void bindViewData(View convertView, Object holder,
			AppointmentInfo t, int position) {
		ViewHolder viewHolder = (ViewHolder) holder;

		// The content line is hidden on every row, whatever the item holds.
		viewHolder.tvContent.setVisibility(View.GONE);

		// A null logo or the string "0" means there is no picture, so the bundled default portrait
		// is shown instead.
		if (t.getLogo() != null && !"0".equals(t.getLogo())) {
			ImageUtils.displayImage(ImageUtils.getImgUrl(t.getLogo()),viewHolder.ivAvatar);
		} else {
			viewHolder.ivAvatar.setImageResource(R.drawable.head_portrait_);
		}

		if (t.getNikeName() != null && !t.getNikeName().equals("")) {
			viewHolder.tvNickname.setText(t.getNikeName());
		} else {
			// A null or empty nickname falls back to the numeric user id.
			viewHolder.tvNickname.setText(String.valueOf(t.getUserId()));
		}

		// SEX_MALE gets the male icon on the blue badge. Any other value, null included,
		// gets the female icon on the pink badge.
		if (t.getSexCode() != null && t.getSexCode().equals(IErrorCode.SEX_MALE)) {

			setGender(viewHolder.tvAge, R.drawable.male_icons,
					R.drawable.gender_bule_rectangle_big);
		}  else {
			setGender(viewHolder.tvAge, R.drawable.female_icons,
					R.drawable.gender_pink_rectangle_big);
		}  
		// The age number is shown as it comes, with no fallback, unlike the constellation below.
		viewHolder.tvAge.setText(String.valueOf(t.getAge()));
	
		if (t.getConsName() != null && !t.getConsName().equals("")) {
			viewHolder.tvConstellation.setText(t.getConsName());
		} else {
			// A null or empty constellation name shows "未知".
			viewHolder.tvConstellation.setText("未知");
		}
		
		viewHolder.tvTitle.setText(t.getTitle());
		viewHolder.tvShopName.setText(t.getShopName());
		viewHolder.tvAddress.setText(t.getAddress());
		// The start time is formatted through DateUtil with the pattern yyyy-MM-dd HH:mm.
		viewHolder.tvStartTime.setText(String.valueOf(DateUtil.format(t.getStartDatetime(),"yyyy-MM-dd HH:mm")));
		viewHolder.tvSexNumber.setText(String.valueOf(t.getContent()));
		viewHolder.tvCreditNum.setText(String.valueOf(t.getCreditCount()));
		// Distances of 1000 or more are divided by 1000 and marked km, so 1000 itself shows in km.
		// Smaller distances stay in metres and are marked m; for example, 850 shows as "850m".
		if(t.getDis()>=1000){
			viewHolder.tvDistance.setText(t.getDis()/1000+"km");
		}else{
			viewHolder.tvDistance.setText(t.getDis()+"m");
		}
		// The invite style, the type name and the visitor, sign-up and reply counts are copied
		// straight across with no fallbacks.
		viewHolder.tvInviteType.setText(t.getInviteStyleName());
		viewHolder.tvTypeName.setText(t.getTypeName());
		viewHolder.tvVisitor.setText(String.valueOf(t.getSeeCount()));
		viewHolder.tvSignUp.setText(String.valueOf(t.getJoinCount()));
		viewHolder.tvComments.setText(String.valueOf(t.getReplyCount()));
	}
	
	/**
	 * Sets the icon's bounds to its minimum size, because setCompoundDrawables uses the existing
	 * bounds. It then places the icon left of the text and swaps the badge background, so the icon
	 * and background always change together.
	 */
	private void setGender(TextView view, int resImageId, int resBgId){
		Drawable drawableTop = context.getResources().getDrawable(resImageId);
		drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(),
				drawableTop.getMinimumHeight());
		view.setCompoundDrawables(drawableTop, null, null,
				null);
		view.setBackgroundResource(resBgId);
	}

	/**
	 * Caches the row's views so bindViewData does not have to look them up on each bind.
	 */
	private static class ViewHolder {
		public ImageView ivAvatar;
		public TextView tvNickname;
		public TextView tvAge;
		public TextView tvConstellation;
		public TextView tvTitle;
		public TextView tvShopName;
		public TextView tvAddress;
		public TextView tvStartTime;
		public TextView tvSexNumber;
		public TextView tvCreditNum;
		public TextView tvDistance;
		public TextView tvInviteType;
		public TextView tvTypeName;
		public TextView tvVisitor;
		public TextView tvSignUp;
		public TextView tvComments;
		public TextView tvContent;
	}

}
