package com.renladex.bike.ui.faq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.ArticlesCategory;

import java.util.ArrayList;

/**
 * User-guide categories, one row each with its name and an arrow to its articles.
 */
public class UserGuideAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ArticlesCategory.Data.Category> categories = new ArrayList<>();

    public UserGuideAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends a page; a null page adds nothing.
     */
    public void addCategory(ArrayList<ArticlesCategory.Data.Category> items) {
        if (items != null) {
            categories.addAll(items);
        }
    }

    public void clean() {
        categories.clear();
    }

    @Override public int getCount() {
        return categories.size();
    }

    @Override public Object getItem(int i) {
        return i >= 0 && i < categories.size() ? categories.get(i) : null;
    }

    /**
     * The id is the index in the list: the screen reads the tapped category by it.
     */
    @Override public long getItemId(int i) {
        return i;
    }

    @Override public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_common_problem_article, viewGroup, false);
        }
        TextView top = (TextView) view.findViewById(R.id.text_top);
        view.findViewById(R.id.text_bottom).setVisibility(View.GONE);
        top.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.light_arrow, 0);
        top.setText(categories.get(i).name);
        return view;
    }
}
