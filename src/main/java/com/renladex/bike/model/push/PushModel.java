package com.renladex.bike.model.push;

/**
 * Common part of a push message's extra JSON: its kind ("Order", "Event").
 */
public class PushModel {

    public String kind;
}
