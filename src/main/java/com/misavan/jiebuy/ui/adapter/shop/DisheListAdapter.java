/*
 * Declares an adapter for DisheInfo items that passes its list to HolderAdapter but inflates no
 * row layout, builds no holder and binds nothing. DisheItemViewHolder declares only a name text
 * view and a v_seg view.
 */
package com.misavan.jiebuy.ui.adapter.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.DisheInfo;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;

import java.util.List;

public class DisheListAdapter extends HolderAdapter<DisheInfo> {

    public DisheListAdapter(Context context, List<DisheInfo> listData) {
        super(context, listData);
    }

    @Override
    public View buildConvertView(LayoutInflater layoutInflater) {
        return null;
    }

    @Override
    public Object buildHolder(View convertView, DisheInfo t) {
        return null;
    }

    @Override
    public void bindViewData(View convertView, Object holder, DisheInfo t, int position) {
    }

    public final class DisheItemViewHolder {
        public TextView tv_name;
        public View v_seg;
    }
}
