package com.misavan.jiebuy.ui.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.uitl.DateUtil;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.xjwifi.R;

/**
 * Binds UserInfo rows into chat_node: avatar, name, sex badge with age, constellation, last login,
 * signature and distance.
 */
public class ChatRecordAdapter extends HolderAdapter<UserInfo> {

    private CommonBill commonBill = new CommonBill();

    public ChatRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public View buildConvertView(LayoutInflater vi) {
        View view = vi.inflate(R.layout.chat_node, null);
        return view;
    }

    @Override
    public Object buildHolder(View v, UserInfo t) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.chat_logo_imge = (RoundImageView) v.findViewById(R.id.chat_logo_imge);
        viewHolder.chat_record_num = (TextView) v.findViewById(R.id.chat_record_num);
        viewHolder.chat_name = (TextView) v.findViewById(R.id.chat_name);
        viewHolder.chat_sex = (TextView) v.findViewById(R.id.chat_sex);
        viewHolder.chat_constellation = (TextView) v.findViewById(R.id.chat_constellation);
        viewHolder.chat_record = (TextView) v.findViewById(R.id.chat_record);
        viewHolder.chat_distance = (TextView) v.findViewById(R.id.chat_distance);
        viewHolder.login_time = (TextView) v.findViewById(R.id.login_time);
        return viewHolder;
    }

    @Override
    public void bindViewData(View v, Object holder, UserInfo t, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Both branches set an image, so a reused row never keeps another user's avatar.
        if (t.getLogo() > 0) {
            ImageUtils.displayImage(ImageUtils.getImgUrl(t.getLogo()), viewHolder.chat_logo_imge);
        } else {
            viewHolder.chat_logo_imge.setImageResource(R.drawable.head_portrait_);
        }

        // This list never shows an unread count; the badge is hidden on every bind.
        viewHolder.chat_record_num.setVisibility(View.GONE);
        // A null or empty name falls back to the numeric id.
        if (t.getName() != null && !t.getName().equals("")) {
            viewHolder.chat_name.setText(t.getName());
        } else {
            viewHolder.chat_name.setText(String.valueOf(t.getId()));
        }

        // Only sex code 10001 gets the male badge. Any other value, including null, gets the
        // female one.
        if (t.getSexCode() != null && IErrorCode.SEX_MALE.equals(t.getSexCode())) {
            viewHolder.chat_sex.setBackgroundResource(R.drawable.gender_bule_rectangle_big);
            viewHolder.chat_sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.male_icons, 0, 0, 0);
        } else {
            viewHolder.chat_sex.setBackgroundResource(R.drawable.gender_pink_rectangle_big);
            viewHolder.chat_sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.female_icons, 0, 0, 0);
        }

        // The age, constellation and login time are cleared first, so an exception from any call
        // here leaves the rest blank rather than another row's values; it is only logged. The
        // signature and distance below are still set.
        viewHolder.chat_sex.setText("");
        viewHolder.chat_constellation.setText("");
        viewHolder.login_time.setText("");
        try {
            long birthday = t.getBirthday();
            viewHolder.chat_sex.setText(String.valueOf(DateUtil.getAge(birthday)));
            viewHolder.chat_constellation.setText(DateUtil.getConstellation(birthday));
            viewHolder.login_time.setText(
                    DateUtil.getLoginTimeStr(commonBill.getServerTimeDec(context), t.getLastLoginTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewHolder.chat_record.setText("[签名]" + t.getSignature());
        viewHolder.chat_distance.setText(CimUtils.diatance(t.getDis()));
    }

    //##################################
    // 优化
    //##################################
    private static class ViewHolder {
        private RoundImageView chat_logo_imge;
        private TextView chat_record_num;
        private TextView chat_name;
        private TextView chat_sex;
        private TextView chat_constellation;
        private TextView chat_record;
        private TextView chat_distance;
        private TextView login_time;
    }
}
