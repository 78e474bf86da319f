/*
 * Maps the page's getCoords call to an abstract hook that receives only an executor. The subclass
 * finds the location and answers through LLYJsCallbackGetCoordsExecutor.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackGetCoordsExecutor;

import java.util.Map;

/**
 * getCoords({callback}): the page asks for the device's location.
 */
public abstract class LLYJsFunctionGetCoordsHandler extends LLYJsFunctionHandlerWithCallback<LLYJsCallbackGetCoordsExecutor> {

    public LLYJsFunctionGetCoordsHandler() {
        super("getCoords", LLYJsCallbackGetCoordsExecutor.class);
    }

    @Override
    protected void handleJsFunction(Map<String, Object> functionParamMap, LLYJsCallbackGetCoordsExecutor executor) {
        // Apart from "callback", which the base class has already used to build the executor, no
        // parameter is read.
        handleJsFunctionGetCoords(executor);
    }

    protected abstract void handleJsFunctionGetCoords(LLYJsCallbackGetCoordsExecutor executor);
}
