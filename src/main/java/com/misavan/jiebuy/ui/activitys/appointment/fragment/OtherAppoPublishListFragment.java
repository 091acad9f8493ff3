/*
 * Shows a paged list of appointments published by one user, together with the viewer's current
 * location. The user's id arrives through newInstance under OtherAppoListActivity.EXTRA_USER_ID.
 * buildConvertData reads the coordinates and the user id, then posts PAGE_GET_LIST; getListData
 * passes them with the paging window to AppointmentBill, whose result comes back through
 * pagingHandler. Tapping a row opens its detail screen, and the root view is inflated once and
 * reused.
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
import com.misavan.jiebuy.ui.activitys.appointment.OtherAppoListActivity;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.adapter.appointment.ActivityMainListAdapter;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.xjwifi.R;

public class OtherAppoPublishListFragment extends ListFragment<AppointmentInfo> {

    private FrameLayout fra_container;

    private AppointmentBill mAppoBill = new AppointmentBill();
    private CommonBill commonBill = new CommonBill();
    private double y = 0;
    private double x = 0;
    private View rootView;
    private long activityUserId;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        isSHowTitle = false;
        isShowBack  = false;
        title       = "";
        // The reused root view is detached from its old parent, because Android cannot attach a
        // view that already has one.
        if(rootView == null){
            rootView = super.onCreateView(R.layout.appointment_list, inflater, container, savedInstanceState);
        }
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if(parent!=null){
            parent.removeView(rootView);
        }
        return rootView;
    }

    public static OtherAppoPublishListFragment newInstance(long activityUserId) {
        OtherAppoPublishListFragment fragment = new OtherAppoPublishListFragment();
        Bundle bundle = new Bundle();
        // buildConvertData reads the id back with this same key, so the two must stay in step.
        bundle.putLong(OtherAppoListActivity.EXTRA_USER_ID, activityUserId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View arg0) {

    }

    @Override
    protected void buildConvertView(View view) {
        super.buildConvertView(view);
        fra_container = (FrameLayout) view.findViewById(R.id.fra_container);
        fra_container.getForeground().setAlpha(0); // 0~255
    }

    @Override
    protected void getOnItemClickListener(Object object) {
        AppointmentInfo appoInfo = (AppointmentInfo) object;
        Intent intent = new Intent();
        // The whole clicked appointment goes to the detail screen under EXTRA_APPOINFO.
        intent.putExtra(AppointmentDetails.EXTRA_APPOINFO, appoInfo);
        StartActivityUtils.startActivity(getFragmentActivity(), AppointmentDetails.class, intent);
    }

    @Override
    protected void getOnItemLongClickListener(Object treeNode) {
        
    }

    @Override
    protected void buildConvertData() {
        super.buildConvertData(); 
        LocationInfo loc = commonBill.getLocationInfo(getApplicationContext());
        // y receives the longitude and x the latitude.
        y = loc.getLongitude();
        x = loc.getLatitude();
        // The publisher's id is read from the arguments here, not in onCreateView. It is set
        // before the load message is posted, so the request carries it instead of 0.
        activityUserId = getArguments().getLong(OtherAppoListActivity.EXTRA_USER_ID);
        pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
    }

    @Override
    protected HolderAdapter<AppointmentInfo> registerAdapter() {
        return new ActivityMainListAdapter(getFragmentActivity());
    }

    @Override
    protected void getListData() {
       // Latitude and longitude go as x then y, followed by the publisher's id. The start index is
       // one less than getStart(), so a getStart() of 11 and a getEnd() of 20 would send 10 and
       // 20.
       mAppoBill.getOtherAppoList(pagingHandler, 
                       getApplicationContext(),
                       getStart() - 1, 
                       getEnd(), 
                       x ,
                       y,
                       activityUserId);

    }
    
}
