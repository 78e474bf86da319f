package com.renladex.bike.ui.adapter;

import android.widget.BaseAdapter;

/**
 * Adapter type that LLYListView takes; subclasses hold their own items.
 */
public abstract class LLYListViewBaseAdapter extends BaseAdapter {
}
