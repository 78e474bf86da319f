/*
 * Parcelable bundle of options for opening a web page: the URL, default title and flags for the
 * title bar, the field named isPtrEnabled and the menu icon. Instances come only from the
 * newInstance overloads, since the no-argument constructor is private, or from CREATOR when read
 * back from a Parcel. writeToParcel and the Parcel constructor must keep the same field order for
 * the data to round-trip.
 */
package com.renladex.bike.webplugin;

import android.os.Parcel;
import android.os.Parcelable;

public class WebViewIntentExtras implements Parcelable {
    /**
     * Android reads Parcelable objects back through this static field, which calls the Parcel
     * constructor.
     */
    public static final Creator<WebViewIntentExtras> CREATOR = new Creator<WebViewIntentExtras>() {
        @Override
        public WebViewIntentExtras createFromParcel(Parcel in) {
            return new WebViewIntentExtras(in);
        }

        @Override
        public WebViewIntentExtras[] newArray(int size) {
            return new WebViewIntentExtras[size];
        }
    };
    /**
     * Constant key string under which this object is meant to travel in an Intent.
     */
    public static final String INTENT_KEY = "web_view_intent_extras";
    public String url;
    public boolean showTitleBar;
    public boolean isPtrEnabled;
    public String defaultTitle;
    public boolean showMenuIcon;

    /**
     * Shorter overloads fill defaults: showTitleBar true, isPtrEnabled and showMenuIcon false,
     * defaultTitle null.
     */
    public static WebViewIntentExtras newInstance(String url) {
        return newInstance(url, true, false, null, false);
    }

    public static WebViewIntentExtras newInstance(String url, boolean showTitleBar) {
        return newInstance(url, showTitleBar, false, null, false);
    }

    public static WebViewIntentExtras newInstance(String url, boolean showTitleBar, boolean isPtrEnabled) {
        return newInstance(url, showTitleBar, isPtrEnabled, null, false);
    }

    public static WebViewIntentExtras newInstance(String url, boolean showTitleBar, boolean isPtrEnabled,
                                                  String defaultTitle) {
        return newInstance(url, showTitleBar, isPtrEnabled, defaultTitle, false);
    }

    public static WebViewIntentExtras newInstance(String url, boolean showTitleBar, boolean isPtrEnabled,
                                                  String defaultTitle, boolean showMenuIcon) {
        WebViewIntentExtras webViewIntentExtras = new WebViewIntentExtras();
        webViewIntentExtras.url = url;
        webViewIntentExtras.showTitleBar = showTitleBar;
        webViewIntentExtras.isPtrEnabled = isPtrEnabled;
        webViewIntentExtras.defaultTitle = defaultTitle;
        webViewIntentExtras.showMenuIcon = showMenuIcon;
        return webViewIntentExtras;
    }

    private WebViewIntentExtras() {

    }

    /**
     * Fields are read in exactly the order writeToParcel wrote them; reordering either side shifts
     * every later value.
     */
    protected WebViewIntentExtras(Parcel in) {
        url = in.readString();
        // Booleans travel as one byte each, written as 1 or 0; any nonzero byte reads back as
        // true.
        showTitleBar = in.readByte() != 0;
        isPtrEnabled = in.readByte() != 0;
        defaultTitle = in.readString();
        showMenuIcon = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeByte((byte) (showTitleBar ? 1 : 0));
        dest.writeByte((byte) (isPtrEnabled ? 1 : 0));
        dest.writeString(defaultTitle);
        dest.writeByte((byte) (showMenuIcon ? 1 : 0));
    }
}
