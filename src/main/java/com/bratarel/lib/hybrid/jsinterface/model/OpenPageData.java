package com.bratarel.lib.hybrid.jsinterface.model;

/**
 * Parameters of openPage: the page to open, whether it shows the title bar, and its title.
 */
public class OpenPageData {
    public String url;
    public boolean header;
    public String title;
}
