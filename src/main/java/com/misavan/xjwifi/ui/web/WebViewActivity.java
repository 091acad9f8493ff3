/*
 * Shows a web page in a WebView screen that is set up from intent extras (url, title, type,
 * opType, isUrlAddSessionId, mainType). initUI reads those extras through initData, picks which
 * header buttons to show from type, and loads the url through initLoadUrl. Clicks and the back key
 * are routed by opType: 2 goes to redirectActivity and 3 finishes. On type -1 pages, a popup menu
 * built from the cached shop's type opens more WebViewActivity instances with the session id
 * appended, or opens a share dialog that uses the shop fields saved by showPopuDown. Uploaded
 * photos go out through XJUploadFile, and the returned image name is handed back to the page
 * through loadJs.
 */
package com.misavan.xjwifi.ui.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.net.http.IWSCallBackJson;
import com.misavan.xjwifi.net.http.XJUploadFile;
import com.misavan.xjwifi.ui.MainActivity;
import com.misavan.xjwifi.ui.common.base.BaseWebViewActivity;
import com.misavan.xjwifi.ui.common.dialog.CustomShareDialog;
import com.misavan.xjwifi.ui.common.popup.CustomPopupMenu;
import com.misavan.xjwifi.ui.location.ShopMapActivity;
import com.misavan.xjwifi.ui.login.BindPhoneActivity;
import com.misavan.xjwifi.ui.login.LoginActivity;
import com.misavan.xjwifi.util.CimUtils;
import com.misavan.xjwifi.util.Config;
import com.misavan.xjwifi.util.ExpressUtil;
import com.misavan.xjwifi.vo.MoreFunction;
import com.misavan.xjwifi.vo.json.CimWSReturnJson;
import com.misavan.xjwifi.vo.nearby.ShopInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * web页面
 */
