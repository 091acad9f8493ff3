/*
 * Shows a shop's goods page in the base web view, taking the shop name, page URL, icon URL and
 * shop id from the "bundle" extra of the launching intent. The page calls back through three
 * JavaScript bridges: one opens the order screen, one reports a result that may close this screen
 * with RESULT_OK, and one opens a share dialog. The share dialog is built from the same fields
 * that initUI fills just before it registers the bridges.
 */
package com.misavan.xjwifi.ui.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.Toast;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.xjwifi.ui.common.base.BaseWebViewActivity;
import com.misavan.xjwifi.ui.common.dialog.CustomShareDialog;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.vo.nearby.ShopInfo;

public class ShopGoodsInfoActivity extends BaseWebViewActivity implements View.OnClickListener{
	/**
	 * Starts as an empty string, so initLoadUrl gets "" instead of null when the intent carries no
	 * bundle.
	 */
	private String url = "";
	private String shopName;
	private CacheManager cacheManager;
	/**
	 * Stays 0 when no bundle is passed, and that 0 then goes into the shared ShopInfo.
	 */
	private long shopId;
	private String shopIconUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cacheManager = new CacheManager(getApplicationContext());
		initUI();
	}

	private void initUI(){

		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			shopName = bundle.getString("shopName");
			url = bundle.getString("goodsOrderUrl");
			setWebTitle(shopName);
			shopIconUrl = bundle.getString("shopIcon");
			shopId = bundle.getLong("shopId");
		}
		
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		// The second argument is the object name the page script calls, for example
		// href.location(url, name) or share.sendWeibo(...).
		addJavascriptInterface(new shopOrder(), "href");
		addJavascriptInterface(new goodsSuccess(), "phone");
		addJavascriptInterface(new share(),"share");
		
		initLoadUrl(url);

	}
	
	private void showShareDialog(){
		ShopInfo shop = new ShopInfo();
		shop.setShopImgUrl(shopIconUrl);
		shop.setShopId(shopId);
		shop.setShopURrl(url);
		shop.setShopName(shopName);
		new CustomShareDialog(ShopGoodsInfoActivity.this,shop);	
    }
	
	private class shopOrder {
        @JavascriptInterface
        public void location(String url,String shopName){
        	shopGoods(url, shopName);
        }
    }
	private class goodsSuccess{
		@JavascriptInterface
		public void alert(String url,boolean flag){
			if (flag) {
				setResult(Activity.RESULT_OK);
				finish();
			}
			Toast.makeText(ShopGoodsInfoActivity.this, url, Toast.LENGTH_SHORT).show();
		}
	}
	private class share{
		@JavascriptInterface
		public void sendWeibo(String res, String shopName){
			showShareDialog();
		}
	}
	
	public void shopGoods(String url,String shopName){
		Intent intent = new Intent();
		intent.setClass(ShopGoodsInfoActivity.this, ShopGoodsOrderActivity.class);
		Bundle bundle = new Bundle();
		// The page's URL is extended with the cached user's session id and login id before being
		// handed to the order screen.
		bundle.putString("goodsOrderUrl", StringUtils.getUrl(url, cacheManager.getUserInfo(getApplicationContext()).getSessionId(), cacheManager.getUserInfo(getApplicationContext()).getLoginId()));
		bundle.putString("shopName", shopName);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.share_btn:
			showShareDialog();
			break;
		case R.id.back_button:
			finish();
			break;

		default:
			break;
		}
	}
	
	
}
