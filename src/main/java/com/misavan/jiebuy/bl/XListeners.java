/*
 * Collects the app's callback types and a set of process-wide listener slots. Components assign
 * themselves to the public static fields, and any code can then call them directly or through
 * myOrderFragmentListRefresh and contactsUserFragmentListRefresh. Those two methods map an index
 * to one slot and skip it when it is null. Most interfaces are single-method result callbacks that
 * pass an int code and a String msg first, followed by a typed payload. Because the fields are
 * static, a slot keeps the last object assigned to it until it is reassigned or set to null, and
 * nothing here synchronizes access.
 */
package com.misavan.jiebuy.bl;

import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.AppraiseInfo;
import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.bl.vo.Cashcoupon;
import com.misavan.jiebuy.bl.vo.CityInfo;
import com.misavan.jiebuy.bl.vo.CommentInfo;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.MenuInfo;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.OrderRefund;
import com.misavan.jiebuy.bl.vo.QueryWifi;
import com.misavan.jiebuy.bl.vo.ShopCard;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.bl.vo.UserPurse;
import com.misavan.jiebuy.bl.vo.VersionInfo;
import com.misavan.jiebuy.bl.vo.Visitor;
import com.misavan.jiebuy.bl.vo.WalletInfo;
import com.misavan.jiebuy.bl.vo.WaveCodeInfo;
import com.misavan.jiebuy.data.vo.UserInfo;

import java.util.List;

public class XListeners {
    /**
     * No method in this class reads these two slots, so any use happens wherever the fields are
     * read directly.
     */
    public static GetActivitybyUserSearch getActivityBySearch;
    public static GetNearbyUserSearch getNearbyUserSearch;

    /**
     * There is a single network-state slot, so assigning a new listener replaces the previous one.
     */
    public static NetWorkChangeLister networkChangeLister;

    public static ShopCollectActivityList shopCollectActivityList;
    /**
     * Goods-collect lists have slots suffixed 0 and 2 only, and neither dispatcher below touches
     * them.
     */
    public static GoodCollectFragmentList goodCollectFragmentListByState0;
    public static GoodCollectFragmentList goodCollectFragmentListByState2;
    /**
     * Six order-list slots, suffixes 0 to 5, each matched by the case of the same number in
     * myOrderFragmentListRefresh.
     */
    public static MyOrderFragmentList myOrderFragmentList0;
    public static MyOrderFragmentList myOrderFragmentList1;
    public static MyOrderFragmentList myOrderFragmentList2;
    public static MyOrderFragmentList myOrderFragmentList3;
    public static MyOrderFragmentList myOrderFragmentList4;
    public static MyOrderFragmentList myOrderFragmentList5;
    public static GoodsFragmentClear goodsFragmentClear;
    public static Out_LoginApi out_LoginApi;
    /**
     * Contact-list slots exist for suffixes 0, 1 and 3 only; there is no slot 2.
     */
    public static ContactsUserFragmentList contactsUserFragmentList0;
    public static ContactsUserFragmentList contactsUserFragmentList1;
    public static ContactsUserFragmentList contactsUserFragmentList3;
    public static PageChangeLister pageChangeLister;

    /**
     * Dispatches refresh to the order-list slot named by which and runs it synchronously on the
     * caller's thread. For example, which = 3 calls myOrderFragmentList3.refresh() if that slot is
     * set, while which = 7 or a negative value matches no case and the call does nothing.
     */
    public static void myOrderFragmentListRefresh(int which) {
        switch (which) {
            case 0:
                // Each case checks for null because a slot stays empty until something registers
                // in it, so refreshing an unregistered list is a silent no-op rather than a
                // NullPointerException.
                if (myOrderFragmentList0 != null) {
                    myOrderFragmentList0.refresh();
                }
                break;

            case 1:
                if (myOrderFragmentList1 != null) {
                    myOrderFragmentList1.refresh();
                }
                break;

            case 2:
                if (myOrderFragmentList2 != null) {
                    myOrderFragmentList2.refresh();
                }
                break;

            case 3:
                if (myOrderFragmentList3 != null) {
                    myOrderFragmentList3.refresh();
                }
                break;

            case 4:
                if (myOrderFragmentList4 != null) {
                    myOrderFragmentList4.refresh();
                }
                break;

            case 5:
                if (myOrderFragmentList5 != null) {
                    myOrderFragmentList5.refresh();
                }
                break;
        }
    }

