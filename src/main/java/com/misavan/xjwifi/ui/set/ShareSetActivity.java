/*
 * Shows the share-account binding screen, where a table row reports whether a Tencent Weibo access
 * token is stored and tapping it binds or unbinds. Binding registers an OnAuthListener with
 * AuthHelper and starts SSO. If the Weibo app is missing or too old, it falls back to the
 * TencentAuthorize activity, whose result returns through onActivityResult under requestCode.
 * Token data is kept in Util's persistent storage, and the accessToken field mirrors the stored
 * ACCESS_TOKEN, so null or empty means unbound.
 */
package com.misavan.xjwifi.ui.set;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.misavan.xjwifi.R;
import com.misavan.xjwifi.ui.common.base.OldBaseActivity;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.xjwifi.ui.weibo.tx.TencentAuthorize;
import com.misavan.xjwifi.ui.weibo.xl.SinaAuthorize;
import com.misavan.jiebuy.uitl.StringUtils;

import java.util.Properties;

/**
 * 分享设置
 */
public class ShareSetActivity extends OldBaseActivity implements OnClickListener {

    private TextView topTile;
    private UITableView tableView3; // 用于显示分享绑定项
    private TextView sinaText;
    private TextView tencentText;
    /**
     * Null or empty means unbound. The Tencent bind and unbind paths update it together with the
     * subtitle text.
     */
    private String accessToken; // 腾讯开放平台令牌
    private SharedPreferences.Editor editor;
    private boolean isSinaBundle;
    /**
     * Tags the fallback TencentAuthorize launch so that onActivityResult can recognise its result.
     */
    private int requestCode = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shareset);

        // initUI must run first, because initData writes to tencentText, which initUI looks up.
        initUI();
        initData();
    }

    private void initUI() {
        this.topTile = (TextView) findViewById(R.id.topTile);
        this.topTile.setText(getResources().getString(R.string.share_set));

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        tableView3 = (UITableView) findViewById(R.id.uitableview3);
        // Row 0, the only row added here, is the Tencent entry. Its subtitle starts as unbound,
        // and initData corrects it from storage.
        tableView3.addBasicItem(getResources().getString(R.string.share_tencent), "未绑定");
        tableView3.setClickListener(new UITableView.ClickUITableListener() {

            @Override
            public void onClick(int index) {
                switch (index) {
                    case 0: {
                        // The cached token decides the toggle: with no token, authorisation
                        // starts. Otherwise only the stored ACCESS_TOKEN is cleared, and other
                        // saved keys such as OPEN_ID stay in place.
                        if (accessToken == null || "".equals(accessToken)) {
                            sureTencenBundle();
                        } else {
                            Util.clearSharePersistent(ShareSetActivity.this, "ACCESS_TOKEN");
                            accessToken = null;
                            tencentText.setText("未绑定");
                            StringUtils.toast(getApplicationContext(), "取消绑定");
                        }
                        break;
                    }
                    case 1: {
                        if (!isSinaBundle) {
                            sureSinaBundle();
                        } else {
                            cancelSinaBundle();
                        }
                        break;
                    }

                    default:
                        break;
                }

            }
        });
        tableView3.commit();
        // Read from the first row view once commit() has been called.
        tencentText = (TextView) tableView3.getRowView().get(0)
                .findViewById(R.id.subtitle);
    }

    private void initData() {
        // Reads the persisted token, so the status shown survives leaving and reopening this
        // screen.
        accessToken = Util.getSharePersistent(this, "ACCESS_TOKEN");

        if (accessToken == null || "".equals(accessToken)) {
            tencentText.setText("未绑定");
        } else {
            tencentText.setText("已绑定");
        }
    }

    private void cancelSinaBundle() {
        editor.clear();
        editor.commit();
        sinaText.setText("未绑定");
        StringUtils.toast(getApplicationContext(), "取消绑定");
        isSinaBundle = false;
    }

    private void sureSinaBundle() {
        SinaAuthorize sinaAuthorize = new SinaAuthorize(this);
        sinaAuthorize.Authorize();
        sinaAuthorize.authorizeListener(new SinaAuthorize.AuthorizeListener() {

            @Override
            public void auth(int code) {
                // A code of 0 is treated as success; any other value only shows a failure toast.
                if (code == 0) {
                    sinaText.setText("已绑定");
                    isSinaBundle = true;
                    StringUtils.toast(getApplicationContext(), "绑定成功");
                } else {
                    StringUtils.toast(getApplicationContext(), "绑定失败");
                }
            }
        });
    }

    /**
     * Reads the app key and secret from Util's config. APP_KEY must parse as a long, or
     * Long.parseLong throws NumberFormatException.
     */
    private void sureTencenBundle() {

        Properties pro = Util.getConfig();
        long appid = Long.parseLong(pro.getProperty("APP_KEY"));
        String app_secket = pro.getProperty("APP_KEY_SEC");
        auth(appid, app_secket);
    }

    /**
     * Registers the listener before calling AuthHelper.auth, and each of the four callbacks
     * unregisters it, so every attempt starts with a fresh registration.
     */
    private void auth(long appid, String app_secket) {
        // 注册授权;注册时需指定注册OnAuthListener的实现
        AuthHelper.register(this, appid, app_secket, new OnAuthListener() {

            @Override
            public void onWeiBoNotInstalled() {
                // Both fallback callbacks unregister first, then start TencentAuthorize for a
                // result.
                AuthHelper.unregister(ShareSetActivity.this);
                Intent intent = new Intent(ShareSetActivity.this,
                        TencentAuthorize.class);
                startActivityForResult(intent, requestCode);
            }

            @Override
            public void onWeiboVersionMisMatch() {
                AuthHelper.unregister(ShareSetActivity.this);
                Intent intent = new Intent(ShareSetActivity.this,
                        TencentAuthorize.class);
                startActivityForResult(intent, requestCode);
            }

            @Override
            public void onAuthFail(int result, String err) {
                StringUtils.toast(ShareSetActivity.this, err);
                AuthHelper.unregister(ShareSetActivity.this);
            }

            @Override
            public void onAuthPassed(String name, WeiboToken token) {
                // Saves the token, its lifetime, the open id, an empty refresh token, the app key
                // as client id, and the grant time in whole seconds (12345678 ms becomes "12345").
                // It then caches the token so the next tap unbinds.
                tencentText.setText("已绑定");
                StringUtils.toast(ShareSetActivity.this, "passed");
                Util.saveSharePersistent(ShareSetActivity.this, "ACCESS_TOKEN",
                        token.accessToken);
                Util.saveSharePersistent(ShareSetActivity.this, "EXPIRES_IN",
                        String.valueOf(token.expiresIn));
                Util.saveSharePersistent(ShareSetActivity.this, "OPEN_ID",
                        token.openID);
                Util.saveSharePersistent(ShareSetActivity.this, "REFRESH_TOKEN",
                        "");
                Util.saveSharePersistent(
                        ShareSetActivity.this,
                        "CLIENT_ID",
                        Util.getConfig().getProperty("APP_KEY"));
                Util.saveSharePersistent(ShareSetActivity.this,
                        "AUTHORIZETIME",
                        String.valueOf(System.currentTimeMillis() / 1000L));
                accessToken = token.accessToken;

                AuthHelper.unregister(ShareSetActivity.this);
            }
        });

        // Starts SSO with an empty string argument; the outcome arrives through the listener
        // registered above.
        AuthHelper.auth(this, "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the fallback launch counts. The token is then re-read from
        // storage, not taken from the returned Intent.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            StringUtils.toast(getApplicationContext(), "绑定成功");
            tencentText.setText("已绑定");
            accessToken = Util.getSharePersistent(this, "ACCESS_TOKEN");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            default:
                break;
        }
    }
}
