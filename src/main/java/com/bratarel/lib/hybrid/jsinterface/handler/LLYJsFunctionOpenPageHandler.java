/*
 * Turns the page's openPage parameters into an OpenPageData and passes it to an abstract hook. The
 * call has no callback, so nothing is reported back to the page.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import android.support.annotation.NonNull;

import com.bratarel.lib.hybrid.jsinterface.model.OpenPageData;
import com.google.gson.Gson;

import java.util.Map;

/**
 * openPage({url, header, title}): the page asks to open another page.
 */
public abstract class LLYJsFunctionOpenPageHandler extends LLYJsFunctionHandler {

    private final Gson gson = new Gson();

    public LLYJsFunctionOpenPageHandler() {
        super("openPage");
    }

    @Override
    public void handleJsFunction(Map<String, Object> functionParamMap) {
        // A round trip through JSON fills only url, header and title; a missing header stays false
        // and missing strings stay null.
        handleJsFunctionOpenPage(gson.fromJson(gson.toJson(functionParamMap), OpenPageData.class));
    }

    protected abstract void handleJsFunctionOpenPage(@NonNull OpenPageData openPageData);
}