public class WebViewActivity extends BaseWebViewActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private CustomPopupMenu customPopup;//菜单
	private String url;//要加载的url
	private String shopIconUrl;
	private String shopName;
	private String shopUrl;
	/**
	 * shopId, shopName, shopUrl, shopIconUrl and shop_type are filled by showPopuDown from the
	 * cached shop and later read by onItemClick and showShareDialog; if the cached shop is null
	 * they keep their earlier values.
	 */
	private long shopId;
	/**
	 * 0 selects the downId_Text_Tree labels and the two-case menu in onItemClick; any other value
	 * selects downId_Text with positions 0 to 4.
	 */
	private int shop_type = 0;
	/**
	 * Comes from the "opType" extra, default 0: 1 sends a broadcast on destroy, 2 redirects on
	 * back, 3 finishes on the back key.
	 */
	private int opType;
	private ImageButton imageButton;//地图打开按钮
	/**
	 * Assigned only in the type -1 branch of initUI; the type 1 branch uses its own local
	 * variable, so onMenuOpened relies on this field only when type is -1.
	 */
	private ImageButton retrievePsdBtn;
	private int type;//判断是什么类型的页面 0表示加载网页
	private int mainType = 0;//是否用地图标识  3代表地图
	private int isUrlAddSessionId = 0;//加载的页面是否加上sessionId
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		initUI();
	}
	
	@Override  
    public void onDestroy() {  
        super.onDestroy();
        // Lets any receiver registered for this action react when a page opened with opType 1
        // closes.
        if(opType==1){
        	Intent intent = new Intent("com.misavan.xjwifi.sysmessage");
             sendBroadcast(intent); 
        }   
    }
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Puts back the photo path saved in onSaveInstanceState, so upPhotoTool still finds a
		// picture whose capture started before the activity was recreated.
		upPhotoTool.setImageFilePath(savedInstanceState.getString("imageFilePath"));
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("imageFilePath", upPhotoTool.getImageFilePath());
	}

	/**
	 * 初始化UI
	 */
	public void initUI(){
		initData();
		// Type 1 shows set_button, which opens jumpToEditPage; every other type shows back_button,
		// and type -1 also shows search_button, which opens the popup menu.
		if(type==1){
			//设置按钮
			ImageButton retrievePsdBtn = (ImageButton)findViewById(R.id.set_button);
			retrievePsdBtn.setBackgroundResource(R.drawable.editico);
			retrievePsdBtn.setVisibility(View.VISIBLE);
			retrievePsdBtn.setOnClickListener(this);
		}else{
			if(type==-1){//邻小二后台编辑
				retrievePsdBtn = (ImageButton)findViewById(R.id.search_button);
				retrievePsdBtn.setVisibility(View.VISIBLE);
				retrievePsdBtn.setOnClickListener(this);
			}
			ImageButton backButton = (ImageButton)findViewById(R.id.back_button);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(this);
		}
		
		//判断是否显示地图按钮
		if(getIntent().getExtras()!=null){
			// The map button appears only when the mainType extra is 3, and that value is passed
			// on to ShopMapActivity when the button is clicked.
			if(getIntent().getExtras().getInt("mainType",0)==3){
				mainType = getIntent().getExtras().getInt("mainType");
				imageButton = (ImageButton) findViewById(R.id.map_button);
				imageButton.setVisibility(View.VISIBLE);
				imageButton.setOnClickListener(this);
			}
		}
		
		// getInt returns 0 when the extra is missing, so by default the session id is added.
		if(isUrlAddSessionId==0){//加上sessionId
			initLoadUrl(url,true);
		}else{
			initLoadUrl(url,false);
		}
		
		
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		Bundle bundle = getIntent().getExtras();
		// With no extras, url stays null and type stays 0.
		if(bundle != null){
			url = bundle.getString("url");//加载的URl
			setWebTitle(bundle.getString("title"));//标题
			type = bundle.getInt("type");//加载的界面类型
			opType = bundle.getInt("opType",0);//是什么操作进去的
			isUrlAddSessionId = bundle.getInt("isUrlAddSessionId");//是否加sessionId
		}
	}
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// 返回键
		if (keyCoder == KeyEvent.KEYCODE_BACK) {
			// opType 2 returns false without calling super, so the base class never sees this back
			// press; opType 3 calls finish and still falls through to super.
			if(opType==2){
				//跳转页面
				redirectActivity();
				return false;
			}else if (opType==3) {
				finish();
			}
		}
		return super.onKeyDown(keyCoder, event);
	}
	
	/**
	 * 跳转页面
	 */
	private void redirectActivity(){
		Intent intent = new Intent();
        // Names are matched exactly; a null extra falls back to LoginActivity.
        String activity = getIntent().getStringExtra("redirectActivity");
        if (activity != null) {
        	if ("MainActivity".equals(activity)) {
        		intent.setClass(this, MainActivity.class);
        	} else if("LoginActivity".equals(activity)){
            	intent.setClass(this, LoginActivity.class);
            }else if("BindPhoneActivity".equals(activity)){
            	intent.setClass(this, BindPhoneActivity.class);
            }
        }else{
        	intent.setClass(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_button:
				if(opType==2){
					//跳转页面
					redirectActivity();
				}else{
					finish();
				}
				break;
			case R.id.map_button:
				Intent intent = new Intent();
				intent.putExtra("mainType", mainType);
				intent.setClass(WebViewActivity.this, ShopMapActivity.class);
				startActivity(intent);
				break;
			case R.id.set_button: //进入编辑页面
				jumpToEditPage();
				break;
			case R.id.search_button://显示菜单
				showPopuDown(v);
				break;
		}
		// Runs after every branch so the base class can handle its own view ids.
		super.onClick(v);
	}
	
	/***
	 * 编辑资料
	 */
	private void jumpToEditPage(){
		// Opens another instance of this screen with type -1, which shows search_button and its
		// popup menu.
		ShopInfo shopInfo = getCacheManager().getUserInfo(getApplicationContext()).getShop();
		Intent intent = new Intent();
		intent.putExtra("url", shopInfo.getEditURl());
		intent.putExtra("title", shopInfo.getShopName());
		intent.putExtra("isVisibleToolBar", true);
		intent.putExtra("type", -1);
		intent.setClass(WebViewActivity.this, WebViewActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 显示下来菜单
	 */
	private void showPopuDown(View v){
		List<MoreFunction> list = new ArrayList<MoreFunction>();
		//店铺信息
		ShopInfo shopInfo = getCacheManager().getUserInfo(getApplicationContext()).getShop();
		if(shopInfo!=null){
			shopId = shopInfo.getShopId();
			shopName = shopInfo.getShopName();
			shopUrl = shopInfo.getShopURl();
			shopIconUrl = shopInfo.getShopImgUrl();
			shop_type = shopInfo.getShopType();
		}
		
		if(shop_type==0){
			for(int i=0;i<ExpressUtil.downId_Text_Tree().length;i++){
				MoreFunction moreFunction = new MoreFunction();
				moreFunction.setImageIdIntroduced(getResources().getString(ExpressUtil.downId_Text_Tree()[i]));
				moreFunction.setPosition(i);
				list.add(moreFunction);
			}
		}else{
			for(int i=0;i<ExpressUtil.downId_Text().length;i++){
				MoreFunction moreFunction = new MoreFunction();
				moreFunction.setImageIdIntroduced(getResources().getString(ExpressUtil.downId_Text()[i]));
				moreFunction.setPosition(i);
				list.add(moreFunction);
			}
		}
		
		customPopup = new CustomPopupMenu(v,this,list);
		// Anchors the menu at the top right, 2dp in from the edge and 76dp down, converted to
		// pixels for this device.
		customPopup.showAtLocation(v,Gravity.TOP|Gravity.RIGHT, CimUtils.dipChangePx(2.0F,getApplicationContext()),CimUtils.dipChangePx(76.0F,getApplicationContext()));
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 上传图片
	 * @param imageFilePath 上传图片路径
	 */
	@Override
	public void uploadImageFile(String imageFilePath){
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		params.put("filePath", imageFilePath);
		params.put("sessionId", getCacheManager().getUserInfo(getApplicationContext()).getSessionId());
		params.put("fn", "UploadImage");
		// The callback runs with the service reply; a null reply or a non-zero result code is
		// ignored.
		XJUploadFile.call("http://phoneservice.example//web/index.ashx", params,new IWSCallBackJson() {
			@Override
			public void callback(CimWSReturnJson wsReturn) {
				if(wsReturn!=null){
					try {
						JSONObject jsonObj = wsReturn.getJsonObject().getJSONObject("result");
						int code = jsonObj.getInt("code");
						
						// On success, the file name comes from image.image in the reply.
						if(code==0){
						String image = wsReturn.getJsonObject().getJSONObject("image").getString("image");
							// 转义后再拼入脚本
							String callBack = "{ 'image': "+JSONObject.quote(image)+"}";
							loadJs("javascript:addPhoto("+callBack+")");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		});
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the label order built in showPopuDown, so the two must change together.
		if(shop_type==0){
			switch(position){
				case 0:
					// Each Config prefix is joined directly to "sessionId=", so the query
					// separator has to come from the prefix.
					jumpPage(Config.model_pages+"sessionId="+ getCacheManager().getUserInfo(getApplicationContext()).getSessionId());
					
					break;
				case 1:
					showShareDialog();
					break;
				
			}
		}else{
			switch(position){
				case 0:
					jumpPage(Config.add_product+"sessionId="+ getCacheManager().getUserInfo(getApplicationContext()).getSessionId());
				
					break;
				case 1:
					// isRefresh starts the page with request code 4; onActivityResult here only
					// calls super, so any handling of that code is left to the base class.
					jumpPage(Config.edit_column+"sessionId="+ getCacheManager().getUserInfo(getApplicationContext()).getSessionId(),true);

					break;
				case 2:
					jumpPage(Config.edit_type+"sessionId="+ getCacheManager().getUserInfo(getApplicationContext()).getSessionId());
				
					break;
				case 3:
					jumpPage(Config.model_pages+"sessionId="+ getCacheManager().getUserInfo(getApplicationContext()).getSessionId(),true);
					break;
				case 4://分享
					showShareDialog();
					break;
			}
		}
	}
	
	private void showShareDialog(){
		//获取分享的信息
		ShopInfo item = new ShopInfo();
		item.setShopImgUrl(shopIconUrl);
		item.setShopId(shopId);
		item.setShopURrl(shopUrl);
		item.setShopName(shopName);
		new CustomShareDialog(WebViewActivity.this, item);
	}
	
	/**
	 * 打开页面
	 * @param jumpUrl
	 */
	private void jumpPage(String jumpUrl,boolean isRefresh){
		closeCustomPopup();
		Intent intent = new Intent();
		intent.putExtra("url", jumpUrl);
		intent.putExtra("title", "");
		intent.setClass(WebViewActivity.this, WebViewActivity.class);
		if(isRefresh){
			startActivityForResult(intent, 4);
		}else{
			startActivity(intent);	
		}
	}
	
	private void jumpPage(String jumpUrl){
		jumpPage(jumpUrl, false);
	}
	
	/**
	 * 关闭菜单
	 */
	private void closeCustomPopup(){
		// customPopup is null until the first showPopuDown.
		if(customPopup!=null){
			if(customPopup.isShowing()){
				customPopup.dismiss();
			}
		}
	}

	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// On type -1 pages, the menu key opens the popup anchored to search_button, and returning
		// false stops the system menu from showing.
		if(type==-1){//后台控制菜单
			showPopuDown(retrievePsdBtn);
			return false;
		}
		return true;
	}
	
}
