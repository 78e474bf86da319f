package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 消息中心记录
 * Include 是否包含 不传就是不包含
 */

public class MessageRequest implements RequestModel {
    /**
     * Server-side field names; Application defaults to "Bike". Leave Include null to leave that
     * data out.
     */
    public String Application = "Bike";
    public String MemberKind;
    public String IsRead; // 是否已读
    public String LastId; // 最后一条消息的Id
    public int Skip; // 跳过多少条数据
    public int Take; // 获取多少条数据
    public String id;// 消息的Id
    public String Include;
}