    /**
     * Uses the same dispatch pattern for contact lists, but only 0, 1 and 3 have cases, so which =
     * 2 passes through the switch and nothing is refreshed.
     */
    public static void contactsUserFragmentListRefresh(int which) {
        switch (which) {
            case 0:
                if (contactsUserFragmentList0 != null) {
                    contactsUserFragmentList0.refresh();
                }
                break;

            case 1:
                if (contactsUserFragmentList1 != null) {
                    contactsUserFragmentList1.refresh();
                }
                break;
            case 3:
            	if(contactsUserFragmentList3!=null){
            		contactsUserFragmentList3.refresh();
            	}
            	break;
        }
    }



    /**
     * Login result hook that takes the UserInfo from the data.vo package, the same type
     * LoginListener delivers.
     */
    public interface Out_LoginApi {
        public void result(UserInfo userInfo);
    }

    public interface GoodsFragmentClear {
        public void clear();
    }

    /**
     * These refresh-only interfaces share one shape but are distinct types, so each static slot
     * above accepts only implementations of its own interface.
     */
    public interface MyOrderFragmentList {
        public void refresh();
    }

    public interface GoodCollectFragmentList {
        public void refresh();
    }

    public interface ShopCollectActivityList {
        public void refresh();
    }

    public interface PageChangeLister {
        public void onChange(int page);
    }

    // 监听网络变化
    public interface NetWorkChangeLister {
        /**
         * The int state is passed through unchanged; its values are not defined in this class.
         */
        public void onChange(int state);
    }
    //联系人列表更新
    public interface ContactsUserFragmentList{
    	public void refresh();
    }

    /**
     * From here on the callbacks take an int code first, and all but GetActivitybyUserSearch
     * follow it with a String msg and then the call's data.
     */
    public interface QueryWifiListener {
        public void callback(int code, String msg, QueryWifi queryWifi);
    }

    /**
     * Unlike its neighbours, this callback carries no message string, only two ints named page and
     * byUser after the code.
     */
    public interface GetActivitybyUserSearch {
        public void callback(int code, int page, int byUser);
    }

    public interface GetNearbyUserSearch {
        public void callback(int code, String msg, int page);
    }

    /**
     * Covers calls that report only a code and a message. OrderPaySimpleListener, GetTypeListener,
     * ReportShopLister and ReporteAppointmentLister have the same signature but are separate types
     * and cannot be swapped for one another.
     */
    public interface BaseListener {
        public void callback(int code, String msg);
    }
    /**
     * 查询城市代码
     */
    public interface  QueryCityByNameListener{
    	/**
    	 * Passes two strings, msg and a second one named message.
    	 */
    	public void callback(int code,String msg,String message);
    }

    /**
     * GetNumListener and GetEvaluateNumListener share this exact signature yet remain distinct
     * types.
     */
    public interface GetNumListener {
        public void callback(int code, String msg, int count);
    }

    public interface GetEvaluateNumListener {
        public void callback(int code, String msg, int count);
    }

    public interface OrderComputeListener {
        /**
         * Delivers two doubles, price and score, after the status.
         */
        public void callback(int code, String msg, double price, double score);
    }

    public interface ComputeListener {
        public void callback(int code, String msg, long orderNumber);
    }

    public interface OrderPayListener {
        /**
         * Delivers two doubles, price and redPrice, after the status.
         */
        public void callback(int code, String msg, double price, double redPrice);
    }

    public interface OrderPaySimpleListener {
        public void callback(int code, String msg);
    }

    // 出入账列表回调
    public interface GetWalletDetailsList {
        public void callback(int code, String msg, List<WalletInfo> walletInfo);
    }

    public interface GetCashcouponlogList {
        /**
         * The boolean runOut sits before the list, the same layout GetShopListListener uses.
         */
        public void callback(int code, String msg, boolean runOut, List<Cashcoupon> cashcoupon);
    }

    // 查询
    public interface QueryCashcoupon {
        public void callback(int code, String msg, int num);
    }

    public interface GetMyPurse {
        public void callback(int code, String msg, UserPurse userPurse);
    }

    public interface QueryHotList {
        public void callback(int code, String msg, List<String> list);
    }

    public interface GetVersion {
        public void callback(int code, String msg, VersionInfo info);
    }

    public interface QueryOrderRefundListListener {
        public void callback(int code, String msg, List<OrderRefund> orderRefundList);
    }

    public interface GetCardList {
        public void callback(int code, String msg, List<CardInfo> cardInfos);
    }

    // 热门城市
    public interface GetHotCityListener {
        /**
         * Takes the CityInfo from ui.activitys.location, the same class CommonLister.CityChange
         * uses, not the bl.vo.CityInfo imported at the top.
         */
        public void callback(int code, String msg, List<com.misavan.jiebuy.ui.activitys.location.CityInfo> cityInfos);
    }
    //获取城市列表
    public interface GetCityListListener {
        /**
         * Spelled out fully to show this one uses bl.vo.CityInfo, the type GetCityListener also
         * receives through the import.
         */
        public void callback(int code, String msg, List<com.misavan.jiebuy.bl.vo.CityInfo> cityInfos);
    }

