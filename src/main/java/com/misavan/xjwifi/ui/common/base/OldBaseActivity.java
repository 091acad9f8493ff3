package com.misavan.xjwifi.ui.common.base;

import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;

/**
 * The older version's screens on the main version's BaseActivity: they build themselves in
 * onCreate, so BaseActivity's build steps are left empty.
 */
public abstract class OldBaseActivity extends BaseActivity {

	@Override
	protected void buildConvertView() {
	}

	@Override
	protected void buildListeners() {
	}

	@Override
	protected void buildData() {
	}
}
