/*
 * Shows the merchant's own shop menu as a table of rows and opens each row's page in a web view
 * screen. initList reads the exit flag, builds the rows from two parallel resource-id arrays and
 * maps each row position to a page; initUI sets the title and the back button. Each web view
 * launched from here receives isSysExit, so the exit behaviour carries into the next screen.
 */
package com.misavan.xjwifi.ui.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.xjwifi.util.Config;
import com.misavan.jiebuy.uitl.ExpressUtil;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.vo.SystemParams;
import com.misavan.xjwifi.vo.nearby.ShopInfo;

/**
 * 功能描述: 商家我的主界面
 */
public class ShopMineActivity extends Activity implements View.OnClickListener {
    private UITableView tableView;
    private int[] mineTextId;
    private int[] mineTextPicId;
    private ScrollView mineScroll;
    private TextView topTilTextView;
    private CacheManager cacheManager;
    private SystemParams params;
    /**
     * Read from the "isSysExit" extra (false if absent) and forwarded unchanged to each launched
     * web view.
     */
    private boolean isSysExit;          //是否退出系统

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shop_mine_page);
        cacheManager = new CacheManager(getApplicationContext());
        params = SystemParams.getInstance();
        initList();
        initUI();
    }

    private void initList() {
        Bundle syBundle = getIntent().getExtras();
        // Extras are optional here; without them isSysExit stays false.
        if (syBundle != null) {
            isSysExit = syBundle.getBoolean("isSysExit", false);
        }
        tableView = (UITableView) findViewById(R.id.uitableview);
        mineTextId = ExpressUtil.shopId_Text();
        mineTextPicId = ExpressUtil.shopId_Text_Pic();
        // The arrays are parallel: row i uses icon mineTextPicId[i] and text mineTextId[i]. The
        // icon array must therefore be at least as long as the text array, or this loop throws.
        for (int i = 0; i < mineTextId.length; i++) {
            tableView.addBasicItem(mineTextPicId[i], getResources().getString(mineTextId[i]));
        }
        tableView.setClickListener(new UITableView.ClickUITableListener() {
            @Override
            public void onClick(int position) {
                // Positions follow the row order of shopId_Text(). Rows 0 to 3 and 5 open fixed
                // pages through location, and row 4 opens the shop edit page.
                switch (position) {
                    case 0:
                        location(Config.shopOrderCart0, getResources().getString(R.string.wait_finish));
                        break;

                    case 1:
                        location(Config.shopOrderCart1, getResources().getString(R.string.all_order));
                        break;
                    case 2:
                        location(Config.member, getResources().getString(R.string.mine_vip_card));
                        break;
                    case 3:
                        location(Config.coupons, getResources().getString(R.string.mine_coupons));
                        break;
                    case 4:
                        // The edit page opens only when the cached user owns a shop, with the
                        // toolbar shown and type -1; otherwise a dialog about opening a shop
                        // appears. The shop's edit URL is passed without going through
                        // StringUtils.getUrl.
                        if (cacheManager.getUserInfo(getApplicationContext()).getShop() != null) {
                            ShopInfo shopInfo = cacheManager.getUserInfo(getApplicationContext()).getShop();
                            Intent intent = new Intent();
                            intent.putExtra("url", shopInfo.getEditURl());
                            intent.putExtra("title", shopInfo.getShopName());
                            intent.putExtra("isVisibleToolBar", true);
                            intent.putExtra("type", -1);
                            intent.putExtra("isSysExit", isSysExit);
                            intent.setClass(ShopMineActivity.this, WebViewActivity.class);
                            startActivity(intent);
                        } else {
                            params.showIsOPenShopDialog(ShopMineActivity.this);
                        }
                        break;
                    case 5:
                        location(Config.shopCamera, getResources().getString(R.string.set_camera));
                        break;
                }
            }
        });
        tableView.commit();
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        mineScroll = (ScrollView) findViewById(R.id.mine_scroll);
        topTilTextView = (TextView) findViewById(R.id.topTile);
        topTilTextView.setText(getResources().getString(R.string.manager_shop));
        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns to the front, the list scrolls back to the top.
        mineScroll.smoothScrollTo(0, 0);
    }

    /**
     * 控制页面跳转
     *
     * @param url
     * @param title
     */
    private void location(String url, String title) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // StringUtils.getUrl builds the page address from the base URL plus the cached session id
        // and login id, and "isUrlAddSessionId" is set to "1" for the web view.
        bundle.putString("url", StringUtils.getUrl(url,
                cacheManager.getUserInfo(getApplicationContext()).getSessionId(), cacheManager.getUserInfo(getApplicationContext()).getLoginId()));
        bundle.putString("title", title);
        bundle.putString("isUrlAddSessionId", "1");
        intent.putExtras(bundle);
        // isSysExit is added as its own extra, next to the bundle values.
        intent.putExtra("isSysExit", isSysExit);
        intent.setClass(ShopMineActivity.this, WebViewActivity.class);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back button is registered with this listener, so other views never reach
            // this switch.
            case R.id.back_button:
                finish();
                break;
        }
    }
}
