/*
 * Shows a cancelable choice dialog from the dophoto_dialog layout as soon as it is built. Both
 * option rows send their clicks to one listener.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.misavan.xjwifi.R;

public class CustomDoPhotoDialog extends Dialog {
    private RelativeLayout photographBtn;
    private RelativeLayout albumBtn;

    /**
     * 初始化按钮
     *
     * @param context
     * @param theme
     * @param listener 按钮事件
     */

    public CustomDoPhotoDialog(Context context, int theme, View.OnClickListener listener) {
        super(context, theme);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dophoto_dialog, null);
        photographBtn = (RelativeLayout) view.findViewById(R.id.setphoto_btn);
        // Both rows share this listener, so it must tell them apart by the clicked view's id,
        // setphoto_btn or delete_btn.
        photographBtn.setOnClickListener(listener);
        albumBtn = (RelativeLayout) view.findViewById(R.id.delete_btn);
        albumBtn.setOnClickListener(listener);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        this.setContentView(view);
        show();

    }

    /**
     * Hides only the setphoto_btn row. Since the dialog is already showing, the change applies at
     * once.
     */
    public void setGone(){
    	photographBtn.setVisibility(View.GONE);
    }
}
