/*
 * Collects a shop registration form and posts it to a web service. Industry and location come from
 * IndustryActivity, the address and coordinates from MapLabel, and the logo from the inherited
 * UpPhoto flow. uploadImageFile sends the photo first and stores the returned URL in logoImageUrl.
 * registerShop will not submit until that URL and the other required inputs are filled and the
 * agreement box is checked. A successful RegisterCompany reply is parsed into a ShopInfo, saved in
 * the cached UserInfo, and the screen is replaced by ManagerShopActivity; failures come back
 * through the Handler as toasts.
 */
package com.misavan.xjwifi.ui.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.xjwifi.auth.http.IWSCallBackJson;
import com.misavan.xjwifi.auth.http.PoWSCaller;
import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.http.IWSCallback;
import com.misavan.jiebuy.data.net.http.XJUploadFile;
import com.misavan.xjwifi.ui.common.dialog.CustomProgressDialog;
import com.misavan.xjwifi.ui.common.photo.UpPhoto;
import com.misavan.xjwifi.util.PicUtils;
import com.misavan.jiebuy.uitl.MD5;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.xjwifi.auth.vo.CimWSReturnJson;
import com.misavan.xjwifi.vo.nearby.ShopInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开店
 * 
 */
public class OpenShopActivity extends UpPhoto implements View.OnClickListener {

	private ImageButton backBtn;
	private TextView topTilTextView;
	private LinearLayout industryBtn;
	private LinearLayout locationBtn;
	private LinearLayout addressBtn;
	private EditText companyNameEdit;
	private EditText guardianEdit;
	private EditText phoneEdit;
	private EditText projectEdit;
	private TextView addressText;
	private TextView loactionText;
	private TextView industryText;
	private EditText recommendEdit;
	private Button openShopBtn;
	private ImageView logoImag;
	private LinearLayout logoBtn;

