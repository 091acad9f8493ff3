package com.misavan.jiebuy.ui.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.DateUtil;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.xjwifi.R;

/**
 * Binds UserInfo rows into contacts_node: avatar, name, sex badge with age, constellation and
 * signature.
 */
public class ContactsUserAdapter extends HolderAdapter<UserInfo> {

    public ContactsUserAdapter(Context context) {
        super(context);
    }

    @Override
    public View buildConvertView(LayoutInflater vi) {
        View view = vi.inflate(R.layout.contacts_node, null);
        return view;
    }

    @Override
    public Object buildHolder(View v, UserInfo t) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.chat_logo_imge = (RoundImageView) v.findViewById(R.id.chat_logo_imge);
        viewHolder.chat_name = (TextView) v.findViewById(R.id.chat_name);
        viewHolder.chat_sex = (TextView) v.findViewById(R.id.chat_sex);
        viewHolder.chat_constellation = (TextView) v.findViewById(R.id.chat_constellation);
        viewHolder.chat_record = (TextView) v.findViewById(R.id.chat_record);
        return viewHolder;
    }

    @Override
    public void bindViewData(View v, Object holder, UserInfo t, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // With no logo id this list falls back to R.drawable.pic, not the default head image used
        // by the chat lists.
        if (t.getLogo() > 0) {
            ImageUtils.displayImage(ImageUtils.getImgUrl(t.getLogo()), viewHolder.chat_logo_imge);
        } else {
            viewHolder.chat_logo_imge.setImageResource(R.drawable.pic);
        }

        if (t.getName() != null && !t.getName().equals("")) {
            viewHolder.chat_name.setText(t.getName());
        } else {
            viewHolder.chat_name.setText(String.valueOf(t.getId()));
        }

        // Only 10002 is drawn as female; null and any other code get the male badge. This is the
        // reverse of the default in ChatRecordAdapter.
        if (IErrorCode.SEX_FEMALE.equals(t.getSexCode())) {
            viewHolder.chat_sex.setBackgroundResource(R.drawable.gender_pink_rectangle_big);
            viewHolder.chat_sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.female_icons, 0, 0, 0);
        } else {
            viewHolder.chat_sex.setBackgroundResource(R.drawable.gender_bule_rectangle_big);
            viewHolder.chat_sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.male_icons, 0, 0, 0);
        }

        // If age or constellation throws, the rest of this block is skipped and the error is only
        // logged.
        viewHolder.chat_sex.setText("");
        viewHolder.chat_constellation.setText("");
        try {
            long birthday = t.getBirthday();
            viewHolder.chat_sex.setText(String.valueOf(DateUtil.getAge(birthday)));
            viewHolder.chat_constellation.setText(DateUtil.getConstellation(birthday));
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewHolder.chat_record.setText("[签名]" + t.getSignature());
    }

    public static class ViewHolder {
        private RoundImageView chat_logo_imge;
        private TextView chat_name;
        private TextView chat_sex;
        private TextView chat_constellation;
        private TextView chat_record;
    }
}
