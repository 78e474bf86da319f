/*
 * Converts an HTML string into a Spanned by running the TagSoup parser with an HTML schema and
 * feeding its SAX events into HtmlToSpannedConverter. A start tag for a styled element leaves a
 * zero-width marker span at the current end of the text. The matching end tag finds the latest
 * marker of that class, removes it and applies the real style over the text appended since.
 * Character data is appended with white space collapsed, and tags the converter does not know go
 * to the caller's TagHandler.
 */
package com.renladex.bike.html;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;

/**
 * HTML to styled text, like android.text.Html.fromHtml, except that a tag it does not know is
 * handed to the TagHandler together with its attributes (android.text.Html gives only the
 * XMLReader). Known tags: br, p, div, b, strong, i, em, u, big, small, font (color), a (href) and
 * img (through the ImageGetter).
 */
public class HtmlTagHandler {

    /**
     * Receives each unknown tag once when it opens (with its attributes) and once when it closes.
     */
    public interface TagHandler {
        /**
         * output is the text built so far, so a handler can remember output.length() when a tag
         * opens and set its own span up to output.length() when it closes.
         */
        void handleTag(boolean opening, String tag, Editable output, Attributes attributes);
    }

    /**
     * Each call builds a new Parser and converter, so calls share no state. A SAXException from
     * setting the schema or from parsing, and an IOException from the reader, come back wrapped in
     * a RuntimeException.
     */
    public static Spanned fromHtml(String source, Html.ImageGetter imageGetter, TagHandler tagHandler) {
        Parser parser = new Parser();
        try {
            parser.setProperty(Parser.schemaProperty, new HTMLSchema());
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }
        return new HtmlToSpannedConverter(source, imageGetter, tagHandler, parser).convert();
    }

    /**
     * SAX handler that collects all output in one SpannableStringBuilder. The builder is never
     * cleared, so each instance is meant for a single convert call.
     */
    public static class HtmlToSpannedConverter implements ContentHandler {

        private final String mSource;
        private final Html.ImageGetter mImageGetter;
        private final TagHandler mTagHandler;
        private final Parser mReader;
        private final SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder();

        HtmlToSpannedConverter(String source, Html.ImageGetter imageGetter, TagHandler tagHandler, Parser parser) {
            mSource = source;
            mImageGetter = imageGetter;
            mTagHandler = tagHandler;
            mReader = parser;
        }

        /**
         * Parsing runs synchronously, calling startElement, characters and endElement on this
         * object, so the builder is complete when it is returned.
         */
        Spanned convert() {
            mReader.setContentHandler(this);
            try {
                mReader.parse(new InputSource(new StringReader(mSource)));
            } catch (IOException | SAXException e) {
                throw new RuntimeException(e);
            }
            return mSpannableStringBuilder;
        }

        /**
         * The last span of the given kind in text (the innermost open mark), or null.
         */
        public static Object getLast(Spanned text, Class kind) {
            Object[] objs = text.getSpans(0, text.length(), kind);
            if (objs.length == 0) {
                return null;
            }
            // Taking the last entry pairs an end tag with the most recently started mark of its
            // kind. For example, in <b>a<b>b</b>c</b> the first </b> closes the inner Bold.
            return objs[objs.length - 1];
        }

        private void handleStartTag(String tag, Attributes attributes) {
            if (tag.equalsIgnoreCase("br")) {
                // handled at the end tag
            } else if (tag.equalsIgnoreCase("p") || tag.equalsIgnoreCase("div")) {
                handleParagraph(mSpannableStringBuilder);
            } else if (tag.equalsIgnoreCase("b") || tag.equalsIgnoreCase("strong")) {
                start(mSpannableStringBuilder, new Bold());
            } else if (tag.equalsIgnoreCase("i") || tag.equalsIgnoreCase("em")) {
                start(mSpannableStringBuilder, new Italic());
            } else if (tag.equalsIgnoreCase("u")) {
                start(mSpannableStringBuilder, new Underline());
            } else if (tag.equalsIgnoreCase("big")) {
                start(mSpannableStringBuilder, new Big());
            } else if (tag.equalsIgnoreCase("small")) {
                start(mSpannableStringBuilder, new Small());
            } else if (tag.equalsIgnoreCase("font")) {
                // A missing color attribute gives a null color, which endFont then skips without
                // styling.
                start(mSpannableStringBuilder, new Font(attributes.getValue("", "color")));
            } else if (tag.equalsIgnoreCase("a")) {
                // A missing href gives a null href; endA then adds no link.
                start(mSpannableStringBuilder, new Href(attributes.getValue("", "href")));
            } else if (tag.equalsIgnoreCase("img")) {
                handleImage(mSpannableStringBuilder, attributes, mImageGetter);
            } else if (mTagHandler != null) {
                mTagHandler.handleTag(true, tag, mSpannableStringBuilder, attributes);
            }
        }

