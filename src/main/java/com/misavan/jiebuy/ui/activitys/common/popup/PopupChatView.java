/*
 * Shows a nearby-user filter popup: gender is picked with radio buttons, an age range from one
 * drop-down list and a constellation from another. The gender index is kept across popups in
 * CimConsts.PopupSelectType.POPUP_CHAT_GENGER. The chosen age bounds are held as text in text1 and
 * text2, and the constellation code in cons. getView must assign view before initUI reads it; the
 * constructor then fills both lists and attaches their item listeners. Pressing OK builds an age
 * string and a sex code, passes them with cons to XListeners.getNearbyUserSearch and dismisses the
 * popup.
 */
package com.misavan.jiebuy.ui.activitys.common.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.vo.SearchAgeInfo;
import com.misavan.jiebuy.bl.vo.SearchConstellationInfo;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.data.net.socket.CimConsts;
import com.misavan.jiebuy.ui.adapter.search.SearchAgeAdapter;
import com.misavan.jiebuy.ui.adapter.search.SearchConstellationAdapter;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

public class PopupChatView extends BasePopup implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener,IErrorCode {

	private List<View> textList = new ArrayList<View>();
	private View view;
	private RadioGroup chatRadio;
	
	private LinearLayout lin_age,lin_constellation;
	private ListView lv_age,lv_constellation;
	private SearchAgeAdapter ageAdapter;
	private List<SearchAgeInfo> agelist;
	private List<SearchConstellationInfo> constellationlist;
	private SearchConstellationAdapter constellationAdapter;
	private TextView text1,text2,tv_age_pop,tv_constellation_pop;
	/**
	 * Constellation code sent with the search. It starts at 0, the same code as the list's first,
	 * unrestricted entry, until a row is picked.
	 */
	private int cons;
	
	public PopupChatView(Activity context) {
		super(context);
		initUI();
		initData();
		buildListener();
	}

	private void initUI() {
		Button okBtn = (Button) view.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(this);
		
		text1 = (TextView) view.findViewById(R.id.text1);
		text2 = (TextView) view.findViewById(R.id.text2);
		chatRadio = (RadioGroup) view
				.findViewById(R.id.release_shop_radio);
		chatRadio.setOnCheckedChangeListener(this);

		lin_age = (LinearLayout) view
				.findViewById(R.id.lin_age);
		lin_age.setOnClickListener(this);
		
		lin_constellation = (LinearLayout) view
				.findViewById(R.id.lin_constellation);
		lin_constellation.setOnClickListener(this);
		
		lv_age = (ListView) view.findViewById(R.id.lv_age);
		lv_constellation = (ListView) view.findViewById(R.id.lv_constellation);
		
		tv_age_pop = (TextView) view.findViewById(R.id.tv_age_pop);
		tv_constellation_pop = (TextView) view.findViewById(R.id.tv_constellation_pop);

		setCancelPopupListener(view.findViewById(R.id.dismiss));
		setCancelPopupListener(view.findViewById(R.id.cancel_btn));
		
	}

	private void initData() {
		textList.add(text1);
		textList.add(text2);
		// Re-checks the saved gender by child position. This fires onCheckedChanged, which stores
		// the same index again.
		for (int i = 0; i < chatRadio.getChildCount(); i++) {
			if (CimConsts.PopupSelectType.POPUP_CHAT_GENGER == i) {
				((RadioButton) chatRadio.getChildAt(i)).setChecked(true);
			}
		}
		
		// Rows are start/end pairs. The first and last rows have an empty end, and the item
		// listener treats them as special cases by position, so new rows must go between them.
		agelist = new ArrayList<SearchAgeInfo>();
		agelist.add(new SearchAgeInfo("无限制", ""));
		agelist.add(new SearchAgeInfo("18", "22"));
		agelist.add(new SearchAgeInfo("23", "26"));
		agelist.add(new SearchAgeInfo("27", "35"));
		agelist.add(new SearchAgeInfo("35+", ""));
		
		ageAdapter = new SearchAgeAdapter(agelist, getContext());
		lv_age.setAdapter(ageAdapter);
		
		// Each row pairs a display name with the code that a click copies into cons.
		constellationlist = new ArrayList<SearchConstellationInfo>();
		constellationlist.add(new SearchConstellationInfo("无限制", 0));
		constellationlist.add(new SearchConstellationInfo("水瓶座", 3001));
		constellationlist.add(new SearchConstellationInfo("双鱼座", 3002));
		constellationlist.add(new SearchConstellationInfo("牡羊座", 3003));
		constellationlist.add(new SearchConstellationInfo("金牛座", 3004));
		constellationlist.add(new SearchConstellationInfo("双子座", 3005));
		constellationlist.add(new SearchConstellationInfo("巨蟹座", 3006));
		constellationlist.add(new SearchConstellationInfo("狮子座", 3007));
		constellationlist.add(new SearchConstellationInfo("处女座", 3008));
		constellationlist.add(new SearchConstellationInfo("天秤座", 3009));
		constellationlist.add(new SearchConstellationInfo("天蝎座", 3010));
		constellationlist.add(new SearchConstellationInfo("射手座", 3011));
		constellationlist.add(new SearchConstellationInfo("摩羯座", 3012));

		constellationAdapter = new SearchConstellationAdapter(constellationlist, getContext());
		lv_constellation.setAdapter(constellationAdapter);
	}

