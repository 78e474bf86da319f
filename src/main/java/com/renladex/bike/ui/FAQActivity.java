/*
 * Shows frequently asked questions as an accordion list: articles are fetched with fixed request
 * parameters, copied into a list shared with the adapter, and each row's answer opens when its
 * title is tapped. A ViewSwitcher shows the list (child 0) or an error tip (child 1), and tapping
 * the tip repeats the request. A footer linking to the user guide appears only after a non-empty
 * load. The adapter keeps one row open at a time, tracking it by position so recycled rows are
 * redrawn correctly.
 */
package com.renladex.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.ui.adapter.LLYListViewBaseAdapter;
import com.renladex.bike.ui.faq.UserGuideActivity;
import com.renladex.bike.util.StringUtil;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.Articles;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FAQActivity extends BaseUiActivity {

    /**
     * The same list instance is handed to the adapter, so clearing and refilling it here and then
     * calling notifyDataSetChanged updates the rows.
     */
    private ArrayList<Articles.Data.Article> mListContent = new ArrayList<>();
    private FAQAdapter mAdapter;

    @BindView(R.id.lvContent) ListView mLVContent;
    @BindView(R.id.tvErrorTip) TextView mTVErrorTip;
    @BindView(R.id.vsContent) ViewSwitcher mVSContent;

    private View mFooterView;
    private static final String REQUEST_FAQ_CODE = "FrequentlyAskedQuestions";

    public static void launchFrom(Context context) {
        Intent i = new Intent(context, FAQActivity.class);
        context.startActivity(i);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        ButterKnife.bind(this);

        initView();
        requestFAQ();
    }

    private void initView() {
        navigationBar.setTitleText(R.string.FAQ_title);
        mAdapter = new FAQAdapter(mListContent);
        mLVContent.setAdapter(mAdapter);

        // The footer is added to the list but kept hidden until processResult finds content.
        mFooterView = LayoutInflater.from(this).inflate(R.layout.btn_check_more, null);
        TextView mTVMore = (TextView) mFooterView.findViewById(R.id.tvMore);
        mTVMore.setOnClickListener(v -> UserGuideActivity.launchFrom(getContext()));
        mLVContent.addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);

        mVSContent.setDisplayedChild(0);
        mTVErrorTip.setOnClickListener(v -> requestFAQ());
    }

    /**
     * Called after success, failure and API status responses; because failures do not clear
     * mListContent, an earlier successful load stays on screen and only an empty list switches to
     * the error tip.
     */
    private void processResult() {
        if(ListUtil.isEmpty(mListContent)){
            mVSContent.setDisplayedChild(1);
        }else{
            mVSContent.setDisplayedChild(0);
            mFooterView.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    class FAQAdapter extends LLYListViewBaseAdapter {
        private ArrayList<Articles.Data.Article> mListItems;
        public FAQAdapter(ArrayList<Articles.Data.Article> listItem) {
            mListItems = listItem;
        }

        @Override
        public int getCount() {
            return ListUtil.isEmpty(mListItems) ? 0 : mListItems.size();
        }

        @Override
        public Object getItem(int i) {
            return ListUtil.isEmpty(mListItems) ? null : mListItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * The open row is tracked twice: the holder lets a tap collapse the visible row at once,
         * and the position survives view recycling so getView can rebuild each row's state.
         */
        private Holder mCurrentExpanded;
        private int mExpandedPosition = -1;
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final Holder holder;
            if (view == null) {
                holder = new Holder();
                view = LayoutInflater.from(FAQActivity.this.getContext()).inflate(R.layout.item_faq, null);
                holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                holder.tvContent = (TextView) view.findViewById(R.id.tvContent);
                holder.flContent = (FrameLayout) view.findViewById(R.id.flContent);
                holder.ivArrow = (ImageView) view.findViewById(R.id.ivArrow);
                holder.rlTitle = (RelativeLayout) view.findViewById(R.id.rlTitle);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            // getItem returns null only for an empty list, and the null check skips binding in
            // that case.
            Articles.Data.Article item = (Articles.Data.Article) getItem(i);
            if (item != null && holder != null) {
                holder.tvTitle.setText(item.title);

                // The body is converted from HTML to plain text and then every trailing newline is
                // removed; for example "Answer\n\n" becomes "Answer".
                Spanned spanned = Html.fromHtml(item.body);
                String strContent = "";
                if (spanned != null) {
                    strContent = spanned.toString();
                }

                if (!TextUtils.isEmpty(strContent)) {
                    while(strContent.endsWith("\n")) {
                        int index = strContent.lastIndexOf("\n");
                        if (index >= 0) {
                            strContent = strContent.substring(0, index);
                        }
                    }
                }
                holder.tvContent.setText(strContent);
                // Tapping an open row closes it and clears the tracking; tapping a closed row
                // first collapses the previously open holder, then opens this one and records its
                // position.
                holder.rlTitle.setOnClickListener(l -> {
                    if (holder.flContent.getVisibility() == View.VISIBLE) {
                        holder.flContent.setVisibility(View.GONE);
                        holder.ivArrow.setImageResource(R.drawable.light_arrow);
                        mCurrentExpanded = null;
                        mExpandedPosition = -1;
                    } else {
                        if (mCurrentExpanded != null) {
                            mCurrentExpanded.flContent.setVisibility(View.GONE);
                            mCurrentExpanded.ivArrow.setImageResource(R.drawable.light_arrow);
                        }
                        holder.flContent.setVisibility(View.VISIBLE);
                        holder.ivArrow.setImageResource(R.drawable.light_arrow_down);
                        mCurrentExpanded = holder;
                        mExpandedPosition = i;
                    }
                });
                // A recycled view may carry another row's state, so visibility and arrow are set
                // from the expanded position.
                if (i == mExpandedPosition) {
                    holder.flContent.setVisibility(View.VISIBLE);
                    holder.ivArrow.setImageResource(R.drawable.light_arrow_down);
                    mCurrentExpanded = holder;
                } else {
                    holder.flContent.setVisibility(View.GONE);
                    holder.ivArrow.setImageResource(R.drawable.light_arrow);
                    // Drops the reference when this recycled holder was the open one but now shows
                    // a different position, so a later tap will not collapse the wrong row.
                    if (mCurrentExpanded == holder) {
                        mCurrentExpanded = null;
                    }
                }
            }
            return view;
        }
    }

    private void requestFAQ() {
        ApiClient.requestGetArticles(toString(), new ApiCallback<Articles>() {
            @Override
            public void onSuccess(Map<String, String> headers, Articles response) {
                // A null response or null data leaves the screen unchanged, because processResult
                // is skipped.
                if(response != null && response.data != null){
                    mListContent.clear();
                    mListContent.addAll(response.data.items);
                    processResult();
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String text) {
                processResult();
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String text) {
                processResult();
            }
        }, getParams_2());
    }

    /**
     * The parameters ask for the FAQ category with article bodies included, which the adapter
     * shows as answer text; the map is serialized by StringUtil.mapToString.
     */
    private String getParams_2() {
        Map<String, Object> map = new HashMap<>();
        map.put("CategoryCode", REQUEST_FAQ_CODE);
        map.put("application", "Bike");
        map.put("Include", "Body");
        return StringUtil.mapToString(map);
    }


    /**
     * Caches one row's views and is stored as the row's tag so getView can reuse it for recycled
     * views.
     */
    class Holder {
        TextView tvTitle, tvContent;
        FrameLayout flContent;
        ImageView ivArrow;
        RelativeLayout rlTitle;
    }
}
