/*
 * Opens a web page in the shared web-view base activity, using the "title" and "url" extras from
 * the launching Intent, and adds the user's session id to the URLs of two specific pages.
 */
package com.misavan.xjwifi.ui.set;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.ui.common.base.BaseWebViewActivity;

public class SetActivity extends BaseWebViewActivity implements OnClickListener {

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    private void initUI() {
        String title = getIntent().getStringExtra("title");
        // The "url" extra is required: if it is missing, url stays null and the startsWith check
        // below throws.
        url = getIntent().getStringExtra("url");

        // 针对这两个页面的url直接附加sessionId，不编码
        if (url.startsWith("http://auth.example/wifi/login/pc.aspx?") || url.startsWith("http://shop.example/memberItem.html?")) {
            // Both prefixes end in '?', so '&' joins the session id, taken from the cached user
            // info, to the existing query without encoding it.
            url = url + "&sessionId=" + getCacheManager().getUserInfo(getApplicationContext()).getSessionId();
        } 

        setWebTitle(title);

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        initLoadUrl(url);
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
