/*
 * Shows a prize result for a ShopCard. When the card has a deduction, it shows a winning layout
 * with the shop name and voucher value; otherwise it shows the empty result from setNone.
 * windowDeploy runs first to capture the window and its animation, then the content is set and
 * shown, and only then is the width resized to 70 percent of the screen. One listener serves both
 * the check and close buttons.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.ShopCard;
import com.misavan.xjwifi.R;

public class ShopCardDialog extends Dialog {
	private TextView mTvShopName;
	private TextView mTvShopDeduction;
	private ImageView mIvLogo;
	private Button mBtnCheckDe;
	private Button mBtnClose;
	private Window window;
	private double par;
	private String shopName;
	private View mViewDvider;
	
	public ShopCardDialog(Activity context,int theme,android.view.View.OnClickListener listener,ShopCard shopCard) {
		super(context,theme);
		// This call must come before the resize below, which reads the window field it fills.
		windowDeploy();
		 View view = getLayoutInflater().inflate(R.layout.dialog_deduction, null);
		 mTvShopName = (TextView) view.findViewById(R.id.tv_shop_name);
		 mTvShopDeduction = (TextView) view.findViewById(R.id.tv_shop_deduction);
		 mIvLogo = (ImageView) view.findViewById(R.id.iv_logo);
		 mViewDvider = view.findViewById(R.id.divider);
		 mBtnCheckDe = (Button) view.findViewById(R.id.btn_check_deduction);
		 mBtnCheckDe.setOnClickListener(listener);
		 mBtnClose = (Button) view.findViewById(R.id.btn_close);
		 mBtnClose.setOnClickListener(listener);
		 // A null card and a card without a deduction both fall through to setNone.
		 if (shopCard != null) {
			if (shopCard.getDeduction()!=null) {
				mIvLogo.setImageResource(R.drawable.shake_box_winning);
				shopName = shopCard.getDeduction().getShopName();
				mTvShopName.setText("恭喜您获得:"+"\n\n"+shopName);
				mTvShopDeduction.setVisibility(View.VISIBLE);
				mViewDvider.setVisibility(View.VISIBLE);
				mBtnCheckDe.setVisibility(View.VISIBLE);
				par = shopCard.getDeduction().getPar();
				// par is a double, so a value of 5 displays as 5.0 followed by the voucher suffix.
				mTvShopDeduction.setText(par+"元抵扣券");
			}else{
				setNone();
			}
		}else{
			setNone();
		}
		 setCanceledOnTouchOutside(true);
		 setCancelable(true);
		 this.setContentView(view);
		 show();
		 WindowManager m = context.getWindowManager(); 
         Display d = m.getDefaultDisplay();  //获取屏幕解决方案  
         WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值 
         // On a display 1080 pixels wide this gives 756.0, which the cast turns into a dialog
         // width of 756.
         p.width = (int) (d.getWidth() * 0.7);    //宽度设置为屏幕的0.7
         window.setAttributes(p); 
	}
	/**
	 * Public, so a caller can switch a showing dialog to the no-prize state. Doing so hides the
	 * voucher text, the divider and the check button.
	 */
	public void setNone(){
		mIvLogo.setImageResource(R.drawable.shake_box_not_winning);
		mTvShopName.setText("很可惜，什么都没有！");
		mTvShopDeduction.setVisibility(View.GONE);
		mBtnCheckDe.setVisibility(View.GONE);
		mViewDvider.setVisibility(View.GONE);
	}
	public void windowDeploy() { 
	        window = getWindow();
	        window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画   
    }	 
}
