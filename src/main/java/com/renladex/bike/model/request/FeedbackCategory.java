/*
 * Request body naming the feedback kind (tip-off, failure or free bike swap) whose submittable
 * categories are to be listed.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.model.enums.FeedbackCategoryKind;
import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 获取举报、故障可提交的分类
 */

public class FeedbackCategory implements RequestModel {

    public FeedbackCategoryKind kind;

    public static FeedbackCategory newInstance(FeedbackCategoryKind kind) {
        FeedbackCategory model = new FeedbackCategory();
        model.kind = kind;
        return model;
    }
}
