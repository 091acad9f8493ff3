/*
 * Hosts a video playback fragment for a shop's camera. init reads the user info, shop id and shop
 * name from the intent. initFragment passes the user info and shop id, with fixed API and camera
 * service addresses, to a new PlayVideoFragment that fills the content container.
 */
package com.misavan.jiebuy.ui.activitys.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ixlatec.demo.fragment.PlayVideoFragment;
import com.ixlatec.demo.model.DemoUserInfo;
import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.xjwifi.R;

public class ShopCameraActivity extends AbsFragmentActivity {
    private DemoUserInfo userInfo = new DemoUserInfo();
    private String shopId;
    private String shopName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.base_frame_lay);
    }

    @Override
    protected void init() {
        super.init();
        title = "视频播放";
        Intent intent = getIntent();
        if (intent!=null){
            // getSerializableExtra returns null when the extra is absent, and that replaces the
            // default DemoUserInfo.
            userInfo= (DemoUserInfo) intent.getSerializableExtra("userInfo");
            shopId=intent.getStringExtra("shopId");
            shopName=intent.getStringExtra("shopName");
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo",userInfo);
        bundle.putString("shopId",shopId);
        bundle.putString("api_url", "http://shop.example:86/api/");
        bundle.putString("camera_url", "http://camera.example:8878/famvideo/httpservice/api.html");
        PlayVideoFragment mFragment = PlayVideoFragment.newInstance();
        mFragment.setArguments(bundle);

        // replace swaps out any fragment already in the container, so only one player is hosted.
        fragmentTransaction.replace(R.id.content, mFragment);
        fragmentTransaction.commit();
    }
}
