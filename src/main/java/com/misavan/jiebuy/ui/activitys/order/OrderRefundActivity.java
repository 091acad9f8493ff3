/*
 * Collects a refund request for one order, sends it through OrderBill, and attaches up to three
 * photos uploaded through UserBill. init reads the order id, the maximum amount and the mode flags
 * from intent extras. buildData fills a one- or two-row option list, and the selected row decides
 * the refund type. Replies from both bill calls and each photo step pass through the shared
 * handler, routed by message code. A photo click records its slot in imgType, code 2 opens the
 * dialog, uploadImageFile posts code 10, and the upload reply stores the returned file id in
 * imgIds for that slot.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bill.OrderBill;
import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.activitys.common.photo.UpPhoto;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.DecimalUtil;
import com.misavan.jiebuy.uitl.FilePathUtils;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.jiebuy.uitl.MD5;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

/**
 * 我要退款
 **/
public class OrderRefundActivity extends UpPhoto{
	/**
	 * Request code for the reason picker; onActivityResult acts only on results that carry it
	 * together with RESULT_OK.
	 */
	private static final int REQUEST_CODE = 3;
	private CacheManager cacheManager;
	private TextView tv_tittle_right;  
    private ListView listView;
    private StringSelectedAdapter pagingAdapter;
    /**
     * Index of the selected row in the refund-type list. It drives the check mark the adapter
     * draws and the type that saveInfo sends.
     */
    private int cur_pos = 0;
    private Button saveBtn;
    private OrderBill orderBill = new OrderBill();
    private EditText et_refundinfo_money;
    private EditText et_refundinfo_desc;
	private RelativeLayout rl_refundinfo_reason;
	private TextView tv_refundinfo_reason;
	private TextView tv_money_limit;
	/**
	 * All of these are overwritten in init, which passes 0 as every default, so a missing extra
	 * becomes 0 and not the -1 declared below.
	 */
	private long orderId = 0;
	private int refundState = 0;
	private double money = 0;
	private int refStatus = -1;
	private int status = -1;
	private int way = -1;
	private ProgressDialog progressDialog;
	/**
	 * Reason index returned by RefundinfoReasonActivity. saveInfo accepts only 1 to 5, so the
	 * default 0 blocks submission until a reason is picked.
	 */
	private int pos = 0;
	private UserBill userBill = new UserBill();
	private ImageView iv_refundphoids1;
	private ImageView iv_refundphoids2;
	private ImageView iv_refundphoids3;
	/**
	 * Photo slot, from 0 to 2, that the next upload reply fills. A click sets it before the dialog
	 * opens, so a second click before the reply arrives sends that reply to the newer slot.
	 */
	private int imgType = 0;
	/**
	 * Uploaded file ids by slot. A value of 0 marks an empty slot and is skipped when the id list
	 * is built.
	 */
	private long[] imgIds = new long[3];
	/**
	 * The same handler goes to orderBill and userBill so their replies land here. Code 0 means the
	 * refund was accepted: toast, refresh the order list for refStatus, then close. Code -1 is any
	 * failure: toast only, and the screen stays open. Code 2 opens the photo dialog, code 10
	 * starts an upload, and RESULT_SUCCEED_UPLOAD stores the returned id.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case 0:
					stopProgressDialog();
					StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));
					XListeners.myOrderFragmentListRefresh(refStatus);
					finish();
					break;
				case -1:
					stopProgressDialog();
					StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));
					break;
				case 2:
					// The name is the MD5 of the current milliseconds, placed in the current
					// user's folder by user id. Each photo request therefore gets a fresh .jpg
					// path before the dialog opens.
					final String headPath = FilePathUtils.getUserHeadPathNoLas(MD5.toMD5((System.currentTimeMillis()+""))
							,getApplicationContext(),cacheManager.getUserInfo().getId()+"")+".jpg";
					setImageFilePath(headPath);
					showPhotoDialog();
					break;
				case 10:
					closePhotoDialog();
					// This dialog is dismissed when the upload reply (RESULT_SUCCEED_UPLOAD) or a
					// failure (-1) arrives.
					progressDialog = new ProgressDialog(OrderRefundActivity.this);
					userBill.uploadImgs(handler, getApplicationContext(), cacheManager.getUserInfo().getId(), String.valueOf(msg.obj));
					break;
				case RESULT_SUCCEED_UPLOAD: // image upload finished
					stopProgressDialog();
					final long fileId = msg.getData().getLong("fileId");
					setImg(fileId);
					break;
			}
		}
	};
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.order_refund);
	}
	@Override
	protected void init() {
		super.init();
		cacheManager = new CacheManager(getApplicationContext());
		title = getResources().getString(R.string.refund);
		orderId = getIntent().getLongExtra("orderId", 0);
		refundState = getIntent().getIntExtra("refundState", 0);
		money = getIntent().getDoubleExtra("money", 0);
		refStatus = getIntent().getIntExtra("refStatus", 0);
		status = getIntent().getIntExtra("status", 0);
		way = getIntent().getIntExtra("way", 0);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued messages so a late reply cannot toast, finish or touch views after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onClick(final View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.save_butt:
			saveInfo();
			break;
		case R.id.iv_refundphoids1:
			imgType = 0;
			handler.sendEmptyMessage(2);
			break;
		case R.id.iv_refundphoids2:
			imgType = 1;
			handler.sendEmptyMessage(2);
			break;
		case R.id.iv_refundphoids3:
			imgType = 2;
			handler.sendEmptyMessage(2);
			break;
		case R.id.rl_refundinfo_reason:
			final Intent intentDesc = new Intent(this, RefundinfoReasonActivity.class);
			// The picker receives pos minus one, clamped at zero, so with no reason yet (pos 0) it
			// opens at index 0, the same as for pos 1.
			intentDesc.putExtra("pos", pos-1>=0?pos-1:0);
			startActivityForResult(intentDesc, REQUEST_CODE);
			break;
		case R.id.tv_tittle_right:
			Intent intent = new Intent();
			intent.putExtra("orderId", orderId);
			intent.putExtra("refStatus", refStatus);
			startActivity(OrderRefundHistoryActivity.class,intent);
			break;
		default:
			break;
		}
	}
	
	private void saveInfo() {
		int refundInfoType = 1;
		// Row 1 exists only in the two-row list ("我要退货"), so it maps to type 2; row 0 in either
		// list maps to type 1.
		if (cur_pos == 1) {
			refundInfoType = 2;
		}
		if (orderId <= 0) {
			StringUtils.toast(getApplicationContext(), "未选中订单");
			return;
		}
		final String refundInfoMoneyStr = et_refundinfo_money.getText().toString();
		if (StringUtils.isEmpty(refundInfoMoneyStr)) {
			StringUtils.toast(getApplicationContext(), "退款金额不能为空");
			return;
		}
		final double refundInfoMoney;
		try {
			refundInfoMoney = Double.parseDouble(refundInfoMoneyStr);
		} catch (final NumberFormatException e) {
			StringUtils.toast(getApplicationContext(), "退款金额格式不正确");
			return;
		}
		// The checks run in order: order id, empty text, number format, positive, then at most
		// money. With money 50 and input "60", parsing succeeds but the last check rejects it.
		if (refundInfoMoney <= 0) {
			StringUtils.toast(getApplicationContext(), "退款金额不能为零");
			return;
		}
		if (refundInfoMoney>money) {
			StringUtils.toast(getApplicationContext(), "退款金额不能超过订单金额");
			return;
		}
		final String refundInfoDesc = et_refundinfo_desc.getText().toString();
		if (!StringUtils.isEmpty(refundInfoDesc)) {
			if (refundInfoDesc.length()>200) {
				StringUtils.toast(getApplicationContext(), "退款说明不能超过200个字");
				return;
			}
		}
		final int refundInfoReason = pos;
		if (refundInfoReason<=0||refundInfoReason>5) {
			StringUtils.toast(getApplicationContext(), "请选择退款原因");
			return;
		}
		// Ids are joined in slot order and zeros are skipped, so imgIds {12, 0, 7} gives "12,7".
		// The comparison is by reference: the constant survives when no slot has an id, and the
		// trailing comma is cut only after something was appended.
		String refundPhoIds = INIT_NODATA_NULL;
		for (int i = 0; i < imgIds.length; i++) {
			final long imgId = imgIds[i];
			if (imgId>0) {
				if (refundPhoIds==INIT_NODATA_NULL) {
					refundPhoIds = new String();
				}
				refundPhoIds+=imgId+",";
			}
		}
		if (refundPhoIds!=INIT_NODATA_NULL) {
			refundPhoIds = refundPhoIds.substring(0, refundPhoIds.length()-1);
		}
		// The handler dismisses this dialog through stopProgressDialog when the reply arrives as
		// code 0 or -1.
		progressDialog = new ProgressDialog(this);
		orderBill.orderRefund(handler, getApplicationContext(), orderId, refundInfoType, refundInfoMoney, refundInfoDesc, refundInfoReason, refundPhoIds);
	}

	/**
	 * Stores the id even when it is not positive, but only redraws for a positive id. The switch
	 * picks the view for slots 0 to 2; any other value leaves the first view chosen.
	 */
	private void upImg(long fileId,int type) {
		imgIds[type] = fileId;
		if (fileId>0) {
			ImageView iv_refundphoids = iv_refundphoids1;
			switch (type) {
			case 0:
				iv_refundphoids = iv_refundphoids1;
				break;
			case 1:
				iv_refundphoids = iv_refundphoids2;
				break;
			case 2:
				iv_refundphoids = iv_refundphoids3;
				break;
			}
			ImageUtils.displayImage(ImageUtils.getImgUrl(fileId), iv_refundphoids);
		}
	}
	
