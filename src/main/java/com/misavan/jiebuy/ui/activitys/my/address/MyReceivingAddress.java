/*
 * Shows the saved addresses in MyAddressListFragment and offers an add button that refuses to open
 * the add screen once 15 addresses exist. If the screen was opened with the EXART_ADDRESS_ONCLICK
 * string extra, buildData passes it to the fragment factory. Tapping add first asks AddressBill
 * for the address list. The handler then counts the returned entries and either toasts the limit
 * or starts MyAddressAdd. The title view, with its arrow icon, acts as a back button.
 */
package com.misavan.jiebuy.ui.activitys.my.address;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.AddressBill;
import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.ui.activitys.my.address.fragment.MyAddressListFragment;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.xjwifi.R;

import java.util.List;

public class MyReceivingAddress extends FragmentActivity implements  View.OnClickListener,IErrorCode{
	private TextView tv_title;
	private MyAddressListFragment mFragment;
	private View mLlAdd;
	private String isOrder = "isorder";
	private AddressBill bill;
	public static final String EXART_ADDRESS_ONCLICK = "from_order";
	private String fromOrder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_receving_address);
		bill = new AddressBill();
		buildConvertView();
		buildData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			finish();
			break;
		case R.id.ll_add:
			// Fetches the address list first; the add screen opens only from the reply handled as
			// PAGE_GET_LIST_YES.
			bill.getAddrList(handler, getApplicationContext(), 0, 16);
			break;
		default:
			break;
		}

	}

	protected void buildConvertView() {
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("收货地址");
		Drawable drawable = getResources().getDrawable(R.drawable.nav_arrow);
		/// 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The arrow is drawn to the left of the title text.
        tv_title.setCompoundDrawables(drawable, null, null, null); 
		tv_title.setOnClickListener(this);
		mLlAdd = (LinearLayout) this.findViewById(R.id.ll_add);
		mLlAdd.setOnClickListener(this);
	}

	protected void buildData() {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction tran = manager.beginTransaction();
		// The string extra is forwarded to the fragment factory only when present; otherwise the
		// fragment is built with no argument.
		if(getIntent().getStringExtra(EXART_ADDRESS_ONCLICK)!=null){
			fromOrder = getIntent().getStringExtra(EXART_ADDRESS_ONCLICK);
			mFragment = MyAddressListFragment.newInstance(fromOrder);
		}else{
			mFragment = MyAddressListFragment.newInstance();
		}
		// The fragment goes into the fl_content container.
		tran.add(R.id.fl_content, mFragment);
		tran.commit();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The list arrives serialized in the reply's bundle under "datalist".
			case PAGE_GET_LIST_YES:
				Bundle bundle = msg.getData();
				List<AddressInfo> data = (List<AddressInfo>) bundle
						.getSerializable("datalist");
				// At 15 or more entries only the limit toast is shown, so 15 saved addresses block
				// the add screen while 14 open it.
				if (data.size()>=15) {
					ToastUtils.show(getApplicationContext(), "收货地址最多为15条!");
				}else{
					Intent intent = new Intent();
					intent.setClass(MyReceivingAddress.this,MyAddressAdd.class);
					// The add screen is started without waiting for a result.
					startActivity(intent);					
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
