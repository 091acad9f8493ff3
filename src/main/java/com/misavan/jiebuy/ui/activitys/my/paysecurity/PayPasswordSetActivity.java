/*
 * Walks the user through up to three keypad entries to set or change the payment password.
 * buildData reads the cached user info and starts at step 0 (verify the old password) if one
 * exists, otherwise at step 1 (enter a new one). The keypad callback acts on the current step: at
 * step 0 it sends the old password to validatePaypass, at step 1 it stores the new one, and at
 * step 2 it stores the confirmation. The handler advances step on a what of 0 and finishes after
 * step 2. The confirm button sends setPaypass once both new entries match.
 */
package com.misavan.jiebuy.ui.activitys.my.paysecurity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

/**
 * 功能：支付密码
 */
public class PayPasswordSetActivity extends BaseActivity {

    private Button bt_password_set;
    private TextView tv_desc;
    private PayPasswordKey payPasswordKey;
    private String validatepassword = INIT_NODATA_NULL;//验证初始密码
    private String oldpassword = INIT_NODATA_NULL;//第一次输入的新密码
    private String password = INIT_NODATA_NULL;//再次确认的新密码
    private UserBill userBill = new UserBill();
    private ProgressDialog progressDialog;
    /**
     * Holds 0, 1 or 2 and is shared by the keypad callback and the handler. Starting at 1 skips
     * verification, leaving validatepassword at its initial value when setPaypass is sent.
     */
    private int step = 0;//操作步骤
    private CacheManager cacheManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.pin_entry_password_lay);

    }

    @Override
    protected void init() {
        cacheManager=new CacheManager(getApplicationContext());
        title = "旧密码";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued results so a late reply cannot advance steps or call finish on a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

    /***
     * 事务处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case -1://失败
                    // Failure clears the keypad, which also resets password to "" through
                    // removePassword. String.valueOf shows "null" if msg.obj is null.
                    stopMyProgressDialog();
                    payPasswordKey.delAllPassword();
                    StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));
                    break;
                case 0://成功
                    stopMyProgressDialog();
                    // Each success moves the prompt forward one step before step is incremented: 0
                    // shows the new-password prompt and becomes 1, and 1 shows the confirmation
                    // and button and becomes 2. At step 1, the success message comes from the
                    // keypad callback itself, with no server call.
                    if (step==0){
                        step1();
                        step++;
                        return;
                    }
                    if(step==1){
                        step2();
                        step++;
                        return;
                    }
                    if (step==2){
                        finish();
                        StringUtils.toast(getApplicationContext(),"支付密码修改成功");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_password_set:
                // password only holds a value after all six confirmation digits are entered at
                // step 2. Any deletion empties it, so a partial confirmation never matches.
                if (!oldpassword.equals(password)){
                    StringUtils.toast(getApplicationContext(),"两次密码输入不一致");
                    payPasswordKey.delAllPassword();
                    return;
                }
                progressDialog= new ProgressDialog(PayPasswordSetActivity.this);
                // When the handler receives a what of 0 while step is 2, it finishes the activity.
                userBill.setPaypass(handler,getApplicationContext(), password, validatepassword);
                break;
            default:
                break;
        }
    }

    private void step0(){
        tv_title.setText("旧密码");
        tv_desc.setText("请输入您之前的小九支付密码");
        payPasswordKey.delAllPassword();
    }
    private void step1(){
        tv_title.setText("新密码");
        tv_desc.setText("请输入新的小九支付密码");
        payPasswordKey.delAllPassword();
    }
    private void step2(){
        tv_title.setText("确认密码");
        tv_desc.setText("请再次确认您的新密码");
        bt_password_set.setVisibility(View.VISIBLE);
        payPasswordKey.delAllPassword();
    }

    @Override
    protected void buildConvertView() {
        bt_password_set = (Button) findViewById(R.id.bt_password_set);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        // Binding to the decor view lets the keypad find its ids anywhere in the window's layout.
        payPasswordKey=new PayPasswordKey(getWindow().getDecorView(), new PayPasswordKey.PasswordListener() {
            @Override
            public void callback(String password) {
                //第一步初始化进来的
                if (step==0){
                    validatepassword=password;
                    progressDialog=new ProgressDialog(PayPasswordSetActivity.this);
                    userBill.validatePaypass(handler,getApplicationContext(), validatepassword);
                }else if (step==1){
                    progressDialog=new ProgressDialog(PayPasswordSetActivity.this);
                    oldpassword=password;
                    handler.sendEmptyMessage(0);
                }else if (step==2){
                    PayPasswordSetActivity.this.password=password;
                }
            }

            @Override
            public void removePassword() {
                 // Any deletion, including the full clear done on each step change, empties the
                 // confirmation so a stale value cannot be submitted.
                 PayPasswordSetActivity.this.password="";
            }
        });
    }

    /**
     * The null check and reset make repeated calls harmless, since every handler path calls this
     * whether or not a dialog was created.
     */
    private void stopMyProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void buildListeners() {
        bt_password_set.setOnClickListener(this);
    }

    @Override
    protected void buildData() {
        // The cached user info decides whether the old password must be verified first.
        boolean isPasswprd=cacheManager.getUserInfo(getApplicationContext()).isHasPayPassword();
        if (isPasswprd){
            step=0;
        }else{
            step=1;
        }
        if(step==0){
            step0();
        }else if(step==1){
            step1();
        }
    }
}
