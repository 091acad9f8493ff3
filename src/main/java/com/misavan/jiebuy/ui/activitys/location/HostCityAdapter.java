/*
 * Feeds CityInfo items to the hot-city and recent-city grids of ChooseCityActivity through the
 * HolderAdapter base. Each cell is inflated from button_view, its button_base text view is cached
 * in a ViewHolder, and the city name is written into it.
 */
package com.misavan.jiebuy.ui.activitys.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.xjwifi.R;

import java.util.List;

public class HostCityAdapter extends HolderAdapter<CityInfo> {


    public HostCityAdapter(Context context, List<CityInfo> listData) {
        super(context, listData);
    }

    /**
     * 构建 convertView
     */
    @Override
    public View buildConvertView(LayoutInflater mInflater) {
        return mInflater.inflate(R.layout.button_view, null);
    }

    /**
     * 构建 holder
     */
    @Override
    public Object buildHolder(View convertView, CityInfo data) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.button_base = (TextView) convertView.findViewById(R.id.button_base);
        return viewHolder;
    }

    /**
     * 绑定 item数据
     */
    @Override
    public void bindViewData(View convertView, Object holder, CityInfo data, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Only the name is read, so entries with just a name set, as the recent-city and
        // located-city entries are, display fully.
        viewHolder.button_base.setText(data.getName());
    }

    private static class ViewHolder {
        TextView button_base;
    }

}
