/*
 * Maps the page's userLogin call to an abstract hook that receives only an executor. The subclass
 * runs sign-in and answers with the new session through LLYJsCallbackUserLoginExecutor.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackUserLoginExecutor;

import java.util.Map;

/**
 * userLogin({callback}): the page asks the member to sign in.
 */
public abstract class LLYJsFunctionUserLoginHandler extends LLYJsFunctionHandlerWithCallback<LLYJsCallbackUserLoginExecutor> {

    public LLYJsFunctionUserLoginHandler() {
        // The callback name comes from the call's "callback" parameter when the base class builds
        // the executor.
        super("userLogin", LLYJsCallbackUserLoginExecutor.class);
    }

    @Override
    protected void handleJsFunction(Map<String, Object> functionParamMap, LLYJsCallbackUserLoginExecutor executor) {
        handleJsFunctionUserLogin(executor);
    }

    protected abstract void handleJsFunctionUserLogin(LLYJsCallbackUserLoginExecutor executor);
}