        private void handleEndTag(String tag) {
            if (tag.equalsIgnoreCase("br")) {
                // The newline is appended every time, so consecutive <br> tags give consecutive
                // line breaks, unlike paragraph breaks, which are capped at one blank line.
                mSpannableStringBuilder.append('\n');
            } else if (tag.equalsIgnoreCase("p") || tag.equalsIgnoreCase("div")) {
                handleParagraph(mSpannableStringBuilder);
            } else if (tag.equalsIgnoreCase("b") || tag.equalsIgnoreCase("strong")) {
                end(mSpannableStringBuilder, Bold.class, new StyleSpan(Typeface.BOLD));
            } else if (tag.equalsIgnoreCase("i") || tag.equalsIgnoreCase("em")) {
                end(mSpannableStringBuilder, Italic.class, new StyleSpan(Typeface.ITALIC));
            } else if (tag.equalsIgnoreCase("u")) {
                end(mSpannableStringBuilder, Underline.class, new UnderlineSpan());
            } else if (tag.equalsIgnoreCase("big")) {
                end(mSpannableStringBuilder, Big.class, new RelativeSizeSpan(1.25f));
            } else if (tag.equalsIgnoreCase("small")) {
                end(mSpannableStringBuilder, Small.class, new RelativeSizeSpan(0.8f));
            } else if (tag.equalsIgnoreCase("font")) {
                endFont(mSpannableStringBuilder);
            } else if (tag.equalsIgnoreCase("a")) {
                endA(mSpannableStringBuilder);
            } else if (tag.equalsIgnoreCase("img")) {
                // no content
            } else if (mTagHandler != null) {
                // Closing calls pass null attributes, since SAX end events carry none.
                mTagHandler.handleTag(false, tag, mSpannableStringBuilder, null);
            }
        }

        /**
         * A paragraph starts and ends on a line of its own.
         */
        private static void handleParagraph(SpannableStringBuilder text) {
            // Makes the text end in a blank line: empty text gets nothing, "ab" gets "\n\n",
            // "ab\n" gets one more "\n", and "ab\n\n" is left alone. Because both the open and the
            // close tag call this, <p>x</p><p>y</p> gives "x\n\ny\n\n", with only one blank line
            // between the paragraphs.
            int len = text.length();
            if (len >= 1 && text.charAt(len - 1) == '\n') {
                if (len >= 2 && text.charAt(len - 2) == '\n') {
                    return;
                }
                text.append("\n");
                return;
            }
            if (len != 0) {
                text.append("\n\n");
            }
        }

        private static void start(SpannableStringBuilder text, Object mark) {
            int len = text.length();
            // A zero-length SPAN_MARK_MARK span stays at its offset while text is appended after
            // it, so end() can read where the tag opened.
            text.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
        }

