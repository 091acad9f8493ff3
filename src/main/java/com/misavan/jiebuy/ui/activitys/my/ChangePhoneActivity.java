/*
 * Lets a signed-in user move their account to a new phone number in two steps that share one pair
 * of input fields and buttons. While isOldPhoneStep is true, onClick only accepts an 11-character
 * number equal to the saved phone, and code requests and verification report to VerifyHandler. A
 * successful verification flips the flag, clears the fields and recolours the tabs. After that any
 * 11-character number is accepted and results go to CodeSentHandler, whose success branch rewrites
 * the cached login id and closes the screen. Either handler's code-sent branch starts a 60-second
 * countdown that disables the get-code button.
 */
package com.misavan.jiebuy.ui.activitys.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.jiebuy.bl.service.PhoneVerifyService;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.manager.UserDataManager;
import com.misavan.jiebuy.data.vo.UserInfo;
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
    /**
     * The one countdown currently posted on countdownHandler. It is kept so startCountdown and
     * resetGetCodeButton can remove it before replacing or ending it.
     */
    private CountdownTask countdownTask;
    /**
     * Phone bound before this screen opened, read once in init. The old-phone step only proceeds
     * when the typed number, after trimming, equals it exactly.
     */
    private String savedPhone;


    /**
     * Selects which service calls and which handler both buttons use. Only VerifyHandler sets it
     * to false, after the old phone is verified, and nothing sets it back.
     */
    boolean isOldPhoneStep = true;
    /**
     * Number submitted for binding. onClick stores it so CodeSentHandler's success branch can
     * write it into the cached user info.
     */
    String pendingPhone;

    /**
     * All three handlers are created on the thread that builds the activity. Service results and
     * countdown ticks therefore run on the UI thread and may touch views.
     */
    private Handler verifyHandler = new VerifyHandler(this);
    Handler codeSentHandler = new CodeSentHandler(this);
    Handler countdownHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_changephone);
    }

    @Override
    protected void onDestroy() {
        // The handlers hold a strong reference to the activity. Dropping queued results and
        // countdown ticks keeps them from updating views or calling finish after the activity is
        // destroyed.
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
        // Prefills the old number for the first step and relies on init having created
        // userDataManager first. An empty saved phone leaves the field blank.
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
        // Snapshot taken once, so later changes to the stored user info while this screen is open
        // do not update it.
        savedPhone = userDataManager.getUserInfo(getApplicationContext()).getPhone();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getcode_btn_changephone: {
                String phone = phoneEdit.getText().toString().trim();
                if (isOldPhoneStep) {
                    // Because of trim, the saved digits typed with surrounding spaces still pass.
                    // Any other 11-character input shows the error toast.
                    if (phone.length() == 11 && phone.equals(savedPhone)) {
                        phoneVerifyService.sendOldPhoneCode(verifyHandler, phone);
                    } else {
                        Toast.makeText(getApplicationContext(), "输入的手机号码有误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // In the new-phone step only the length is checked, so the old number itself
                    // is also accepted here.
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
                // The dialog is assigned before validation. The handlers' dismissLoading dismisses
                // and clears it when a result arrives.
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
                        // Recorded right after the request is started; CodeSentHandler reads it
                        // when the bind succeeds.
                        pendingPhone = phone;
                    } else {
                        Toast.makeText(getApplicationContext(), "输入的手机号码有误", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    }


    final void resetGetCodeButton() {
        // Removing the pending tick stops the countdown. Without this, the next tick would
        // overwrite the restored label.
        countdownHandler.removeCallbacks(countdownTask);
        getCodeButton.setText( "获取验证码");
        getCodeButton.setEnabled(true);
        // Alpha 225 gives the enabled look and 125 in startCountdown the disabled look, on the
        // drawable's 0-255 scale.
        getCodeButton.getBackground().setAlpha(225);
    }

    final void startCountdown() {
        // Removing the old task first makes a second code request restart the count at 60.
        // Otherwise two tasks would each tick once per second.
        countdownHandler.removeCallbacks(countdownTask);
        countdownTask = new CountdownTask(ChangePhoneActivity.this);
        // Posted without delay, so the first label appears immediately.
        countdownHandler.post(countdownTask);
        getCodeButton.setEnabled(false);
        getCodeButton.getBackground().setAlpha(125);
    }

    /**
     * 原手机一步：验证码已发送则开始倒计时；验证通过则转到新手机一步
     */
    static class VerifyHandler extends Handler {

        private final ChangePhoneActivity activity;

        VerifyHandler(ChangePhoneActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESULT_SUCCEED_OTHER:
                    Toast.makeText(activity.getApplicationContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
                    activity.startCountdown();
                    break;
                case RESULT_SUCCEED_ANOTHER:
                    dismissLoading(activity);
                    // From here on, onClick routes both buttons to the new-phone calls and
                    // CodeSentHandler.
                    activity.isOldPhoneStep = false;
                    activity.phoneEdit.setText("");
                    activity.codeEdit.setText("");
                    // Stops the old step's countdown so a code for the new number can be requested
                    // at once.
                    activity.resetGetCodeButton();
                    activity.tabAView.setTextColor(activity.getResources().getColor(R.color.black_666));
                    activity.tabBView.setTextColor(activity.getResources().getColor(R.color.green_3fc0));
                    break;
                default:
                    dismissLoading(activity);
                    // Any other result code is treated as a failure, with msg.obj as the message.
                    // String.valueOf shows "null" if no object was sent.
                    Toast.makeText(activity.getApplicationContext(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * 新手机一步：验证码已发送则开始倒计时；绑定成功则把新号码存为登录账号并关闭
     */
    static class CodeSentHandler extends Handler {

        private final ChangePhoneActivity activity;

        CodeSentHandler(ChangePhoneActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESULT_SUCCEED_OTHER:
                    Toast.makeText(activity.getApplicationContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
                    activity.startCountdown();
                    break;
                case RESULT_SUCCEED_ANOTHER:
                    dismissLoading(activity);
                    // The login id is the phone number, so the cached user now logs in with the new one.
                    CacheManager cacheManager = new CacheManager(activity.getApplicationContext());
                    UserInfo userInfo = cacheManager.getUserInfo(activity.getApplicationContext());
                    // With no cached user there is nothing to update, but the success toast and
                    // finish still happen.
                    if (userInfo != null) {
                        userInfo.setLoginId(activity.pendingPhone);
                        cacheManager.saveUserInfo(activity.getApplicationContext(), userInfo);
                    }
                    Toast.makeText(activity.getApplicationContext(), "手机号码绑定成功", Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;
                default:
                    dismissLoading(activity);
                    Toast.makeText(activity.getApplicationContext(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Shared by both handlers. Nulling the field makes repeat calls do nothing and lets onClick
     * create a new dialog for the next request.
     */
    static void dismissLoading(ChangePhoneActivity activity) {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
            activity.loadingDialog = null;
        }
    }

    /**
     * 获取验证码按钮60秒倒计时，每秒更新一次，结束后恢复按钮
     */
    static class CountdownTask implements Runnable {

        private final ChangePhoneActivity activity;
        private int seconds = 60;

        CountdownTask(ChangePhoneActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Trace: the task is posted at once with seconds at 60, so it shows 60, then 59 one
            // second later, and so on down to 1 at about 59 seconds. The run after that finds 0
            // and restores the button at about 60 seconds.
            if (seconds > 0) {
                activity.getCodeButton.setText(seconds + "秒后重新获取");
                seconds--;
                // Re-posting this same instance keeps the remaining count. resetGetCodeButton can
                // remove it because countdownTask refers to this instance.
                activity.countdownHandler.postDelayed(this, 1000);
            } else {
                activity.resetGetCodeButton();
            }
        }
    }
}
