/*
 * Menu of the user's own activity lists: five rows in a UITableView, each opening its own screen
 * when tapped.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.os.Bundle;
import android.view.View;

import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.xjwifi.R;

public class MyAppointment extends BaseActivity{

	private UITableView tableView1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		title = "我的活动";
		super.onCreate(savedInstanceState, R.layout.my_activities);
	}

	/**
	 * Clicks arrive through the table's listener instead, so this override does nothing.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void buildConvertView() {
		tableView1 = (UITableView) this.findViewById(R.id.uitableview1);
		// Rows are added in order and are indexed from 0, matching the cases in buildListeners.
		// Inserting or reordering a row needs the same change there.
		tableView1.addBasicItem("近期访客");
		tableView1.addBasicItem("我发起的活动");
		tableView1.addBasicItem("我参加过的活动");
		tableView1.addBasicItem("我报名的活动");
		tableView1.addBasicItem("我收藏的活动");
		tableView1.commit();
	}

	@Override
	protected void buildListeners() {
		tableView1.setClickListener(new UITableView.ClickUITableListener(){

			@Override
			public void onClick(int index) {
				// An index outside 0 to 4 matches no case and does nothing.
				switch (index) {
				case 0:
					startActivity(MyAppointmentVisitor.class);
					break;
				case 1:
					startActivity(MyAppointmentPublish.class);
					break;
				case 2:
					startActivity(MyAppointmentParticipate.class);
					break;
				case 3:
					startActivity(MyAppointmentSignUp.class);
					break;
				case 4:
					startActivity(MyAppointmentFavour.class);
					break;
				}
			}
		
		});
	}

	@Override
	protected void buildData() {
		
	}

}
