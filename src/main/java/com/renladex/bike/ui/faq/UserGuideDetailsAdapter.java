/*
 * Backs the article list with one expandable row per article, and at most one row shows its body
 * text at a time. Pages are appended through addArticle, and clean empties the list for a refresh.
 * openOrCloseItem records which index is open and redraws. getView renders the open row with its
 * HTML body as plain text and a down arrow, and every other row collapsed.
 */
package com.renladex.bike.ui.faq;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renladex.bike.R;
import com.bratarel.loginlib.model.response.Articles;

import java.util.ArrayList;

public class UserGuideDetailsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until the first non-null page arrives; that first list is kept as given and later pages
     * are appended to it.
     */
    private ArrayList<Articles.Data.Article> articles;
    private final static int CLOSE_ALL_ITEM = -1;
    /**
     * Index of the open row, or CLOSE_ALL_ITEM (-1) when none is open; compared with the position
     * in getView.
     */
    private long mCurrentIndex = CLOSE_ALL_ITEM;

    public UserGuideDetailsAdapter(Context context) {
        this.context = context;
    }

    public void addArticle(ArrayList<Articles.Data.Article> articles) {
        if (this.articles == null) {
            // The caller's list itself becomes the backing list, so a later clean clears that same
            // list object.
            this.articles = articles;
        } else if (articles != null){
            this.articles.addAll(articles);
        }
    }

    public void clean() {
        if (articles != null) {
            articles.clear();
        }
    }

    public void openOrCloseItem(long index) {
        // Tapping the open row closes it; tapping another row opens it and closes the previous
        // one, since only one index is stored.
        if (index == mCurrentIndex) {
            mCurrentIndex = CLOSE_ALL_ITEM;
        } else {
            mCurrentIndex = index;
        }
        notifyDataSetChanged();
    }

    @Override public int getCount() {
        return articles == null ? 0 : articles.size();
    }

    @Override public Object getItem(int i) {
        // Returns null before any page has loaded; getView skips this check because the list only
        // asks for positions below getCount.
        return articles == null ? null : articles.get(i);
    }

    @Override public long getItemId(int i) {
        return i;
    }

    @Override public View getView(int i, View view, ViewGroup viewGroup) {
        VH vh;
        if (view == null) {
            vh = new VH();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_common_problem_article,
                                                        viewGroup,
                                                        false);
            vh.top = (TextView) view.findViewById(R.id.text_top);
            vh.bottom = (TextView) view.findViewById(R.id.text_bottom);
            view.setTag(vh);
        } else {
            vh = (VH) view.getTag();
        }
        Articles.Data.Article category = articles.get(i);
        if (mCurrentIndex == i) {
            vh.bottom.setVisibility(View.VISIBLE);
            // Html.fromHtml turns the body markup into styled text, and only its plain characters
            // are kept.
            Spanned spanned = Html.fromHtml(category.body);
            String strContent = "";
            if (spanned != null) {
                strContent = spanned.toString();
            }
            // Strip trailing line breaks left over from the HTML body
            if (!TextUtils.isEmpty(strContent)) {
                // endsWith guarantees lastIndexOf finds that final newline, so each pass drops
                // exactly one character; Step 1 followed by two newlines becomes Step 1 after two
                // passes.
                while (strContent.endsWith("\n")) {
                    int index = strContent.lastIndexOf("\n");
                    if (index >= 0) {
                        strContent = strContent.substring(0, index);
                    }
                }
            }
            vh.bottom.setText(strContent);
            // Visibility and arrow are set in both branches because a recycled row keeps whatever
            // its previous item left on it.
            vh.top.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.light_arrow_down, 0);
        } else {
            vh.bottom.setVisibility(View.GONE);
            vh.top.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.light_arrow, 0);
        }
        vh.top.setText(category.title);
        return view;
    }

    private class VH {
        public TextView top;
        public TextView bottom;
        @Deprecated public ImageView arrow;
    }
}