        private static void end(SpannableStringBuilder text, Class kind, Object repl) {
            int len = text.length();
            Object obj = getLast(text, kind);
            // With no open mark of this kind, as for a stray </b>, the end tag is ignored.
            if (obj == null) return;
            int where = text.getSpanStart(obj);
            text.removeSpan(obj);
            // An empty element such as <b></b> leaves where equal to len; no style span is added
            // then, because it would cover no text.
            if (where != len) {
                // EXCLUSIVE_EXCLUSIVE keeps text appended after the close tag from taking on this
                // style.
                text.setSpan(repl, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        private static void endFont(SpannableStringBuilder text) {
            int len = text.length();
            Font f = (Font) getLast(text, Font.class);
            if (f == null) return;
            int where = text.getSpanStart(f);
            text.removeSpan(f);
            if (where != len && f.color != null) {
                try {
                    int c = Color.parseColor(f.color);
                    // OR-ing in 0xFF000000 forces full opacity, so "#80FF0000" parses to
                    // 0x80FF0000 but is painted as 0xFFFF0000.
                    text.setSpan(new ForegroundColorSpan(c | 0xFF000000), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IllegalArgumentException ignored) {
                    // an unknown colour leaves the text as it is
                }
            }
        }

        private static void endA(SpannableStringBuilder text) {
            int len = text.length();
            Href h = (Href) getLast(text, Href.class);
            if (h == null) return;
            int where = text.getSpanStart(h);
            text.removeSpan(h);
            // Without an href the enclosed text stays in the output, but unlinked.
            if (where != len && h.href != null) {
                text.setSpan(new URLSpan(h.href), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * Without an ImageGetter, or when it gives no drawable, the image is left out.
         */
        private static void handleImage(SpannableStringBuilder text, Attributes attributes, Html.ImageGetter img) {
            String src = attributes.getValue("", "src");
            // A missing src is passed to the getter as null; what that yields is up to the getter.
            Drawable d = img == null ? null : img.getDrawable(src);
            if (d == null) return;
            int len = text.length();
            // U+FFFC, the object replacement character, gives the ImageSpan one character of text
            // to cover.
            text.append("\uFFFC");
            text.setSpan(new ImageSpan(d, src), len, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        @Override public void setDocumentLocator(Locator locator) {
        }

        @Override public void startDocument() throws SAXException {
        }

        @Override public void endDocument() throws SAXException {
        }

        @Override public void startPrefixMapping(String prefix, String uri) throws SAXException {
        }

        @Override public void endPrefixMapping(String prefix) throws SAXException {
        }

        @Override public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Dispatches on localName; every tag comparison ignores case, so <B> and <b> behave
            // the same.
            handleStartTag(localName, attributes);
        }

        @Override public void endElement(String uri, String localName, String qName) throws SAXException {
            handleEndTag(localName);
        }

        /**
         * Runs of white space become one space, and none is kept at the start of a line.
         */
        @Override public void characters(char[] ch, int start, int length) throws SAXException {
            // pred is the last character written so far, taken from this chunk or else from the
            // output, so runs of white space are collapsed across separate characters() calls too.
            // At the very start pred counts as '\n', which drops leading white space. Example:
            // with the output ending "x\n", the chunk "  a \n b" appends "a b".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                char c = ch[i + start];
                if (c == ' ' || c == '\n' || c == '\t' || c == '\r') {
                    char pred;
                    int len = sb.length();
                    if (len == 0) {
                        len = mSpannableStringBuilder.length();
                        pred = len == 0 ? '\n' : mSpannableStringBuilder.charAt(len - 1);
                    } else {
                        pred = sb.charAt(len - 1);
                    }
                    if (pred != ' ' && pred != '\n') {
                        sb.append(' ');
                    }
                } else {
                    sb.append(c);
                }
            }
            mSpannableStringBuilder.append(sb);
        }

        @Override public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        }

        @Override public void processingInstruction(String target, String data) throws SAXException {
        }

        @Override public void skippedEntity(String name) throws SAXException {
        }

        /**
         * Marker types carry no data; only their class matters, because getLast looks up marks by
         * kind.
         */
        private static class Bold {
        }

        private static class Italic {
        }

        private static class Underline {
        }

        private static class Big {
        }

        private static class Small {
        }

        /**
         * Holds the raw color attribute until the end tag, when endFont parses it.
         */
        private static class Font {
            final String color;

            Font(String color) {
                this.color = color;
            }
        }

        /**
         * Holds the raw href until the end tag, when endA turns it into a URLSpan.
         */
        private static class Href {
            final String href;

            Href(String href) {
                this.href = href;
            }
        }
    }
}
