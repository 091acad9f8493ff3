/*
 * Shows the appointments the user has signed up for in a paged list built on ListFragment.
 * buildConvertData copies the stored location into x (latitude) and y (longitude), then sends
 * PAGE_GET_LIST to pagingHandler. getListData asks AppointmentBill.getSignUpList for the current
 * page with those coordinates and returns the reply to pagingHandler. ActivityMainListAdapter
 * draws the rows, and a tap opens AppointmentDetails with the tapped AppointmentInfo.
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

public class AppointmentMySignUpListFragment extends ListFragment<AppointmentInfo>{
    private FrameLayout fra_container;
    private AppointmentBill mAppoBill = new AppointmentBill();
    /**
     * x and y start at -1 and are overwritten with latitude and longitude in buildConvertData
     * before the first list request.
     */
    private double x = -1, y = -1;
    private CommonBill commonBill = new CommonBill();
    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        isSHowTitle= false;
        isShowBack= false;
        title="";
        // The view is inflated only on the first call and reused afterwards, so rebuilding the
        // fragment's view returns the same list view.
        if (rootView == null) {
            rootView = super.onCreateView(R.layout.appointment_list,
                    inflater, container, savedInstanceState);
        }
        // A cached view may still be attached to its old container, and adding a view that has a
        // parent throws IllegalStateException, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView; // 返回rootview
    }
    public static  AppointmentMySignUpListFragment newInstance() {
        AppointmentMySignUpListFragment fragment = new AppointmentMySignUpListFragment();
        return fragment;
    }
    @Override
    public void onClick(View v) {

    }
    @Override
    protected void buildConvertView(View view) {
        super.buildConvertView(view);
        fra_container= (FrameLayout)view.findViewById(R.id.fra_container);
        // Setting the foreground drawable's alpha to 0 makes it fully transparent.
        fra_container.getForeground().setAlpha(0);
    }
    @Override
    protected void getOnItemClickListener(Object object){
        // The tapped object is cast to AppointmentInfo because this list's adapter holds only that
        // type.
        AppointmentInfo appoInfo =( AppointmentInfo)object;
        Intent intent = new Intent();
        intent.putExtra(AppointmentDetails.EXTRA_APPOINFO, appoInfo);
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
        // The message is sent after the coordinates are set, so the first page is requested with
        // the real location instead of -1.
        pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
    }

    @Override
    protected HolderAdapter<AppointmentInfo> registerAdapter() {
        return new ActivityMainListAdapter(getFragmentActivity());
    }

    @Override
    protected void getListData() {
        // getStart() is shifted down by one before sending: a start of 1 goes out as 0, while
        // getEnd() is passed as is.
        mAppoBill.getSignUpList(pagingHandler,
                getFragmentActivity(),getStart()-1,getEnd(),x,y);
    }
}
