/*
 * Builds styled text for TextViews out of Android spans. The addHrefClick methods take the link
 * spans already in a TextView's text and strip every span. They then put a caller-supplied click
 * handler and a colour on each link range; the second form also replaces each link's text.
 * addHrefClickCustomTel feeds that second form with the configured phone number and a confirm
 * dialog. The other methods wrap a string or a Spanned in a size, typeface, colour or image span
 * and return it.
 */
package com.renladex.bike.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.ColorInt;
import android.support.annotation.Dimension;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.spannable.BaseLineImageSpan;
import com.renladex.bike.spannable.CenterImageSpan;
import com.bratarel.loginlib.util.DialogUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

import java.util.Arrays;
import java.util.Comparator;

/**
 * SpanableUtil
 */
public class SpanableUtil {

    /**
     * 增加文字点击事件
     * @param textView 设置的textView
     * @param black 超链接 字 颜色
     * @param clickableSpan 点击
     */
    public static void addHrefClick(TextView textView,int black,ClickableSpan clickableSpan){
        // LinkMovementMethod routes taps on the text to ClickableSpans; without it onClick would
        // never fire.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        // Only Spannable text is rewritten. Plain text has no link spans, so the view keeps its
        // text and only gets the movement method.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // Offsets are read from sp, the original text, because style has no spans once they
            // are cleared. Clearing also drops any other styling in the text, not just the links.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();//should clear old spans
            for(URLSpan url : urls){
                // Each link needs its own wrapper, because setting the same span object again
                // moves it to the new range and would leave only the last link clickable.
                style.setSpan(copyOf(clickableSpan), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new ForegroundColorSpan(black), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(style);
        }
    }


    /**
     * Works like the method above, but each link's visible text is replaced by relpace. Example:
     * links at 5–6 and 10–11 with relpace "123". The sort handles 10 first, and replacing it
     * shifts nothing before it. Replacing 5–6 then grows the text by 2, and the builder moves the
     * spans already set at 10–13 to 12–15.
     */
    public static void addHrefClick(TextView textView ,String relpace,int black,ClickableSpan clickableSpan){
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            final Spannable sp = (Spannable) text;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // Links are replaced from last to first so earlier offsets stay valid.
            Arrays.sort(urls, new Comparator<URLSpan>() {
                @Override
                public int compare(URLSpan a, URLSpan b) {
                    return sp.getSpanStart(b) - sp.getSpanStart(a);
                }
            });
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();//should clear old spans
            for(URLSpan url : urls){
                int start = sp.getSpanStart(url);
                style.replace(start,sp.getSpanEnd(url),relpace);
                style.setSpan(copyOf(clickableSpan), start, start+relpace.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new ForegroundColorSpan(black), start, start+relpace.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(style);
        }
    }

    public static void addHrefClickCustomTel(final FragmentActivity activity, TextView textview,int black){
        // The number is read once, when the spans are set up, so the link text and the dialog keep
        // that value even if the settings change later.
        final String telNo = AppSettings.getInstance().getAppSettings().tel;
        addHrefClick(textview,telNo,black, new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Tapping a replaced link opens an OK/Cancel dialog, and Util.callServiceTel runs
                // from its confirm listener.
                DialogUtil.showDialogOkCancel(activity,
                        GoBikeHtml.fromHtml(activity, R.string.P1_0_D2_1, telNo),
                        activity.getString(R.string.P1_0_D2_2),
                        activity.getResources().getString(R.string.P1_1_D1_3), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Util.callServiceTel(activity);

                            }
                        });
            }
        });
    }

    /**
     * @param size 文本大小
     * @param source 文本内容
     */
    public static Spannable creaetTextSizeSpanable(@Dimension int size,String source){
            SpannableString spannableString = new SpannableString(source);
            // The true flag makes size a dip value, and the span covers the whole string.
            spannableString.setSpan(new AbsoluteSizeSpan(size,true), 0,
                    spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
    }

    public static Spannable createCustomTypeface(Context context, int size, String source){
        SpannableString spannableString = new SpannableString(source);
        // The font is loaded from the app's assets on every call, and the font span covers the
        // whole string along with the dip size span.
        final CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(),
                "fonts/CustomFont.otf"));
        spannableString.setSpan(new AbsoluteSizeSpan(size,true), 0,
                spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(typefaceSpan, 0,
                spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static Spannable createCustomTypeface(Context context,String source){
        SpannableString spannableString = new SpannableString(source);
        final CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(),
                "fonts/CustomFont.otf"));
        // Adds the same typeface span but no size span, so the view's own text size applies.
        spannableString.setSpan(typefaceSpan, 0,
                spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * @param size 文本的size的大小
     * @param spannable 要设置的文本
     * @param start 开始位置
     * @param end 要设置的文本结束位置
     * @return Spannable
     */
    public static Spannable makeTextSizeSpanable(Context context,int size,Spanned spannable,int start,int end){
        // Copying the Spanned keeps its existing spans. The dip size span is then added from start
        // to end, which must lie within the text's length.
        SpannableString spannableString = new SpannableString(spannable);
        spannableString.setSpan(new AbsoluteSizeSpan(size,true), start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 颜色作用于整个文本
     * @param R_color ActivityCompat.getColor
     * @param spannable 要设置字体颜色的设置文本
     * @param start 未使用
     * @param end 未使用
     * @return Spannable
     */
    public static Spannable makeTextColorSpanable(Context context,@ColorInt int R_color,  Spanned spannable, int start, int end){
        SpannableString spanString = new SpannableString(spannable);
        // The colour covers the whole copy from 0 to its length, and the spans from the source are
        // kept.
        spanString.setSpan(new ForegroundColorSpan(R_color), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }
    public static ImageSpan createBaseLineImageSpan(Context context,int id) {
        // The resource is decoded into a new Bitmap on every call, so each span holds its own
        // bitmap.
        Bitmap bt = BitmapFactory.decodeResource(context.getResources(), id);
        return new BaseLineImageSpan(context,bt);
    }
    public static ImageSpan createCenterImageSpan(Context context,int id) {
        Bitmap bt = BitmapFactory.decodeResource(context.getResources(), id);
        return new CenterImageSpan(context,bt);
    }

    /**
     * Wraps the handler so that each link range gets a separate span object, while clicks and draw
     * state still go to the one span the caller supplied.
     */
    private static ClickableSpan copyOf(final ClickableSpan span) {
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                span.onClick(view);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                span.updateDrawState(ds);
            }
        };
    }

}
