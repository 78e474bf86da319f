/*
 * Turns the page's doShare parameters into a DoShareData and hands it, with an executor answering
 * 1 or 0, to an abstract hook. The subclass shares and then reports the outcome through the
 * executor.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import android.support.annotation.NonNull;

import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackResultIntegerExecutor;
import com.bratarel.lib.hybrid.jsinterface.model.DoShareData;
import com.google.gson.Gson;

import java.util.Map;

/**
 * doShare({url, pic, title, desp, callback}): the page asks to share a link.
 */
public abstract class LLYJsFunctionDoShareHandler extends LLYJsFunctionHandlerWithCallback<LLYJsCallbackResultIntegerExecutor> {

    /**
     * Each handler instance holds its own Gson, used only for the map-to-model round trip below.
     */
    private final Gson gson = new Gson();

    public LLYJsFunctionDoShareHandler() {
        super("doShare", LLYJsCallbackResultIntegerExecutor.class);
    }

    @Override
    protected void handleJsFunction(Map<String, Object> functionParamMap, LLYJsCallbackResultIntegerExecutor executor) {
        // The map is written to JSON and read back as DoShareData, so keys other than url, pic,
        // title and desp are dropped, including "callback", and absent keys leave null fields.
        handleJsFunctionDoShare(executor, gson.fromJson(gson.toJson(functionParamMap), DoShareData.class));
    }

    protected abstract void handleJsFunctionDoShare(LLYJsCallbackResultIntegerExecutor executor, @NonNull DoShareData data);
}