	/**
	 * A non-positive id from the upload reply is ignored, so the slot keeps whatever photo it had.
	 */
	private void setImg(long fileId) {
		if (fileId>0) {
			upImg(fileId,imgType);
		}
	}
	
	/**
	 * Clearing the field makes a repeat call do nothing, for example when an upload reply arrives
	 * after a submit reply already closed the dialog.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	@Override
	protected void buildConvertView() {
		tv_tittle_right = (TextView) findViewById(R.id.tv_tittle_right);
		saveBtn = (Button) findViewById(R.id.save_butt);
		et_refundinfo_money = (EditText) findViewById(R.id.et_refundinfo_money);
		et_refundinfo_desc = (EditText) findViewById(R.id.et_refundinfo_desc);
		rl_refundinfo_reason = (RelativeLayout) findViewById(R.id.rl_refundinfo_reason);
		tv_refundinfo_reason = (TextView) findViewById(R.id.tv_refundinfo_reason);
		tv_money_limit = (TextView) findViewById(R.id.tv_money_limit);
		iv_refundphoids1 = (ImageView) findViewById(R.id.iv_refundphoids1);
		iv_refundphoids2 = (ImageView) findViewById(R.id.iv_refundphoids2);
		iv_refundphoids3 = (ImageView) findViewById(R.id.iv_refundphoids3);
		listView = (ListView) findViewById(R.id.ref_list_view);
		pagingAdapter = createListView(listView);
	}
	
	/**
	 * 根据子项高度设置ListView的完整高度
	 */
	public void setListViewHeightBasedOnChildren(final ListView listView) {
        // 获取ListView对应的Adapter  
        final ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter != null) {  
            // Each row is measured with spec 0, which means unspecified with size 0, and the
            // heights are summed. Dividers are added for the gaps between rows: two rows of 48px
            // with a 1px divider give 97. buildData calls this after the rows are added, since an
            // empty adapter would measure nothing.
            int totalHeight = 0;  
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
                final View listItem = listAdapter.getView(i, null, listView);  
                // 计算子项View 的宽高  
                listItem.measure(0, 0);   
                // 统计所有子项的总高度  
                totalHeight += listItem.getMeasuredHeight();   
            }  
  
