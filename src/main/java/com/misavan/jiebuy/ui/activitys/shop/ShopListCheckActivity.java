/*
 * Lets the user pick a shop: a ShopCheckListFragment fills the content area, and a search field
 * and button in the navigation bar narrow it by name. Each search replaces the fragment with a new
 * one whose arguments carry the trimmed text under "keyWord". The first fragment gets no
 * arguments.
 */
package com.misavan.jiebuy.ui.activitys.shop;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.shop.fragment.ShopCheckListFragment;
import com.misavan.xjwifi.R;

public class ShopListCheckActivity extends AbsFragmentActivity {
      private EditText search_et;
      private ImageButton search_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.base_frame_lay);
	}

	@Override
	protected void initFragment() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		ShopCheckListFragment scf = new ShopCheckListFragment();
		fragmentTransaction.replace(R.id.content, scf);
		fragmentTransaction.commit();
	}

	@Override
	protected void init() {
		super.init();
		this.title = "选择商家";
	}
	@Override
	protected void initView() {
		search_btn = (ImageButton)this.findViewById(R.id.menu_right_btn);
		search_btn.setImageResource(R.drawable.search_white);
		search_btn.setVisibility(View.VISIBLE);
		// Clearing the background leaves only the white search icon visible on the navigation bar.
		search_btn.setBackground(null);
		
		search_et = (EditText)this.findViewById(R.id.search_et);
		search_et.setVisibility(View.VISIBLE);
		search_et.setHint("输入商家名称");
		
		
		
	}

	@Override
	protected void initData() {
		
	}
	@Override
	protected void addListeners() {
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Trimmed text is sent even when empty, so an empty search still builds a new
				// fragment with an empty keyword.
				String keyWord = search_et.getText().toString().trim();
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				ShopCheckListFragment scf = new ShopCheckListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("keyWord", keyWord);
				scf.setArguments(bundle);
				// replace discards the previous list, and because nothing is added to the back
				// stack, Back leaves the activity instead of undoing a search.
				fragmentTransaction.replace(R.id.content, scf);
				fragmentTransaction.commit();
			}
		});
	}

}
