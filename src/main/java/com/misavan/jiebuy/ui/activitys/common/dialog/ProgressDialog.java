/*
 * Shows a loading dialog with a spinning image and optional text as soon as it is created, and can
 * switch in place to an error message. Outside touches do not close it, so callers keep the
 * instance to check isShowing and to call dismiss.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.xjwifi.R;

public class ProgressDialog {
    private AlertDialog ad;
    private Window window;
    private ImageView imageView;
    private TextView id_tv_loadingmsg;
    private Animation animation;

    public ProgressDialog(Context context) {
        this(context, null);
    }

    public ProgressDialog(Context context, String msg) {
        ad = new android.app.AlertDialog.Builder(context).create();
        ad.setCanceledOnTouchOutside(false);
        ad.show();
        window = ad.getWindow();
        // 设置窗口内容,一定要放在ad.show()之后
        window.setContentView(R.layout.progressdialog);
        imageView = (ImageView) window.findViewById(R.id.loadingImageView);
        id_tv_loadingmsg = (TextView) window.findViewById(R.id.id_tv_loadingmsg);
        // A null or empty msg keeps whatever text the progressdialog layout already holds. This is
        // what the one-argument constructor produces.
        if (msg != null && !msg.equals("")) {
            id_tv_loadingmsg.setText(msg);
        }
        animation = AnimationUtils.loadAnimation(context, R.anim.loading);
        imageView.startAnimation(animation);
    }

    /**
     * 提示错误信息
     *
     * @param msg
     */
    public void setErroMsg(String msg) {
        // The animation is cleared before the image is hidden. The dialog then stays open showing
        // msg until it is dismissed.
        imageView.clearAnimation();
        imageView.setVisibility(View.GONE);
        id_tv_loadingmsg.setText(msg);
    }

    public boolean isShowing() {
        return ad.isShowing();
    }

    public void dismiss() {
        ad.dismiss();
    }
}
