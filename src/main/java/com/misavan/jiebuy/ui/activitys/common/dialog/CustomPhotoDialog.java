/*
 * Shows a photo-source dialog from the photo_dialog layout the moment it is constructed. The
 * photograph_btn and album_btn rows are both routed to one listener, which must distinguish them
 * by view id. Touching outside or pressing back cancels the dialog, but a click does not close it
 * by itself.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.misavan.xjwifi.R;

public class CustomPhotoDialog extends Dialog {
    private RelativeLayout photographBtn;
    private RelativeLayout albumBtn;

    /**
     * 初始化按钮
     *
     * @param context
     * @param theme
     * @param listener 按钮事件
     */

    public CustomPhotoDialog(Context context, int theme, View.OnClickListener listener) {
        super(context, theme);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.photo_dialog, null);
        photographBtn = (RelativeLayout) view.findViewById(R.id.photograph_btn);
        photographBtn.setOnClickListener(listener);
        albumBtn = (RelativeLayout) view.findViewById(R.id.album_btn);
        albumBtn.setOnClickListener(listener);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        this.setContentView(view);
        show();

    }
}
