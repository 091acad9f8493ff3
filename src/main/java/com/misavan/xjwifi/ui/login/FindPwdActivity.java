/*
 * Runs a three-step password reset: the user enters a phone number and gets an SMS code, submits
 * that code, then submits a new password, which is followed by a login. One input field and one
 * main button are reused for every step, and nowStep decides what the button sends and whether
 * typing is auto-formatted. Each PoWSCaller callback posts a numbered message to handler, so
 * screen changes happen on the handler's thread. A self-reposting countdown gates SMS resends,
 * flag gates voice-code requests, and the back key moves the flow back one step.
 */
package com.misavan.xjwifi.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.bll.UserBll;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.xjwifi.auth.http.IWSCallBackJson;
import com.misavan.xjwifi.auth.http.PoWSCaller;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.xjwifi.ui.common.dialog.CustomProgressDialog;
import com.misavan.xjwifi.util.Config;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.vo.SystemParams;
import com.misavan.xjwifi.auth.vo.CimWSReturnJson;
import com.misavan.xjwifi.consts.UserConsts;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view registers this activity as its listener, so all clicks go through onClick
 * and are dispatched by view id.
 */
public class FindPwdActivity extends Activity implements View.OnClickListener {
    /**
     * Values held in nowStep: 1 for phone entry, 2 for code check, 3 for the new password. The
     * value is also saved as an int when the activity is recreated.
     */
    private final static int STEP_ONE = 1;
    private final static int STEP_TWO = 2;
    private final static int STEP_THREE = 3;
    private EditText writeEdit;//输入框
    private Button getValidateBtn;//获取验证码按钮
    private Button clearBtn;//清空按钮
    private TextView registerCodeBtn;//接收语音验证码按钮
    private ImageView registOneImg;//第一步图标
    private ImageView registTwoImg;//第二步图标
    private ImageView registThreeImg;//第三步步图标
    private ImageView lineLeft;//直线1
    private ImageView lineRight;//直线2
    private Button againGetValidateBtn;//重新获取验证码按钮
    /**
     * Only hideRegisterOne, hideRegisterTwo, showRegisterOne and showRegisterTwo change this, and
     * each one also redraws the step icons to match.
     */
    private int nowStep = STEP_ONE;//现在的步骤
    /**
     * Holds digits only, because dashes are stripped in getValidateCode; strPhone keeps the dashed
     * form so step one can show it again.
     */
    private String phone;//手机号码
    private String password;//账户密码
    /**
     * A new map is built for every request, so an old request's parameters never carry over.
     */
    private Map<String, Object> paramsMap = null;
    private TextView errorText;//短信发送提示
    private TextView topTilTextView;//标题名
    private ImageButton backBtn;//返回按钮
    private TimeThread timeThread;//发送短信计时器
    /**
     * Stays false while the countdown runs; TimeThread sets it true on its last tick, which
     * unlocks the resend button.
     */
    private boolean isTimeOut = false;
    private CustomProgressDialog progressDialog;//加载对话框
    /**
     * Starts false. Message 1 (SMS sent) and message 7 (wait over) set it true, and message 6
     * (voice code sent) clears it.
     */
    private boolean flag;//是否可以发送语音验证码的标志
    private CacheManager cacheManager;
    private UserBll userBll;
    private String strPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI has to run before initDate, because setPhoneToEdit writes into writeEdit, and
        // cacheManager has to exist before initDate reads cached user info.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.find_pwd);
        cacheManager = new CacheManager(
                getApplicationContext());
        userBll = new UserBll(
                getApplicationContext());
        initUI();
        initDate();
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        writeEdit = (EditText) findViewById(R.id.write_edit);
        // watcher is set by a field initializer, which runs when the activity is constructed, so
        // it is already non-null here.
        writeEdit.addTextChangedListener(watcher);
        getValidateBtn = (Button) findViewById(R.id.get_validate_btn);
        getValidateBtn.setOnClickListener(this);
        clearBtn = (Button) findViewById(R.id.clear_btn);
        clearBtn.setOnClickListener(this);
        registerCodeBtn = (TextView) findViewById(R.id.register_code_btn);
        registerCodeBtn.setOnClickListener(this);
        registOneImg = (ImageView) findViewById(R.id.regist_one_img);
        registTwoImg = (ImageView) findViewById(R.id.regist_two_img);
        registThreeImg = (ImageView) findViewById(R.id.regist_three_img);
        lineLeft = (ImageView) findViewById(R.id.line_left);
        lineRight = (ImageView) findViewById(R.id.line_right);
        againGetValidateBtn = (Button) findViewById(R.id.again_get_validate_btn);
        againGetValidateBtn.setOnClickListener(this);
        errorText = (TextView) findViewById(R.id.error_text);
        topTilTextView = (TextView) findViewById(R.id.topTile);
        topTilTextView.setText(this.getResources().getString(
                R.string.retrieve_psd));
        backBtn = (ImageButton) findViewById(R.id.back_button);
        backBtn.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);
    }
    /**
     * 获取需要传过来的数据
     */
    private void initDate() {
        // Prefilling happens only when the intent carries extras. With extras but no userType key,
        // getIntExtra returns 0 and the cached number is still filled in.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int type = getIntent().getIntExtra("userType", 0);
            if (type == 0) {
                setPhoneToEdit();
            }
        }

    }
    /**
     * 设置手机号码
     */
    private void setPhoneToEdit() {
        // The null check guards the second getUserInfo call, which dereferences the result
        // directly.
        if (cacheManager.getUserInfo(getApplicationContext()) != null) {
            String loginid = cacheManager.getUserInfo(getApplicationContext())
                    .getLoginId();
            String phone = "";
            if (loginid != null && !loginid.equals("")) {
                // Adds a dash after index 2 and after index 6, so a login id of 13812345678
                // becomes 138-1234-5678, which is the same format the watcher produces while
                // typing.
                for (int i = 0; i < loginid.length(); i++) {
                    phone = phone + loginid.charAt(i);
                    if (i == 2 || i == 6)
                        phone = phone + "-";
                }
            }
            // This setText fires the watcher in step one, but the text already has its dashes and
            // is 13 long, so nothing more is inserted.
            writeEdit.setText(phone);
        }
    }

    /**
     * 监听EditText事件，用来设置状态
     */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // This changes only the button's look. The button stays clickable on empty input, so
            // each step's submit method checks for empty text itself.
            if (s.length() > 0) {
                getValidateBtn.setBackgroundResource(R.drawable.regist_bg);
                getValidateBtn.setTextColor(getResources()
                        .getColor(R.color.white));
                if (clearBtn.getVisibility() == View.GONE) {
                    clearBtn.setVisibility(View.VISIBLE);
                }
                // count > 0 limits formatting to insertions, so deleting never adds dashes. Typing
                // 1381 gives length 4, and a dash goes in before the last char to give 138-1; at
                // 138-12345 (length 9) it gives 138-1234-5. Each insertion calls this method again
                // at length 5 or 10, which inserts nothing.
                if (nowStep == STEP_ONE && count > 0) {
                    if (s.length() == 4) {
                        writeEdit.getText().insert(s.length() - 1, "-");
                    }
                    if (s.length() == 9) {
                        writeEdit.getText().insert(s.length() - 1, "-");
                    }
                }

            } else {
                getValidateBtn
                        .setBackgroundResource(R.drawable.dd_buy_disable);
                getValidateBtn.setTextColor(getResources().getColor(
                        R.color.gray_typeface));
                if (clearBtn.getVisibility() == View.VISIBLE) {
                    clearBtn.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_btn:
                writeEdit.getText().clear();
                break;
            case R.id.get_validate_btn:
                // The same button does a different job at each step: request the SMS, check the
                // code, or set the password.
                switch (nowStep) {
                    case STEP_ONE:
                        getValidateCode();
                        break;
                    case STEP_TWO:
                        sendValidateCode();
                        break;
                    case STEP_THREE:
                        sendPassword();
                        break;
                }
                break;
            case R.id.register_code_btn:
                // Voice codes can be requested only after an SMS has been sent, and then at most
                // once every 60 seconds; otherwise a please-wait notice is shown.
                if (flag) {
                    sendCallCode(phone);
                } else {
                    hideErrorText("已发送,请耐心等待...");
                }

                break;
            case R.id.again_get_validate_btn:
                // Clicks are ignored while the countdown is still running.
                if (isTimeOut) {
                    sendForgetPhoneNum();
                }
                break;
            case R.id.back_button:
                this.finish();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The dashed number is saved along with the digits, so stepping back to step one after
        // recreation can refill the input.
        outState.putString("phone", phone);
        outState.putInt("nowStep", nowStep);
        outState.putString("strPhone", strPhone);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A recreated activity at step two or step three always resumes at step two, with a
        // cleared input and a restarted countdown.
        int step = savedInstanceState.getInt("nowStep");
        if (step != STEP_ONE) {
            // Removes any countdown already posted on this instance's handler, so that
            // hideRegisterOne's restart leaves only one countdown ticking.
            handler.removeCallbacks(timeThread);
            phone = savedInstanceState.getString("phone");
            strPhone = savedInstanceState.getString("strPhone");
            hideRegisterOne();
        }
    }

    /**
     * 提交密码
     */
    private void sendPassword() {
        // Stored in the field because textPassword's success callback reads password to log in.
        password = writeEdit.getText().toString();
        // Empty input is ignored without any message.
        if (password != null && !password.equals("")) {
            closeKey(this);
            // The dialog object is kept so that stopProgressDialog can end it when any result
            // message arrives.
            progressDialog = new CustomProgressDialog(this);
            textPassword(password);
        }

    }

    /**
     * 提交验证码
     */
    private void sendValidateCode() {
        String validate = writeEdit.getText().toString();
        // Empty input is ignored without any message; a non-empty code is sent to the server as
        // typed.
        if (validate != null && !validate.equals("")) {
            closeKey(this);
            progressDialog = new CustomProgressDialog(this);
            textValidateCode(validate);
        }

    }

    /**
     * 获取验证码
     */
    private void getValidateCode() {
        strPhone = writeEdit.getText().toString();
        // Strips the dashes the watcher added, so 138-1234-5678 is checked and sent as
        // 13812345678.
        phone = strPhone.replaceAll("-", "");
        // isMobile shows its own error text on failure, so nothing more is needed here.
        if (isMobile(phone)) {
            closeKey(this);
            progressDialog = new CustomProgressDialog(this);
            sendForgetPhoneNum();
        }

    }

    /**
     * 判断是否是手机号码
     * @param phone 手机号码
     */
    private boolean isMobile(String phone) {
        // An empty or null number is rejected before the format check in StringUtils runs.
        if (phone == null || phone.equals("")) {
            hideErrorText("手机号不能为空");
            return false;
        }
        if (!StringUtils.isMobile(phone)) {
            hideErrorText("输入的手机号码不正确");
            return false;
        }
        return true;
    }

    /**
     * 获取忘记密码验证码
     */
    private void sendForgetPhoneNum() {
        // The initial request and the resend button both use this, so both end in message 1 on
        // success.
        paramsMap = new HashMap<String, Object>();
        paramsMap.put("fn", "SendForgotSms");
        paramsMap.put("phone", phone);
        sendForget(paramsMap);
    }

    /**
     * 发送电话验证码
     * @param phone 手机号码
     */
    private void sendCallCode(String phone) {
        // Takes the digit-only number that was saved when the SMS was requested.
        paramsMap = new HashMap<String, Object>();
        paramsMap.put("fn", "SendCallCode");
        paramsMap.put("phone", phone);
        sendPhone(paramsMap);
    }

    private void sendPhone(Map<String, Object> paramsMap) {
        // The same reply pattern is used for every request: result.code 0 means success, any other
        // code shows result.msg, and a null reply is treated as a connection timeout.
        PoWSCaller.call(Config.CARE_FOR, paramsMap, new IWSCallBackJson() {

            @Override
            public void callback(CimWSReturnJson ret) {
                if (ret != null) {
                    try {
                        JSONObject dataObj = ret.getJsonObject().getJSONObject(
                                "result");
                        int code = dataObj.getInt("code");
                        if (code == 0) {
                            // Message 6 starts the 60-second lock on voice-code requests.
                            handler.sendEmptyMessage(6);
                        } else {
                            String msg = dataObj.getString("msg");
                            sendIntent(msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing or malformed result object shows a generic data-error message
                        // through the -1 path.
                        sendIntent("服务器返回数据异常");
                    }
                } else {
                    handler.sendEmptyMessage(99);
                }
            }
        });
    }

    /**
     * 设置成第二步（验证码）界面
     */
    private void hideRegisterOne() {
        // Also reached on resend success and on restore, so every SMS sent clears the input and
        // restarts the countdown.
        nowStep = STEP_TWO;
        registOneImg.setImageResource(R.drawable.regist_one);
        registTwoImg.setImageResource(R.drawable.regist_two_press);
        lineLeft.setBackgroundResource(R.drawable.regist_move_line_press_right);
        lineRight.setBackgroundResource(R.drawable.regist_move_line_press_left);
        writeEdit.setHint(getResources().getString(
                R.string.write_validate_message));
        getValidateBtn.setText(getResources().getString(
                R.string.sumbit_validate_code));
        writeEdit.getText().clear();
        againGetValidateBtn.setVisibility(View.VISIBLE);
        registerCodeBtn.setVisibility(View.VISIBLE);
        // Switches the keyboard to digits for entering the SMS code.
        writeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText("已经向手机号" + phone + "发送短信,请注意查收");
        // Restarts the resend countdown and locks the resend button until it ends.
        notTimeOut();
    }

    /**
     * 验证码校验成功，设置成第三步（密码）界面
     */
    private void hideRegisterTwo() {
        // Reached only through message 2, after the server has accepted the code.
        nowStep = STEP_THREE;
        registTwoImg.setImageResource(R.drawable.regist_two);
        lineLeft.setBackgroundResource(R.drawable.regist_move_line);
        lineRight
                .setBackgroundResource(R.drawable.regist_move_line_press_right);
        registThreeImg.setImageResource(R.drawable.regist_three_press);
        writeEdit.setHint(getResources().getString(
                R.string.write_password_message));
        getValidateBtn.setText(getResources()
                .getString(R.string.sumbit_password));
        writeEdit.getText().clear();
        againGetValidateBtn.setVisibility(View.GONE);
        // This combination masks the typed characters as a password.
        writeEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        errorText.setVisibility(View.GONE);
        // Voice code and resend are hidden because a code is no longer needed at this step.
        registerCodeBtn.setVisibility(View.GONE);
    }

    /**
     * 显示提示文字
     */
    private void hideErrorText(String warning) {
        // Used both for local validation errors and for status notices; server errors go through
        // the -1 message instead.
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(warning);
    }

    /**
     * 关闭输入法
     * @param context 对应的上下文
     */
    public void closeKey(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        if (getCurrentFocus() != null) {
            // Nothing is hidden if no view has focus.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 退出
     */
    public void exit() {
        // Runs before the main screen opens after a successful login; it clears the SystemParams
        // singleton and then sends the broadcast.
        SystemParams.getInstance().clear();
        Intent intent = new Intent();
        // Any receiver registered for this action receives the broadcast.
        intent.setAction("com.misavan.xjwifi.exit");
        sendBroadcast(intent);
    }

    private void sendIntent(String msg) {
        // Routes a server error text through the handler, so the callback never touches views
        // itself.
        Message message = new Message();
        message.obj = msg;
        message.what = -1;
        handler.sendMessage(message);
    }

    /**
     * 返回键监听
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts; held-key repeats fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (nowStep == STEP_TWO) {
                showRegisterOne();//设置第一步界面
                // Returning without calling super stops the default back handling, so the activity
                // stays open and goes back one step instead.
                return false;
            } else if (nowStep == STEP_THREE) {
                showRegisterTwo();//设置第二步界面
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 设置成第二步界面
     */
    private void showRegisterTwo() {
        // Going back from step three does not restart the countdown or resend the SMS; the user
        // types the same code again.
        nowStep = STEP_TWO;
        registTwoImg.setImageResource(R.drawable.regist_two_press);
        lineLeft.setBackgroundResource(R.drawable.regist_move_line_press_right);
        lineRight.setBackgroundResource(R.drawable.regist_move_line_press_left);
        registThreeImg.setImageResource(R.drawable.regist_three);
        writeEdit.setHint(getResources().getString(
                R.string.write_validate_message));
        getValidateBtn.setText(getResources().getString(
                R.string.sumbit_validate_code));
        writeEdit.getText().clear();
        againGetValidateBtn.setVisibility(View.VISIBLE);
        registerCodeBtn.setVisibility(View.VISIBLE);
        // Unlike hideRegisterOne, this sets a plain text class rather than a number class.
        writeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        errorText.setVisibility(View.GONE);
    }
    /**
     * 设置成第一步界面
     */
    private void showRegisterOne() {
        // nowStep is set before setText below, so the watcher already formats in step-one mode
        // when strPhone is restored.
        nowStep = STEP_ONE;
        registOneImg.setImageResource(R.drawable.regist_one_press);
        registTwoImg.setImageResource(R.drawable.regist_two);
        lineLeft.setBackgroundResource(R.drawable.regist_move_line_press_left);
        lineRight.setBackgroundResource(R.drawable.regist_move_line);
        writeEdit.setHint(getResources().getString(R.string.write_phone_hint));
        writeEdit.setText(strPhone);
        getValidateBtn.setText(getResources().getString(R.string.get_validate));
        againGetValidateBtn.setVisibility(View.GONE);
        registerCodeBtn.setVisibility(View.GONE);
        writeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        errorText.setVisibility(View.GONE);

    }

    /**
     * A no-argument Handler is bound to the thread that creates the activity. Callbacks and the
     * Timer thread post here so that view updates run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A null reply from PoWSCaller leads here.
                case 99:
                    // 服务器连接超时
                    stopProgressDialog();
                    StringUtils.toast(FindPwdActivity.this, "服务器连接超时");
                    break;
                case -1:
                    // 显示错误信息
                    stopProgressDialog();
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText((String) msg.obj);
                    break;
                case 1:
                    // 发送短信成功
                    stopProgressDialog();
                    // Moves to step two and allows the first voice-code request.
                    hideRegisterOne();
                    flag = true;
                    break;
                case 6:
                    // 发送拨打电话验证码成功
                    stopProgressDialog();
                    // The flag check ignores a second message 6 that arrives during the lock.
                    if (flag) {
                        flag = false;
                        hideErrorText("已成功发送语音验证码");
                        // A new Timer is made for each voice code. Its task runs on the timer's
                        // own thread and only posts message 7, so flag is changed back on the
                        // handler's thread.
                        Timer timer = new Timer();
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(7);
                            }
                        };
                        timer.schedule(timerTask, 60000);
                    }
                    break;
                case 7:
                    // 等待结束，可再次发送语音验证码
                    flag = true;
                    break;
                case 2:
                    // 验证码校验成功
                    stopProgressDialog();
                    hideRegisterTwo();
                    break;
                // The handler is passed to userBll.login, so this and the two login codes below
                // can arrive after the password is set.
                case 10003:
                    stopProgressDialog();
                    if (!isFinishing()) {
                        SystemParams.getInstance().setWifi(
                                FindPwdActivity.this);
                    }
                    break;
                case UserConsts.LOGIN_YES:
                    // 登录成功
                    exit();
                    // exit runs first, so SystemParams is cleared and the exit broadcast is sent
                    // before the main screen starts.
                    startActivity(new Intent().setClass(FindPwdActivity.this,
                            MainFragmentActivity.class));
                    stopProgressDialog();
                    finish();
                    break;
                case UserConsts.LOGIN_NO:
                    // 登录失败
                    stopProgressDialog();
                    StringUtils.toast(FindPwdActivity.this, getResources()
                            .getString(R.string.login_error));
                    break;
            }
        }
    };

    /**
     * 倒计时类
     */
    class TimeThread extends Thread {
        /**
         * Starts at 60, but the first run lowers it before showing it, so the label counts 59 down
         * to 1 and the 60th run, about 59 seconds after the start, unlocks the resend button.
         */
        private int time = 60;

        @Override
        public void run() {
            // Reposts itself before checking, so the countdown keeps ticking once a second; on the
            // last tick, removeCallbacks cancels the repost just queued.
            handler.postDelayed(this, 1000);
            if (time == 1) {
                handler.removeCallbacks(this);
                isTimeOut = true;
                againGetValidateBtn.setText(getResources().getString(
                        R.string.again_get_validate));
                againGetValidateBtn
                        .setBackgroundResource(R.drawable.again_get_code_button);
            } else {
                // Each tick shows the remaining seconds followed by the resource suffix, for
                // example 58 plus the text from get_validate_by_time.
                time--;
                againGetValidateBtn.setText(time
                        + getResources()
                        .getString(R.string.get_validate_by_time));
            }
        }

    }

    /**
     * 提交新密码，成功后登录
     */
    private void textPassword(String psd) {
        // Sends the digit-only phone from step one together with the new password; on success the
        // same pair is used to log in.
        paramsMap = new HashMap<String, Object>();
        paramsMap.put("fn", "SetPassword");
        paramsMap.put("phone", phone);
        paramsMap.put("password", psd);
        PoWSCaller.call(Config.CARE_FOR, paramsMap, new IWSCallBackJson() {
            @Override
            public void callback(CimWSReturnJson ret) {
                if (ret != null) {
                    try {
                        JSONObject dataObj = ret.getJsonObject().getJSONObject(
                                "result");
                        int code = dataObj.getInt("code");
                        if (code == 0) {
                            // The handler passed here receives the login result. This class itself
                            // never sends 10003, LOGIN_YES or LOGIN_NO.
                            userBll.login(handler,
                                    getApplicationContext(), phone, password);
                        } else {
                            // A rejected password keeps the user on step three with the server's
                            // message shown.
                            String msg = dataObj.getString("msg");
                            sendIntent(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendIntent("服务器返回数据异常");
                    }
                } else {
                    handler.sendEmptyMessage(99);
                }
            }

        });
    }

    /**
     * 定时器操作
     */
    private void notTimeOut() {
        // Removes any earlier countdown first; otherwise two TimeThreads would both decrement
        // their own counters and overwrite the same label.
        handler.removeCallbacks(timeThread);
        isTimeOut = false;
        againGetValidateBtn
                .setBackgroundResource(R.drawable.micro_phone_btn_white_unpressed);
        timeThread = new TimeThread();
        // post runs the first tick on the next pass of the message loop, not after one second.
        handler.post(timeThread);
    }

    /**
     * 忘记密码发送短信
     */
    private void sendForget(Map<String, Object> paramsMap) {
        PoWSCaller.call(Config.CARE_FOR, paramsMap, new IWSCallBackJson() {

            @Override
            public void callback(CimWSReturnJson ret) {
                // Unlike the other request methods, the try also covers the null check; the
                // behaviour is the same because only the JSON calls can throw.
                try {
                    if (ret != null) {
                        JSONObject dataObj = ret.getJsonObject()
                                .getJSONObject("result");
                        int code = dataObj.getInt("code");
                        if (code == 0) {
                            handler.sendEmptyMessage(1);
                        } else {
                            String msg = dataObj.getString("msg");
                            sendIntent(msg);
                        }
                    } else {
                        handler.sendEmptyMessage(99);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendIntent("服务器返回数据异常");
                }
            }
        });
    }

    /**
     * 验证码校验
     */
    private void textValidateCode(String validateCode) {
        // Sends the typed code with the saved phone; on success message 2 opens step three.
        paramsMap = new HashMap<String, Object>();
        paramsMap.put("fn", "CheckCode");
        paramsMap.put("phone", phone);
        paramsMap.put("code", validateCode);
        PoWSCaller.call(Config.CARE_FOR, paramsMap, new IWSCallBackJson() {

            @Override
            public void callback(CimWSReturnJson ret) {
                if (ret != null) {
                    try {
                        JSONObject dataObj = ret.getJsonObject().getJSONObject(
                                "result");
                        int code = dataObj.getInt("code");
                        if (code == 0) {
                            handler.sendEmptyMessage(2);
                        } else {
                            String msg = dataObj.getString("msg");
                            sendIntent(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendIntent("服务器返回数据异常");
                    }
                } else {
                    handler.sendEmptyMessage(99);
                }
            }

        });
    }

    /**
     * 停止加载对话框
     */
    private void stopProgressDialog() {
        // Clearing the field makes repeated calls do nothing, which matters because most handler
        // cases call this whether or not a dialog was created.
        if (progressDialog != null) {
            progressDialog.stopProgressDialog();
            progressDialog = null;
        }
    }

}
