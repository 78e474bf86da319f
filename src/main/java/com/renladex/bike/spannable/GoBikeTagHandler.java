/*
 * Html.TagHandler that turns custom font1 tags into text size and color spans. On an opening tag
 * it reads size and color properties from the XMLReader and parses them as ints. It then sets
 * zero-width SPAN_MARK_MARK marker spans at the current end of the output and pushes a bitmask of
 * which markers it placed. On a closing tag it pops that mask. For each kind in the mask, it
 * stretches the latest remaining marker of that class to the current end. The stack lets nested
 * font1 tags each close only the kinds their own opening set.
 */
package com.renladex.bike.spannable;

import android.app.Application;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.bratarel.loginlib.util.DimenUtil;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

import java.util.ArrayDeque;

public class GoBikeTagHandler implements Html.TagHandler {

  private static Application mainApplication;

  /**
   * Must run before any font1 tag with a size, because the dp-to-px conversion uses this
   * Application.
   */
  public static void init(Application application) {
    mainApplication = application;
  }

  private static final String SIZE = "size";
  private static final String FONT = "font1";
  private static final String COLOR = "color";
  private int sIndex = 0;
  private int eIndex = 0;
  private static final int OPENED_SIZE = 1;
  private static final int OPENED_COLOR = 2;
  // Which markers each still-open font1 tag set, innermost first.
  private final ArrayDeque<Integer> openKinds = new ArrayDeque<>();

  @Override public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

    if (tag.equalsIgnoreCase(FONT)) {
      try {
        // If the reader does not recognize size or color, the exception is printed and the tag is
        // dropped. For an opening tag, that means nothing is pushed onto openKinds.
        pareFont(opening, tag, output, xmlReader);
      } catch (SAXNotRecognizedException e) {
        e.printStackTrace();
      } catch (SAXNotSupportedException e) {
        e.printStackTrace();
      }
    }
  }

  private void pareFont(boolean opening, String tag, Editable output, XMLReader xmlReader) throws SAXNotRecognizedException,
      SAXNotSupportedException {
    int len = output.length();
    if (opening) {
      String sizeObject = (String) xmlReader.getProperty(SIZE);
      String colorObject = (String) xmlReader.getProperty(COLOR);
      int kinds = 0;

      if (sizeObject != null) {
        int size = Integer.parseInt(sizeObject);
        // Zero-width marker at the current end; the closing tag stretches it over the text in
        // between.
        output.setSpan(new AbsoluteSizeSpan(DimenUtil.dpToPx(mainApplication, size)), len, len, Spannable.SPAN_MARK_MARK);
        kinds |= OPENED_SIZE;
      }

      if (colorObject != null) {
        // Parsed as a decimal int, so a "#RRGGBB" value throws NumberFormatException, which is not
        // caught here.
        int color = Integer.parseInt(colorObject);
        output.setSpan(new ForegroundColorSpan(color), len, len, Spannable.SPAN_MARK_MARK);
        kinds |= OPENED_COLOR;
      }
      openKinds.push(kinds);
    } else {
      // A closing tag with no recorded opening is treated as if it opened both a size and a color.
      int kinds = openKinds.isEmpty() ? (OPENED_SIZE | OPENED_COLOR) : openKinds.pop();
      ForegroundColorSpan[] spans = output.getSpans(0, len, ForegroundColorSpan.class);
      int i;

      if ((kinds & OPENED_COLOR) != 0 && spans.length > 0) {
        // Takes the last span in the array that is still a zero-width marker. Spans already closed
        // carry SPAN_EXCLUSIVE_EXCLUSIVE and are passed over.
        for (i = spans.length - 1; i >= 0; i--) {
          if (output.getSpanFlags(spans[i]) == Spannable.SPAN_MARK_MARK) {
            int start = output.getSpanStart(spans[i]);
            output.removeSpan(spans[i]);
            // Example: a marker set at 5 and closed at length 9 covers characters 5 to 8. With no
            // text in between, the marker is just removed.
            if (start != len) {
              output.setSpan(spans[i], start, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            break;
          }
        }
      }

      AbsoluteSizeSpan[] absoluteSizeSpens = output.getSpans(0, len, AbsoluteSizeSpan.class);

      if ((kinds & OPENED_SIZE) != 0 && absoluteSizeSpens.length > 0) {
        for (i = absoluteSizeSpens.length - 1; i >= 0; i--) {
          if (output.getSpanFlags(absoluteSizeSpens[i]) == Spannable.SPAN_MARK_MARK) {
            int start = output.getSpanStart(absoluteSizeSpens[i]);
            output.removeSpan(absoluteSizeSpens[i]);
            if (start != len) {
              output.setSpan(absoluteSizeSpens[i], start, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            break;
          }
        }
      }
    }
  }
}
