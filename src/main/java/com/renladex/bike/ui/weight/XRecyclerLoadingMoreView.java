/*
 * A footer for an XRecyclerView that shows a progress switcher and a text label while more items
 * load, hides itself when a load completes, and shows a no-more message without the spinner at the
 * end of the list. Both constructors call initView, which rebuilds the footer as a gray, centred,
 * 50dp-high row holding the switcher and the label. setState then switches the label text and the
 * visibility of the switcher and of the footer itself, using the state constants of the
 * superclass.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.jcodecraeer.xrecyclerview.LoadingMoreFooter;
import com.jcodecraeer.xrecyclerview.SimpleViewSwitcher;
import com.bratarel.loginlib.util.DimenUtil;

public class XRecyclerLoadingMoreView extends LoadingMoreFooter{
    private SimpleViewSwitcher progressConImp;
    private TextView mTextImp;

    public XRecyclerLoadingMoreView(Context context) {
        super(context);
        initView();
    }

    public XRecyclerLoadingMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    @Override
    public void initView() {
        setBackgroundColor(getResources().getColor(R.color.bg_gray));
        // Drops any children present at this point, so the footer holds only the two views built
        // below.
        removeAllViews();
        setGravity(Gravity.CENTER);
        // RecyclerView.LayoutParams is used because the footer is laid out as an item of the list;
        // the 50dp height is converted to pixels for the current screen density.
        setLayoutParams(
                new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DimenUtil.dpToPx(getContext(), 50)));

        // The switcher is created empty and no view is set into it here, so only its visibility is
        // controlled later.
        progressConImp = new SimpleViewSwitcher(getContext());
        ViewGroup.LayoutParams progressParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        progressConImp.setLayoutParams(progressParams);
        addView(progressConImp);

        mTextImp = new TextView(getContext());
        mTextImp.setText("正在加载...");
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The left margin from the dimension resource separates the label from the switcher in the
        // horizontal row.
        textParams.setMargins((int) getResources().getDimension(R.dimen.textandiconmargin), 0, 0, 0);
        mTextImp.setLayoutParams(textParams);
        addView(mTextImp);
    }
    /**
     * Left empty so a style chosen by the list does not change the footer that initView built.
     */
    @Override
    public void setProgressStyle(int style) {
    }
    @Override
    public void setState(int state) {
        // Any state other than these three leaves the footer exactly as it was.
        switch(state) {
            case STATE_LOADING:
                progressConImp.setVisibility(View.VISIBLE);
                mTextImp.setText(getContext().getText(R.string.listview_loading1));
                this.setVisibility(View.VISIBLE);
                break;
            case STATE_COMPLETE:
                // The footer disappears entirely, and the label is put back to the loading text so
                // it reads correctly when the footer is shown again.
                mTextImp.setText(getContext().getText(R.string.listview_loading1));
                this.setVisibility(View.GONE);
                break;
            case STATE_NOMORE:
                mTextImp.setText(getContext().getText(R.string.nomore_loading1));
                // The switcher is hidden so only the no-more message is shown; STATE_LOADING makes
                // it visible again.
                progressConImp.setVisibility(View.GONE);
                this.setVisibility(View.VISIBLE);
                break;
        }
    }
}
