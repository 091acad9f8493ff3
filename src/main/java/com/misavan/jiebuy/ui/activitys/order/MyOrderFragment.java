/*
 * Shows one filtered list of the user's orders and handles the actions on each order row. The
 * hosting activity creates each instance through newInstance. init copies those arguments into the
 * filter fields, and getListData passes them to OrderBill.queryMyOrderList, which reports to
 * pagingHandler. Row buttons in MyOrderAdapter either open a confirmation dialog or start another
 * order activity. Confirmed close, receipt and delete requests report to handler, which hides the
 * progress dialog and, on code 0, asks XListeners to refresh by this fragment's refStatus. Each
 * instance also stores a refresh hook in a static XListeners slot chosen by refStatus, and
 * onDestroy clears all six slots.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bill.OrderBill;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.ui.adapter.order.MyOrderAdapter;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

public class MyOrderFragment extends ListFragment<OrderInfo> {

    @Override
    public int onMyCreateView() {
        return R.layout.base_list_lay;
    }

    /**
     * The three filters travel in the fragment arguments rather than in fields, so they are still
     * there when the system re-creates the fragment from its saved state.
     */
    public static MyOrderFragment newInstance(int way, int refStatus, int evaluateState) {
        MyOrderFragment fragment = new MyOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("way", way);
        bundle.putInt("refStatus", refStatus);
        bundle.putInt("evaluateState", evaluateState);
        fragment.setArguments(bundle);
        return fragment;
    }

    private int refStatus = -1;
    private int evaluateState = -1;
    private int type = -1;
    private int way = -1;
    /**
     * Shared by getListData and the three confirm dialogs, which send results to different
     * handlers: pagingHandler and handler.
     */
    private OrderBill orderBill = new OrderBill();//订单业务对象

    @Override
    protected void init() {
        super.init();
        // This expects the fragment to have been built by newInstance, because getArguments()
        // returns null when no arguments were set.
        way = getArguments().getInt("way");
        refStatus = getArguments().getInt("refStatus");
        evaluateState = getArguments().getInt("evaluateState");
    }

    @Override
    protected void buildConvertData() {
        super.buildConvertData();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes messages already queued on handler, so they do not run handleMessage and touch
        // the dialog or the static hooks after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        // Every slot is cleared, not only the one this instance set in buildListeners. Destroying
        // one tab therefore also drops the hooks of any sibling tab that is still alive.
        XListeners.myOrderFragmentList0 = null;
        XListeners.myOrderFragmentList1 = null;
        XListeners.myOrderFragmentList2 = null;
        XListeners.myOrderFragmentList3 = null;
        XListeners.myOrderFragmentList4 = null;
        XListeners.myOrderFragmentList5 = null;
    }

    @Override
    protected void buildListeners() {
        super.buildListeners();
        // Registers this fragment's refresh hook in the static slot matching its refStatus; values
        // outside 0 to 5 register nothing. All six hooks send the same code, PAGE_GET_LIST_NOPROSS,
        // to pagingHandler.
        switch (refStatus) {
            case 0:
                XListeners.myOrderFragmentList0 = new XListeners.MyOrderFragmentList() {
                    @Override
                    public void refresh() {
                        pagingHandler.sendEmptyMessage(PAGE_GET_LIST_NOPROSS);
                    }
                };
                break;
            case 1:
                XListeners.myOrderFragmentList1 = new XListeners.MyOrderFragmentList() {
                    @Override
                    public void refresh() {
                        pagingHandler.sendEmptyMessage(PAGE_GET_LIST_NOPROSS);
                    }
                };
                break;
            case 2:
                XListeners.myOrderFragmentList2 = new XListeners.MyOrderFragmentList() {
                    @Override
                    public void refresh() {
                        pagingHandler.sendEmptyMessage(PAGE_GET_LIST_NOPROSS);
                    }
                };
                break;
            case 3:
                XListeners.myOrderFragmentList3 = new XListeners.MyOrderFragmentList() {
                    @Override
                    public void refresh() {
                        pagingHandler.sendEmptyMessage(PAGE_GET_LIST_NOPROSS);
                    }
                };
                break;
            case 4:
                XListeners.myOrderFragmentList4 = new XListeners.MyOrderFragmentList() {
                    @Override
                    public void refresh() {
                        pagingHandler.sendEmptyMessage(PAGE_GET_LIST_NOPROSS);
                    }
                };
                break;
            case 5:
                XListeners.myOrderFragmentList5 = new XListeners.MyOrderFragmentList() {
                    @Override
                    public void refresh() {
                        pagingHandler.sendEmptyMessage(PAGE_GET_LIST_NOPROSS);
                    }
                };
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fires on every switch to this tab, not just the first, so PAGE_GET_LIST reaches
        // pagingHandler on each visit.
        if (isVisibleToUser) {
            pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
        }
    }

    @Override
    protected void getOnItemClickListener(Object object) {
    }

    /**
     * Both handled codes first dismiss any pending progress dialog. Code -1 shows msg.obj as a
     * toast, code 0 triggers a list refresh, and any other code is ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    stopMyProgressDialog();
                    StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));
                    break;
                case 0:
                    stopMyProgressDialog();
                    // The reload goes through XListeners.myOrderFragmentListRefresh, keyed by the
                    // same refStatus that buildListeners used to pick this fragment's slot.
                    XListeners.myOrderFragmentListRefresh(refStatus);
                    break;
            }
        }
    };

    /**
     * Only the ok button sends a request. It creates the ProgressDialog that stopMyProgressDialog
     * later dismisses when handler receives -1 or 0. Both buttons are registered through
     * setNegativeButton and told apart only by their view id.
     */
    public void showOrderReceipt(Context context, final long orderId) {
        final CustomAlertDialog ad = new CustomAlertDialog(context);
        ad.setMessage(context.getString(R.string.order_receipt_is));
        ad.setNegativeButton(R.id.submit_butt, context.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                progressDialog = new ProgressDialog(getFragmentActivity());
                orderBill.orderReceipt(handler, context, orderId);
            }
        }, 0);

        ad.setNegativeButton(R.id.cancel_butt, context.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        }, 0);
    }

    /**
     * Follows the same pattern as showOrderReceipt, but the confirmed request is closeOrder.
     */
    public void showClose(Context context, final long orderId) {
        final CustomAlertDialog ad = new CustomAlertDialog(context);
        ad.setMessage(context.getString(R.string.order_close_is));
        ad.setNegativeButton(R.id.submit_butt, context.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                progressDialog = new ProgressDialog(getFragmentActivity());
                orderBill.closeOrder(handler, context, orderId);
            }
        }, 0);

        ad.setNegativeButton(R.id.cancel_butt, context.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        }, 0);
    }

    /**
     * Follows the same pattern as showOrderReceipt, but the confirmed request is deleteOrder.
     */
    public void showDel(Context context, final long orderId) {
        final CustomAlertDialog ad = new CustomAlertDialog(context);
        ad.setMessage(context.getString(R.string.order_del_is));
        ad.setNegativeButton(R.id.submit_butt, context.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                progressDialog = new ProgressDialog(getFragmentActivity());
                orderBill.deleteOrder(handler, context, orderId);
            }
        }, 0);

        ad.setNegativeButton(R.id.cancel_butt, context.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        }, 0);
    }

    /**
     * Unlike startOrderRefundActivity, this passes only the order id and the tab's refStatus.
     */
    public void startOrderRefundHistoryActivity(OrderInfo orderInfo) {
        Intent intent = new Intent();
        intent.putExtra("orderId", orderInfo.getId());
        intent.putExtra("refStatus", refStatus);
        startActivity(OrderRefundHistoryActivity.class, intent);
    }

    /**
     * Every row callback works only from the tapped OrderInfo; the view and the ViewHolder
     * arguments are never used.
     */
    @Override
    protected HolderAdapter<OrderInfo> registerAdapter() {
        return new MyOrderAdapter(getFragmentActivity(), new MyOrderAdapter.RevOnClickListener() {

            @Override
            public void orderCloseOnClick(View v, MyOrderAdapter.ViewHolder viewHolder, OrderInfo orderInfo) {
                long orderId = orderInfo.getId();
                showClose(getFragmentActivity(), orderId);
            }

            @Override
            public void orderRefundOnClick(View v, MyOrderAdapter.ViewHolder viewHolder, OrderInfo orderInfo) {
                // Refund states 0, 3 and 4 open the refund form, and states 1 and 2 open the
                // refund history. Any other value leaves the tap without effect.
                switch (orderInfo.getRefundState()) {
                    case 0:
                        startOrderRefundActivity(orderInfo);
                        break;
                    case 1:
                        startOrderRefundHistoryActivity(orderInfo);
                        break;
                    case 2:
                        startOrderRefundHistoryActivity(orderInfo);
                        break;
                    case 3:
                        startOrderRefundActivity(orderInfo);
                        break;
                    case 4:
                        startOrderRefundActivity(orderInfo);
                        break;
                }
            }

            @Override
            public void orderInfoOnClic(View v, MyOrderAdapter.ViewHolder viewHolder, OrderInfo orderInfo) {
                queryOrder(orderInfo.getId());
            }

            @Override
            public void orderReceiveOnClick(View v, MyOrderAdapter.ViewHolder viewHolder, OrderInfo orderInfo) {
                showOrderReceipt(getFragmentActivity(), orderInfo.getId());
            }

            @Override
            public void orderAppraiseOnClick(View v, MyOrderAdapter.ViewHolder viewHolder, OrderInfo orderInfo) {
                // The comment screen opens only when order status is 5 and evaluate state is 2;
                // otherwise the tap does nothing. Both host activities build their refStatus 5 tab
                // with evaluateState 2.
                if(orderInfo.getOrderStatus() == 5 && orderInfo.getEvaluateState() == 2){
                    Intent intent = new Intent();
                    intent.putExtra("orderId", orderInfo.getId());
                    intent.putExtra("refStatus", refStatus);
                    startActivity(OrderCommentActivity.class, intent);
                }
            }

            @Override
            public void orderPayOnClick(View v, MyOrderAdapter.ViewHolder viewHolder, OrderInfo orderInfo) {
                startOrderPayActivity(orderInfo.getId());
            }

            @Override
            public void orderDelOnClick(View v, MyOrderAdapter.ViewHolder viewHolder, OrderInfo orderInfo) {
                long orderId = orderInfo.getId();
                showDel(getFragmentActivity(), orderId);
            }

        });
    }

    /**
     * The detail and pay screens are started through StartActivityUtils with the hosting activity.
     * The refund and comment screens go through the base class startActivity(Class, Intent)
     * instead.
     */
    private void queryOrder(long orderId) {// 查看订单详情
        Intent intent = new Intent();
        intent.putExtra("orderId", orderId);
        intent.putExtra("refStatus", refStatus);
        StartActivityUtils.startActivity(getFragmentActivity(), OrderInfoActivity.class, intent);
    }

    /**
     * refStatus is this tab's list filter, while status is the order's own status. The two numbers
     * can differ, and the refund screen receives both.
     */
    private void startOrderRefundActivity(OrderInfo orderInfo) {
        Intent intent = new Intent();
        intent.putExtra("orderId", orderInfo.getId());
        intent.putExtra("refundState", orderInfo.getRefundState());
        intent.putExtra("refStatus", refStatus);
        intent.putExtra("status", orderInfo.getOrderStatus());
        intent.putExtra("money", orderInfo.getPayMoney());
        intent.putExtra("way", orderInfo.getWay());
        startActivity(OrderRefundActivity.class, intent);
    }

    private void startOrderPayActivity(long orderId) {
        Intent intent = new Intent();
        intent.putExtra("orderId", orderId);
        intent.putExtra("refStatus", refStatus);
        StartActivityUtils.startActivity(getFragmentActivity(), OrderPayActivity.class, intent);
    }

    @Override
    protected void getListData() {
        // The start index is shifted down by one while the end index passes unchanged. For
        // example, if getStart() returns 1 and getEnd() returns 10, the query receives 0 and 10.
        // The results go to pagingHandler, not to handler.
        orderBill.queryMyOrderList(pagingHandler, getApplicationContext().getApplicationContext(), refStatus, evaluateState, type, way, super.getStart() - 1, super.getEnd());
    }

    /**
     * Set by the ok button of each dialog and reset to null by stopMyProgressDialog.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onClick(View v) {

    }

    /**
     * The null check lets handler call this even when no dialog was created for the incoming
     * message.
     */
    private void stopMyProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
