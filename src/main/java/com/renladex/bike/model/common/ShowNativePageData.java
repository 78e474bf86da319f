package com.renladex.bike.model.common;

/**
 * A web page's request to open an app screen: the target (see JumpKindData.JumpTarget) and its
 * parameters.
 */
public class ShowNativePageData {

    public String target;
    public InternalTargetParameters parameters;
}
