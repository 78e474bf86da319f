/*
 * Parses a small HTML string with HtmlTagHandler.fromHtml and a custom TagHandler. It then checks
 * the plain text, the bold, colour and link spans made for known tags, and the calls the handler
 * got for the unknown gobikefont tag. The handler records each call with the output length at that
 * moment, which pins where in the text the tag opened and closed.
 */
package com.renladex.bike.html;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

/** Known tags become spans; an unknown tag reaches the handler with its attributes, at the right place. */
@RunWith(RobolectricTestRunner.class)
public class HtmlTagHandlerTest {

    @Test
    public void knownTagsAndCustomTags() {
        final List<String> seen = new ArrayList<>();
        Spanned text = HtmlTagHandler.fromHtml(
                "<html><body>Pay <b>5</b> <font color=\"#ff0000\">now</font><br><a href=\"tel:123\">call</a>"
                        + " <gobikefont size=\"14dp\">x</gobikefont></body></html>",
                null, new HtmlTagHandler.TagHandler() {
                    @Override public void handleTag(boolean opening, String tag, Editable output, Attributes attributes) {
                        if (!tag.startsWith("gobikefont")) return; // html and body come too
                        // getValue with an empty namespace URI and the local name size reads the
                        // tag's size attribute.
                        seen.add((opening ? "open " + tag + " size=" + attributes.getValue("", "size") : "close " + tag)
                                + " at " + output.length());
                    }
                });

        // The br tag becomes a newline, and the spaces between tags stay, giving "Pay 5 now", a
        // newline, then "call x".
        assertEquals("Pay 5 now\ncall x", text.toString());
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        // Bold starts at index 4 because "Pay " is four characters.
        assertEquals(4, text.getSpanStart(bold));
        ForegroundColorSpan red = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        // 0xffff0000 is #ff0000 with full alpha.
        assertEquals(0xffff0000, red.getForegroundColor());
        assertEquals("now", text.subSequence(text.getSpanStart(red), text.getSpanEnd(red)).toString());
        assertEquals("tel:123", text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
        // Traced offsets: "Pay 5 now" is 9 characters, the newline makes 10, "call" makes 14 and
        // the space 15, so gobikefont opens at 15 and closes after "x" at 16.
        assertEquals("[open gobikefont size=14dp at 15, close gobikefont at 16]", seen.toString());
    }
}
