/*
 * Builds the "My" tab of the app: a profile header filled from the user record in CacheManager,
 * plus six UITableView groups and two card rows that each open another screen. buildConvertView
 * inflates the header widgets and the table rows, buildListeners wires them, and buildConvertData
 * calls setUserInfo to fill the header. setUserInfo needs both cacheManager (from init) and the
 * header views (from buildConvertView) to be set first. The header is refreshed again in
 * onActivityResult when a launched screen returns result code 0 or 1.
 */
package com.misavan.jiebuy.ui.activitys.home.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.appointment.MyAppointment;
import com.misavan.jiebuy.ui.activitys.common.base.BaseFragment;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.ui.activitys.my.MyCashRollActivity;
import com.misavan.jiebuy.ui.activitys.my.address.MyReceivingAddress;
import com.misavan.jiebuy.ui.activitys.my.coupons.MyGrouponsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.my.pay.MyWalletActivity;
import com.misavan.jiebuy.ui.activitys.my.paysecurity.PayPasswordSetActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.MyUserInfoActivity;
import com.misavan.jiebuy.ui.activitys.order.MyOrderFragmentActivity;
import com.misavan.jiebuy.ui.activitys.order.MyOrderOtherFragmentActivity;
import com.misavan.jiebuy.ui.activitys.qrcode.activity.MipcaActivityCapture;
import com.misavan.jiebuy.ui.activitys.set.SystemSetActivity;
import com.misavan.jiebuy.ui.activitys.shop.collect.MyCollectActivity;
import com.misavan.jiebuy.uitl.DateUtil;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

public class MyFragment extends BaseFragment implements IErrorCode {

    /**
     * Tapping this header opens MyUserInfoActivity for a result, so profile edits can refresh the
     * header on return.
     */
    private RelativeLayout login_layout;
    /**
     * 呢称
     */
    private TextView nickName_text, signName_text, age_my_text,
            constellation_my_text;
    private RoundImageView header_img_btn;
    /**
     * lin_card opens the wallet or the pay-password setup, depending on the cached user;
     * lin_coupons_card opens MyCashRollActivity.
     */
    private LinearLayout lin_card, lin_coupons_card;

    // 扫一扫
    public static final int SCANNIN_GREQUEST_CODE = 1;

    /**
     * In each table, the click index passed to its listener follows the order in which
     * addBasicItem added the rows, starting at 0.
     */
    private UITableView tableView0, tableView1, tableView2, tableView3,
            tableView4,tableView5;

    /**
     * Created in init and read on every header refresh and wallet tap, so it is null until init
     * has run.
     */
    private CacheManager cacheManager;

    @Override
    public int onMyCreateView() {
        return R.layout.mian_my_lay;
    }

    @Override
    protected void init() {
        cacheManager = new CacheManager(getApplicationContext());
        title = getString(R.string.my);
    }

