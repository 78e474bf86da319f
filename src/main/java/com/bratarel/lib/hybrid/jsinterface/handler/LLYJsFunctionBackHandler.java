/*
 * Maps the page's back() call, with any parameters it sends ignored, to an abstract hook that
 * subclasses implement to leave the page.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import java.util.Map;

/**
 * back(): the page asks to leave.
 */
public abstract class LLYJsFunctionBackHandler extends LLYJsFunctionHandler {

    public LLYJsFunctionBackHandler() {
        super("back");
    }

    @Override
    public void handleJsFunction(Map<String, Object> functionParamMap) {
        // The parameter map is not read, so extra keys have no effect.
        handleJsFunctionBack();
    }

    protected abstract void handleJsFunctionBack();
}
