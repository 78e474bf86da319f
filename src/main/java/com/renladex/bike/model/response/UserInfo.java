/*
 * UserInfo holds the signed-in user's profile as plain fields, with many numeric values stored as
 * strings that readers must parse. Season-ticket state is read from seasonTicketCountDown.
 * calculatedifWithServerTime derives the device-to-server clock offset from the expiry time and
 * that countdown. difWithServerTime can hold such an offset and starts at 0.
 */
package com.renladex.bike.model.response;

import org.joda.time.DateTime;

public class UserInfo {

    public String id;
    public String realName;

    /**
     * 会员编号
     */
    public String nickName;
    /**
     * 头像
     */
    public String portraitUrl;
    /**
     * 身份证
     */
    public String idCardNo;
    /**
     * 用户欠费金额
     */
    public String overdraft;
    /**
     * 每日累计免费骑行时长，单位为分钟
     */
    public String freeDurationToday;
    /**
     * 可对乘坐的免费时长，单位为分钟
     */
    public String freeDuration;
    /**
     * 累计行驶距离，单位为米
     */
    public String distanceRode;
    /**
     * 累计行驶时长，单位为秒
     */
    public String durationRode;
    /**
     * 优惠券张数
     */
    public int couponsCount;

    /**
     * 信用分，取值范围0~100
     */
    public String creditPoint;

    public boolean isRealNameVerified;
    public String realNameVerifiedAt;

    /**
     * 用户开通押金的金额，0表示还没开通
     */
    public String foregift;
    /**
     * 季票到期时间
     */
    public String seasonTicketExpiry;
    /**
     * 每分钟花费多少钱
     */
    public String billingRate;
    /**
     * 免押金额度
     */
    public String creditAmount;

    /**
     * 押金账号是否处于锁定状态
     */
    public boolean isForegiftLocked;

    /**
     * 如果没有订单，==0 如果有订单，>0，并且是订单的id
     */
    public long ongoingOrderId;

    /**
     * 如果此字段有值,则订单结束时,会重新跳转到此订单页面
     */
    public long ongoingDepositForegift;


    public double seasonTicketCountDown;

    /** 允许用户有几个实名认证名额
     * <p>
     * "creditPoint": 10,
     * <p>
     * "availableVerifiedCount": 15,
     * <p>
     * "realNameVerifiedCount": 5
     * <p>
     * 表示目前的配置的15减去已经使用掉的5(个实名认证额度/积分恢复用户额度)
     */
    public int availableVerifiedCount;

    public int realNameVerifiedCount;


    /**
     * 服务器存在冻结、解冻、未处理冻结中三个与押金退款相关的情况
     */
    public static enum ForegiftRefundStatus {
        Pending,//只判断，不使用
    }
    //=====以下几则是与押金冻结与解冻相关=====//

    /**
     * 可能为Pending状态
     */
    public ForegiftRefundStatus foregiftRefundStatus;
    /**
     * 是否是押金账号
     */
    public boolean hasForegiftRecord;
    public String credentialCode;

    /**
     * 停车罚款次数
     */
    public int parkingFineCount;

    //与服务器的时间偏差
    public long difWithServerTime = 0L;

    /**
     * 处在有季票的状态
     */
    public boolean hasSeasonTicket() {
        // Any positive countdown means an active ticket; 0 or a negative value means none.
        return seasonTicketCountDown > 0;
    }


    /**
     * Returns server time minus device time in whole seconds. Server now is taken as expiry minus
     * the remaining countdown: an expiry of 12:00:00 with a countdown of 3600 gives a server now
     * of 11:00:00. If the device then reads 10:59:50, the result is 10. seasonTicketExpiry must be
     * in a form DateTime accepts.
     */
    public static int calculatedifWithServerTime(UserInfo userInfo) {

        DateTime seaExpiryTim = new DateTime(userInfo.seasonTicketExpiry);
        DateTime cruTim = DateTime.now();
        //到期时间减去剩余时长，即服务器当前时间
        DateTime segTim = seaExpiryTim.plus(-(int) (userInfo.seasonTicketCountDown * 1000));
        // Each millisecond value is truncated to seconds before the subtraction, so sub-second
        // differences are dropped.
        return (int) ((segTim.getMillis() / 1000) - (cruTim.getMillis() / 1000));

    }


}
