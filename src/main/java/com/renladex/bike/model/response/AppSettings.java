/*
 * AppSettings wraps the app-wide configuration in one response object whose data field holds a
 * Data instance. Data keeps currency, credit-point and free-duration limits, deposit amounts,
 * Bluetooth ranges, payment options and distances as plain public fields. The nested Currency,
 * BluetoothReceptionRange, FreeChargeLimit and Payment types hold grouped values. None of these
 * classes checks or derives anything, so units and ranges are whatever gets assigned.
 */
package com.renladex.bike.model.response;

import com.renladex.bike.model.request.Deposit;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

public class AppSettings extends ResponseModel {

    /**
     * Flat holder for every setting. Fields stay 0, 0.0 or null when nothing assigns them, so a
     * reader cannot tell a real 0 from an unset value.
     */
    public static class Data {
        /**
         * 基本货币代码, CNY: 人民币
         */
        public Currency currency;
        /**
         * 每次实名认证消耗的credit point
         */
        public int realNameCount;
        /**
         * 用户实名认证的credit point上限
         */
        public int dayCreditPointsUpperLimit;
        /**
         * 用户实名认证的免费时长上限
         */
        public int dayFreeDurationUpperLimit;
        /**
         * 服务热线
         */
        public String tel;
        /**
         * 系统单车搜索范围
         */
        public int bikeNearDistance;

        /**
         * 活动联系电话
         */
        public String ActivityTel;
        /**
         * 机构标识号
         */
        public String qq;
        /**
         * 免押金需要的额度
         */
        public double foregiftAmount;
        /**
         * 每人共享单车押金额度
         */
        public int firstForegiftCreditAmount;
        /**
         * 引导车子停放的合适位置的发现的车子距离自己的距离
         */
        public int distanceBetweenPeopleAndBike;
        /**
         * 会导致押金账号锁定的披露
         */
        public int foregiftAccountLockedCreditPoints;
        /**
         * 最低充值金额
         */
        public int chargingLowerLimit;
        /**
         * 充值附加说明（多行，保留换行符）
         */
        public String topupHints;
        /**
         * 蓝牙开锁识别范围
         */
        public BluetoothReceptionRange bluetoothReceptionRange;
        /**
         * 初登押金账号时给的分
         */
        public int userCreatedCreditPoint;
        /**
         * 每日最大开锁次数
         */
        public int dayMaxUnlockTimes;
        /**
         * 取消多少订单后不能再下预约单(当天累计取消次数)
         */
        public int orderAutoCancelTimes;
        /**
         * 当天取消订单的累计次数
         */
        public int hasCancelledOrder;
        /**
         * 故障车上报单位车给多少分
         */
        public int faultReportUnitGiftCreditPoint;
        /**
         * 故障车上报单位车时长给多少时长
         */
        public int faultReportUnitGiftFreeDuration;
        /**
         * 反馈，投诉，建议封号扣分
         */
        public int feedbackRestrictionCreditPoint;
        /**
         * 权限剥夺类型默认：0：锁定状态；1：积分不足，VIP过期，0时可信，1时不可信
         */
        public int parkingFilteringParameters;
        /**
         * 违停停车扣费阀值
         */
        public double parkingFineAmount;
        /**
         * 享受停车折扣标准
         */
        public double parkingFineDiscount;
        /**
         * 免费开锁提示框剩余时间,阈值，单位秒
         *
         * @deprecated 该字段已经丢弃
         */
        @Deprecated
        public int unlockCountDown;

        /**
         * Lists the payment options, each with a display name, a picture URL and its
         * payment-method code. It may be null.
         */
        public List<Payment> payments;

        public FreeChargeLimit freeChargeLimit;

        /**
         * 响铃找车的最大距离，单位米
         */
        public int beepDistance;

    }

    public static class FreeChargeLimit {
        public int activity;
        public int cache;
    }

    /**
     * Holds two pairs of bounds, one for shake and one for search. The class does not enforce that
     * a min stays at or below its max.
     */
    public static class BluetoothReceptionRange {
        public int shakeMax;
        public int shakeMin;
        public int searchMin;
        public int searchMax;
    }

    public static class Currency {
        public String currencyCode;
        public String name;
        public String customFormatting;
        public String displayLocale;
    }

    public static class Payment {
        public String name;
        public String pictureUrl;
        /**
         * Typed as the Deposit payment-method type, so a payment entry maps directly to the method
         * used when paying.
         */
        public Deposit.PaymentMehod code;
    }

    /**
     * Null until populated; every setting is reached through this field.
     */
    public Data data;
}
