/*
 * Maps the page's addToClipBoard call to an abstract hook that gets the "content" text and a
 * callback executor answering 1 or 0. Subclasses do the copying and must call the executor
 * themselves.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackResultIntegerExecutor;

import java.util.Map;

/**
 * addToClipBoard({content, callback}): the page asks to copy a text.
 */
public abstract class LLYJsFunctionAddToClipBoardHandler extends LLYJsFunctionHandlerWithCallback<LLYJsCallbackResultIntegerExecutor> {

    public LLYJsFunctionAddToClipBoardHandler() {
        super("addToClipBoard", LLYJsCallbackResultIntegerExecutor.class);
    }

    @Override
    protected void handleJsFunction(Map<String, Object> functionParamMap, LLYJsCallbackResultIntegerExecutor executor) {
        // A missing "content" passes null, while a non-string value throws ClassCastException
        // before the hook runs.
        handleJsFunctionAddToClipBoard((String) functionParamMap.get("content"), executor);
    }

    protected abstract void handleJsFunctionAddToClipBoard(String content, LLYJsCallbackResultIntegerExecutor executor);
}