    @Override
    protected void buildConvertView(View view) {
        login_layout = (RelativeLayout) view.findViewById(R.id.login_layout);

        // 头像
        header_img_btn = (RoundImageView) view
                .findViewById(R.id.header_img_btn);

        // 用户名
        nickName_text = (TextView) view.findViewById(R.id.nickName_text);

        signName_text = (TextView) view.findViewById(R.id.signName_text);

        age_my_text = (TextView) view.findViewById(R.id.age_my_text);

        constellation_my_text = (TextView) view.findViewById(R.id.constellation_my_text);

        tableView0 = (UITableView) view.findViewById(R.id.uitableview0);
        tableView1 = (UITableView) view.findViewById(R.id.uitableview1);
        tableView2 = (UITableView) view.findViewById(R.id.uitableview2);
        tableView3 = (UITableView) view.findViewById(R.id.uitableview3);
        tableView4 = (UITableView) view.findViewById(R.id.uitableview4);
        tableView5 = (UITableView) view.findViewById(R.id.uitableview5);

        // Row 0 is home-delivery orders and row 1 is in-store orders, matching indexes 0 and 1 in
        // the tableView0 listener; reordering these calls changes which screen each row opens.
        tableView0.addBasicItem(R.drawable.mine_main_goods_house_order,
                "送货上门订单");
        tableView0.addBasicItem(R.drawable.mine_main_goods_store_order,
                "上门消费订单");
        // Each table gets commitSet after its last addBasicItem call.
        tableView0.commitSet();

        tableView5.addBasicItem(R.drawable.mine_main_cashroll,
                "我的抵扣券");
        tableView5.commitSet();

        tableView1.addBasicItem(R.drawable.mine_main_activity, "我的活动");
        tableView1.addBasicItem(R.drawable.mine_main_collect, "我的收藏");
        tableView1.commitSet();

        tableView2.addBasicItem(R.drawable.mine_main_address, "收货地址");
        tableView2.commitSet();

        tableView3.addBasicItem(R.drawable.mine_main_scan, "扫一扫");
        tableView3.commitSet();
        tableView4.addBasicItem(R.drawable.mine_main_setting, "系统设置");
        tableView4.commitSet();

        // 我的卡卷
        lin_card = (LinearLayout) view.findViewById(R.id.lin_card);
        lin_coupons_card = (LinearLayout) view.findViewById(R.id.lin_coupons_card);


    }

    /**
     * The header is not reloaded here, only in buildConvertData and onActivityResult.
     */
    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Reads the cached user each time instead of keeping a copy. When no user is cached, the
     * header keeps whatever it already shows.
     */
    private void setUserInfo() {
        UserInfo songUserInfo = cacheManager
                .getUserInfo(getApplicationContext());
        if (songUserInfo != null) {
            initUserInfo(songUserInfo);
        }
    }

