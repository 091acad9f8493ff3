/*
 * Runs a shake-to-draw screen. Each "SHAKE_ACTION" broadcast reaches doShake, which lets at most
 * one shake through every three seconds. If the user has draws left, it plays a sound, vibrates
 * and asks OrderBill for a card; otherwise it shows a toast. Results come back on handler, which
 * keeps the drawn card, opens the card dialog and updates the remaining-count label. The dialog's
 * check button pays through orderPaysimple, and on success handler2 opens the groupons list.
 * buildData first resolves the city code from the saved location, falling back to an asynchronous
 * CityBill lookup, and requests the remaining count.
 */
package com.misavan.jiebuy.ui.activitys.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.CityBill;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.bill.OrderBill;
import com.misavan.jiebuy.bl.bill.ShopBill;
import com.misavan.jiebuy.bl.vo.CityInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.ShopCard;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.ShopCardDialog;
import com.misavan.jiebuy.ui.activitys.my.coupons.MyGrouponsFragmentActivity;
import com.misavan.jiebuy.uitl.JBuyUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.xjwifi.R;

import java.util.Calendar;

/**
 * 摇一摇
 */
public class ShakeActivity extends BaseActivity {
    /** 最小点击延迟的毫秒数 */
    public static final int MIN_CLICK_DELAY_TIME = 3000;

    private SoundPool soundPool;
    /**
     * Sample id returned by soundPool.load, passed to every play call.
     */
    private int yaoSoundId = 0;
    private OrderBill mBill = new OrderBill();
    private CommonBill commonBill = new CommonBill();
    private CityBill mCityBill = new CityBill();
    /**
     * Filled by handler message 0, reused by message -2 and read by the check-deduction button to
     * get the order id to pay.
     */
    private ShopCard shopCard;
    private String cityName;
    /**
     * Set in buildData from the cached lookup, or later by handlerCity; it may still be null while
     * that lookup is running.
     */
    private String cityCode;
    /**
     * Stays -1 until the RESULT_SUCCEED_OTHER message brings the real count. Until then doShake
     * takes the "no chances left" branch.
     */
    private int count = -1;
    private ImageView iv_sensor;
    private AnimationDrawable animationDrawable;
    private ShopBill shopBill = new ShopBill();
    /**
     * One timestamp serves both branches of doShake, so a "no chances" toast also starts the
     * three-second wait.
     */
    private long lastTime = 0;
    private TextView mTvNum;
    /**
     * Replaced on each showCardDialog call; closeCardDialog dismisses only the current one.
     */
    private ShopCardDialog dialog;
    /**
     * Created by the check-deduction click and dismissed by handler2 in both its branches.
     */
    private ProgressDialog progressDialog;

