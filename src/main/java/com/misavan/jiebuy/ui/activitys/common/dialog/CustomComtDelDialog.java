/*
 * Shows, on construction, a dialog with the item_appo_type layout whose single text entry forwards
 * clicks to the caller's listener. The dialog does not dismiss itself on click, so the listener or
 * the usual cancel paths must close it.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.xjwifi.R;

public class CustomComtDelDialog extends Dialog {
    private TextView photographBtn;

    /**
     * 初始化按钮
     *
     * @param context
     * @param theme
     * @param listener 按钮事件
     */

    public CustomComtDelDialog(Context context, int theme, View.OnClickListener listener) {
        super(context, theme);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_appo_type, null);
        photographBtn = (TextView) view.findViewById(R.id.tv_type_name);
        photographBtn.setOnClickListener(listener);
        this.setContentView(view);
        show();

    }
}
