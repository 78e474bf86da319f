/*
 * Keeps one shared ride context (the current order, bike, Bluetooth lock and billing rules) and
 * decides from billing codes whether the ride is in single-ride mode. The network methods chain
 * ApiClient observables through RxJava flatMap and zip, and each success step writes the fetched
 * order or bike into the shared fields. modifyOrder and requestOrderAndBike then route results
 * through hasOrderOrBikeStatusChanged, which posts an OrderStateEvent on SDKEventBus and clears
 * the fields once the order is Completed or Cancelled. The price helpers look up the current
 * order's bill for a billing code and fall back to a rule from MainActivity when there is none.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.renladex.bike.BluetoothLock;
import com.renladex.bike.MainApplication;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderInclude;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.ui.MainActivity;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class BikeManager {
    /**
     * Created lazily by getInstance on first use and then shared by every caller, so all the
     * fields below act as global state.
     */
    private static BikeManager mBikeManager;
    /**
     * The two codes that mark single-ride mode. billingCodeIsSingleBike repeats them as literals,
     * so changing one means changing both.
     */
    private final String ONCETIMECODE = "Time30";
    private final String ONCETIMECODEB = "Time30B";

    private Order.Item curOrder;

    private Bike curBike;

    private BluetoothLock curBluetoothLock;

    /**
     * The rule picked before any order exists. isSelectedSingleBike reads it when curOrder is
     * null.
     */
    private RentalBillingRules.Item curRentalBillingRules ;

    /**
     * The full rule list that getCurRentalBillingRules(Bike) searches by code for single-ride
     * bikes.
     */
    private List<RentalBillingRules.Item> rentalBillingRules ;

    public void setRentalBillingRules(List<RentalBillingRules.Item> rentalBillingRules) {
        this.rentalBillingRules = rentalBillingRules;
    }

    public void setCurRentalBillingRule(RentalBillingRules.Item item){
        this.curRentalBillingRules = item;
    }

    private BikeManager() {
        listeners.clear();
    }

    public static BikeManager getInstance() {
        if (mBikeManager == null) {
            mBikeManager = new BikeManager();
        }
        return mBikeManager;
    }

    /**
     * Overwrites both fields together, null included. onDestory and hasCurOrderComplete call
     * refresh(null, null) to drop the ride context.
     */
    public void refresh(Order.Item curOrder, Bike curBike) {
        this.curOrder = curOrder;
        this.curBike = curBike;
    }

    private List<BikeStatusChanagedListener> listeners = new ArrayList<>();

    public RentalBillingRules.Item getCurRentalBillingRules() {
        return curRentalBillingRules;
    }

    /**
     * In single-ride mode a bike of kind 1 maps to the "Time30" rule and kind 2 maps to "Time30B".
     * Any other kind, a null bike, or non-single mode falls back to curRentalBillingRules.
     */
    public  RentalBillingRules.Item getCurRentalBillingRules(Bike curBike){
        return isSingleBike() && curBike!=null?
                (curBike.kind == 1?RentalBillingRules.getRentalBillingRule(rentalBillingRules,ONCETIMECODE):
                        (curBike.kind == 2?RentalBillingRules.getRentalBillingRule(rentalBillingRules,ONCETIMECODEB):curRentalBillingRules) ) :curRentalBillingRules;

    }

    public boolean isSelectedSingleBike()
    {
        // True only when the selected rule exists, has a code, and that code is one of the two
        // single-ride codes. A missing rule or code counts as not single.
        return getCurRentalBillingRules() != null && getCurRentalBillingRules().code != null && (getCurRentalBillingRules().code.equals(ONCETIMECODE)|| getCurRentalBillingRules().code.equals(ONCETIMECODEB)) ;
    }

    public boolean isCurRentalBillingRulesCodeLegal()
    {
        return getCurRentalBillingRules() != null && getCurRentalBillingRules().code != null ;
    }

    public boolean orderIsSingleBike()
    {
         // Passes curOrder straight on, and the static overload dereferences it, so call this only
         // when curOrder is non-null, as isSingleBike does.
         return orderIsSingleBike(curOrder);
    }

    public static boolean orderIsSingleBike(@NonNull Order.Item item)
    {

        return  billingCodeIsSingleBike(item.billingCode);

    }

    public static boolean billingCodeIsSingleBike(@NonNull String billingCode)
    {
        // equals is called on the argument itself, so a null billing code throws instead of
        // returning false.
        return ( billingCode.equals("Time30") ||billingCode.equals("Time30B"));

    }

    /**
     * 是否是单车模式
     */
    public boolean isSingleBike() {
        // An active order's billing code takes precedence. Without an order, the pre-selected rule
        // decides.
        return curOrder == null ? isSelectedSingleBike() : orderIsSingleBike();
    }

    public boolean isSingleBike(String curRentalBillingRulesCode){
        // Calling equals on the constant makes a null code simply return false.
        return ONCETIMECODE.equals(curRentalBillingRulesCode) ||ONCETIMECODEB.equals(curRentalBillingRulesCode);
    }

    public Order.Item getCurOrder() {
        return curOrder;
    }

    public Bike getCurBike() {
        return curBike;
    }

    public BluetoothLock getCurBluetoothLock() {
        return curBluetoothLock;
    }

    public void setCurBluetoothLock(BluetoothLock curBluetoothLock) {
        this.curBluetoothLock = curBluetoothLock;
    }

    public boolean hasBluetoothLock() {
        // Compares the lock's bike id with the current bike's id, so a lock left over from another
        // bike is not counted.
        return curBluetoothLock != null && curBike != null && curBluetoothLock.device.bike.id.equals(curBike.id);
    }

    public Observable<PutAndPostOrderResponse> modifyOrder(com.renladex.bike.model.request.Order order) {
        Observable<PutAndPostOrderResponse> observable;
        // Pending orders are created with a POST request. Every other status goes through the
        // modify request.
        if(OrderStatus.Pending == order.status){//上传
           observable = ApiClient.requestPostOrder(this,order);
        }else{//修改
            observable = ApiClient.requestModifyOrder(this, order);
        }

        return observable.flatMap(new Func1<PutAndPostOrderResponse, Observable<PutAndPostOrderResponse>>() {
            @Override
            public Observable<PutAndPostOrderResponse> call(PutAndPostOrderResponse putAndPostOrderResponse) {
                // Runs as each response passes through, so subscribers see the shared state
                // already updated. The order is replaced by the response data while the current
                // bike is kept.
                hasOrderOrBikeStatusChanged(putAndPostOrderResponse.data , curBike);
                return Observable.just(putAndPostOrderResponse);
            }
        });

    }

    private Observable<GetOrderResponse> requestCurOrder(String orderUuid){

        com.renladex.bike.model.request.Order order = new com.renladex.bike.model.request.Order();
        order.orderId = String.valueOf(orderUuid);
        // Asks for trips and bills to be embedded. getBill and the price methods read
        // curOrder.bills.
        order.includes = new OrderInclude[]{OrderInclude.trips,OrderInclude.bills} ;
        return ApiClient.requestGetOrder(this,order).flatMap(new Func1<GetOrderResponse, Observable<GetOrderResponse>>() {
                    @Override
                    public Observable<GetOrderResponse> call(GetOrderResponse getBikesResponse) {

                        // curOrder is replaced before the response reaches the next stage.
                        curOrder=ListUtil.getFirst(getBikesResponse.data.items);

                        return Observable.just(getBikesResponse);
                    }
                });

    }

    private Observable<GetBikesResponse> requestCurBike(String bikeId){

        com.renladex.bike.model.request.Bike order = new com.renladex.bike.model.request.Bike();
        order.bikeId = bikeId;
        return ApiClient.requestGetBikes(this,order).flatMap(new Func1<GetBikesResponse, Observable<GetBikesResponse>>() {
            @Override
            public Observable<GetBikesResponse> call(GetBikesResponse getBikesResponse) {

                if(getBikesResponse!=null){
                    curBike = ListUtil.getFirst(getBikesResponse.data.items);
                }

                return Observable.just(getBikesResponse);
            }
        });

    }



    /**
     * Fetches the order, then the bike named by its bikeId, and emits one (bike, order) pair. If
     * the order lookup yields no item, the stream completes without emitting. An error anywhere
     * resubscribes the whole chain up to three more times, repeating both requests.
     */
    public Observable<Pair<Bike, Order.Item>> requestOrderAndBike(final String orderUuid) {

       return requestCurOrder(orderUuid).flatMap(new Func1<GetOrderResponse, Observable<Pair<Bike, Order.Item>>>() {
                    @Override
                    public Observable<Pair<Bike, Order.Item>> call(GetOrderResponse getBikesResponse) {

                        Order.Item item =  ListUtil.getFirst(getBikesResponse.data.items);
                        if(item == null)
                            return Observable.empty();
                       // zip pairs the single order with the single bike response, so one pair is
                       // emitted per successful attempt.
                       return   Observable.zip(Observable.just(item), requestCurBike(String.valueOf(item.bikeId)), new Func2<Order.Item, GetBikesResponse, Pair<Bike, Order.Item>>() {
                           @Override
                           public Pair<Bike, Order.Item> call(Order.Item order, GetBikesResponse getOrderResponse) {
                               // Publishes the new state before the pair is returned and may clear
                               // curOrder and curBike for a finished order, so callers should read
                               // the pair rather than getCurOrder afterwards.
                               hasOrderOrBikeStatusChanged(order, ListUtil.getFirst(getOrderResponse.data.items));
                               return new Pair<>(ListUtil.getFirst(getOrderResponse.data.items), order);
                           }
                       });


                    }
                }).retry(3) ;


    }

    /**
     * Stores the pair as current state, posts an OrderStateEvent carrying it, and only then clears
     * both fields for a Completed or Cancelled order. Listeners therefore still receive the
     * finished order once.
     */
    private void hasOrderOrBikeStatusChanged(Order.Item orderItem, Bike bike){

        boolean changed = true;

        refresh(orderItem,bike);

        if(changed){
            OrderStateEvent event = new OrderStateEvent();
            event.bike = curBike;
            event.order = curOrder;

            SDKEventBus.getDefault().post(event);
        }

        if(curOrder!=null&&(curOrder.status== OrderStatus.Completed || curOrder.status== OrderStatus.Cancelled)){//订单是否有效判断
            curBike = null;
            curOrder=null;
        }

    }

    public void onDestory(){
        // Drops the order and bike but keeps the Bluetooth lock and billing rules.
        refresh(null, null);
    }

    /**
     * 有车无单
     */
    @Deprecated
    public boolean bikeWithoutOrder() {
        return getCurBike() != null && getCurOrder() == null;
    }

    public interface BikeStatusChanagedListener extends BikeListener {
        void bikeChanged(Bike bike);

        void complete();

        void orderChanaged(Order.Item order);
    }

    public interface BikeListener {
    }

    /**
     * 当前订单与给定订单不同时清空当前订单和单车，并返回 true
     * @param orderId
     */
    public boolean hasCurOrderComplete(  long orderId)
    {
        // Clears state only when a current order exists with a different id. For example,
        // curOrder.id 12 and orderId 15 clears it and returns true. With no current order it
        // returns false and keeps the bike.
        if(curOrder != null&&curOrder.id!=orderId)
        {
            refresh(null, null);
            return true;
        }else {
            return false;
        }
    }

    public boolean hasUseSeasonTicks(String billingCode){//是否用了，如果是进行中
        Order.Bill bill = getBill(billingCode);

       // With no bill for this code, falls back to whether the user's season ticket is still
       // running.
       return bill == null ? isSeasonTickUser() : bill.usedSeasonTicket;
    }


    public double getCurOrderUnitPrice(String billingCode){
        Order.Bill bill = getBill(billingCode);

        // With no matching bill, the unit price comes from the rule looked up through the
        // MainActivity singleton, which must exist at that point.
        return bill==null? MainActivity.getInstance().getRentaBillingRuleByCode(billingCode).unitPrice:bill.unitPrice;
    }

    public Order.Bill getBill(String billingCode){
        if(curOrder == null )
            return null;
        else
        {
           if( curOrder.bills != null && curOrder.bills.size() !=0){
               // Returns the first bill whose code matches. It returns null when there is no
               // order, no bills, or no match.
               for (Order.Bill bill:curOrder.bills){
                   if(bill.billingCode.equals(billingCode))
                       return bill;
               }
           }
        }
        return null;
    }

    public boolean isSeasonTickUser() {

        UserInfo userInfo = MainApplication.getApplication().getUserInfo();

        // The ticket counts as active while its countdown minus the server time difference stays
        // above zero. Missing user info means no ticket.
        boolean is = userInfo != null && (userInfo.seasonTicketCountDown - userInfo.difWithServerTime) > 0;

        return is;
    }

    /**
     * 计算 订单现在的金额是多少
     */
    public double calculateOrderPrice(int offset,String billingCode) {
        //time offset second
        double price = 0D;

        Order.Bill bill = getBill(billingCode);

        // With no bill yet, season-ticket holders are charged 0 and everyone else is priced from
        // the rule fetched through MainActivity.
        if(bill==null ){

            if(!isSeasonTickUser()){
                RentalBillingRules.Item  curRentalBillingRules = MainActivity.getInstance().getRentaBillingRuleByCode(billingCode);

                // Units are offset / unitLength plus one, so one unit is charged even at offset 0.
                // For example, offset 240 with unitLength 120 gives 3 units, and a unit price of 2
                // yields 6.
                price  = curRentalBillingRules.unitPrice * (offset / curRentalBillingRules.unitLength+1);
            }
        }else{


            // With a bill, a used season ticket makes the price 0. Otherwise the bill's unit price
            // is combined with the unit length of curRentalBillingRules rather than the rule for
            // billingCode, so that field must be set.
            price  = bill.usedSeasonTicket ? 0 : bill.unitPrice * (offset /getInstance().getCurRentalBillingRules().unitLength+1);
        }

        return price;
    }

    public boolean isSeasonTickUser(DateTime time) {

        UserInfo userInfo = MainApplication.getApplication().getUserInfo();

        boolean is = userInfo != null && (userInfo.seasonTicketCountDown - userInfo.difWithServerTime) > 0;

        return is;
    }

}