	private void buildListener(){
		lv_age.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Position 0 clears both bounds, so search sends no age. The last row stores only
				// a lower bound of 35, which search completes as "35,100". Other rows store both
				// bounds; for example, row 1 sets text1 to 18, text2 to 22 and the label to 18~22.
				if(position == 0){
					text1.setText("");
					text2.setText("");
					tv_age_pop.setText(agelist.get(position).getAge_start());
				}else if(position == agelist.size()-1){
					text1.setText("35");
					text2.setText("");
					tv_age_pop.setText(agelist.get(position).getAge_start());
				}else{
					text1.setText(agelist.get(position).getAge_start());
					text2.setText(agelist.get(position).getAge_end());
					tv_age_pop.setText(agelist.get(position).getAge_start()+"~"+agelist.get(position).getAge_end());
				}
				
				// Hides the list after a pick; clicking lin_age toggles it back.
				lv_age.setVisibility(View.GONE);
				
			}
		});

		lv_constellation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				tv_constellation_pop.setText(constellationlist.get(position).getName());
				cons = constellationlist.get(position).getCons();
				lv_constellation.setVisibility(View.GONE);
			}
		});
		
	}
	
	
	@Override
	public View getStartAnimViewGroup() {
		return view.findViewById(R.id.popup_chat);
	}

	@Override
	public View getView() {
		view = LayoutInflater.from(getContext()).inflate(
				R.layout.popup_chat_layout, null);
		return view;
	}

	@Override
	public Animation loadAnim() {
		
		return getTranslateAnimation(500, -1000);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ok_btn:
			search(CimConsts.PopupSelectType.POPUP_CHAT_GENGER);
			break;
		case R.id.lin_age:
			// isShown is true only if every ancestor is also visible, so the toggle follows what
			// is actually on screen.
			if (lv_age.isShown()) {
				lv_age.setVisibility(View.GONE);
			} else {
				lv_age.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.lin_constellation:
			if(lv_constellation.isShown()){
				lv_constellation.setVisibility(View.GONE);
			}else{
				lv_constellation.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The sex argument is not read; the code is chosen from the static field below.
	 */
	private void search(int sex) {
		// Stays INIT_NODATA_NULL when both bounds are empty, either after the unrestricted row or
		// before any pick.
		String age = INIT_NODATA_NULL;
		String age1 = String.valueOf(text1.getText());
		String age2 = String.valueOf(text2.getText());
		// Age range is sent as "start,end"; a missing bound defaults to 0 or 100
		if (!StringUtils.isEmpty(age1)|| !StringUtils.isEmpty(age2)) {
			if(!StringUtils.isEmpty(age1)){
				age = String.valueOf(age1+",");
			}else{
				age = "0"+",";
			}
			if(!StringUtils.isEmpty(age2)){
				age = String.valueOf(age+age2);
			}else{
				age = String.valueOf(age+"100");
			}
		}
		
		// Index 0 and any unknown index both give -1, index 1 gives 10001 and index 2 gives 10002.
		int sexCode = -1;
		switch (CimConsts.PopupSelectType.POPUP_CHAT_GENGER) {
		case 0:
			sexCode = -1;

			break;
		case 1:
			sexCode = 10001;
			break;
		case 2:
			sexCode = 10002;
			break;

		default:
			break;
		}

		// With no callback registered, the gender choice stays saved and the popup still closes.
		if (XListeners.getNearbyUserSearch != null) {
			XListeners.getNearbyUserSearch.callback(sexCode, age, cons);
		}
		dismiss();

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only these three ids change the saved gender; any other id leaves it untouched.
		switch (checkedId) {
		case R.id.radioNosex:
			CimConsts.PopupSelectType.POPUP_CHAT_GENGER = 0;
			break;
		case R.id.radioMale:
			CimConsts.PopupSelectType.POPUP_CHAT_GENGER = 1;
			break;

		case R.id.radioFemale:
			CimConsts.PopupSelectType.POPUP_CHAT_GENGER = 2;
			break;

		default:
			break;
		}
		
	}
}
