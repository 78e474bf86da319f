/*
 * Turns HTML from a string resource or a plain string into styled text, adding html and body tags
 * when they are absent and parsing it with a GoBikeTagHandler for custom font tags.
 */
package com.renladex.bike.html;

import android.content.Context;
import android.text.Spanned;

import com.bratarel.loginlib.util.DebugLog;

public class GoBikeHtml {

    public static Spanned fromHtml(Context context, int resId) {
        String source = context.getString(resId);
        // The prefix test is exact and case-sensitive, so a source with leading whitespace or
        // different casing also gets wrapped.
        if (!source.startsWith("<html><body>")) {
            source = String.format("<html><body>%s</body></html>", source);
        }
        return HtmlTagHandler.fromHtml(source, null, new GoBikeTagHandler(context));
    }

    public static Spanned fromHtml(Context context, String orgnSource) {
        String source = orgnSource;
        if (!source.startsWith("<html><body>")) {
            source = String.format("<html><body>%s</body></html>", source);
        }
        DebugLog.e(source);
        return HtmlTagHandler.fromHtml(source, null, new GoBikeTagHandler(context));
    }
    /**
     * Formats the resource first, then takes the String path, which also logs the source.
     */
    public static Spanned fromHtml(Context context, int resId, Object... args) {
        String source = context.getString(resId, args);
        return fromHtml(context, source);
    }
}