    private void initUserInfo(UserInfo songUserInfo) {

        // The nickname falls back to the numeric id, e.g. empty name and id 42 show "42". With an
        // empty name and id 0, the text is left unchanged.
        if (!StringUtils.isEmpty(songUserInfo.getName())) {
            nickName_text.setText(songUserInfo.getName());
        } else {
            if (songUserInfo.getId() != 0) {
                nickName_text.setText(songUserInfo.getId() + "");
            }
        }

        String signName;
        if (!StringUtils.isEmpty(songUserInfo.getSignature())) {
            signName = songUserInfo.getSignature();
        } else {
            // An empty signature shows the default sign string from resources.
            signName = getAcitvityResources().getString(R.string.text_default_sign);
        }
        signName_text.setText(signName);

        long birthday = songUserInfo.getBirthday();
        // Age and constellation are set only for a positive birthday. Any other value leaves both
        // texts as they were.
        if (birthday > 0) {
            // An exception from DateUtil is only printed. If getConstellation throws after getAge
            // has succeeded, the age stays set.
            try {
                age_my_text.setText(DateUtil.getAge(birthday)
                        + "");
                constellation_my_text.setText(DateUtil
                        .getConstellation(birthday)
                        + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any sex code other than SEX_MALE, including an empty one, gets the second icon and
        // background.
        if (songUserInfo.getSexCode().equals(SEX_MALE)) {
            setGender(R.drawable.male_icons, R.drawable.gender_bule_rectangle_big);
        } else {
            setGender(R.drawable.female_icons, R.drawable.gender_pink_rectangle_big);
        }

        // A positive logo id is turned into an image URL and loaded. Zero or below shows the
        // built-in head portrait.
        if (songUserInfo.getLogo() > 0) {
            String imgUrl = ImageUtils.getImgUrl(songUserInfo.getLogo());
            ImageUtils.displayImage(imgUrl, header_img_btn);
        } else {
            header_img_btn.setImageResource(R.drawable.head_portrait_);
        }
    }

    /**
     * Puts the gender icon at the left of the age text and sets the matching coloured background
     * on the same view.
     */
    private void setGender(int icons, int genderBack) {
        Drawable drawable = getAcitvityResources().getDrawable(
                icons);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // here; without them the icon would have empty bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        age_my_text.setCompoundDrawables(drawable, null, null,
                null);
        age_my_text.setBackgroundResource(genderBack);

    }

    /**
     * The one place the header is first filled, after the views from buildConvertView exist.
     */
    @Override
    protected void buildConvertData() {
        setUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void buildListeners() {
        // These three views dispatch to this fragment's onClick(View) by id.
        lin_card.setOnClickListener(this);

        lin_coupons_card.setOnClickListener(this);

        login_layout.setOnClickListener(this);

        tableView0.setClickListener(new UITableView.ClickUITableListener() {

            @Override
            public void onClick(int index) {
                if (index == 0) {
                    StartActivityUtils.startActivity(getFragmentActivity(), MyOrderFragmentActivity.class);
                } else if (index == 1) {
                    StartActivityUtils.startActivity(getFragmentActivity(), MyOrderOtherFragmentActivity.class);
                }
            }
        });

        // Only index 0 exists in this table. It opens the coupons screen with extra "type" set to
        // 0.
        tableView5.setClickListener(new UITableView.ClickUITableListener() {
            @Override
            public void onClick(int index) {
                switch (index) {
                    case 0:
                        Intent gouponsIntent = new Intent();
                        gouponsIntent.putExtra("type",0);
                        startActivity(MyGrouponsFragmentActivity.class,gouponsIntent);
                        break;
                    default:
                        break;
                }
            }
        });

        tableView1.setClickListener(new UITableView.ClickUITableListener() {

            @Override
            public void onClick(int index) {
                switch (index) {
                    case 0:
                        startActivity(MyAppointment.class);
                        break;
                    case 1:
                        startActivity(MyCollectActivity.class);
                        break;
                }
            }
        });

        // This table has a single row and the index is ignored, so any click opens the address
        // list.
        tableView2.setClickListener(new UITableView.ClickUITableListener() {

            @Override
            public void onClick(int index) {
                startActivity(MyReceivingAddress.class);
            }
        });

        tableView3.setClickListener(new UITableView.ClickUITableListener() {

            @Override
            public void onClick(int index) {
                Intent intent = new Intent();
                // FLAG_ACTIVITY_CLEAR_TOP is set on the scanner intent before it is started for a
                // result.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(MipcaActivityCapture.class, intent,
                        SCANNIN_GREQUEST_CODE);
            }
        });

        tableView4.setClickListener(new UITableView.ClickUITableListener() {

            @Override
            public void onClick(int index) {
                if (index == 0) {
                    startActivity(SystemSetActivity.class);
                }
            }
        });

    }

    /**
     * Handles the header and the two card rows registered in buildListeners. Any other id does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_layout:
                Intent intent2 = new Intent();
                intent2.setClass(getFragmentActivity(), MyUserInfoActivity.class);
                startActivityForResult(intent2, 1);
                break;

            case R.id.lin_card:
                // With no cached user the tap is ignored.
                UserInfo userInfo = cacheManager.getUserInfo(getApplicationContext());
                if (userInfo == null) {
                    break;
                }
                // A user with a pay password goes to the wallet, otherwise to pay-password setup
                // first.
                if(userInfo.isHasPayPassword()){
                    startActivity(MyWalletActivity.class);
                } else{
                    startActivity(PayPasswordSetActivity.class);
                }
                break;
            case R.id.lin_coupons_card:
                startActivity(MyCashRollActivity.class);
                break;
        }
    }

    /**
     * Switches only on resultCode and ignores requestCode and data, so a return from the scanner
     * or from the profile screen triggers the same refresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 0 and 1 reload the header from the cache. Any other code, e.g. -1
        // (Activity.RESULT_OK), leaves it unchanged.
        switch (resultCode) {
            case 0:
                setUserInfo();
                break;
            case 1:
                setUserInfo();
                break;
            default:
                break;
        }
    }
}
