/*
 * Shows a shop's name and score above a paged list of its comments, built on PagingActivity. The
 * first load and every successful return from the add screen send message 10005 to the inherited
 * pagingHandler. getList asks ConmentBill for one page, and registerAdapter supplies the list
 * adapter. The write button opens CommentAddActivity with request code 4. Once a comment has been
 * added, pressing back returns "refresh" = true to this screen's own caller.
 */
package com.misavan.xjwifi.ui.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.adapter.CommentListAdapter;
import com.misavan.xjwifi.bll.ConmentBill;
import com.misavan.xjwifi.ui.common.base.PagingActivity;
import com.misavan.xjwifi.ui.common.base.PagingAdapter;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;

public class CommentListActivity extends PagingActivity implements
		View.OnClickListener {
	private TextView topTile;
	private ImageButton backButton;
	private ImageButton imageButton;
	private long shopId;
	private String title;
	private RatingBar rating;
	private TextView compName;
	private TextView ratingTxt;
	private ConmentBill conmentBill;
	private int point;
	/**
	 * Set after a successful add and never cleared, so back reports a refresh for the rest of this
	 * screen's life.
	 */
	boolean isUpdate=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.comment_list);
		conmentBill = new ConmentBill();
		initUI();
		initData();
	}

	private void initUI() {
		topTile = (TextView) this.findViewById(R.id.topTile);
		topTile.setText(getResources().getString(R.string.all_comment));
		backButton = (ImageButton) this.findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		imageButton = (ImageButton) findViewById(R.id.menu_right_btn);
		imageButton.setImageResource(R.drawable.write_icon);
		imageButton.setVisibility(View.VISIBLE);
		imageButton.setOnClickListener(this);
		compName = (TextView) this.findViewById(R.id.comp_name_text);
		rating = (RatingBar) this.findViewById(R.id.rating);
		ratingTxt = (TextView) this.findViewById(R.id.rating_text);
	}

	private void initData() {
		String strId = getIntent().getStringExtra("shopId");
		if (null != strId && !strId.equals("")) {
			shopId = Long.parseLong(strId);
			title = getIntent().getStringExtra("title");
			// Runs only when an id is present; a missing or non-numeric "point" extra makes
			// Integer.parseInt throw NumberFormatException.
			point = Integer.parseInt(getIntent().getStringExtra("point"));
		}
		compName.setText(title);
		// The same integer drives both the stars and the numeric label.
		rating.setProgress(point);
		ratingTxt.setText(String.valueOf(point));
		pagingHandler.sendEmptyMessage(10005);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			if(isUpdate==true){
				Intent intent=new Intent();
				intent.putExtra("refresh", true);
				CommentListActivity.this.setResult(Activity.RESULT_OK, intent);
			}
			finish();
			break;
		case R.id.menu_right_btn:
			Intent intent = new Intent();
			intent.putExtra("shopId", String.valueOf(shopId));
			intent.putExtra("title", title);
			intent.setClass(this, CommentAddActivity.class);
			// Request code 4 is the one onActivityResult matches.
			startActivityForResult(intent, 4);
			break;
		default:
			break;
		}
	}

	@Override
	public void getList() {
		// The end index is inclusive: getStart() 0 with getEnd() 10 asks for items 0 to 9, so
		// getEnd() works as a page size.
		conmentBill.getComment(pagingHandler, shopId, getStart(),
				getStart() + getEnd() - 1);
	}

	@Override
	public PagingAdapter registerAdapter() {
		return new CommentListAdapter(getApplicationContext());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from request 4 has any effect; any other result is ignored.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 4:
				isUpdate=true;
				pagingHandler
						.sendEmptyMessage(10005);
				break;
			}
		}

	}

	/**
	 * Tapping a list item does nothing.
	 */
	@Override
	public void getOnItemClickListener(TreeNode treeNode) {
		
	}

}
