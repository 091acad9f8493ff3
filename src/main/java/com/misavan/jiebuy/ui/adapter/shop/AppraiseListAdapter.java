/*
 * Lists customer reviews of a shop: reviewer avatar and name, star rating, date, text, the owner's
 * reply, a grid of review photos and an optional order button. bindViewData fills the cached
 * ViewHolder for each review. Tapping a photo builds gallery URLs for every photo of that review
 * and opens GalleryUrlActivity at the tapped index. The order button hands the review to the
 * AdapterClickCallback given at construction.
 */
package com.misavan.jiebuy.ui.adapter.shop;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.AppraiseInfo;
import com.misavan.jiebuy.ui.activitys.common.gallery.GalleryUrlActivity;
import com.misavan.jiebuy.ui.activitys.common.gridview.MyGridView;
import com.misavan.jiebuy.ui.activitys.common.gridview.MyGridViewAdapter;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.DateUtil;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

public class AppraiseListAdapter extends HolderAdapter<AppraiseInfo> {
    /**
     * Called with the bound review when that review's order button is tapped.
     */
    private AdapterClickCallback adapterClickCallback;

    public AppraiseListAdapter(Context context, AdapterClickCallback
            adapterClickCallback) {
        super(context);
        this.adapterClickCallback = adapterClickCallback;
    }

    public interface AdapterClickCallback {
        public void adapterOnClick(AppraiseInfo appraiseInfo);
    }

    @Override
    public View buildConvertView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.shop_appralse_list_item, null);
        return view;
    }

    @Override
    public Object buildHolder(View convertView, AppraiseInfo t) {
        ViewHolder holder = new ViewHolder();
        holder.iv_appraise_user_img = (RoundImageView) convertView.findViewById(R.id
                .iv_appraise_user_img);
        holder.iv_appraise_user_name = (TextView) convertView.findViewById(R.id
                .iv_appraise_user_name);
        holder.ra_appraise = (RatingBar) convertView.findViewById(R.id
                .ra_appraise);
        holder.tv_appraise_time = (TextView) convertView.findViewById(R.id
                .tv_appraise_time);
        holder.tv_appraise_title = (TextView) convertView.findViewById(R.id
                .tv_appraise_title);
        holder.tv_appraise_reply = (TextView) convertView.findViewById(R.id
                .tv_appraise_reply);
        holder.pic_appraise_grid = (MyGridView) convertView.findViewById(R.id
                .pic_appraise_grid);
        holder.bt_order_info = (Button) convertView.findViewById(R.id
                .bt_order_info);
        return holder;
    }

    private static class ViewHolder {
        RoundImageView iv_appraise_user_img;
        TextView iv_appraise_user_name;
        RatingBar ra_appraise;
        TextView tv_appraise_time;
        TextView tv_appraise_title;
        TextView tv_appraise_reply;
        MyGridView pic_appraise_grid;
        Button bt_order_info;
    }

    /**
     * Builds a 500x500 image URL by putting the id into the {id} placeholder of a fixed template.
     * It is used only for the gallery; avatars go through ImageUtils.getImgUrl instead.
     */
    private String getImgUrl(String id) {
        String url;
        url = "http://images.shop.example/img/get.html?id={id}&format=_500x500";
        url = url.replace("{id}", id);
        return url;
    }

    @Override
    public void bindViewData(View convertView, Object holder, final AppraiseInfo
            t, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The avatar is loaded only for a positive logo id. Otherwise the default drawable is set,
        // so a previously bound row does not keep another user's picture.
        if (t.getUserLogoId() > 0) {
            ImageUtils.displayImage(ImageUtils.getImgUrl(t.getUserLogoId()),
                    viewHolder
                            .iv_appraise_user_img);
        } else {
            viewHolder.iv_appraise_user_img.setImageResource(R.drawable.pic);
        }
        final List<Long> photos = t.getPhotos();
        if (photos.size() > 0) {
            viewHolder.pic_appraise_grid.setVisibility(View.VISIBLE);
            // A new grid adapter is created on each binding, so the grid always reflects this
            // review's photo ids.
            viewHolder.pic_appraise_grid.setAdapter(new
                    MyGridViewAdapter(context, photos));
            viewHolder.pic_appraise_grid.setOnItemClickListener(new
                    AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long
                                                        id) {
                            // The URL array is rebuilt on every tap from the captured photo list.
                            // The inner position parameter hides the row position, so currentIndex
                            // is the tapped photo's index: tapping the second photo opens the
                            // gallery at index 1.
                            List<String> imgArray = new ArrayList<String>();
                            long data = 0;
                            for (int i = 0; i < photos.size(); i++) {
                                data = photos.get(i);
                                imgArray.add(getImgUrl(data + ""));
                            }
                            Intent intent = new Intent();
                            intent.putExtra("imgArray", imgArray.toArray(new
                                    String[imgArray.size()]));
                            intent.putExtra("currentIndex", position);
                            intent.setClass(context, GalleryUrlActivity.class);
                            context.startActivity(intent);
                        }
                    });
        } else {
            viewHolder.pic_appraise_grid.setVisibility(View.GONE);
        }

        // Anonymous reviews show a fixed anonymous label. Otherwise an empty user name falls back
        // to the numeric user id.
        if (t.isAnonymous()) {
            viewHolder.iv_appraise_user_name.setText("匿名");
        } else {
            if (!t.getUserName().equals("")) {
                viewHolder.iv_appraise_user_name.setText(t.getUserName());
            } else {
                viewHolder.iv_appraise_user_name.setText(String.valueOf(t
                        .getUserId()));
            }
        }
        // The score is cast to int before it is shown, so 4.7 shows as 4 stars.
        viewHolder.ra_appraise.setRating((int) t.getScore());
        viewHolder.tv_appraise_time.setText(DateUtil.format(t.getDateTime(),
                "yyyy-MM-dd"));
        viewHolder.tv_appraise_title.setText(t.getContent());
        // The reply view is hidden when StringUtils reports no reply. Otherwise it shows the reply
        // after a shop-owner prefix and is made visible again.
        if (StringUtils.isEmpty(t.getReplyContent())) {
            viewHolder.tv_appraise_reply.setVisibility(View.GONE);
        } else {
            viewHolder.tv_appraise_reply.setText("店主回复：" + t
                    .getReplyContent());
            viewHolder.tv_appraise_reply.setVisibility(View.VISIBLE);
        }

        // The order button and its listener are set only when the review asks for the order to be
        // shown.
        if (t.isShowOrder()) {
            viewHolder.bt_order_info.setVisibility(View.VISIBLE);
            viewHolder.bt_order_info.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    adapterClickCallback.adapterOnClick(t);
                }
            });
        } else {
            viewHolder.bt_order_info.setVisibility(View.GONE);
        }
    }
}
