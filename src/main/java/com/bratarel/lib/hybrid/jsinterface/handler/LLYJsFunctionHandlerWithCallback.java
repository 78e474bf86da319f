package com.bratarel.lib.hybrid.jsinterface.handler;

import android.webkit.WebView;

import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackExecutor;

import java.util.Map;

/**
 * A handler whose JS call names a callback function in its "callback" parameter; the handler
 * answers through an executor of the given class bound to that callback.
 */
public abstract class LLYJsFunctionHandlerWithCallback<E extends LLYJsCallbackExecutor> extends LLYJsFunctionHandler {

    public static final String PARAM_CALLBACK = "callback";

    private final Class<E> mExecutorClass;

    public LLYJsFunctionHandlerWithCallback(String functionName, Class<E> executorClass) {
        super(functionName);
        mExecutorClass = executorClass;
    }

    @Override
    public void handleJsFunction(Map<String, Object> functionParamMap) throws Throwable {
        String callbackName = (String) functionParamMap.get(PARAM_CALLBACK);
        E executor = mExecutorClass.getConstructor(WebView.class, String.class).newInstance(getWebView(), callbackName);
        handleJsFunction(functionParamMap, executor);
    }

    protected abstract void handleJsFunction(Map<String, Object> functionParamMap, E executor) throws Throwable;
}
