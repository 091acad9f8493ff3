/*
 * Lists the people who signed up for one activity. Each row shows the avatar, name, gender-and-age
 * badge, constellation and phone, with chat and accept buttons. bindViewData fills a row from an
 * AppointmentInfo and sets the accept button's look from the item's selected flag. Taps on both
 * buttons go to the RevOnClickListener with the holder, position and item, and the adapter never
 * changes the selected flag itself.
 */
package com.misavan.jiebuy.ui.adapter.appointment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.AppointmentBill;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.DateUtil;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.xjwifi.R;

import java.util.List;

public class AppointmentSingnAdapter extends HolderAdapter<AppointmentInfo> {

	private RevOnClickListener mOnclickListener;
	private AppointmentBill mAppoBill = new AppointmentBill();
	/**
	 * The activity id is given by the first constructor; the list-only constructor leaves it at 0.
	 */
	private long activityId;
	/**
	 * Written on every bind, so it holds the name from the most recently bound row rather than
	 * from any fixed row.
	 */
	private String userName;
	/**
	 * Like userName, it is overwritten with the user id of each bound row.
	 */
	private long userId;
	private long userLogoId;

	public AppointmentSingnAdapter(Context context,long activityId,
			RevOnClickListener mOnclickListener) {
		super(context);
		this.activityId=activityId;
		this.mOnclickListener = mOnclickListener;
	}

	public AppointmentSingnAdapter(Context context,
			List<AppointmentInfo> listData) {
		super(context, listData);
	}

	@Override
	public View buildConvertView(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.item_activity_signup, null);
	}

	@Override
	public Object buildHolder(View convertView, AppointmentInfo t) {
		ViewHolder holder = new ViewHolder();
		holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
		holder.tvNickname = (TextView) convertView
				.findViewById(R.id.tv_nickname);
		holder.tvAge = (TextView) convertView.findViewById(R.id.tv_age);
		holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
		holder.tvConstellation = (TextView) convertView
				.findViewById(R.id.tv_constellation);
		holder.mBtnChat = (Button) convertView.findViewById(R.id.btn_chat);
		holder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
		holder.mBtnAccept = (Button) convertView.findViewById(R.id.btn_accept);
		return holder;
	}

	@Override
	public void bindViewData(final View convertView, final Object holder,
			final AppointmentInfo t, final int position) {

		final ViewHolder viewHolder = (ViewHolder) holder;
		
		//信长的头像
		if (t.getUserLogoId()>0) {
			// A logo id above 0 loads that image; 0 or less shows the bundled placeholder picture.
			ImageUtils.displayImage(ImageUtils.getImgUrl(t.getUserLogoId()),viewHolder.ivAvatar);

		} else {
			viewHolder.ivAvatar.setImageResource(R.drawable.pic);
		}
		// 信长的昵称
		userName = t.getUserName();
		if (userName != null && !userName.equals("")) {
			viewHolder.tvNickname.setText(userName);
		} else {
			// A null or empty user name falls back to the numeric user id.
			viewHolder.tvNickname.setText(String.valueOf(t.getUserId()));
		}
		// 信长的年龄
		if (IErrorCode.SEX_MALE.equals(t.getUserSexCode())) {
			// SEX_MALE takes this male branch with the blue badge. Any other code takes
			// the female branch with the pink badge.
			Drawable drawableTop = context.getResources().getDrawable(
					R.drawable.male_icons);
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
		// Age and constellation are worked out from the birthday only when it is above 0. A
		// birthday of zero or below shows age "0" and "未知".
		if (t.getUserBirthday() > 0) {
			// An exception from either DateUtil call is printed and leaves the rest of this block
			// unset, so a failed age lookup also skips the constellation.
			try {
				
				viewHolder.tvAge.setText(String.valueOf(DateUtil.getAge(t.getUserBirthday())));
			
				viewHolder.tvConstellation.setText(String.valueOf(DateUtil.getConstellation(t.getUserBirthday())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			viewHolder.tvAge.setText("0");
			viewHolder.tvConstellation.setText("未知");
		}

		// 信长的手机号
		viewHolder.tvPhone.setText(t.getUserPhone());

		// 私聊按钮
		viewHolder.mBtnChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnclickListener.chatBtnClick(v, viewHolder, position, t);

			}
		});

		// 同意按钮
		viewHolder.mBtnAccept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The accept tap only notifies the listener. The button's text and colour follow
				// the item's flag on the next bind.
				mOnclickListener.acceptBtnOnClick(v, viewHolder, position, t);
			}
		});
		userId=t.getUserId();
		// A joinUserIsSelected of 1 means the person is already accepted: the status icon shows
		// and the button offers "取消接受". Any other value hides the icon and offers "接受".
		if (t.getJoinUserIsSelected() == 1) {
			setUnAccpet(viewHolder);
		} else {
			setAccpet(viewHolder);
		}

	}

	/**
	 * 是否参与
	 * 
	 * @param viewHolder
	 */

	private void setUnAccpet(ViewHolder viewHolder) {
		// Both this method and setAccpet set visibility, text, colour and background, so whichever
		// one runs fully replaces the other's look.
		viewHolder.ivStatus.setVisibility(View.VISIBLE);
		viewHolder.mBtnAccept.setText("取消接受");
		viewHolder.mBtnAccept.setTextColor(context.getResources().getColor(
				R.color.WHITE));
		viewHolder.mBtnAccept.setBackgroundResource(R.color.cccccc);
	}

	private void setAccpet(ViewHolder viewHolder) {
		// INVISIBLE keeps the status icon's space, so the row layout does not shift between the
		// two states.
		viewHolder.ivStatus.setVisibility(View.INVISIBLE);
		viewHolder.mBtnAccept.setText("接受");
		viewHolder.mBtnAccept.setTextColor(context.getResources().getColor(
				R.color.WHITE));
		viewHolder.mBtnAccept.setBackgroundResource(R.color.blue_0e9);
	}

	/**
	 * Public because the listener methods receive it, which lets callers reach the row's buttons.
	 */
	public class ViewHolder {
		public ImageView ivAvatar;
		public TextView tvNickname;
		public TextView tvAge;
		public TextView tvConstellation;
		public TextView tvPhone;
		public Button mBtnChat;
		public ImageView ivStatus;
		public Button mBtnAccept;
	}

	public interface RevOnClickListener {

		/**
		 * 点击私聊按钮
		 * 
		 * @param v
		 * @param holder
		 * @param position
		 * @param t
		 */
		public void chatBtnClick(View v, ViewHolder holder, int position,
				AppointmentInfo t);

		/**
		 * Called when the accept button is tapped, whichever state the button shows.
		 */
		public void acceptBtnOnClick(View v, ViewHolder holder, int position, AppointmentInfo t);
	}

}
