/*
 * Request body identifying a season ticket by its id.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 包时段套票 体验卡
 */
public class SeasonTick implements RequestModel {
    public long id;
}