    /**
     * Shakes arrive as "SHAKE_ACTION" broadcasts. The receiver is registered in onStart and
     * unregistered in onStop.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("SHAKE_ACTION")) {
                doShake();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = getResources().getString(R.string.shake);
        isShowBack = true;
        initSoundPool();
        super.onCreate(savedInstanceState, R.layout.shake_lay);
    }

    public void initSoundPool() {
        // Five simultaneous streams on the music stream; the load call returns the sample id at
        // once while decoding goes on in the background.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        yaoSoundId = soundPool.load(this, R.raw.shake, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

            }
        });
    }

    public void doShake() {
        // Any open card dialog closes first, so a new shake always clears the previous result.
        closeCardDialog();
        if (count > 0) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Example: a shake at 10 000 ms and another at 12 500 ms differ by 2 500, which is not
            // above 3 000, so the second is ignored; a third at 13 100 ms passes. Because lastTime
            // starts at 0, the first shake always passes.
            if (currentTime - lastTime > MIN_CLICK_DELAY_TIME) {
                lastTime = currentTime;
                // Left volume 1, right 0.5, priority 1, loop 1 (the clip repeats once) at normal
                // rate.
                soundPool.play(yaoSoundId, 1, 0.5f, 1, 1, 1);
                JBuyUtils.vibrator(this, true);
                // The draw result arrives asynchronously on handler, not here.
                mBill.getDeduction(handler, getApplicationContext(), cityCode, 2);
            }
        } else {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastTime > MIN_CLICK_DELAY_TIME) {
                lastTime = currentTime;
                JBuyUtils.vibrator(this, true);
                ToastUtils.show(getApplicationContext(), "今天的机会用完了，明天再来玩。");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("SHAKE_ACTION");
        // Registered here and removed in onStop, so shakes are handled only while the screen is
        // started.
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onStop() {
        unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After release the pool must not be played; the receiver is already unregistered by
        // onStop.
        soundPool.release();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check_deduction:
                closeCardDialog();
                progressDialog = new ProgressDialog(getWindow().getContext());
                // Pays for the order of the card last stored by message 0 and reports back on
                // handler2.
                mBill.orderPaysimple(getApplicationContext(), shopCard.getOrderId(),2, handler2);
                break;
            case R.id.btn_close:
                closeCardDialog();
                break;
        }
    }


    @Override
    protected void buildConvertView() {
        iv_sensor = (ImageView) findViewById(R.id.iv_sensor);

        iv_sensor.setImageResource(R.anim.sensor_anim);

        // The cast holds only while sensor_anim is an animation-list drawable.
        animationDrawable = (AnimationDrawable) iv_sensor.getDrawable();

        animationDrawable.start();
        mTvNum = (TextView) findViewById(R.id.tv_num);
    }


    @Override
    protected void buildListeners() {

    }

    public void showCardDialog(ShopCard shopCard) {
        // Builds a dialog for the card and asks for the remaining count again, so the label shows
        // the count after this draw.
        this.dialog = new ShopCardDialog(this, R.style.myDialog, this, shopCard);
        mBill.getPayDeductionCount(handler, getApplicationContext());
    }

    public void closeCardDialog() {

        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    @Override
    protected void buildData() {
        LocationInfo loc = commonBill.getLocationInfo(getApplicationContext());
        cityName = loc.getCity();
        // An empty city name skips the city code lookup entirely.
        if (!cityName.equals("")) {
            cityCode = commonBill.getCityCode(getApplicationContext(), cityName);
            if (cityCode == null) {
                // Used only when the cached city code is missing; handlerCity stores the answer.
                mCityBill.getCityDetails(handlerCity, getApplicationContext(), cityName);
            }
        }
        // Requested whether or not the city was resolved; until the reply arrives, count stays -1.
        mBill.getPayDeductionCount(handler, getApplicationContext());

    }

    /**
     * Message codes: 0 carries a ShopCard under "pay_deduction", -2 shows the stored card again,
     * -1 puts error text in obj, and RESULT_SUCCEED_OTHER puts the remaining count in arg1.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case -2:
                    // Shows the stored card again without reading a new one from the message.
                    ShakeActivity.this.showCardDialog(shopCard);
                    break;

                case 0:
                    shopCard = (ShopCard) msg.getData().getSerializable("pay_deduction");
                    showCardDialog(shopCard);
                    break;


                case -1:
                    ToastUtils.show(getApplicationContext(), String.valueOf(msg.obj));
                    break;

                case RESULT_SUCCEED_OTHER:
                    // For example, arg1 = 2 sets count to 2, lets the next shake draw, and shows
                    // the label with 2.
                    count = msg.arg1;
                    mTvNum.setVisibility(View.VISIBLE);
                    mTvNum.setText("您今天还能再摇" + count + "次");
                    break;

            }
        }
    };

    private Handler handlerCity = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));
                    break;
                case RESULT_SUCCEED_OTHER:
                    CityInfo cityInfo = (CityInfo) msg.obj;
                    // Later shakes send this code with their deduction request.
                    cityCode = cityInfo.getCityCode();
                    break;
            }
        }
    };

    private void stopProgressDialog() {
        // Relies on the ProgressDialog that onClick created before the payment call.
        progressDialog.dismiss();
    }

    private Handler handler2 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    stopProgressDialog();
                    Intent intent = new Intent();
                    intent.putExtra("type", 0);
                    // The extra "type" = 0 is handed to the groupons screen through the base
                    // class's startActivity(Class, Intent).
                    ShakeActivity.this.startActivity(MyGrouponsFragmentActivity.class,
                        intent);
                    break;
                // orderPaysimple hands on the server's code as it is: any code but 0 is a failure.
                default:
                    stopProgressDialog();
                    StringUtils.toast(getApplicationContext(),
                        String.valueOf(msg.obj));
                    break;
            }
        }
    };
}
