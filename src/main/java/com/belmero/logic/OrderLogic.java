/*
 * Connects order list and order detail screens to data binders and button handlers, and keeps a
 * static registry of live OrderLogic instances keyed by State so that an action on one screen can
 * refresh the others. Each create method takes an OrderLogicBuilder, attaches a binder to the
 * fragment's content view, and routes each configured button to an OperateListener callback. Each
 * then registers the instance through bind. After a successful action, the notify methods drop the
 * acted-on row from one list, using the position the listener last recorded. They reload another
 * list and tell a registered detail screen to reload. Static helpers turn order and refund state
 * codes into allowed actions and display text.
 */
package com.belmero.logic;

import android.view.View;

import base.BaseFragment;

import bind.binder.LayoutBinder;
import bind.binder.RecyclerBinder;
import bind.maker.BaseMaker;
import bind.maker.ExecuteMaker;
import bind.maker.SelectMaker;

import app.listener.MakerListener;
import app.request.SimpleCallback;

import com.belmero.baselibrary.R;
import com.belmero.baselibrary.dialog.DialogUtils;

import entities.NotifyUpdateEntity;

import app.host.BindAttrsHolder;

import java.util.HashMap;
import java.util.Map;

import net.NetResponse;

import obj.CApplication;
import obj.ViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

import view.CFragment;
import view.CRecyclerView;

/**
 * Instances come only from the two static create methods. Each one holds its builder, its listener
 * and, for lists, a RecyclerBinder, and is reached later through the orderFilter registry.
 */
public class OrderLogic {

