package com.renladex.bike.model.enums;

/**
 * Kinds of feedback category that can be requested; comments give each one's meaning.
 */
public enum FeedbackCategoryKind {
    TipOff, //举报
    Failure, //车辆故障
    FailureFree //免费换车
}
