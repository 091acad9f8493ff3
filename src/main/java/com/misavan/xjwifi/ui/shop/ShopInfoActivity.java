/*
 * Shows a shop's web page inside the base web view screen, with a bottom bar for contacting the
 * shop, toggling it as a favorite, sharing it and launching a separate 3D camera app. onCreate
 * reads the shop fields from the intent extras. initUI then binds the views, and initShopUI wires
 * the listeners, starts the favorite-state and contact lookups, registers the JavaScript bridges
 * and loads the page. Web-service callbacks and bridge calls do not change views directly; they
 * post numbered messages to the handler, which shows toasts or swaps the favorite icon. userId and
 * the favorite icon are shared state that those asynchronous replies update.
 */
package com.misavan.xjwifi.ui.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.xjwifi.auth.http.IWSCallBackJson;
import com.misavan.xjwifi.auth.http.PoWSCaller;
import com.misavan.jiebuy.ui.activitys.chat.ChatActivity;
import com.misavan.xjwifi.ui.common.base.BaseWebViewActivity;
import com.misavan.xjwifi.ui.common.dialog.CustomShareDialog;
import com.misavan.jiebuy.ui.activitys.map.CustomPopupMenu;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.xjwifi.util.Config;
import com.misavan.jiebuy.uitl.ExpressUtil;
import com.misavan.jiebuy.bl.vo.MoreFunction;
import com.misavan.xjwifi.vo.SystemParams;
import com.misavan.xjwifi.auth.vo.CimWSReturnJson;
import com.misavan.xjwifi.vo.nearby.ShopInfo;
import com.misavan.xjwifi.consts.CommonConsts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 商铺信息界面
 */