    /**
     * Builds a list screen whose requests carry roleid and the numeric code of builder.state,
     * registers it under that State, and returns it.
     */
    public static OrderLogic createOrderListLogic(OrderLogicBuilder builder) {
        final OrderLogic orderLogic = new OrderLogic();
        orderLogic.builder = builder;
        // Passing the field's own listener back in is what copies the builder into it, so this
        // must come after the builder is assigned; otherwise onCancelClick and onFinishClick would
        // read a null builder.
        orderLogic.setOperateListener(orderLogic.operateListener);

        // vListId must name a CRecyclerView inside the fragment's content view, because the found
        // view is cast to that type.
        orderLogic.orderBinder = new RecyclerBinder<>((CRecyclerView) builder.fragment.getContentView().findViewById(builder.vListId));
        orderLogic.orderBinder.monitor(builder.fragment);
        // The parameter is an ExecuteMaker despite its name. For a builder made with State.NonPay,
        // every list request gets roleid plus state=10.
        orderLogic.orderBinder.setMakerIntercept(new MakerListener() {
            @Override
            public void beforeExecute(ExecuteMaker selectMaker) {
                selectMaker.putParam("roleid", builder.roleid);
                selectMaker.putParam("state", builder.state.value);
            }
        });
        orderLogic.orderBinder.setOnSetDataListener(new RecyclerBinder.OnSetDataListener() {

            @Override
            public void setData(final int position, final ViewHolder cell, final JSONObject item, final Object entity) throws JSONException {
                super.setData(position, cell, item, entity);
                cell.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is recorded before the callback runs, because the notify
                        // methods later remove the row at the listener's stored position. The
                        // handlers read orderLogic.operateListener at click time, so a listener
                        // swapped in later through setOperateListener is the one called.
                        orderLogic.operateListener.setCurrent(position);
                        orderLogic.operateListener.showDetail(position, cell, item, entity);
                    }
                });
                if (builder.vPayId != null) {
                    cell.findView(builder.vPayId).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            orderLogic.operateListener.setCurrent(position);
                            orderLogic.operateListener.onPayClick(position, cell, item, entity);
                        }
                    });
                }
                if (builder.vCancelId != null) {
                    cell.findView(builder.vCancelId).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            orderLogic.operateListener.setCurrent(position);
                            orderLogic.operateListener.onCancelClick(position, cell, item, entity);
                        }
                    });
                }
                if (builder.vFinishId != null) {
                    cell.findView(builder.vFinishId).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            orderLogic.operateListener.setCurrent(position);
                            orderLogic.operateListener.onFinishClick(position, cell, item, entity);
                        }
                    });
                }
                if (builder.vRefundId != null) {
                    cell.findView(builder.vRefundId).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            orderLogic.operateListener.setCurrent(position);
                            orderLogic.operateListener.onRefundClick(position, cell, item, entity);
                        }
                    });
                }
                if (builder.vRatingId != null) {
                    cell.findView(builder.vRatingId).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            orderLogic.operateListener.setCurrent(position);
                            orderLogic.operateListener.onRatingClick(position, cell, item, entity);
                        }
                    });
                }
                if (builder.vCommunicationId != null) {
                    cell.findView(builder.vCommunicationId).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            orderLogic.operateListener.setCurrent(position);
                            orderLogic.operateListener.onCommunicationClick(position, cell, item, entity);
                        }
                    });
                }
                if (builder.vShowRefundId != null) {
                    cell.findView(builder.vShowRefundId).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            orderLogic.operateListener.setCurrent(position);
                            orderLogic.operateListener.showRefund(position, cell, item, entity);
                        }
                    });
                }
                if (builder.vShowRatingId != null) {
                    cell.findView(builder.vShowRatingId).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            orderLogic.operateListener.setCurrent(position);
                            orderLogic.operateListener.showRating(position, cell, item, entity);
                        }
                    });
                }
                if (builder.vRewardId != null) {
                    cell.findView(builder.vRewardId).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            orderLogic.operateListener.setCurrent(position);
                            orderLogic.operateListener.onRewardClick(position, cell, item, entity);
                        }
                    });
                }
            }
        });
        // Only the "notify_delay_load" tag triggers a fresh list load; any other tag is ignored
        // here.
        builder.fragment.setNotifyUpdateListener(new CFragment.NotifyUpdateListener() {
            @Override
            public void onNotifyUpdate(NotifyUpdateEntity notifyUpdateEntity) {
                switch (notifyUpdateEntity.notifyTag) {
                    case "notify_delay_load":
                        orderLogic.orderBinder.loadNew();
                        break;
                }
            }
        });
        // Only one instance is kept per State, so a second list built with the same State replaces
        // the first in the registry.
        bind(builder.state, orderLogic);

        return orderLogic;
    }

    /**
     * Builds a detail screen whose select requests carry roleid and orderid. It registers the
     * screen under State.Detail whatever builder.state holds. orderid comes from setOrderid and is
     * null if that was never called.
     */
    public static OrderLogic createOrderDetailLogic(OrderLogicBuilder builder) {
        final OrderLogic orderLogic = new OrderLogic();
        orderLogic.builder = builder;
        orderLogic.setOperateListener(orderLogic.operateListener);

        // The list id may point at the content view itself or at a child of it
        final LayoutBinder detailBinder = new LayoutBinder(
                (BindAttrsHolder) (builder.fragment.getContentView().getId() == builder.vListId ?
                        builder.fragment.getContentView() :
                        builder.fragment.getContentView().findViewById(builder.vListId)));
        // The cast to BindAttrsHolder requires the chosen view to implement it.
        detailBinder.monitor(builder.fragment);
        detailBinder.setMakerIntercept(new MakerListener() {
            @Override
            public void beforeSelect(SelectMaker selectMaker) {
                selectMaker.putParam("roleid", builder.roleid);
                selectMaker.putParam("orderid", builder.orderid);
            }
        });
        // Detail buttons pass position 0, no view holder and no entity, and they do not call
        // setCurrent. getBindData is read at click time, so the callback sees the data from the
        // latest load.
        if (builder.vPayId != null) {
            builder.fragment.getContentView().findViewById(builder.vPayId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderLogic.operateListener.onPayClick(0, null, detailBinder.getBindData(), null);
                }
            });
        }
        if (builder.vCancelId != null) {
            builder.fragment.getContentView().findViewById(builder.vCancelId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderLogic.operateListener.onCancelClick(0, null, detailBinder.getBindData(), null);
                }
            });
        }
        if (builder.vFinishId != null) {
            builder.fragment.getContentView().findViewById(builder.vFinishId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderLogic.operateListener.onFinishClick(0, null, detailBinder.getBindData(), null);
                }
            });
        }
        if (builder.vRefundId != null) {
            builder.fragment.getContentView().findViewById(builder.vRefundId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderLogic.operateListener.onRefundClick(0, null, detailBinder.getBindData(), null);
                }
            });
        }
        if (builder.vRatingId != null) {
            builder.fragment.getContentView().findViewById(builder.vRatingId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderLogic.operateListener.onRatingClick(0, null, detailBinder.getBindData(), null);
                }
            });
        }
        if (builder.vShowRefundId != null) {
            builder.fragment.getContentView().findViewById(builder.vShowRefundId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderLogic.operateListener.showRefund(0, null, detailBinder.getBindData(), null);
                }
            });
        }
        if (builder.vCommunicationId != null) {
            builder.fragment.getContentView().findViewById(builder.vCommunicationId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderLogic.operateListener.onCommunicationClick(0, null, detailBinder.getBindData(), null);
                }
            });
        }
        if (builder.vRewardId != null) {
            builder.fragment.getContentView().findViewById(builder.vRewardId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderLogic.operateListener.onRewardClick(0, null, detailBinder.getBindData(), null);
                }
            });
        }
        if (builder.vShowRatingId != null) {
            builder.fragment.getContentView().findViewById(builder.vShowRatingId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderLogic.operateListener.showRating(0, null, detailBinder.getBindData(), null);
                }
            });
        }
        builder.fragment.setNotifyUpdateListener(new CFragment.NotifyUpdateListener() {
            @Override
            public void onNotifyUpdate(NotifyUpdateEntity notifyUpdateEntity) {
                // The interface's default handling runs first. Then "notify_create" and
                // "notify_reload" both reload the detail; the second is the tag sent by
                // notifyDetailChange.
                CFragment.NotifyUpdateListener.super.onNotifyUpdate(notifyUpdateEntity);
                switch (notifyUpdateEntity.notifyTag) {
                    case "notify_create":
                    case "notify_reload":
                        detailBinder.load();
                        break;
                }
            }
        });
        // After the base callback has handled the response, each successful detail load is passed
        // on to onLoadSuccess, so a custom listener can fill views that the binder does not.
        detailBinder.setConnectCallback(new SimpleCallback() {
            @Override
            public void onSuccess(NetResponse result) {
                super.onSuccess(result);
                orderLogic.operateListener.onLoadSuccess(result);
            }
        });
        // Using the fixed Detail key lets notifyDetailChange find this screen. A second open
        // detail screen replaces the first in the registry.
        bind(State.Detail, orderLogic);

        return orderLogic;
    }

    /**
     * This is the only check written as constant.equals, so a null state gives false here. The
     * other checks below call equals on the state itself and need a non-null state.
     */
    public static boolean canCancel(String state) {
        return "40".equals(state);
    }

    /**
     * True for every code except 90 and 100, including codes that are not listed anywhere else.
     */
    public static boolean canCommunication(String state) {
        return !state.equals("90") && !state.equals("100");
    }

    public static boolean canPay(String state) {
        return state.equals("10");
    }

    public static boolean canFinish(String state) {
        return state.equals("50");
    }

    public static boolean canRating(String state) {
        return state.equals("100");
    }

    /**
     * refundState may be null, since the constant is on the left; state must not be null. For
     * example, state "50" with refundState "10" gives true.
     */
    public static boolean canRefund(String state, String refundState) {
        return state.equals("50") && "10".equals(refundState);
    }

    /**
     * Both arguments must be non-null. True only for state "100" together with rewardState "0".
     */
    public static boolean canReward(String state, String rewardState) {
        return state.equals("100") && rewardState.equals("0");
    }

    /**
     * True when the refund state is either "100" or "15".
     */
    public static boolean finishRefund(String refundState) {
        return refundState.equals("100") || refundState.equals("15");
    }

    /**
     * Despite its parameter name, this is a single check that the code equals "100".
     */
    public static boolean finishRating(String rewardState) {
        return rewardState.equals("100");
    }

    /**
     * The refund state is checked first and wins. For example, state "100" with refundState "15"
     * yields string 10007 rather than 10006. A combination not listed returns "". Java's switch
     * throws on a null string, so both arguments must be non-null.
     */
    public static String getOrderState(String state, String refundState) {
        switch (refundState) {
            case "100":
                return CApplication.appContext.getString(R.string.str_base_logic_10008);
            case "15":
                return CApplication.appContext.getString(R.string.str_base_logic_10007);
        }
        switch (state) {
            case "15":
                return CApplication.appContext.getString(R.string.str_base_logic_10004);
            case "90":
                return CApplication.appContext.getString(R.string.str_base_logic_10005);
            case "100":
                return CApplication.appContext.getString(R.string.str_base_logic_10006);
        }
        return "";
    }

    /**
     * Same precedence as getOrderState, but it also names states 40, 50 and 10. For example, state
     * "40" with refundState "10" gives string 10011, where getOrderState would return "".
     */
    public static String getOrderState2(String state, String refundState) {
        switch (refundState) {
            case "100":
                return CApplication.appContext.getString(R.string.str_base_logic_10008);
            case "15":
                return CApplication.appContext.getString(R.string.str_base_logic_10007);
        }
        switch (state) {
            case "15":
                return CApplication.appContext.getString(R.string.str_base_logic_10004);
            case "90":
                return CApplication.appContext.getString(R.string.str_base_logic_10005);
            case "100":
                return CApplication.appContext.getString(R.string.str_base_logic_10006);
            case "40":
                return CApplication.appContext.getString(R.string.str_base_logic_10011);
            case "50":
                return CApplication.appContext.getString(R.string.str_base_logic_10010);
            case "10":
                return CApplication.appContext.getString(R.string.str_base_logic_10009);
            default:
                return "";
        }
    }

    /**
     * Stores the instance under its State. The entry is removed when the fragment is destroyed
     * only if the fragment is a CFragment; otherwise it stays until unbind is called or the key is
     * bound again.
     */
    public static void bind(final State state, final OrderLogic orderLogic) {
        orderFilter.put(state, orderLogic);
        if (orderLogic.builder.fragment instanceof CFragment) {
            ((CFragment) orderLogic.builder.fragment).addFragmentEvent(new CFragment.FragmentEvent() {
                @Override
                public void onDestroy() {
                    unbind(state);
                    CFragment.FragmentEvent.super.onDestroy();
                }
            });
        }
    }

    /**
     * Removes whatever is registered for the State, which may be a newer instance than the one
     * whose fragment is being destroyed.
     */
    public static void unbind(State state) {
        orderFilter.remove(state);
    }

    /**
     * The base onPayClick calls this right after its busy check. For example, tapping pay on row 3
     * of the NonPay list runs setCurrent(3), then this removes row 3 from that list, reloads
     * NonDeliver from scratch and asks the detail screen to reload. Each step is skipped when its
     * screen is not registered.
     */
    public static void notifyPaySuccess() {
        if (orderFilter.containsKey(State.NonPay)) {
            OrderLogic orderLogic = orderFilter.get(State.NonPay);
            orderLogic.orderBinder.remove(orderLogic.operateListener.position);
            orderLogic.orderBinder.notifyDataSetChanged();
        }
        if (orderFilter.containsKey(State.NonDeliver)) {
            orderFilter.get(State.NonDeliver).orderBinder.loadNew();
        }
        notifyDetailChange();
    }

    /**
     * Removes the current row from the NonDeliver list, reloads the Finish list and then the
     * detail. It is called from the success callback of the cancel request.
     */
    public static void notifyCancelSuccess() {
        if (orderFilter.containsKey(State.NonDeliver)) {
            OrderLogic orderLogic = orderFilter.get(State.NonDeliver);
            orderLogic.orderBinder.remove(orderLogic.operateListener.position);
            orderLogic.orderBinder.notifyDataSetChanged();
        }
        if (orderFilter.containsKey(State.Finish)) {
            orderFilter.get(State.Finish).orderBinder.loadNew();
        }
        notifyDetailChange();
    }

    /**
     * Removes the current row from the NonFinish list and reloads the Finish list. It is called
     * from the success callback of the finish request.
     */
    public static void notifyFinishSuccess() {
        if (orderFilter.containsKey(State.NonFinish)) {
            OrderLogic orderLogic = orderFilter.get(State.NonFinish);
            orderLogic.orderBinder.remove(orderLogic.operateListener.position);
            orderLogic.orderBinder.notifyDataSetChanged();
        }
        if (orderFilter.containsKey(State.Finish)) {
            orderFilter.get(State.Finish).orderBinder.loadNew();
        }
        notifyDetailChange();
    }

    /**
     * Removes no row; it only reloads the Finish list and the detail.
     */
    public static void notifyRatingSuccess() {
        if (orderFilter.containsKey(State.Finish)) {
            orderFilter.get(State.Finish).orderBinder.loadNew();
        }
        notifyDetailChange();
    }

    /**
     * Same list changes as notifyFinishSuccess: the current row leaves NonFinish and the Finish
     * list reloads.
     */
    public static void notifyRefundSuccess() {
        if (orderFilter.containsKey(State.NonFinish)) {
            OrderLogic orderLogic = orderFilter.get(State.NonFinish);
            orderLogic.orderBinder.remove(orderLogic.operateListener.position);
            orderLogic.orderBinder.notifyDataSetChanged();
        }
        if (orderFilter.containsKey(State.Finish)) {
            orderFilter.get(State.Finish).orderBinder.loadNew();
        }
        notifyDetailChange();
    }

    /**
     * Sends "notify_reload" to the registered detail fragment, whose listener from
     * createOrderDetailLogic handles it by reloading.
     */
    public static void notifyDetailChange() {
        if (orderFilter.containsKey(State.Detail)) {
            orderFilter.get(State.Detail).builder.fragment.sendNotifyUpdateThis("notify_reload");
        }
    }

    /**
     * A static map, so entries outlive the screens that made them until bind's destroy hook or
     * unbind removes them. It holds at most one instance per State.
     */
    private static final Map<State, OrderLogic> orderFilter = new HashMap<>();
    /**
     * Set by both create methods before the listener is linked, and read by the notify methods to
     * reach the fragment.
     */
    private OrderLogicBuilder builder;
    /**
     * Set only by createOrderListLogic; detail instances leave it null. The notify methods use it
     * only for entries looked up under list states.
     */
    private RecyclerBinder orderBinder;
    /**
     * Built before any builder exists; the create* methods hand it the builder through
     * setOperateListener, as onCancelClick and onFinishClick read builder.
     */
    private OperateListener operateListener = new OperateListener(this);

    /**
     * Callers can pass their own listener after creation to override the default callbacks. This
     * links that listener to this instance and copies the builder into it, so it must be called
     * after the builder is set. It returns this for chaining.
     */
    public OrderLogic setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
        operateListener.setOrderLogic(this);
        return this;
    }

    /**
     * Each Integer view id stays null until its setter is called, and a null id means that button
     * is not wired at all.
     */
    public static class OrderLogicBuilder {
        BaseFragment fragment;
        Integer vListId;
        Integer vPayId;
        Integer vCancelId;
        Integer vFinishId;
        Integer vRefundId;
        Integer vRatingId;
        Integer vShowRefundId;
        Integer vShowRatingId;
        Integer vRewardId;
        Integer vCommunicationId;
        String orderid;
        String roleid;
        State state;

        /**
         * The list screen uses state both as its registry key and for the request's state
         * parameter; the detail screen ignores it.
         */
        public OrderLogicBuilder(BaseFragment fragment, int vListId, String roleid, State state) {
            this.fragment = fragment;
            this.vListId = vListId;
            this.roleid = roleid;
            this.state = state;
        }

        public OrderLogicBuilder setCancelId(int cancelId) {
            this.vCancelId = cancelId;
            return this;
        }

        public OrderLogicBuilder setCommunicationId(int communicationId) {
            this.vCommunicationId = communicationId;
            return this;
        }

        public OrderLogicBuilder setFinishId(int finishId) {
            this.vFinishId = finishId;
            return this;
        }

        /**
         * Needed only for the detail screen, whose select request sends this value as orderid.
         */
        public OrderLogicBuilder setOrderid(String orderid) {
            this.orderid = orderid;
            return this;
        }

        public OrderLogicBuilder setPayId(int payId) {
            this.vPayId = payId;
            return this;
        }

        public OrderLogicBuilder setRatingId(int ratingId) {
            this.vRatingId = ratingId;
            return this;
        }

        public OrderLogicBuilder setRefundId(int refundId) {
            this.vRefundId = refundId;
            return this;
        }

        public OrderLogicBuilder setRewardId(int rewardId) {
            this.vRewardId = rewardId;
            return this;
        }

        public OrderLogicBuilder setShowRatingId(int showRatingId) {
            this.vShowRatingId = showRatingId;
            return this;
        }

        public OrderLogicBuilder setShowRefundId(int showRefundId) {
            this.vShowRefundId = showRefundId;
            return this;
        }

    }

    /**
     * Default callbacks for the buttons on both screens. The empty ones do nothing unless a
     * subclass passed to setOperateListener overrides them.
     */
    public static class OperateListener {
        private OrderLogic orderLogic;
        private OrderLogicBuilder builder;
        /**
         * Index of the row last clicked on a list screen, kept until the next click. The notify
         * methods remove the row at this index.
         */
        private int position;

        /**
         * Leaves orderLogic and builder null until the listener is passed to setOperateListener,
         * which must happen before cancel or finish is clicked.
         */
        public OperateListener() {
        }

        private OperateListener(OrderLogic orderLogic) {
            this.orderLogic = orderLogic;
        }

        /**
         * Copies the builder reference at call time; a builder assigned to the OrderLogic
         * afterwards is not seen here.
         */
        private void setOrderLogic(OrderLogic orderLogic) {
            this.orderLogic = orderLogic;
            this.builder = orderLogic.builder;
        }

        private void setCurrent(int position) {
            this.position = position;
        }

        public void onLoadSuccess(NetResponse result) {
        }

        public void showDetail(int position, ViewHolder viewHolder, JSONObject item, Object entity) {
        }

        /**
         * Returns without doing anything while the fragment reports busy. Any exception, such as a
         * missing logic reference, is logged instead of thrown.
         */
        public void onPayClick(int position, ViewHolder viewHolder, JSONObject item, Object entity) {
            try {
                if (orderLogic.builder.fragment.isBusy()) return;

                OrderLogic.notifyPaySuccess();
            } catch (Exception e) {
                Logger.logThrowable(OrderLogic.class, e);
            }
        }

        /**
         * The orderid is read before the dialog opens, so the value is fixed at click time;
         * optString gives "" when the key is absent. On the detail screen, item is whatever
         * getBindData returned, and a null item throws here and is only logged.
         */
        public void onCancelClick(final int position, final ViewHolder viewHolder, final JSONObject item, Object entity) {
            try {
                final String orderid = item.optString("orderid");
                // The request is built only inside the confirm task, so closing the dialog any
                // other way sends nothing.
                DialogUtils.showConfirmWithTask(builder.fragment.getActivity(), CApplication.appContext.getString(R.string.str_base_logic_10001), new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The busy check runs when the user confirms, not when the button was
                            // clicked.
                            if (builder.fragment.isBusy()) return;

                            ExecuteMaker maker = new ExecuteMaker();
                            maker.setExecuteType(BaseMaker.ActionType.execute);
                            maker.setPostName("complex_order_cancel");
                            maker.putParam("roleid", builder.roleid);
                            maker.putParam("orderid", orderid);
                            maker.setListener(new SimpleCallback() {
                                @Override
                                public void onStart() {
                                    // onStart and onFinish pass true and then false to
                                    // onVisibilityChanged, around the cancel request.
                                    builder.fragment.onVisibilityChanged(true);
                                }

                                @Override
                                public void onFinish() {
                                    builder.fragment.onVisibilityChanged(false);
                                }

                                @Override
                                public void onSuccess(NetResponse result) {
                                    // A failed request skips this, so no list or detail is
                                    // refreshed.
                                    OrderLogic.notifyCancelSuccess();
                                }
                            });
                            maker.execute();
                        } catch (Exception e) {
                            Logger.logThrowable(OrderLogic.class, e);
                        }
                    }
                });
            } catch (Exception e) {
                Logger.logThrowable(OrderLogic.class, e);
            }
        }

        /**
         * Same flow as onCancelClick, with the finish prompt and the "complex_order_finish"
         * request. Success leads to notifyFinishSuccess.
         */
        public void onFinishClick(int position, ViewHolder viewHolder, JSONObject item, Object entity) {
            try {
                final String orderid = item.optString("orderid");

                DialogUtils.showConfirmWithTask(builder.fragment.getActivity(), CApplication.appContext.getString(R.string.str_base_logic_10002), new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (builder.fragment.isBusy()) return;

                            ExecuteMaker maker = new ExecuteMaker();
                            maker.setExecuteType(BaseMaker.ActionType.execute);
                            maker.setPostName("complex_order_finish");
                            maker.putParam("roleid", builder.roleid);
                            maker.putParam("orderid", orderid);
                            maker.setListener(new SimpleCallback() {
                                @Override
                                public void onStart() {
                                    builder.fragment.onVisibilityChanged(true);
                                }

                                @Override
                                public void onFinish() {
                                    builder.fragment.onVisibilityChanged(false);
                                }

                                @Override
                                public void onSuccess(NetResponse result) {
                                    OrderLogic.notifyFinishSuccess();
                                }
                            });
                            maker.execute();
                        } catch (Exception e) {
                            Logger.logThrowable(OrderLogic.class, e);
                        }
                    }
                });
            } catch (Exception e) {
                Logger.logThrowable(OrderLogic.class, e);
            }
        }

        /**
         * Empty here, so the refund button does nothing unless an overriding listener was
         * installed.
         */
        public void onRefundClick(int position, ViewHolder viewHolder, JSONObject item, Object entity) {
        }

        public void onRatingClick(int position, ViewHolder viewHolder, JSONObject item, Object entity) {

        }

        public void showRefund(int position, ViewHolder viewHolder, JSONObject item, Object entity) {

        }

        public void showRating(int position, ViewHolder viewHolder, JSONObject item, Object entity) {

        }

        public void onCommunicationClick(int position, ViewHolder viewHolder, JSONObject item, Object entity) {
        }

        public void onRewardClick(int position, ViewHolder viewHolder, JSONObject item, Object entity) {

        }
    }

    /**
     * The numbers are the codes that list screens send as their state parameter, for example
     * NonFinish sends 50. Detail is the fixed registry key for detail screens.
     */
    public enum State {
        Null(0), NonPay(10), NonDeliver(40), NonFinish(50), Finish(100), Over(1), Detail(-10);

        /**
         * Read by the list screen's request hook, which sends it as the state parameter.
         */
        private int value;

        State(int value) {
            this.value = value;
        }
    }
}
