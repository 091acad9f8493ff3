/*
 * Pop-up card for a single goods item: it shows the name, price and cart quantity, swipeable
 * photos with dot indicators, and buttons to add, remove, close or view details. The constructor
 * shows an AlertDialog, sizes its window, inflates the layout and then runs initView and initData
 * in that order. Quantity changes go to the caller's RevOnClickListener, and the count shown is
 * read back from the Cart singleton. Photo ids arrive later through the handler after
 * ShopBill.queryPhotos; each id becomes an image URL, and each image gets a page and a dot.
 */
package com.misavan.jiebuy.ui.activitys.shop.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.ShopBill;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.ui.activitys.common.gallery.lib.GalleryViewPager;
import com.misavan.jiebuy.ui.activitys.common.gallery.lib.ImageItem;
import com.misavan.jiebuy.ui.activitys.common.gallery.lib.UrlPagerAdapter;
import com.misavan.jiebuy.ui.adapter.shop.GoodsListAdapter;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.uitl.NumberUtil;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

public class GoodsAlertDialog implements IErrorCode {

    private Context context;

    private View viewRoot;

    private Window window;

    private AlertDialog ad;

    private ShopBill shopBill = new ShopBill();

    private GalleryViewPager mViewPager;
    private LinearLayout mDotsLayout;

    private UrlPagerAdapter pagerAdapter;

    private GoodsListAdapter.RevOnClickListener revOnClickListener;
    private GoodsFragment.RevViewInfoOnClickListener revViewInfoOnClickListener;

    private ImageButton imgb_close;

    private ImageView iv_goods_minus;

    private ImageView iv_goods_add;

    private TextView tv_goods_title;

    private TextView tv_goods_price;

    private TextView tv_goods_number;

    private Button bt_view_info;

    private GoodsInfo goodsInfo;

    public GoodsAlertDialog(Context context, GoodsInfo goodsInfo, GoodsListAdapter.RevOnClickListener revOnClickListener, GoodsFragment.RevViewInfoOnClickListener revViewInfoOnClickListener) {
        this.context = context;
        this.goodsInfo = goodsInfo;
        this.revOnClickListener = revOnClickListener;
        this.revViewInfoOnClickListener = revViewInfoOnClickListener;
        // Touching outside the dialog closes it, the same as the close button.
        ad = new AlertDialog.Builder(context).create();
        ad.setCanceledOnTouchOutside(true);

        window = ad.getWindow();
        window.setGravity(Gravity.CENTER);
        // The width and content view are set after show(), once the dialog's window is in place,
        // so the AlertDialog's own layout does not replace them.
        ad.show();


        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = context.getResources().getDimensionPixelOffset(R.dimen.goods_alert_dialog_width);

        window.setAttributes(lp);
        viewRoot = LayoutInflater.from(context).inflate(R.layout.goods_popup, null);
        window.setContentView(viewRoot);
        // initView must run before initData, because initData writes into the text views that
        // initView looks up.
        initView();
        initData();
    }

    public View viewRoot() {
        return viewRoot;
    }

