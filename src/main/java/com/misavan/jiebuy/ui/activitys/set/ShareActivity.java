/*
 * Invite-friends screen that shares an app link to social platforms or by SMS, and shows a QR code
 * for the download page. init decodes the logo, writes it to a file under qrCodeDir and loads
 * shareUrl. buildConvertView binds the buttons to onClick. buildData starts SaveImageTask, which
 * builds the QR code off the main thread and then shows it. Every platform share sends the same
 * caption, shareUrl and saved logo file path.
 */
package com.misavan.jiebuy.ui.activitys.set;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.misavan.jiebuy.util.ToastUtil;
import com.misavan.jiebuy.data.share.ShareUrlLoader;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.mobshare.MobShareHelper;
import com.misavan.jiebuy.ui.activitys.qrcode.QRCodeUtil;
import com.misavan.xjwifi.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareActivity extends BaseActivity {

    private Button qzoneButton;
    private Button sinaWeiboButton;
    private Button wechatButton;
    private Button qqButton;
    private Button wechatMomentsButton;
    private Button smsButton;
    /**
     * Created in init; onClick uses it for every platform button except the Weibo and SMS ones.
     */
    private MobShareHelper mobShareHelper;

    /**
     * Decoded in init, then written to disk by saveLogo and drawn into the centre of the QR code
     * by SaveImageTask.
     */
    private Bitmap logoBitmap;
    private String appStoreUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.misavan.xjwifi";
    /**
     * Link sent by every share button and inserted into the SMS text; downloadUrl below is used
     * only for the QR code.
     */
    String shareUrl;
    private String downloadUrl = "http://download.example:86/app/touch/download_x9.html";
    /**
     * File names are appended to this with no separator, so it has to end with a slash.
     */
    String qrCodeDir = "/sdcard/xiaojiu/QRCode/";
    String sharePicName = "doanload_pic.jpg";
    private String logoPicName = "logo_pic.jpg";
    ImageView downloadImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDK is started before the base class's onCreate runs and stopped in onDestroy before
        // the base teardown.
        ShareSDK.initSDK(this);
        super.onCreate(savedInstanceState, R.layout.activity_shareapp);
    }

    /**
     * 保存logo图片
     */
    private void saveLogo() {
        // Declared outside the try so that finally can close the stream on every path. If the file
        // cannot be opened, the stack trace is printed and no logo file is written.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(qrCodeDir+logoPicName);
            logoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void shareBySms(String url) {
        String smsContext = "推荐小九手机应用，永不停止的优惠神器！地址:" + url;
        // An smsto: URI with no recipient opens the message composer with the recipient left
        // empty; the text goes in the sms_body extra.
        Uri uri = Uri.parse("smsto:");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.putExtra("sms_body", smsContext);
        it.setType("vnd.android-dir/mms-sms");
        this.startActivityForResult(it, 1002);
    }


    @Override
    protected void buildConvertView() {
        downloadImage = (ImageView) findViewById(R.id.share_downloadimage);
        qzoneButton = (Button) findViewById(R.id.shareBtn_qzone);
        sinaWeiboButton = (Button) findViewById(R.id.shareBtn_sinaweibo);
        wechatButton = (Button) findViewById(R.id.shareBtn_wechat);
        qqButton = (Button) findViewById(R.id.shareBtn_qq);
        wechatMomentsButton = (Button) findViewById(R.id.shareBtn_wechatmoments);
        smsButton = (Button) findViewById(R.id.shareBtn_sms);
        qzoneButton.setOnClickListener(this);
        sinaWeiboButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        wechatMomentsButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    @Override
    protected void buildData() {
        // The task reads logoBitmap and downloadImage, so init and buildConvertView must already
        // have set both before it starts.
        new Thread(new SaveImageTask(ShareActivity.this)).start();
    }

    @Override
    protected void buildListeners() {

    }

    @Override
    protected void init() {
        title = "邀请好友";
        mobShareHelper = new MobShareHelper();
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_pic);
        // Must run after logoBitmap is decoded. The share calls pass the written file's path, not
        // the bitmap.
        saveLogo();
        shareUrl = new ShareUrlLoader(getApplicationContext()).loadShareInfo(getApplicationContext()).getUrl();
    }

    @Override
    public void onClick(View view) {
        // Clicks from view ids not listed here are ignored. The Weibo button only shows a
        // not-supported toast.
        switch (view.getId()) {
            case R.id.shareBtn_qzone://QQ空间
                mobShareHelper.shareToQzone("推荐小九手机应用，永不停止的优惠神器",
                        getString(R.string.app_name), shareUrl, getString(R.string.app_name),
                        shareUrl, qrCodeDir+logoPicName, 0L);
                break;
            case R.id.shareBtn_sinaweibo://新浪微博
                ToastUtil.show(getApplicationContext(),"暂不支持该平台！");
                break;
            case R.id.shareBtn_wechat://微信
                mobShareHelper.shareToWechat("推荐小九手机应用，永不停止的优惠神器",
                        getString(R.string.app_name), qrCodeDir+logoPicName ,0L ,shareUrl);
                break;
            case R.id.shareBtn_qq://QQ
                mobShareHelper.shareToQQ("推荐小九手机应用，永不停止的优惠神器",
                        getString(R.string.app_name), shareUrl,
                        qrCodeDir+logoPicName, 0L);
                break;
            case R.id.shareBtn_wechatmoments://微信朋友圈
                mobShareHelper.shareToWechatMoments("推荐小九手机应用，永不停止的优惠神器",
                        getString(R.string.app_name), qrCodeDir+logoPicName ,0L ,shareUrl);
                break;
            case R.id.shareBtn_sms://短信
                shareBySms(shareUrl);
                break;
        }
    }

    /**
     * 生成下载地址的二维码(中间是logo)保存到 qrCodeDir/sharePicName，再显示出来
     */
    static class SaveImageTask implements Runnable {

        /**
         * Strong reference to the activity, used to read its fields and to post work back to the
         * UI thread.
         */
        private final ShareActivity activity;

        SaveImageTask(ShareActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Built before generation so that the UI callback can decode the same file. The QR
            // code is requested at 400 by 400 pixels.
            final String path = activity.qrCodeDir + activity.sharePicName;
            if (QRCodeUtil.createQRImage(activity.downloadUrl, 400, 400, activity.logoBitmap,
                    activity.qrCodeDir, activity.sharePicName)) {
                // The view is updated on the UI thread; when createQRImage returns false, the
                // image is left as it was.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The image is reloaded from the saved file rather than passed as an
                        // in-memory bitmap.
                        activity.downloadImage.setImageBitmap(BitmapFactory.decodeFile(path));
                    }
                });
            }
        }
    }
}