    public interface GetCityListener {
        public void callback(int code, String msg, CityInfo cityInfo);
    }

    // 图片上传
    public interface UploadImgsListener {
        /**
         * Reports a single long picid per call.
         */
        public void callback(int code, String msg, long picid);
    }

    public interface GetTypeListener {
        public void callback(int code, String msg);
    }

    /**
     * GetPicsListener and GetShopPicsListener both deliver a List<Long> named pics.
     */
    public interface GetPicsListener {
        public void callback(int code, String msg, List<Long> pics);
    }

    public interface GetShopPicsListener {
        public void callback(int code, String msg, List<Long> pics);
    }

    public interface GetShopInfoListener {
        public void callback(int code, String msg, ShopInfo shopInfo);
    }

    public interface GetShopListListener {
        public void callback(int code, String msg, boolean runOut, List<ShopInfo> shopInfos);
    }

    public interface ShopCollectListListener {
        public void callback(int code, String msg, List<ShopInfo> shopInfos);
    }

    public interface GetCollectProductListListener {
        /**
         * Pairs a GoodsInfo.Statistics object with the product list.
         */
        public void callback(int code, String msg, GoodsInfo.Statistics statistics, List<GoodsInfo> products);
    }

    // 获取评论列表
    public interface GetCommentListener {
        /**
         * The int num follows the list rather than preceding it.
         */
        public void callback(int code, String msg, List<CommentInfo> comments, int num);
    }

    public interface GetDeductionListener {
        public void callback(int code, String msg, ShopCard shopCard);
    }

    public interface CreateOrderListener {
        public void callback(int code, String msg, long orderId);
    }

    public interface GetAddrListListener {
        public void callback(int code, String msg, List<AddressInfo> addInfoList);
    }

    public interface GetAddrListener {
        public void callback(int code, String msg, AddressInfo addInfo);
    }

    public interface GetShopIdListListener {
        public void callback(int code, String msg, List<Long> shopIds);
    }

    public interface QueryOtherOrderListener {
        public void callback(int code, String msg, List<GoodsInfo> nameList);
    }

    public interface GetProductListListener {
        public void callback(int code, String msg, List<MenuInfo> menuList);
    }

    public interface QueryOrderListener {
        public void callback(int code, String msg, OrderInfo orderInfo);
    }

    public interface OrderCopyListener {
        public void callback(int code, String msg, long itemId);
    }

    public interface ReportShopLister {
        public void callback(int code, String msg);
    }

    public interface WaveListener {
        public void callback(int code, String msg, WaveCodeInfo waveCodeInfo);
    }

    public interface QueryMyOrderListListener {
        public void callback(int code, String msg, List<OrderInfo> orderInfoList);
    }

    public interface LoginCimListener {
        public void callback(int code, String msg, String account);
    }

    public interface LoginListener {
        /**
         * UserInfo here comes from data.vo, while most other payloads come from bl.vo.
         */
        public void callback(int code, String msg, UserInfo userInfo);
    }

    public interface RegisterListener {
        /**
         * Reports a long named num instead of an object.
         */
        public void callback(int code, String msg, long num);
    }

    public interface GetNearbyUserListener {
        public void callback(int code, String msg, List<UserInfo> userInfoList);
    }

    public interface GetNearbyUserByIdListener {
        public void callback(int code, String msg, UserInfo userInfo);
    }

    // 预约
    public interface AddAppoListener {
        public void callback(int code, String msg, long id);
    }

    public interface GetAppoListListener {
        public void callback(int code, String msg, List<AppointmentInfo> appoInfo);
    }

    public interface GetAppoListener {
        public void callback(int code, String msg, AppointmentInfo appoInfo);
    }

    // 获取代理的adaId
    public interface GetProxyAd {
        public void callback(int code, String msg, long adaId);
    }

    public interface ReporteAppointmentLister {
        public void callback(int code, String msg);
    }

    public interface GetVisitorListListener {
        public void callback(int code, String msg, List<Visitor> visitorInfoList);
    }

    public interface GetAppraiseListListener {
        /**
         * Returns the appraisal list plus an AppraiseInfo.Statistics object as the last argument.
         */
        public void callback(int code, String msg, List<AppraiseInfo> appraiseInfoList, AppraiseInfo.Statistics tempAppraiseInfo);
    }

}
