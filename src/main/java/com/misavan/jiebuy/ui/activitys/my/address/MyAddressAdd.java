/*
 * Collects a consignee name, an 11-character phone, a region and a street, then creates or updates
 * a delivery address through AddressBill. Tapping the region row opens MyAddressList with request
 * code 100, and its result fills cityabCode and the region label. When the launching intent
 * carries an AddressInfo under EXTRA_APPOINFO, buildData prefills the fields and keeps addrId, so
 * saving calls updateAddress instead of addAddress. Replies arrive on the handler, which dismisses
 * the progress dialog and then either toasts the error text or closes the screen.
 */
package com.misavan.jiebuy.ui.activitys.my.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.AddressBill;
import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.xjwifi.R;

public class MyAddressAdd extends BaseActivity {
	private EditText mEtAddress;
	private EditText mEtUserName;
	private EditText mEtPhone;
	private TextView mTvArea;
	private String area;
	private View mLlAddress;
	private Button mBtnSave;
	private String address;
	private String cityabCode;
	/**
	 * Fixed postcode, sent unchanged with every add and every update.
	 */
	private String addrPostcode = "400000";
	private String userName;
	private String phone;
	private AddressBill mBill;
	/**
	 * The presence of an AddressInfo under this key is what puts the screen in edit mode, both in
	 * buildData and again at save time.
	 */
	public static String EXTRA_APPOINFO = "item_address_info";
	/**
	 * Key shared with MyAddressList, which stores the picked region under it in its result intent.
	 */
	public static final String EXTRA_ADDRESS_INFO = "address";
	private CharSequence cityCodeName;
	/**
	 * Only assigned in edit mode, where it names the record that updateAddress changes.
	 */
	private long addrId;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    title="新增收货地址";
		super.onCreate(savedInstanceState, R.layout.my_address_add);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_address) {
			Intent intent = new Intent();
			intent.setClass(this,MyAddressList.class);
			startActivityForResult(intent,100);
		}else if(v.getId() == R.id.btn_sava){
			// Fields are read fresh on each save. The checks run in order and only the first
			// failing one is toasted, so a 10-character phone such as "1380013800" gets the
			// invalid-number toast; only its length is checked, not whether it holds digits.
			userName = mEtUserName.getText().toString();
			phone = mEtPhone.getText().toString();
			area = mTvArea.getText().toString();
			address = mEtAddress.getText().toString();
			if(userName.equals("")){
				ToastUtils.show(this, "请输入收货人姓名");
			}else if(phone.equals("")){
				ToastUtils.show(this, "请输入电话号码");
			}else if(phone.length()!=11){
				ToastUtils.show(this, "请输入有效的电话号码");
			}else if(area.equals("")) {
				ToastUtils.show(this, "请选择收货地址");
			}else if(address.equals("")){
				ToastUtils.show(this, "请输入详细地址");
			}else if(cityabCode.equals("0")){
				ToastUtils.show(this, "请选择详细地址");
			}else if(getIntent().getSerializableExtra(EXTRA_APPOINFO)!=null){
				// A new dialog is created on every valid save, so stopProgressDialog has one to
				// dismiss when the reply arrives.
				progressDialog = new ProgressDialog(getWindow().getContext());
				mBill.updateAddress(handler, this, addrId, cityabCode, address, addrPostcode, userName, null, null, null, phone);
			}else{
				progressDialog = new ProgressDialog(getWindow().getContext());
				mBill.addAddress(handler,this,cityabCode,address,addrPostcode,userName,null,null,null,phone);
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the region picker's request is handled. Leaving the picker without choosing sends
		// no data, so the earlier region stays in place.
		if(requestCode==100&&data!=null){
			AddressInfo addrInfo = (AddressInfo) data.getSerializableExtra(EXTRA_ADDRESS_INFO);
			// The numeric code is kept as a string because that is the form the save checks and
			// both bill calls use.
			cityabCode = String.valueOf(addrInfo.getCityabCode());
			mTvArea.setText(addrInfo.getCityabCodeName());
		}
	}
	
	@Override
	protected void buildConvertView() {
		mEtUserName = (EditText) this.findViewById(R.id.et_username);
		mEtPhone = (EditText) this.findViewById(R.id.et_phone);
		mEtAddress = (EditText) this.findViewById(R.id.et_address);
		mTvArea = (TextView) this.findViewById(R.id.tv_area);
		mBtnSave =  (Button) this.findViewById(R.id.btn_sava);
		mLlAddress = (LinearLayout) this.findViewById(R.id.ll_address);
	}

	@Override
	protected void buildListeners() {
		mBtnSave.setOnClickListener(this);
		mLlAddress.setOnClickListener(this);
	}

	@Override
	protected void buildData() {
		mBill = new AddressBill();
		if (getIntent().getSerializableExtra(EXTRA_APPOINFO)!=null) {
			title = "修改地址";
			tv_title.setText(title);
			AddressInfo addressInfo = (AddressInfo) getIntent().getSerializableExtra(EXTRA_APPOINFO);
			userName = addressInfo.getAddrConsignee();
			phone = addressInfo.getAddrMobile();
			address = addressInfo.getAddrStreet();
			// Prefilling the code lets an edited address be saved with its old region without
			// opening the picker again.
			cityabCode = String.valueOf(addressInfo.getCityabCode());
			cityCodeName = addressInfo.getCityabCodeName();
			addrId = addressInfo.getAddrId();
			mTvArea.setText(cityCodeName);
			mEtUserName.setText(userName);
			mEtPhone.setText(phone);
			mEtAddress.setText(address);
		}
		
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// -1 is a failure whose msg.obj text is toasted; 0 and RESULT_SUCCEED_OTHER both mean
			// success and close the screen. Other codes are ignored.
			case -1:
				stopProgressDialog();
				StringUtils.toast(MyAddressAdd.this, String
						.valueOf(msg.obj));
				break;
			case 0:
			case RESULT_SUCCEED_OTHER:
				stopProgressDialog();
				finish();
				break;
			default:
			    break;
			}
		}
		
	};
	
	/**
	 * This relies on a save click having created the dialog before any reply reaches the handler.
	 */
	private void stopProgressDialog() {
		progressDialog.dismiss();
	}
	
}
