package com.misavan.jiebuy.ui.activitys.my;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.jiebuy.bl.service.PhoneVerifyService;
import com.misavan.jiebuy.data.manager.UserDataManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.xjwifi.R;

public class ChangePhoneActivity extends BaseActivity {
    PhoneVerifyService phoneVerifyService;
    EditText phoneEdit, codeEdit;
    Button nextButton, getCodeButton;
    UserDataManager userDataManager;
    TextView tabAView, tabBView;
    LoadingDialog loadingDialog;
    private CountdownTask countdownTask;
    private String savedPhone;


    /**
     * While true, the entered number must be the stored phone and codes go through the old-phone
     * calls; otherwise any 11-character number is sent to the new-phone calls.
     */
    boolean isOldPhoneStep = true;
    String pendingPhone;

    private Handler verifyHandler = new VerifyHandler(this);
    Handler codeSentHandler = new CodeSentHandler(this);
    Handler countdownHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_changephone);
    }

    @Override
    protected void onDestroy() {
        // Pending messages and countdown ticks are dropped so none of them reach this activity
        // after it is destroyed.
        verifyHandler.removeCallbacksAndMessages(null);
        codeSentHandler.removeCallbacksAndMessages(null);
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void buildConvertView() {
        phoneEdit = (EditText) findViewById(R.id.phone_ed_changephone);
        codeEdit = (EditText) findViewById(R.id.code_ed_changephone);
        nextButton = (Button) findViewById(R.id.next_btn_changephone);
        getCodeButton = (Button) findViewById(R.id.getcode_btn_changephone);
        getCodeButton.setEnabled(true);
        tabBView = (TextView) findViewById(R.id.tab_rb_b);
        tabAView = (TextView) findViewById(R.id.tab_rb_a);
    }

    @Override
    protected void buildData() {
        // The field is only prefilled when a phone is stored; otherwise it keeps whatever the
        // layout gave it.
        if (!userDataManager.getUserInfo(getApplicationContext()).getPhone().equals("")) {
            phoneEdit.setText(userDataManager.getUserInfo(getApplicationContext()).getPhone());
        }
    }

    @Override
    protected void buildListeners() {
        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
    }

    @Override
    protected void init() {
        title = "更改绑定手机";
        phoneVerifyService = new PhoneVerifyService();
        userDataManager = new UserDataManager(getApplicationContext());
        // Read once here. Every old-phone request compares the trimmed input to this value
        // exactly.
        savedPhone = userDataManager.getUserInfo(getApplicationContext()).getPhone();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getcode_btn_changephone: {
                String phone = phoneEdit.getText().toString().trim();
                if (isOldPhoneStep) {
                    // A request is sent only for an 11-character input equal to the stored phone.
                    // Anything else just shows a toast.
                    if (phone.length() == 11 && phone.equals(savedPhone)) {
                        phoneVerifyService.sendOldPhoneCode(verifyHandler, phone);
                    } else {
                        Toast.makeText(getApplicationContext(), "输入的手机号码有误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (phone.length() == 11) {
                        phoneVerifyService.sendNewPhoneCode(codeSentHandler, phone);
                    } else {
                        Toast.makeText(getApplicationContext(), "输入的手机号码有误", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case R.id.next_btn_changephone: {
                String phone = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                loadingDialog = new LoadingDialog(getWindow().getContext());
                if (isOldPhoneStep) {
                    if (phone.length() == 11 && phone.equals(savedPhone)) {
                        phoneVerifyService.verifyOldPhone(verifyHandler,phone, code);
                    } else {
                        Toast.makeText(getApplicationContext(), "输入的手机号码有误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (phone.length() == 11) {
                        phoneVerifyService.bindNewPhone(codeSentHandler, phone,code);
                        // Records the number the bind request was sent for, so it can be told
                        // apart from later edits to the field.
                        pendingPhone = phone;
                    } else {
                        Toast.makeText(getApplicationContext(), "输入的手机号码有误", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    }


    /**
     * Stops any running countdown and restores the label and full opacity, so a new code can be
     * requested.
     */
    final void resetGetCodeButton() {
        countdownHandler.removeCallbacks(countdownTask);
        getCodeButton.setText( "获取验证码");
        getCodeButton.setEnabled(true);
        getCodeButton.getBackground().setAlpha(225);
    }

    final void startCountdown() {
        // The previous task is removed first, so only one countdown ticks at a time. On the first
        // call this removes nothing.
        countdownHandler.removeCallbacks(countdownTask);
        countdownTask = new CountdownTask(ChangePhoneActivity.this);
        countdownHandler.post(countdownTask);
        // The button stays disabled and dimmed until resetGetCodeButton runs.
        getCodeButton.setEnabled(false);
        getCodeButton.getBackground().setAlpha(125);
    }
}
