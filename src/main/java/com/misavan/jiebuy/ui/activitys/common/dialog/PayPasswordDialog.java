/*
 * Presents a bottom-anchored, full-width dialog holding a payment password keypad. PayPasswordKey
 * drives the inflated layout. Once a password is entered, the dialog dismisses itself and hands
 * the password to the listener passed to the constructor. setMessage can change the prompt text
 * afterwards.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.my.paysecurity.PayPasswordKey;
import com.misavan.xjwifi.R;

public class PayPasswordDialog {
    private Window window;
    private AlertDialog ad;
    private Context context;
    private TextView messageView;
    public PayPasswordResultListener resultListener;

    public PayPasswordDialog(Context context, final PayPasswordResultListener resultListener) {
        this.context = context;
        ad = new AlertDialog.Builder(context).create();
        // Only outside touches are blocked. The back key can still cancel, and in that case the
        // result listener is never called.
        ad.setCanceledOnTouchOutside(false);
        window = ad.getWindow();
        // Gravity is set before show so the dialog opens at the bottom edge.
        window.setGravity(Gravity.BOTTOM);

        ad.show();
        // Width and height are applied after show, stretching the window across the screen while
        // the height follows the content.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        View payView = LayoutInflater.from(context).inflate(R.layout.pay_password_dialog, null);
        messageView = (TextView) payView.findViewById(R.id.tv_message);
        new PayPasswordKey(payView, new PayPasswordKey.PasswordListener() {
            @Override
            public void callback(String password) {
                // Dismissing first closes the keypad before the listener acts on the password.
                PayPasswordDialog.this.dismiss();
                resultListener.callback(password);
            }

            @Override
            public void removePassword() {

            }
        });
        window.setContentView(payView);

    }

    public void setMessage(int res_id) {
        messageView.setText(res_id);
    }

    public void setMessage(String str) {
        messageView.setText(str);
    }

    public void dismiss() {
        ad.dismiss();
    }

    public interface PayPasswordResultListener {
        void callback(String password);
    }
}
