/*
 * Order is a list response made of order items plus a count. Each Item carries its bills, trips,
 * timestamps and status, and its getters sum bill amounts and trip distances on demand instead of
 * storing totals. Item, Bill and Trip are Serializable, and their fields use serializable types,
 * so a whole Item graph can go through Java serialization. ParkingState holds integer codes for
 * parking outcomes, and the two enums name trip and bill states.
 */
package com.renladex.bike.model.response;

import com.renladex.bike.api.renum.OrderStatus;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

public class Order extends ResponseModel {

    /**
     * items
     */
    public List<Item> items;
    /**
     * count
     */
    public int count;

    public static class Item implements Serializable {

        /**
         * bills
         */
        public List<Bill> bills;
        /**
         * cancelledAt
         */
        public DateTime cancelledAt;
        /**
         * closedNotes
         */
        public String closedNotes;
        /**
         * completedAt
         */
        public DateTime completedAt;
        /**
         * createdAt
         */
        public DateTime createdAt;
        /**
         * id
         */
        public int id;
        /**
         * bikeId
         */
        public int bikeId;
        /**
         * 车辆编号
         */
        public String bikeCode;
        /**
         * bikeKind
         */
        public int bikeKind;
        /**
         * billingCode
         */
        public String billingCode;
        /**
         * startedAt
         */
        public DateTime startedAt;
        /**
         * status
         */
        public OrderStatus status;
        /**
         * willCompleteAt
         */
        public DateTime willCompleteAt;
        /**
         * trips
         */
        public List<Trip> trips;
        /**
         * fineId
         */
        public long fineId;

        public int parkedInStation;
        public double countdown;

        public boolean isValidParking;

        /**
         * Sums actualAmount over every bill; a null or empty list gives 0.0. Bills of 1.5 and 2.0
         * give 3.5. The sum is kept as a double, so totals can carry binary rounding.
         */
        public double getActualAmount() {
            if (bills == null) return 0.0;
            double actualAmount = 0.0;
            for (Bill bill : bills) {
                actualAmount += bill.actualAmount;
            }
            return actualAmount;
        }

        /**
         * Walks the bills the same way as getActualAmount but adds up the amount field instead, so
         * the two totals can differ, for example 5.0 against 3.5.
         */
        public double getAmount() {
            if (bills == null) return 0.0;
            double amount = 0.0;
            for (Bill bill : bills) {
                amount += bill.amount;
            }
            return amount;
        }

        /**
         * Returns total trip distance as the int sum of each trip's distance; a null list gives 0.
         * Two trips of 1200 and 800 give 2000.
         */
        public int getDistance() {
            if (trips == null) return 0;
            int distance = 0;
            for (Trip trip : trips) {
                distance += trip.distance;
            }
            return distance;
        }

        /**
         * Items match on id and status only, so the same order seen in a new status counts as a
         * different item. Any other object falls back to identity.
         */
        public boolean equals(Object obj) {
            if (obj instanceof Item) {
                Item rightItem = (Item) obj;
                return rightItem.id == this.id && rightItem.status == this.status;
            }
            return super.equals(obj);
        }

        @Override
        public String toString() {
            return "Item{" +
                    "id=" + id +
                    ", bikeId=" + bikeId +
                    ", bikeCode='" + bikeCode + '\'' +
                    ", billingCode='" + billingCode + '\'' +
                    ", status=" + status +
                    '}';
        }
    }

    /**
     * One billing segment of an order; Item's amount getters read its amount and actualAmount.
     */
    public static class Bill implements Serializable {

        /**
         * id
         */
        public int id;
        /**
         * actualAmount
         */
        public double actualAmount;
        /**
         * actualBillDuration
         */
        public double actualBillDuration;
        /**
         * amount
         */
        public double amount;
        /**
         * status
         */
        public BillStatus status;
        /**
         * startedAt
         */
        public DateTime startedAt;
        /**
         * stoppedAt
         */
        public DateTime stoppedAt;
        /**
         * freeDurationUsed
         */
        public int freeDurationUsed;
        /**
         * unitLength
         */
        public int unitLength;
        /**
         * unitPrice
         */
        public double unitPrice;
        /**
         * discount
         */
        public double discount;
        /**
         * coupon
         */
        public double coupon;
        /**
         * billingCode
         */
        public String billingCode;
        /**
         * balance
         */
        public double balance;
        /**
         * 是否使用了季票时长
         */
        public boolean usedSeasonTicket;
    }

    /**
     * One riding segment; Item.getDistance adds up its distance field.
     */
    public static class Trip implements Serializable {

        /**
         * id
         */
        public int id;
        /**
         * startedAt
         */
        public DateTime startedAt;
        /**
         * stoppedAt
         */
        public DateTime stoppedAt;
        /**
         * startLatitude
         */
        public double startLatitude;
        /**
         * stopLatitude
         */
        public double stopLatitude;
        /**
         * startLongitude
         */
        public double startLongitude;
        /**
         * stopLongitude
         */
        public double stopLongitude;
        /**
         * distance
         */
        public int distance;
        /**
         * status
         */
        public TipStatus status;
    }

    public enum TipStatus implements Serializable {
        OnGoing,
        Completed
    }

    public enum BillStatus implements Serializable {
        UnPaid,
        Paid,
        Refunding,
        Refunded,
        RefundFailed
    }

    /**
     * Holds constants only, the codes 0 to 3. No field in this file is typed to it, so callers
     * compare plain ints.
     */
    public static class ParkingState {

        /**
         * 系统规定可停的区域
         */
        public static final int SYSTEM_PARKING = 0;
        /**
         * 合法的停车状态
         */
        public static final int LEGAL_PARKING = 1;
        /**
         * 逆向停放
         */
        public static final int CONTRARY_PARKING = 2;
        /**
         * 未发现停车位置
         */
        public static final int NOSPACE_PARKING = 3;


    }

}
