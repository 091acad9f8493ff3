/*
 * Base fragment giving subclasses toast, logging and loading-dialog helpers. onCreate builds the
 * dialog and fetches the NativeMethodSet singleton, so the dialog methods depend on onCreate
 * having run first.
 */
package com.ixlatec.demo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.ixlatec.demo.ui.LoadingDialog;
import com.ixlatec.demo.util.LogUtil;
import com.dranenia.jni.NativeMethodSet;

public abstract class BaseFragment extends Fragment {

	protected LoadingDialog mLoadingDialog;
	private NativeMethodSet nmSet;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		nmSet = NativeMethodSet.getInstance();
		// The dialog needs the hosting activity, so it is built here rather than at field
		// initialization, when no activity is attached yet.
		mLoadingDialog = new LoadingDialog(getActivity());
	}
	protected void showShortToast(int messageId) {
		Toast.makeText(getActivity(), getString(messageId), Toast.LENGTH_SHORT)
				.show();
	}

	public void showShortToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	protected void showLongToast(int messageId) {
		Toast.makeText(getActivity(), getString(messageId), Toast.LENGTH_LONG)
				.show();
	}

	protected void showLongToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 打印调试信息
	 */
	protected void showLogDebug(String tag, String message) {
		LogUtil.logD(tag, message);
	}

	/**
	 * 打印错误信息
	 */
	protected void showLogError(String tag, String message) {
		LogUtil.logE(tag, message);
	}

	public void showLoadingDialog() {
		mLoadingDialog.show();
	}

	/**
	 * A null text leaves the dialog's current text unchanged before showing it.
	 */
	public void showLoadingDialog(String backText) {
		if (backText != null) {
			mLoadingDialog.setText(backText);
		}
		mLoadingDialog.show();
	}

	protected void showLoadingDialog(int backResid) {
		mLoadingDialog.setText(getString(backResid));
		mLoadingDialog.show();
	}

	public void dismissLoadingDialog() {
		// Checking isShowing first lets callers invoke this whether or not the dialog is visible.
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}
	
}
