/*
 * Shows the call history for one phone number passed in the launching intent, under a header row
 * that holds the number and can be tapped. findView adds the header and attaches a
 * PhoneRecordsAdapter, and init then reads the number and name extras and queries the call log for
 * matching calls. Each matching call becomes a DialBean appended to the adapter. Tapping the
 * header dials the number over the network only when Wi-Fi is the active connection.
 */
package com.misavan.xjwifi.ui.dial;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.uitl.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.sipdroid.sipua.ui.Receiver;

public class PhoneRecordsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView mListView;
	private Button topBack;// 头部的返回按钮
	private TextView phoneName;
	private TextView phoneNumber;
	private PhoneRecordsAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_records);
		// findView must run first because init writes into the views and adapter that it creates.
		findView();
		
		init();
	}
	
	private void findView(){
		mListView = (ListView) findViewById(R.id.records_listview);
		topBack = (Button) findViewById(R.id.top_back);
		 topBack.setOnClickListener(this);
		phoneName = (TextView) findViewById(R.id.phone_name);
		View phoneView = LayoutInflater.from(this).inflate(R.layout.phone_records_header, null);
		 phoneNumber = (TextView) phoneView.findViewById(R.id.phone_number);
		 // The header occupies list position 0, so every adapter row appears one position later in
		 // onItemClick.
		 mListView.addHeaderView(phoneView);
		 adapter = new PhoneRecordsAdapter(this);
		 
		 mListView.setAdapter(adapter);
		 mListView.setOnItemClickListener(this);
	}
	
	/*初始化一些数据*/
	private void init(){
		String[] projection = {  
                CallLog.Calls.DATE,// 日期  
                CallLog.Calls.NUMBER,// 号码  
                CallLog.Calls.TYPE,//拨打类型（未接通，呼入或呼出）
                CallLog.Calls.CACHED_NAME,// 名字  
                CallLog.Calls._ID,// id  
                CallLog.Calls.DURATION,// 时长  
        };
		// The number from the intent serves both as the header text and as the only argument of
		// the query filter.
		String number = getIntent().getStringExtra("number");
		StringBuilder sb = new StringBuilder();  
        // Filters on an exact match of the stored number through a placeholder bound to the
        // intent's number.
        sb.append(CallLog.Calls.NUMBER + "=?");
        phoneNumber.setText(number);
        
        String name = getIntent().getStringExtra("name");
        // A missing or empty name extra shows a fixed stranger label instead.
        if(name!=null && !"".equals(name)){
        	phoneName.setText(name);
        }else{
        	phoneName.setText("陌生联系人");
        }
        
        
        /*加入数据库源*/
        getQueryPhoneData(projection, sb, number);
		
	}
	/*得到通话记录*/
	private void getQueryPhoneData(String[] projection,StringBuilder sb,String num){
		ContentResolver cr = getContentResolver();
		// CallLog.Calls.DEFAULT_SORT_ORDER sorts by date descending, so the newest call is added
		// first and lands at adapter position 0.
		Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, projection,  
				sb.toString(),new String[]{num}, CallLog.Calls.DEFAULT_SORT_ORDER);
		// Formats each call time as month, day, hour and minute, without a year.
		SimpleDateFormat sfd = new SimpleDateFormat("MM月dd日  HH:mm");  
        //游标向下移动  
        while (cursor.moveToNext()) {  
            Date date = new Date(cursor.getLong(cursor  
                    .getColumnIndex(CallLog.Calls.DATE)));// 日期  
            String number = cursor.getString(cursor  
                    .getColumnIndex(CallLog.Calls.NUMBER));// 号码  
            int type = cursor.getInt(cursor  
                    .getColumnIndex(CallLog.Calls.TYPE));// 类型  
            String cachedName = cursor.getString(cursor  
                    .getColumnIndex(CallLog.Calls.CACHED_NAME));// 名字  
            int id = cursor.getInt(cursor  
                    .getColumnIndex(CallLog.Calls._ID));// id  
            // Duration is kept as the raw seconds string; the adapter parses it when it builds the
            // label.
            String duration = cursor.getString(cursor  
                    .getColumnIndex(CallLog.Calls.DURATION));// 时长  
            DialFragment.DialBean b = new DialFragment.DialBean();
            b.setId(id);
            b.setNumber(number);
            b.setName(cachedName);
            b.setType(type);
            b.setDate(sfd.format(date));
            b.setDuration(duration);
            // Appends one row at a time, and the adapter refreshes the list after each one.
            adapter.setListData(b);
        }
        cursor.close(); 
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_back:
			finish();
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the header row at position 0 starts a call; taps on call records do nothing.
		if(position==0){
			String number = phoneNumber.getText().toString();
			startDialPhone(number);
		}
		
		
	}
	
	private void startDialPhone(String phoneNumber){
		NetworkInfo networkInfo = CimUtils.getNetWorkInfo(this.getApplicationContext());
		// Wi-Fi places the call through the SIP engine, mobile data shows a refusal toast, and no
		// active network shows a network error toast.
		if(networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI){ // wifi拨号
			// A false return from call is reported as an account authentication failure.
			if(!Receiver.engine(this).call(phoneNumber,true)){
				StringUtils.toast(this, "账号认证失败");
				return;
			}
				
		}else if(networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
			StringUtils.toast(this, "对不起，3G网络不允许使用网络电话 请在wifi下使用");
			return;
		}else {
			StringUtils.toast(this, "网络异常，请查看wifi是否开启");
			return;
		}
	}
}
