/*
 * Builds a light-themed alert that is shown as soon as it is constructed and fills its window with
 * the custom_alert layout. Callers then set the message and configure buttons by id. Because the
 * dialog is not cancelable, the back key cannot close it, and callers must call dismiss
 * themselves.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.misavan.xjwifi.R;

public class CustomAlertDialog {
    Context context;
    AlertDialog ad;
    Window window;
    TextView messageView;

    public AlertDialog getAd() {
        return ad;
    }

    public CustomAlertDialog(Context context) {
        this.context = context;
        ad = new android.app.AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).create();
        ad.setCancelable(false);
        ad.show();
        window = ad.getWindow();
        // 设置窗口内容,一定要放在ad.show()之后
        window.setContentView(R.layout.custom_alert);
        messageView = (TextView) window.findViewById(R.id.message);
    }

    public void setMessage(int res_id) {
        messageView.setText(res_id);
    }

    public void setMessage(String str) {
        messageView.setText(str);
    }

    /**
     * Looks the button up in the dialog window, so the id must exist in custom_alert. An absent id
     * yields null, and the setText call then throws. visibility takes View.VISIBLE, INVISIBLE or
     * GONE.
     */
    public void setNegativeButton(int id, String value, View.OnClickListener listener, int visibility) {
        Button view = (Button) window.findViewById(id);
        view.setText(value);
        view.setOnClickListener(listener);
        view.setVisibility(visibility);
    }

    public void setNegativeButtonHidden(int id) {
        Button view = (Button) window.findViewById(id);
        view.setVisibility(View.GONE);
    }

    public void setViewHidden(int id, int visivisibility) {
        View view = window.findViewById(id);
        view.setVisibility(visivisibility);
    }

    public void dismiss() {
        ad.dismiss();
    }
}