	private CacheManager cacheManager;
	/* 获取入驻协议的TestView */
	private TextView registerProvisions;
	private CheckBox checkBox;
	/**
	 * Ids from the picker result, split on '-'; each stays null until a pick returns a non-empty
	 * id string.
	 */
	private String[] industryID, locationID;
	/**
	 * Filled from the map result; they stay 0.0 if no map pick has come back.
	 */
	private double longitude, latitude;
	/**
	 * Server URL of the uploaded logo; it stays empty until an upload succeeds, and registerShop
	 * checks it first.
	 */
	private String logoImageUrl = "";
	/**
	 * Created in openShop and released by stopProgressDialog when a reply is handled.
	 */
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_shop);
		// Supplies the session id sent with both requests and stores the user info that is updated
		// after registration.
		cacheManager = new CacheManager(getApplicationContext());
		initUI();
	}

	/**
	 * 对界面初始化
	 */
	private void initUI() {
		logoImag = (ImageView) findViewById(R.id.head_img);
		topTilTextView = (TextView) findViewById(R.id.topTile);
		topTilTextView.setText(getResources().getString(R.string.open_shop));
		backBtn = (ImageButton) findViewById(R.id.back_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		locationBtn = (LinearLayout) findViewById(R.id.location_btn);
		locationBtn.setOnClickListener(this);
		industryBtn = (LinearLayout) findViewById(R.id.industy_btn);
		industryBtn.setOnClickListener(this);

		addressBtn = (LinearLayout) findViewById(R.id.address_btn);
		addressBtn.setOnClickListener(this);
		addressText = (TextView) findViewById(R.id.address_text);
		loactionText = (TextView) findViewById(R.id.location_text);
		industryText = (TextView) findViewById(R.id.industry_text);
		companyNameEdit = (EditText) findViewById(R.id.name_edit);
		guardianEdit = (EditText) findViewById(R.id.guardian_edit);
		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		projectEdit = (EditText) findViewById(R.id.project_edit);
		recommendEdit = (EditText) findViewById(R.id.recommend_edit);
		openShopBtn = (Button) findViewById(R.id.open_shop_btn);
		openShopBtn.setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.check_box);
		logoBtn = (LinearLayout) findViewById(R.id.logo_btn);
		logoBtn.setOnClickListener(this);
		registerProvisions = (TextView) findViewById(R.id.register_provisions);
		/* 设置该TextView有下划线 */
		registerProvisions.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		registerProvisions.setOnClickListener(this);
		setCropImage(43);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button: // 返回事件
			finish();
			break;
		case R.id.location_btn: // 所处地点
			sendIntent(2);// 2表示所在地点;
			break;
		case R.id.industy_btn: // 所属行业
			sendIntent(1);// 1表示所在行业;
			break;
		case R.id.address_btn: // 公司地址
			Intent intent = new Intent();
			intent.putExtra("type", 1);
			intent.setClass(OpenShopActivity.this, MapLabel.class);
			// Request code 3 is read in onActivityResult to fill the address text and the
			// coordinates.
			startActivityForResult(intent, 3);
			break;
		case R.id.open_shop_btn: // 开店
			registerShop();
			break;
		case R.id.register_provisions: // 入驻协议
			Intent i = new Intent(OpenShopActivity.this, RegisterProvisionsActivity.class);
			i.putExtra("type", "registerProvisions");
			startActivity(i);
			break;

		case R.id.logo_btn: // 点击添加图片
			// A new name from the MD5 of the current time gives each photo its own file;
			// uploadImageFile sends this path and handler message 4 decodes it.
			imageFilePath = PicUtils.getUserCachePath(getApplicationContext()) + MD5.toMD5(System.currentTimeMillis() + "") + ".jpg";
			showPhotoDialog(this);
			break;
		default:
			break;
		}
		// Every click is also passed on to the UpPhoto handler after the local switch.
		super.onClick(v);
	}

	/**
	 * 跳转到所属行业或所在地点的选择界面;
	 * 
	 * @param dialogItem
	 *            1表示所属行业;2表示所属位置
	 */
	private void sendIntent(int dialogItem) {
		// Both pickers use request code 5; the result's own type value tells them apart, and step
		// 1 is sent along in the bundle.
		Bundle bundle = new Bundle();
		bundle.putInt("type", dialogItem);
		bundle.putInt("step", 1);
		Intent intent = new Intent();
		intent.putExtra("bundle", bundle);
		intent.setClass(OpenShopActivity.this, IndustryActivity.class);
		startActivityForResult(intent, 5);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 3:

			// Only a confirmed map pick changes the address; missing coordinate extras fall back
			// to 0.0.
			if (resultCode == RESULT_OK) {
				String address = data.getStringExtra("address");
				longitude = data.getDoubleExtra("longitude", 0.0);
				latitude = data.getDoubleExtra("latitude", 0.0);
				addressText.setText(address);
			}

			break;
		case 5:
			// Picker results are taken without checking resultCode, so any returned bundle
			// replaces the current choice.
			if (data != null) {
				Bundle bundle = data.getBundleExtra("bundle");
				if (bundle != null) {
					String names = bundle.getString("names");
					int type = bundle.getInt("type");
					String id = bundle.getString("ids");
					String[] ids = null;
					// Example: "12-34-56" becomes {"12","34","56"}; a null or empty string leaves
					// ids null, and registerShop then stops at that field.
					if (id != null && !id.equals("")) {
						ids = id.split("-");
					}
					// Type 2 is a location pick; any other type is stored as the industry.
					if (type == 2) {
						locationID = ids;
						loactionText.setText(names);
					} else {
						industryID = ids;
						industryText.setText(names);
					}
				}
			}

			break;
		default:
			break;
		}
		// Every result is also forwarded to UpPhoto.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns true when the value is non-null and non-empty. Otherwise it shows the field label
	 * followed by the not-null text and returns false.
	 */
	private boolean checkIsNull(String parameter, int strID) {
		boolean isNull = false;
		String errorToast = getResources().getString(strID) + getResources().getString(R.string.not_null);
		if (parameter != null && !parameter.equals("")) {
			isNull = true;
		} else {
			Toast.makeText(OpenShopActivity.this, errorToast, Toast.LENGTH_SHORT).show();
		}
		return isNull;
	}

	/**
	 * The array form returns true for any non-null array and shows the same toast only when the
	 * array is null.
	 */
	private boolean checkIsNull(String[] parameter, int strID) {
		boolean isNull = false;
		String errorToast = getResources().getString(strID) + getResources().getString(R.string.not_null);
		if (parameter != null && !parameter.equals("")) {
			isNull = true;
		} else {
			Toast.makeText(OpenShopActivity.this, errorToast, Toast.LENGTH_SHORT).show();
		}
		return isNull;
	}

	/**
	 * The checks run in form order and stop at the first failure, so each tap shows at most one
	 * toast.
	 */
	private void registerShop() {
		String companyName = companyNameEdit.getText().toString();
		String guardian = guardianEdit.getText().toString();
		String phone = phoneEdit.getText().toString();
		String project = projectEdit.getText().toString();
		String address = addressText.getText().toString();
		String recommend = recommendEdit.getText().toString();

		if (!checkIsNull(logoImageUrl, R.string.shop_log_pic)) {
			return;
		}

		if (!checkIsNull(companyName, R.string.company_name)) {
			return;
		}

		if (!checkIsNull(guardian, R.string.duty_person)) {
			return;
		}

		if (!checkIsNull(phone, R.string.company_phone)) {
			return;
		}

		if (!checkIsNull(project, R.string.manage_project)) {
			return;
		}

		if (!checkIsNull(address, R.string.company_address)) {
			return;
		}

		if (!checkIsNull(locationID, R.string.belong_to_location)) {
			return;
		}

		if (!checkIsNull(industryID, R.string.belong_to_industry)) {
			return;
		}

		if (!checkBox.isChecked()) {
			Toast.makeText(OpenShopActivity.this, "请先阅读并同意" + registerProvisions.getText(), Toast.LENGTH_SHORT).show();
			return;
		}

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("fn", "RegisterCompany");
		param.put("sessionId", cacheManager.getUserInfo(getApplicationContext()).getSessionId());
		param.put("name", companyName);
		param.put("address", address);
		param.put("boss", guardian);
		param.put("businessKey", project);
		param.put("tel", phone);
		param.put("parentTel", recommend);
		// Coordinates are sent as 0.0 if no map pick supplied them, because the address check only
		// looks at the text.
		param.put("latitude", latitude);
		param.put("longitude", longitude);
		param.put("icon", logoImageUrl);
		// These indexes need at least two industry ids and three location ids; for location
		// "1-2-3", wapArea1 to wapArea3 get "1", "2" and "3".
		param.put("wapTrade2", industryID[0]);
		param.put("wapTrade3", industryID[1]);
		param.put("wapArea1", locationID[0]);
		param.put("wapArea2", locationID[1]);
		param.put("wapArea3", locationID[2]);
		openShop(param);
	}

	private void openShop(Map<String, Object> param) {
		progressDialog = new CustomProgressDialog(OpenShopActivity.this);
		PoWSCaller.call("http://phoneservice.example//web/index.ashx", param, new IWSCallBackJson() {
			@Override
			public void callback(CimWSReturnJson wsReturn) {
				try {
					if (wsReturn != null) {
						JSONObject resultJson = wsReturn.getJsonObject();
						// A missing result or shop key throws, and the catch turns that into the
						// generic failure toast.
						JSONObject result = resultJson.getJSONObject("result");
						int code = result.getInt("code");
						String message = result.getString("message");
						// Code 0 means success; any other code shows the server's own message
						// through the handler.
						if (code == 0) {
							JSONObject shopJson = resultJson.getJSONObject("shop");
							String editUrl = resultJson.getString("edit");
							String shopUrl = resultJson.getString("shopUrl");
							ShopInfo shop = analyzeMineShopInfo(shopJson, shopUrl, editUrl);
							// The shop is written into the cached UserInfo so that later screens
							// read it from the cache.
							UserInfo userInfo = cacheManager.getUserInfo(getApplicationContext());
							userInfo.setShop(shop);
							cacheManager.saveUserInfo(getApplicationContext(), userInfo);
							sendIntent();
						} else {
							sendHandler(message);
						}
					} else {
						sendHandler(R.string.open_shop_fail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendHandler(R.string.open_shop_fail);
				}
			}
		});
	}

	/**
	 * 解析 我的店铺信息
	 */
	public ShopInfo analyzeMineShopInfo(JSONObject jsonObject, String shopUrl, String editUrl) throws JSONException {

		// Maps the server's capitalized keys onto ShopInfo, and any missing key throws to the
		// caller. The two URLs come from the top level of the reply, not from the shop object.
		ShopInfo shop = new ShopInfo();

		shop.setShopId(jsonObject.getLong("ShopId"));
		shop.setShopName(jsonObject.getString("Name"));
		shop.setShopType(jsonObject.getInt("Type"));
		shop.setShopImgUrl(jsonObject.getString("Icon"));
		shop.setShopAddr(jsonObject.getString("Address"));
		shop.setShopBusiness(jsonObject.getString("BusinessKey"));
		shop.setTel(jsonObject.getString("Tel"));
		shop.setShopURl(shopUrl);
		shop.setEditURl(editUrl);

		return shop;
	}

	/**
	 * Closes the dialog and opens the shop management screen; finish removes the form from the
	 * back stack.
	 */
	private void sendIntent() {
		stopProgressDialog();
		Intent intent = new Intent();
		intent.setClass(OpenShopActivity.this, ManagerShopActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Created with the activity on the main thread, so callbacks route their UI work here. Message
	 * 1 carries a string resource id in arg1, 2 carries a server message in obj, and 4 means the
	 * logo upload finished.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1 /* 显示消息 */:
				stopProgressDialog();
				Toast.makeText(OpenShopActivity.this, msg.arg1, Toast.LENGTH_SHORT).show();
				break;
			case 2 /* 显示消息 */:
				stopProgressDialog();
				Toast.makeText(OpenShopActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 4: // 店铺图标上传成功
				// Shows the local file that was just uploaded rather than fetching logoImageUrl.
				Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath);
				logoImag.setImageBitmap(bitmap);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Both overloads post to the handler: this one sends a resource id as message 1, the next
	 * sends text as message 2.
	 */
	private void sendHandler(int strID) {
		Message message = new Message();
		message.what = 1;
		message.arg1 = strID;
		handler.sendMessage(message);
	}

	private void sendHandler(String str) {
		Message message = new Message();
		message.what = 2;
		message.obj = str;
		handler.sendMessage(message);
	}

	/**
	 * The null check makes repeated calls harmless, and clearing the field keeps the same dialog
	 * from being stopped twice.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.stopProgressDialog();
			progressDialog = null;
		}
	}

	@Override
	public void uploadImageFile(String filePath) {
		// 上传图片
		HashMap<String, Object> param = new HashMap<String, Object>();
		// The path sent is the imageFilePath field that onClick set before the photo dialog
		// opened.
		param.put("filePath", imageFilePath);
		param.put("sessionId", cacheManager.getUserInfo(getApplicationContext()).getSessionId());
		param.put("fn", "UploadImage");
		XJUploadFile.call("http://phoneservice.example//web/index.ashx", param, new IWSCallback() {
			@Override
			public void callback(WSReturn wsReturn) {
				if (wsReturn != null) {
					try {
						// Code 0 stores image.image as logoImageUrl, which passes the first
						// registerShop check; a null reply does nothing and shows no toast.
						int code = wsReturn.rootObject.getJSONObject("result").getInt("code");
						if (code == 0) {
							logoImageUrl = wsReturn.rootObject.getJSONObject("image").getString("image");
							handler.sendEmptyMessage(4);
						} else {
							sendHandler(R.string.open_shop_fail);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						sendHandler(R.string.open_shop_fail);
					}
				}
			}
		});
	}
}
