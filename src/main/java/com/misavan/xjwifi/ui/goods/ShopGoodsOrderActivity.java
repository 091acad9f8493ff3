/*
 * Web screen for placing an order. The intent's "bundle" extra supplies shopName as the title and
 * goodsOrderUrl as the page to load. Without that bundle nothing is loaded, but the back button
 * still closes the screen.
 */
package com.misavan.xjwifi.ui.goods;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.ui.common.base.BaseWebViewActivity;

/**
 * 商品下单网页：ShopGoodsInfoActivity 带来下单地址和店名；付款由网页的 alipay 调用打开
 */
public class ShopGoodsOrderActivity extends BaseWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		if (bundle != null) {
			setWebTitle(bundle.getString("shopName"));
			initLoadUrl(bundle.getString("goodsOrderUrl"));
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.back_button) {
			finish();
		}
	}
}