    private void initView() {
        mViewPager = (GalleryViewPager) viewRoot.findViewById(R.id.guide_viewpager);
        mDotsLayout = (LinearLayout) viewRoot.findViewById(R.id.guide_dots);

        tv_goods_title = (TextView) viewRoot.findViewById(R.id.tv_goods_title);
        tv_goods_price = (TextView) viewRoot.findViewById(R.id.tv_goods_price);
        tv_goods_number = (TextView) viewRoot.findViewById(R.id.tv_goods_number);
        bt_view_info = (Button) viewRoot.findViewById(R.id.bt_view_info);

        iv_goods_minus = (ImageView) viewRoot.findViewById(R.id.iv_goods_minus);
        iv_goods_minus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The cart count is read again after the callback, so the label shows whatever
                // quantity the callback left in Cart, whether or not it changed.
                revOnClickListener.minusCartCallback(view, null, goodsInfo);
                int number = Cart.getInstance().getGoodsNumber(goodsInfo.getId());
                tv_goods_number.setText(number + "");
            }
        });

        iv_goods_add = (ImageView) viewRoot.findViewById(R.id.iv_goods_add);
        iv_goods_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                revOnClickListener.addCartCallback(view, null, goodsInfo);
                int number = Cart.getInstance().getGoodsNumber(goodsInfo.getId());
                tv_goods_number.setText(number + "");
            }
        });

        imgb_close = (ImageButton) viewRoot.findViewById(R.id.imgb_close);
        imgb_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });


        bt_view_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The callback is called before the dialog is dismissed, so it still sees the same
                // goodsInfo.
                revViewInfoOnClickListener.viewInfoCallback(goodsInfo);
                dismiss();
            }
        });

        // 切换页面时更新指示点
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Only the dot whose index matches the new page is selected; for example, page 2
                // of 4 selects the third dot and clears the others.
                for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                    if (i == arg0) {
                        mDotsLayout.getChildAt(i).setSelected(true);
                    } else {
                        mDotsLayout.getChildAt(i).setSelected(false);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Puts the photo id into the {id} placeholder of a fixed URL template that asks for a 500x500
     * image.
     */
    private String getImgUrl(String imgId) {
        String imgurl = "http://images.example/img/get.html?id={id}&format=_500x500";
        imgurl = imgurl.replace("{id}", imgId);
        return imgurl;
    }


    private void initData() {
        tv_goods_title.setText(goodsInfo.getName());
        // The count shown at first comes from Cart, so it matches any quantity already added from
        // the list screen.
        tv_goods_price.setText(NumberUtil.parseDecimalFormat(goodsInfo.getPrice()));

        tv_goods_number.setText(Cart.getInstance().getGoodsNumber(goodsInfo.getId()) + "");

        // The reply comes back on the handler below, which builds the pager and the dots.
        shopBill.queryPhotos(handler, context.getApplicationContext(), goodsInfo.getId(), 0, 10);

        shopBill.visitAdd(context.getApplicationContext(), goodsInfo.getId());
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // A what of -1 shows msg.obj as a toast, and a what of 0 carries a List of Long photo
            // ids; any other value is ignored.
            switch (msg.what) {
                case -1:
                    StringUtils.toast(context.getApplicationContext(), String.valueOf(msg.obj));
                    break;
                case 0:
                    List<Long> photos = (List<Long>) msg.obj;
                    // If the list is empty, the pager and dots are left unset, so the dialog shows
                    // no photos.
                    if (photos.size() > 0) {
                        List<ImageItem> items = new ArrayList<ImageItem>();
                        for (int i = 0; i < photos.size(); i++) {
                            items.add(new ImageItem(getImgUrl(photos.get(i) + ""),"",""));
                        }
                        // The dots are added before the adapter is set, so the page-change
                        // listener can find a dot for each page.
                        initDots(items.size());

                        pagerAdapter = new UrlPagerAdapter(context.getApplicationContext(), items);
                        mViewPager.setOffscreenPageLimit(0);
                        mViewPager.setAdapter(pagerAdapter);
                        mViewPager.setCurrentItem(0);
                    }

                    break;
            }

        }

    };

    /**
     * Called only when at least one photo exists, because the first dot is selected right after
     * the others are added and getChildAt(0) needs a child.
     */
    private void initDots(int count) {

        for (int j = 0; j < count; j++) {
            mDotsLayout.addView(initDot());
        }
        mDotsLayout.getChildAt(0).setSelected(true);

    }

    private View initDot() {
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.layout_dot, null);
        return view;
    }

    public void dismiss() {

        if (ad != null && ad.isShowing()) {
            ad.dismiss();
        }

    }

    /**
     * Pager adapter over views already built: each page's view is also its key, so
     * isViewFromObject compares by identity.
     */
    class ViewPagerAdapter extends PagerAdapter {

        private List<View> data;

        public ViewPagerAdapter(List<View> data) {
            super();
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is added to the container and returned, so destroyItem can later remove the
            // same view by its position.
            container.addView(data.get(position));
            return data.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(data.get(position));
        }
    }

}
