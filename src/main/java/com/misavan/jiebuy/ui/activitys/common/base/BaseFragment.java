/*
 * Base fragment that inflates its layout once and returns that same root view each time the
 * fragment's view is recreated. The layout id comes from onMyCreateView, which subclasses
 * override. Inflation then runs init, builds the optional title bar, and calls buildConvertView,
 * buildListeners and buildConvertData in that order. The activity passed to onAttach is kept and
 * backs the resource, context and navigation helpers, so those helpers need the fragment to be
 * attached.
 */
package com.misavan.jiebuy.ui.activitys.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misavan.jiebuy.config.IConstant;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.xjwifi.R;

public abstract class BaseFragment extends Fragment implements IConstant, IErrorCode, View.OnClickListener {
    
    /**
     * Unlike the activity bases, the back arrow is off by default here.
     */
    protected boolean isShowBack = false;
    protected boolean isSHowTitle = true;
    protected String title;
    protected TextView tv_title;
    
    private View rootView;
    
    private Activity mContext;
    
    @Override
    public void onAttach(Activity activity) {
        mContext = activity;
        super.onAttach(activity);
    }
    
    public Activity getFragmentActivity() {
        return mContext;
    }
    
    public Resources getAcitvityResources() {
        return mContext.getResources();
    }
    
    public Context getApplicationContext() {
        return mContext.getApplicationContext();
    }
    
    /**
     * The default of -1 is not a layout, so subclasses return their layout id here.
     */
    public int onMyCreateView() {
        return -1;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and the build callbacks run only on the first call, and later calls return the
        // cached view.
        if (rootView == null) {
            rootView = onCreateView(onMyCreateView(), inflater, container, savedInstanceState);
        }
        // A view can have only one parent, so the cached root is detached from the container it
        // was last shown in before being returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
    
    protected View onCreateView(int layoutId, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so layout params on its root element are not
        // applied.
        View convertView = inflater.inflate(layoutId, null);
        // init runs before the title is read, so subclasses can set title and the flags there.
        init();
        if (isSHowTitle) {
            tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            if (tv_title != null) {
                tv_title.setText(title);
            }
            if (isShowBack && tv_title != null) {
                Drawable backDr = getAcitvityResources().getDrawable(R.drawable.nav_arrow);
                backDr.setBounds(0, 0, backDr.getMinimumWidth(), backDr.getMinimumHeight());
                tv_title.setCompoundDrawables(backDr, null, null, null);
                // The arrow closes the whole host activity, not just this fragment.
                tv_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFragmentActivity().finish();
                    }
                });
            }
        }
        buildConvertView(convertView);
        buildListeners();
        buildConvertData();
        return convertView;
    }
    
    /**
     * @title 界面组件初始化
     */
    protected abstract void buildConvertView(View convertView);
    
    /**
     * @title 各种监听器
     */
    protected abstract void buildListeners();
    
    /**
     * @title 内容初始化
     */
    protected abstract void buildConvertData();
    
    /**
     * @title 数据初始化
     */
    protected void init() {
    
    }
    
    /**
     * @title 跳转
     */
    protected void startActivity(Class<?> clazz) {
        Intent intent = new Intent();
        intent.setClass(getFragmentActivity(), clazz);
        getFragmentActivity().startActivity(intent);
    }
    
    protected void startActivity(Class<?> clazz, Intent intent) {
        Intent _intent = intent;
        _intent.setClass(getFragmentActivity(), clazz);
        getFragmentActivity().startActivity(intent);
    }
    
    protected void startActivityForResult(Class<?> clazz, Intent intent, int code) {
        intent.setClass(getFragmentActivity(), clazz);
        getFragmentActivity().startActivityForResult(intent, code);
    }
}
