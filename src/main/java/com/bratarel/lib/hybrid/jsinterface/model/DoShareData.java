package com.bratarel.lib.hybrid.jsinterface.model;

/**
 * Parameters of doShare: the shared link, its picture, title and description.
 */
public class DoShareData {
    public String url;
    public String pic;
    public String title;
    public String desp;
}
