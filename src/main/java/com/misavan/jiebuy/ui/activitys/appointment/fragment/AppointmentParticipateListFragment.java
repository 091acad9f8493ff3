/*
 * Shows the appointments the user takes part in as a paged list on ListFragment. buildConvertData
 * stores the saved location as x (latitude) and y (longitude) and then sends PAGE_GET_LIST to
 * pagingHandler. getListData requests the current page from AppointmentBill.getParticipateList
 * with those coordinates and routes the reply back to pagingHandler. Each row, drawn by
 * ActivityMainListAdapter, opens AppointmentDetails with its AppointmentInfo when tapped.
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

public class AppointmentParticipateListFragment extends ListFragment<AppointmentInfo>{
    private FrameLayout fra_container;
    private AppointmentBill mAppoBill = new AppointmentBill();
    /**
     * Both start at -1 and get latitude (x) and longitude (y) in buildConvertData.
     */
    private double  x = -1,y = -1;
    private CommonBill commonBill = new CommonBill();
    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        isSHowTitle= false;
        isShowBack= false;
        title="";
        // The view is built once and reused on later onCreateView calls, so the same list view
        // returns whenever the fragment's view is recreated.
        if (rootView == null) {
            rootView = super.onCreateView(R.layout.appointment_list,
                    inflater, container, savedInstanceState);
        }
        // A reused view may still belong to its previous container, and Android throws
        // IllegalStateException when a view that has a parent is added again, so it is removed
        // first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView; // 返回rootview
    }
    public static  AppointmentParticipateListFragment newInstance() {
        AppointmentParticipateListFragment fragment = new AppointmentParticipateListFragment();
        return fragment;
    }
    @Override
    public void onClick(View v) {

    }
    @Override
    protected void buildConvertView(View view) {
        super.buildConvertView(view);
        fra_container= (FrameLayout)view.findViewById(R.id.fra_container);
        // Alpha 0 keeps the foreground drawable in place but draws it fully transparent.
        fra_container.getForeground().setAlpha(0);
    }
    @Override
    protected void getOnItemClickListener(Object object){
        AppointmentInfo appoInfo =( AppointmentInfo)object;
        Intent intent = new Intent();
        // The full item is put into the intent, so the details screen opens with the data already
        // in hand.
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
        // Loading starts only after the location has been copied in, so the first request never
        // carries the initial -1 values.
        pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
    }

    @Override
    protected HolderAdapter<AppointmentInfo> registerAdapter() {
        return new ActivityMainListAdapter(getFragmentActivity());
    }

    @Override
    protected void getListData() {
        // The start index is passed one lower than getStart(): a start of 1 is sent as 0, and
        // getEnd() is sent unchanged.
        mAppoBill.getParticipateList(pagingHandler,
                getFragmentActivity(),getStart()-1,getEnd(),x,y);
    }
}
