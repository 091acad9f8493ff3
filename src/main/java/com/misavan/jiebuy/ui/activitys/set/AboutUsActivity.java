/*
 * Shows the about screen: a two-row table whose first row opens the user agreement in
 * WebViewActivity and whose second row opens the phone dialer, plus a text view holding a fixed
 * company label. buildListeners and buildData both use views looked up in buildConvertView, so
 * they have to run after it.
 */
package com.misavan.jiebuy.ui.activitys.set;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.xjwifi.R;

public class AboutUsActivity extends BaseActivity {

	private TextView tv_company;
	private UITableView tableView1;
	private String company = "@样例企业";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout id goes to the BaseActivity overload instead of being set here.
		super.onCreate(savedInstanceState, R.layout.activity_aboutus);
	}

	@Override
	protected void init() {
		title = "关于我们";
	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	protected void buildConvertView() {
		tableView1 = (UITableView) findViewById(R.id.uitableview1);
		tableView1.addBasicItem("用户协议");
		tableView1.addBasicItem("客服电话：400-000-0000");
		// commit runs after both rows are added, and the click indexes 0 and 1 in buildListeners
		// follow this add order.
		tableView1.commit();
		tv_company = (TextView) findViewById(R.id.tv_company);
	}

	@Override
	protected void buildListeners() {
		tableView1.setClickListener(new UITableView.ClickUITableListener() {
			@Override
			public void onClick(int index) {
				// index is the row position: 0 is the agreement row and 1 is the phone row.
				switch (index) {
				case 0:
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("url", "http://auth1.example:86/app/about/userprotocol.html");
					bundle.putString("title", "用户协议");
					intent.putExtras(bundle);
					StartActivityUtils.startActivity(AboutUsActivity.this,
							WebViewActivity.class, intent);
					break;
				case 1:
					call("400-000-0000");
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void buildData() {
		tv_company.setText(company);
	}

	public void call(String phone) {
		// ACTION_DIAL only opens the dialer with the number filled in, so the user still places
		// the call and no call permission is needed.
		startActivity(new Intent(
				Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}
}