public class ShopInfoActivity extends BaseWebViewActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Used both as the handler code for a toast whose text is in msg.obj and as the request code
     * that makes onActivityResult reload the page.
     */
    private static final int REQUEST_CODE_PAGE = 2;         // 刷新界面消息信息
    private ImageButton backBtn;                            // 返回按钮
    private LinearLayout bottom_shop_menu;                  // 底部菜单
    private LinearLayout callshop;                          // 联系商场
    private ImageView careBtn;                                   // 收藏商场
    private LinearLayout careshop;
    private LinearLayout shareshop;                         // 商铺分享
    private LinearLayout x9_camera;                         // 商铺的3D摄像头
    private String shopUrl;
    private CommonBill commonBill;                      //获取小9摄像头
    boolean isX9 = false;                                  //是否已经安装改程序
    private CacheManager cacheManager;
    private String userId;
    /**
     * True when the server reports the shop is not a favorite, because checkCareForShop stores the
     * negation of isFavorite.
     */
    private boolean isCareShop;
    private CustomPopupMenu customPopup;
    /**
     * Read from the "isSysExit" extra, defaulting to false; when true, destroying this screen ends
     * the whole process.
     */
    private boolean isSysExit;

    @SuppressLint({"HandlerLeak", "HandlerLeak"})
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 2 and X9CAMERA_NO show msg.obj as text, 6 and 7 show the cancel and success
            // favorite toasts, 8 and 9 set the uncollected and collected icon, and 11 shows a
            // not-supported toast; any other code is ignored.
            if (msg.what == REQUEST_CODE_PAGE) {
                Toast.makeText(ShopInfoActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 6) {
                Toast.makeText(ShopInfoActivity.this, getResources().getString(R.string.care_for_cancle), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 7) {
                Toast.makeText(ShopInfoActivity.this, getResources().getString(R.string.care_for_success), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 8) {
                careBtn.setImageResource(R.drawable.xj_tab_uncollected);
            } else if (msg.what == 9) {
                careBtn.setImageResource(R.drawable.xj_tab_collected);
            } else if (msg.what == 11) {
                Toast.makeText(ShopInfoActivity.this, "暂不支持,尽请期待", Toast.LENGTH_SHORT).show();
            } else if (msg.what == CommonConsts.X9CAMERA_NO) {
                Toast.makeText(ShopInfoActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false, R.layout.shop_info, false);
        cacheManager = new CacheManager(getApplicationContext());
        commonBill = new CommonBill();
        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras, because getExtras returns null otherwise and these reads
        // would throw.
        this.shopId = bundle.getLong("shopId", 0L);
        this.shopName = bundle.getString("shopName");
        this.shopUrl = bundle.getString("shopUrl");
        this.shopIconUrl = bundle.getString("shopIcon");
        // cameraCount is set here, before initUI, which uses it to show or hide the camera entry.
        this.cameraCount = bundle.getInt("CameraCount");
        // A missing "CimlsUserId" extra yields 0, so userId becomes "0". That value later triggers
        // the server lookup and the no-support toast.
        this.userId = String.valueOf(bundle.getLong("CimlsUserId"));
        this.isSysExit = bundle.getBoolean("isSysExit", false);
        initUI();
        initShopUI();
    }

    @Override
    public void onDestroy() {
        // Drops pending toasts and icon updates so that no message is handled after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // With isSysExit set, the process is killed after normal teardown, so leaving this screen
        // ends the app.
        if (isSysExit) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    /**
     * 初始化UI控件
     */
    public void initUI() {
        backBtn = (ImageButton) findViewById(R.id.back_button);
        bottom_shop_menu = (LinearLayout) findViewById(R.id.bottom_shop_menu);
        callshop = (LinearLayout) findViewById(R.id.callshop);
        careshop = (LinearLayout) findViewById(R.id.careshop);
        shareshop = (LinearLayout) findViewById(R.id.shareshop);
        x9_camera = (LinearLayout) findViewById(R.id.x9_camera);
        // The 3D camera entry is shown only when the shop has at least one camera.
        if (cameraCount > 0) {
            x9_camera.setVisibility(View.VISIBLE);
        } else {
            x9_camera.setVisibility(View.GONE);
        }
        careBtn = (ImageView) findViewById(R.id.care_btn);
    }

    /**
     * 加载参数实现
     */
    private void initShopUI() {
        // The literal text "null" is treated like a missing name, so it is never shown as the
        // title.
        if (shopName != null && !shopName.equals("null")) {
            setWebTitle(shopName);
        } else {
            setWebTitle("");
        }
        backBtn.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);
        bottom_shop_menu.setVisibility(View.VISIBLE);
        callshop.setOnClickListener(this);
        careshop.setOnClickListener(this);
        shareshop.setOnClickListener(this);
        x9_camera.setOnClickListener(this);
        // The favorite check is asynchronous; the icon changes only when the reply arrives through
        // the handler.
        checkCareForShop();
        // The contact id is fetched from the server only when none came with the intent; until
        // that reply arrives, userId stays "0".
        if (TextUtils.isEmpty(userId) || "0".equals(userId)) {
            getUserIdAndName();
        }

        // The second argument is the object name the page's scripts use, for example
        // call.open(phone) or zxkf.open(id). The bridges are registered before the page is loaded
        // so its scripts can reach them.
        addJavascriptInterface(new Contact(), "call");
        addJavascriptInterface(new chat(), "zxkf");
        addJavascriptInterface(new OpenMap(), "openmap");
        initLoadUrl(shopUrl, true);
    }

    private class Contact {
        @JavascriptInterface
        public void open(String phone) {
            ShopInfoActivity.this.startActivity(new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + phone)));
        }
    }

    private class OpenMap {
        @JavascriptInterface
        public void open(String map) {
            // The page's argument is ignored; the handler shows a not-supported toast instead of
            // opening a map.
            handler.sendEmptyMessage(11);
        }
    }

    /**
     * Puts a listener on the shared SystemParams object that re-runs checkCareForShop when the
     * changed shop id equals this one. careForShop invokes that listener after a successful
     * toggle.
     */
    private void setWebViewPage() {
        getSystemParams().careChangeLister = new SystemParams.CareChangeLister() {
            @Override
            public void onChange(long shopId) {
                if (ShopInfoActivity.this.shopId == shopId) {
                    checkCareForShop();
                }
            }
        };
    }

    private class chat {
        @JavascriptInterface
        public void open(String userId) {
            Intent intent = new Intent();
            intent.putExtra("id", userId);
            intent.putExtra("userName", shopName);
            intent.setClass(ShopInfoActivity.this, ChatActivity.class);
            ShopInfoActivity.this.startActivity(intent);
        }
    }

    /**
     * 启动小9的3d摄像头,参数传递
     */
    private void startX9Camera() {
        // The intent names an action and the camera app's package. If startActivity throws, for
        // example because that app is absent, or any step here fails, such as reading the cached
        // session, the catch posts an X9CAMERA_NO toast.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("sessionId", cacheManager.getUserInfo(getApplicationContext()).getSessionId());
            bundle.putString("enterPriseId", String.valueOf(shopId));
            bundle.putString("enterPriseName", shopName);
            Intent intent = new Intent("xiao9.camera");
            intent.setPackage("com.misavan.xiao9_camera");
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            handler.obtainMessage(CommonConsts.X9CAMERA_NO, "未安装小9摄像头").sendToTarget();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callshop:
                // "0" means no contact id is known, either because none came with the intent or
                // because the lookup has not filled it yet; a code 2 toast is shown instead of
                // opening chat.
                if (userId.equals("0")) {
                    Message mes = new Message();
                    mes.what = 2;
                    mes.obj = "对不起，没有客服在线。";
                    handler.sendMessage(mes);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("id", userId);
                    intent.putExtra("userName", shopName);
                    intent.setClass(this, ChatActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.x9_camera:
                startX9Camera();
                break;
            case R.id.careshop:
                careForShop();
                break;
            case R.id.shareshop:
                // Closes the popup menu, if one is open, before the share dialog appears.
                stopCustomPopup();
                showShareDialog();
                break;
            case R.id.back_button:
                finish();
                break;
            case R.id.search_button:
                showPopuDown(v);
                break;

            default:
                break;
        }
    }

    /**
     * 关注商铺的实现
     */
    public void careForShop() {
        // The AddFavorites call toggles the state on the server, and the reply's msg says which
        // way it went. "已收藏" gives codes 7 and 9 (success toast, collected icon), and "取消收藏" gives
        // 6 and 8 (cancel toast, uncollected icon).
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        String sessionId = cacheManager.getUserInfo(getApplicationContext()).getSessionId();
        paramsMap.put("fn", "AddFavorites");
        paramsMap.put("sessionId", sessionId);
        paramsMap.put("shopId", shopId);
        PoWSCaller.call("http://service.example//web/index.ashx", paramsMap, new IWSCallBackJson() {
            @Override
            public void callback(CimWSReturnJson wsReturn) {
                try {
                    if (wsReturn != null) {
                        JSONObject jsonObject = wsReturn.getJsonObject().getJSONObject("result");
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        // A code 0 reply whose msg matches neither text changes nothing visible,
                        // but it still notifies the listener.
                        if (code == 0) {
                            if ("已收藏".equals(msg)) {
                                handler.sendEmptyMessage(7);
                                handler.sendEmptyMessage(9);
                            } else if ("取消收藏".equals(msg)) {
                                handler.sendEmptyMessage(6);
                                handler.sendEmptyMessage(8);
                            }
                            // Lets the listener installed by setWebViewPage re-read the favorite
                            // state from the server for this shop.
                            if (getSystemParams().careChangeLister != null) {
                                getSystemParams().careChangeLister.onChange(shopId);
                            }
                        } else {
                            // A non-zero code shows the server's message as a toast.
                            sendHandler(msg);
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged, with no toast and no icon change.
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * 给Handler发送点消息信息
     *
     * @param msg
     */
    private void sendHandler(String msg) {
        // A null message shows nothing.
        if (msg != null) {
            Message message = new Message();
            message.what = REQUEST_CODE_PAGE;
            message.obj = msg;
            handler.sendMessage(message);
        }
    }

    /**
     * 关于分享信息操作
     */
    private void showShareDialog() {
        // Copies the current shop fields into a ShopInfo for the share dialog; the dialog instance
        // is not kept.
        ShopInfo shop = new ShopInfo();
        shop.setShopImgUrl(shopIconUrl);
        shop.setShopId(shopId);
        shop.setShopURrl(shopUrl);
        shop.setShopName(shopName);
        new CustomShareDialog(this, shop);
    }

    private void stopCustomPopup() {
        // Can be called before any popup was created.
        if (customPopup != null) {
            customPopup.dismiss();
        }
    }

    /**
     * 获取用户的id和名字
     */
    private void getUserIdAndName() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        String sessionId = cacheManager.getUserInfo(getApplicationContext()).getSessionId();
        paramsMap.put("fn", "GetShopCall");
        paramsMap.put("sessionId", sessionId);
        paramsMap.put("shopId", shopId);
        PoWSCaller.call("http://service.example//web/index.ashx", paramsMap, new IWSCallBackJson() {
            @Override
            public void callback(CimWSReturnJson wsReturn) {
                if (wsReturn != null) {
                    try {

                        // Only a code 0 reply is read further; any other code leaves userId as it
                        // was.
                        int code = wsReturn.getJsonObject().getJSONObject("result").getInt("code");
                        if (code == 0) {
                            JSONArray jsonArray = wsReturn.getJsonObject().getJSONArray("call");
                            // getJSONArray and getJSONObject(0) throw JSONException rather than
                            // return null when "call" is missing or empty. Those cases therefore
                            // land in the catch and userId keeps "0". Only the first entry's
                            // UserId is used.
                            if (jsonArray != null && jsonArray.getJSONObject(0) != null) {
                                userId = String.valueOf(jsonArray.getJSONObject(0).getLong("UserId"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    private void checkCareForShop() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        String sessionId = cacheManager.getUserInfo(getApplicationContext()).getSessionId();
        paramsMap.put("fn", "CheckFavorites");
        paramsMap.put("sessionId", sessionId);
        paramsMap.put("shopId", shopId);
        PoWSCaller.call(Config.CARE_FOR, paramsMap, new IWSCallBackJson() {
            @Override
            public void callback(CimWSReturnJson wsReturn) {
                if (wsReturn != null) {
                    try {
                        // A typeList.isFavorite of true makes isCareShop false and sends 9, the
                        // collected icon; false sends 8, the uncollected icon.
                        int code = wsReturn.getJsonObject().getJSONObject("result").getInt("code");
                        if (code == 0) {
                            JSONObject jsonObject = wsReturn.getJsonObject().getJSONObject("typeList");
                            isCareShop = !jsonObject.getBoolean("isFavorite");
                            if (isCareShop) {
                                handler.sendEmptyMessage(8);
                            } else {
                                handler.sendEmptyMessage(9);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 2 reloads the page; other results are
        // ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case REQUEST_CODE_PAGE:
                    reload();
                    break;
            }
        }
    }

    private void showPopuDown(View v) {
        List<MoreFunction> functions = new ArrayList<MoreFunction>();
        MoreFunction function;
        // Builds one menu entry per string resource id from care_share(), storing its index as the
        // position. onItemClick reads 0 as favorite and 1 as share.
        for (int i = 0; i < ExpressUtil.care_share().length; i++) {
            function = new MoreFunction();
            function.setImageIdIntroduced(getResources().getString(ExpressUtil.care_share()[i]));
            function.setPosition(i);
            functions.add(function);
        }
        customPopup = new CustomPopupMenu(v, this, functions);
        // Anchored to the top-right of the window, offset 5 dp horizontally and 76 dp vertically,
        // converted to pixels for the current density.
        customPopup.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, CimUtils.dipChangePx(5, getApplicationContext()),
                CimUtils.dipChangePx(76, getApplicationContext()));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
        // Positions follow the order of the entries built in showPopuDown.
        switch (position) {
            case 0:
                careForShop();
                break;
            case 1:
                stopCustomPopup();
                showShareDialog();
                break;
            default:
                break;
        }
    }
}
