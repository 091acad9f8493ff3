/*
 * Shows the user's favourite appointments in a paged list built on ListFragment. buildConvertData
 * reads the stored location into x (latitude) and y (longitude), then sends PAGE_GET_LIST to
 * pagingHandler. getListData asks AppointmentBill for the current page with those coordinates and
 * names pagingHandler as the receiver of the reply. Rows are drawn by ActivityMainListAdapter, and
 * tapping one opens AppointmentDetails with that AppointmentInfo.
 */
package com.misavan.jiebuy.ui.activitys.appointment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.misavan.jiebuy.bl.bill.AppointmentBill;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.ui.activitys.appointment.AppointmentDetails;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.adapter.appointment.ActivityMainListAdapter;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.xjwifi.R;

public class AppointmentFavourListFragment extends ListFragment<AppointmentInfo>{ 
    private FrameLayout fra_container;
    private AppointmentBill mAppoBill = new AppointmentBill();
    private CommonBill commonBill = new CommonBill();
    /**
     * x receives latitude and y receives longitude in buildConvertData. Both stay 0.0 until then.
     */
    private double y = 0.0, x = 0.0;
    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        isSHowTitle= false;
        isShowBack= false;
        title="";
        // The view is inflated only once and then reused on later onCreateView calls, so the same
        // list view comes back when the fragment's view is rebuilt.
        if (rootView == null) {
            rootView = super.onCreateView(R.layout.appointment_list,
                    inflater, container, savedInstanceState);
        }
        // A reused view may still sit in its old container, and Android throws
        // IllegalStateException when a view that has a parent is added elsewhere, so it is
        // detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView; // 返回rootview
    }
    public static  AppointmentFavourListFragment newInstance() {
        AppointmentFavourListFragment fragment = new AppointmentFavourListFragment();
        return fragment;
    }
    @Override
    public void onClick(View v) {
    }
    @Override
    protected void buildConvertView(View view) {
        super.buildConvertView(view);
        fra_container= (FrameLayout)view.findViewById(R.id.fra_container);
        // Alpha 0 hides the container's foreground drawable while keeping it in place.
        fra_container.getForeground().setAlpha(0);
    }
    @Override
    protected void getOnItemClickListener(Object object){
        AppointmentInfo appoInfo =( AppointmentInfo)object;
        Intent intent = new Intent();
        intent.putExtra(AppointmentDetails.EXTRA_APPOINFO, appoInfo);
        // The whole AppointmentInfo travels as an extra, so the details screen needs no new lookup
        // to show it.
        StartActivityUtils.startActivity(getFragmentActivity(),
                AppointmentDetails.class, intent);


    }

    @Override
    protected void getOnItemLongClickListener(Object treeNode){


    }
    @Override
    protected void buildConvertData() {
        super.buildConvertData();
        LocationInfo loc = commonBill.getLocationInfo(getFragmentActivity().getApplicationContext());
        y = loc.getLongitude();
        x = loc.getLatitude();
        // The list request is sent only after x and y are set, so the first page is fetched with
        // the real location rather than 0.0.
        pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
    }

    @Override
    protected HolderAdapter<AppointmentInfo> registerAdapter() {
        return new ActivityMainListAdapter(getFragmentActivity());
    }

    @Override
    protected void getListData() {
        // The base class's start index is sent one lower: a getStart() of 1 goes out as 0, while
        // getEnd() is passed unchanged.
        mAppoBill.getFavourAppoList(pagingHandler,
                getFragmentActivity(),getStart()-1,getEnd(),x,y);
    }

}
