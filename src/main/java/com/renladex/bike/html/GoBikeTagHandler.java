/*
 * Handles gobikefont tags during HTML parsing: an opening tag leaves a zero-length marker span
 * holding its attributes, and the closing tag removes that marker and styles the enclosed text
 * with color, typeface and size spans, optionally inserting an icon. Any tag name starting with
 * gobikefont matches.
 */
package com.renladex.bike.html;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;

import com.renladex.bike.util.SpanableUtil;
import com.bratarel.loginlib.util.DebugLog;

import org.xml.sax.Attributes;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class GoBikeTagHandler implements HtmlTagHandler.TagHandler {
    private Context context;
    public GoBikeTagHandler(Context context) {
        this.context = context;
    }
    @Override
    public void handleTag(boolean opening, String tag, Editable output,
                          Attributes attributes) {
        // Both branches cast output to SpannableStringBuilder, which throws ClassCastException for
        // any other Editable.
        if (opening) {
            if (tag.startsWith("gobikefont")) {
                startFont((SpannableStringBuilder) output, attributes);
            }
        } else {
            if(tag.startsWith("gobikefont")) {
                endFont((SpannableStringBuilder) output);
            }
        }
    }

    private void startFont(SpannableStringBuilder text, Attributes attributes) {
        String color = attributes.getValue("", "color");
        String face = attributes.getValue("", "face");
        String size = attributes.getValue("", "size");
        String image = attributes.getValue("", "image");
        String imageShow = attributes.getValue("", "imageshow");
        String imagelocation = attributes.getValue("", "imagelocation");
        int len = text.length();
        // MARK_MARK keeps the marker's start fixed as text is appended, so endFont can find where
        // the tag began.
        text.setSpan(new GoBikeFont(color, size, face, image, imageShow, imagelocation), len, len, Spanned.SPAN_MARK_MARK);
    }

    private void endFont(SpannableStringBuilder text) {
        int len = text.length();
        Object obj = HtmlTagHandler.HtmlToSpannedConverter.getLast(text, GoBikeFont.class);
        int where = text.getSpanStart(obj);
        text.removeSpan(obj);
        // An empty tag body, where the start equals the current length, gets no spans and no icon.
        if (where != len) {
            GoBikeFont f = (GoBikeFont) obj;
            if (!TextUtils.isEmpty(f.color)) {
                // An @-prefixed value names an Android system color resource; an unknown name
                // gives id 0 and is skipped silently.
                if (f.color.startsWith("@")) {
                    Resources res = Resources.getSystem();
                    String name = f.color.substring(1);
                    int colorRes = res.getIdentifier(name, "color", "android");
                    if (colorRes != 0) {
                        ColorStateList colors = res.getColorStateList(colorRes);
                        text.setSpan(new TextAppearanceSpan(null, 0, 0, colors, null),
                                where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    // parseColor throws IllegalArgumentException for strings it does not
                    // recognise, and OR-ing 0xFF000000 forces full opacity, so #80FF0000 becomes
                    // 0xFFFF0000.
                    int c = Color.parseColor(f.color);
                    text.setSpan(new ForegroundColorSpan(c | 0xFF000000),
                            where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            if(f.face!=null && f.face.equals("c1")){
                CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(), "fonts/CustomFont.otf"));
                text.setSpan(typefaceSpan,where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (f.size != null) {
                // 14dp gives a 14 dp span; px values are halved by integer division and also set
                // as dp, so 28px and 29px both give 14.
                if (f.size.endsWith("dp")) {
                    String size = f.size.substring(0, f.size.length() - 2);
                    text.setSpan(new AbsoluteSizeSpan(Integer.parseInt(size), true), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (f.size.endsWith("px")) {
                    String size = f.size.substring(0, f.size.length() - 2);
                    text.setSpan(new AbsoluteSizeSpan(Integer.parseInt(size) / 2, true), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    DebugLog.e("非法尺寸");
                }

            }
            // imageshow must read true in any letter case, and image must parse as an int or
            // NumberFormatException is thrown.
            if(f.image!=null && f.imageShow!=null && Boolean.parseBoolean(f.imageShow)) {
                ImageSpan span;
                // Any location other than baseline, null included, gets the centered span.
                if("baseline".equalsIgnoreCase(f.imagelocation)){
                    span =  SpanableUtil.createBaseLineImageSpan(context, Integer.parseInt(f.image));
                }else{
                    span =  SpanableUtil.createCenterImageSpan(context, Integer.parseInt(f.image));
                }
                SpannableString spannableString = new SpannableString("icon ");
                // The image covers the four letters of icon and leaves the trailing space as a gap
                // after it.
                spannableString.setSpan(span, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Inserted at index 0 of the whole output, so the icon comes before all text
                // parsed so far, and spans already set, including those just added, move right by
                // five.
                text.insert(0, spannableString);
            }

        }
    }
}
