/*
 * Shows a filter popup for activity search with three radio groups, whose selections are kept in
 * static fields of CimConsts.PopupSelectType so they carry over between popup instances. getView
 * inflates the layout into view, and initUI looks every widget up through it, so getView must
 * already have run when the constructor body starts. Checking a button stores its index through
 * onCheckedChanged. The commit button turns those indexes into search codes, hands them to
 * XListeners.getActivityBySearch and dismisses the popup.
 */
package com.misavan.jiebuy.ui.activitys.common.popup;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.data.net.socket.CimConsts;
import com.misavan.xjwifi.R;

public class PopupActivityView extends BasePopup implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private RadioGroup mRbPayType;
	private RadioGroup mRbGender;
	private RadioGroup mRbInviteType;

	/**
	 * Root of the inflated layout. It is null until getView assigns it, and every findViewById in
	 * this class goes through it.
	 */
	private View view;

	public PopupActivityView(Activity context) {
		super(context);
		initUI();
		initData();
	}

	private void initUI() {
		Button okBtn = (Button) view.findViewById(R.id.btn_commit);
		okBtn.setOnClickListener(this);

		mRbPayType = (RadioGroup) view.findViewById(R.id.rg_type);
		mRbPayType.setOnCheckedChangeListener(this);

		mRbGender = (RadioGroup) view.findViewById(R.id.rg_sex);
		mRbGender.setOnCheckedChangeListener(this);

		mRbInviteType = (RadioGroup) view.findViewById(R.id.rg_cost);
		mRbInviteType.setOnCheckedChangeListener(this);

		setCancelPopupListener(view.findViewById(R.id.dismiss));

	}

	/**
	 * Each saved index is a child position, so the radio buttons must be direct children of their
	 * group, in the order that onCheckedChanged numbers them. Checking a button fires
	 * onCheckedChanged, which writes the same index back. An index at or past the child count
	 * checks nothing.
	 */
	private void initData() {

		for (int i = 0; i < mRbGender.getChildCount(); i++) {
			if (CimConsts.PopupSelectType.POPUP_ACTIVITY_GENGER == i) {
				((RadioButton) mRbGender.getChildAt(i)).setChecked(true);
			}
		}

		for (int i = 0; i < mRbPayType.getChildCount(); i++) {
			if (CimConsts.PopupSelectType.POPUP_ACTIVITY_TYPE == i) {
				((RadioButton) mRbPayType.getChildAt(i)).setChecked(true);
			}
		}

		for (int i = 0; i < mRbInviteType.getChildCount(); i++) {
			if (CimConsts.PopupSelectType.POPUP_ACTIVITY_IVVITE_TYPE == i) {
				((RadioButton) mRbInviteType.getChildAt(i)).setChecked(true);
			}
		}

	}

	@Override
	public View getStartAnimViewGroup() {
		return view.findViewById(R.id.popup_activity);
	}

	@Override
	public View getView() {
		view = LayoutInflater.from(getContext()).inflate(
				R.layout.popup_activity_layout, null);
		return view;
	}

	@Override
	public Animation loadAnim() {
		return getTranslateAnimation(500, -1000);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_commit:
			search(CimConsts.PopupSelectType.POPUP_ACTIVITY_TYPE,
					CimConsts.PopupSelectType.POPUP_ACTIVITY_GENGER,
					CimConsts.PopupSelectType.POPUP_ACTIVITY_IVVITE_TYPE);
			break;
		default:
			break;
		}
	}

	// Maps the selected radio indexes to the server-side search codes
	private void search(int appoType, int objType, int inviteStyle) {
		// An incoming parameter value survives only when its switch falls to default. Otherwise it
		// is replaced from the static index; for example, type index 2 gives appoType 4002.
		switch (CimConsts.PopupSelectType.POPUP_ACTIVITY_TYPE) {
		case 0:

			appoType = 0;

			break;
		case 1:

			appoType = 4001;

			break;
		case 2:

			appoType = 4002;

			break;
		case 3:

			appoType = 4003;

			break;
		default:
			break;
		}

		switch (CimConsts.PopupSelectType.POPUP_ACTIVITY_GENGER) {
		case 0:

			objType = 0;

			break;
		case 1:

			objType = 6001;

			break;
		case 2:

			objType = 6002;

			break;
		default:
			break;
		}

		// Indexes 1 and 2 map to 5002 and 5001, out of ascending order, so rb_aa (index 1) sends
		// 5002.
		switch (CimConsts.PopupSelectType.POPUP_ACTIVITY_IVVITE_TYPE) {

		case 0:

			inviteStyle = 0;

			break;
		case 1:

			inviteStyle = 5002;

			break;
		case 2:

			inviteStyle = 5001;

			break;
		case 3:
			inviteStyle = 5003;

			break;
		default:
			break;
		}

		// With no callback registered, the choices stay saved in the static fields and the popup
		// still closes.
		if (XListeners.getActivityBySearch != null) {
			XListeners.getActivityBySearch.callback(appoType, objType,
					inviteStyle);
		}

		dismiss();

	}

	/**
	 * Resolves a string resource id through the context's Resources. An id with no string resource
	 * makes getString throw Resources.NotFoundException.
	 */
	public String getActyType(int in) {
		Resources res = context.getResources();
		String ret = res.getString(in);
		return ret;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Switches on the button id alone, not the group, so the ids must be distinct across the
		// three groups. Any other id leaves every field unchanged.
		switch (checkedId) {
		case R.id.rb_sex_all:
			CimConsts.PopupSelectType.POPUP_ACTIVITY_GENGER = 0;
			break;
		case R.id.rb_sex_male:
			CimConsts.PopupSelectType.POPUP_ACTIVITY_GENGER = 1;
			break;
		case R.id.rb_sex_female:
			CimConsts.PopupSelectType.POPUP_ACTIVITY_GENGER = 2;
			break;
		case R.id.rb_all:
			CimConsts.PopupSelectType.POPUP_ACTIVITY_IVVITE_TYPE = 0;
			break;
		case R.id.rb_aa:
			CimConsts.PopupSelectType.POPUP_ACTIVITY_IVVITE_TYPE = 1;
			break;
		case R.id.rb_i_free:
			CimConsts.PopupSelectType.POPUP_ACTIVITY_IVVITE_TYPE = 2;
			break;
		case R.id.rb_free:
			CimConsts.PopupSelectType.POPUP_ACTIVITY_IVVITE_TYPE = 3;
			break;
		case R.id.rb_type:
			CimConsts.PopupSelectType.POPUP_ACTIVITY_TYPE = 0;
			break;
		case R.id.rb_type_1:
			CimConsts.PopupSelectType.POPUP_ACTIVITY_TYPE = 1;
			break;
		case R.id.rb_type_2:
			CimConsts.PopupSelectType.POPUP_ACTIVITY_TYPE = 2;
			break;
		case R.id.rb_type_3:
			CimConsts.PopupSelectType.POPUP_ACTIVITY_TYPE = 3;
			break;

		default:
			break;
		}

	}

}
