package com.bratarel.lib.hybrid.jsinterface.handler;

import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackGetUserTokenExecutor;

import java.util.Map;

/**
 * getUserToken({sessionId, callback}): the page passes the session id it holds (if any) and asks
 * for the current one.
 */
public abstract class LLYJsFunctionGetUserTokenHandler extends LLYJsFunctionHandlerWithCallback<LLYJsCallbackGetUserTokenExecutor> {

    public LLYJsFunctionGetUserTokenHandler() {
        super("getUserToken", LLYJsCallbackGetUserTokenExecutor.class);
    }

    @Override
    protected void handleJsFunction(Map<String, Object> functionParamMap, LLYJsCallbackGetUserTokenExecutor executor) {
        handleJsFunctionGetUserToken(executor, (String) functionParamMap.get("sessionId"));
    }

    protected abstract void handleJsFunctionGetUserToken(LLYJsCallbackGetUserTokenExecutor executor, String sessionId);
}