            final ViewGroup.LayoutParams params = listView.getLayoutParams();  
            params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
            // listView.getDividerHeight()获取子项间分隔符占用的高度  
            // params.height最后得到整个ListView完整显示需要的高度  
            listView.setLayoutParams(params);  
        }  
    }
	@Override
	protected void buildListeners() {
		saveBtn.setOnClickListener(this);
		rl_refundinfo_reason.setOnClickListener(this);
		iv_refundphoids1.setOnClickListener(this);
		iv_refundphoids2.setOnClickListener(this);
		iv_refundphoids3.setOnClickListener(this);
	}
	@Override
	protected void buildData(){
		// The history link is shown and made clickable only for refundState 3 or 4; otherwise the
		// title view gets no listener.
		if (refundState == 4||refundState == 3) {
			tv_tittle_right.setText("退款记录");
			tv_tittle_right.setOnClickListener(this);
		}
		tv_money_limit.setText("(最多￥"+DecimalUtil.decimalTwo(money)+")");
		// When way is 1 or status is 2, the list has a single row and the amount is locked below.
		// Otherwise the user chooses between refund only and return goods.
		if (way == 1||status==2) {
			pagingAdapter.getRoot().add("我要退款");
		} else {
			pagingAdapter.getRoot().add("我要退款（无需退货）");
			pagingAdapter.getRoot().add("我要退货");
		}
		pagingAdapter.notifyDataSetChanged();
		// Prefills the full order amount formatted by DecimalUtil.decimalTwo, the same figure
		// shown as the limit.
		et_refundinfo_money.setText(DecimalUtil.decimalTwo(money));
		if (way == 1||status==2) {
			// Removing the key listener stops typing while keeping the prefilled text, so the full
			// amount is always sent in this mode.
			et_refundinfo_money.setKeyListener(null);
		}
		setListViewHeightBasedOnChildren(listView);
	}
	
    public StringSelectedAdapter createListView(final ListView listView) {  
        final StringSelectedAdapter listAdapter = new StringSelectedAdapter(this);  
        listView.setAdapter(listAdapter);  
        listView.setCacheColorHint(0); 
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override  
            public void onItemClick(final AdapterView<?> groupListAdapter, final View v, final int childPosition, final long id) {  
            	// Redrawing after the update moves the check mark, so only the tapped row shows
            	// it.
            	cur_pos = childPosition; 
            	pagingAdapter.notifyDataSetChanged();
            }  
        });  
        return listAdapter ;  
    } 
    
	public class StringSelectedAdapter extends HolderAdapter<String>{
		
		public StringSelectedAdapter(final Context context) {
			super(context);
		}
		@Override
		public View buildConvertView(final LayoutInflater layoutInflater) {
			return layoutInflater.inflate(R.layout.string_selected_node, null);
		}
		@Override
		public Object buildHolder(final View convertView,final String t) {
			final StringSelectedHolder holder = new StringSelectedHolder();  
            holder.messageText = (TextView) convertView.findViewById(R.id.message);  
            holder.message_20dp = (TextView) convertView.findViewById(R.id.message_20dp);
            holder.rbLightImg = (ImageView) convertView.findViewById(R.id.rb_light);
            return holder;  
		}
		@Override
		public void bindViewData(final View convertView,final Object holder,final String t, final int position) {
			 // Rows use the 20dp text view and hide the other one. The check image appears only on
			 // the row whose position equals cur_pos.
			 final StringSelectedHolder viewHolder = (StringSelectedHolder) holder; 
			 viewHolder.messageText.setVisibility(View.GONE);
			 viewHolder.message_20dp.setVisibility(View.VISIBLE); 
			 viewHolder.message_20dp.setText(t); 
             if (position == cur_pos) {  
                 viewHolder.rbLightImg.setVisibility(View.VISIBLE);  
            } else {  
                 viewHolder.rbLightImg.setVisibility(View.GONE);  
            }  			
		}

		public final class StringSelectedHolder {  
	        public TextView messageText;  
	        public TextView message_20dp;
	        public ImageView rbLightImg;
	    }
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE:
					final String message = data.getStringExtra("message");
					// pos is replaced even when the message is null, and becomes 0 if the extra is
					// missing, which saveInfo then rejects. The label changes only when a message
					// comes back.
					pos = data.getIntExtra("pos", 0);
					if(message != null){
						tv_refundinfo_reason.setText(message);
					}
					break;
			}
		}
	}

	@Override
	public void uploadImageFile(String filePath) {
		final Message message = new Message();
		message.obj = filePath;
		message.what = 10;
		handler.sendMessage(message);
	}
}
