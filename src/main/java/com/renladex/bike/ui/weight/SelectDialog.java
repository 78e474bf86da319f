/*
 * Shows a dialog with a title and a vertical list of text rows built from a Params object. Tapping
 * a row reports its index to an OnSelectItem listener and closes the dialog. Params are built with
 * a fluent Builder and must be set before the dialog is first shown, because onCreate reads them
 * once to build the rows.
 */
package com.renladex.bike.ui.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.bratarel.loginlib.util.DimenUtil;

public class SelectDialog extends Dialog {

    private TextView mTVTitle;
    private LinearLayout mLLRoot;
    private Params mParams;

    public static SelectDialog newInstance(Context context, Params params) {
        SelectDialog dialog = new SelectDialog(context);
        dialog.setParams(params);
        return dialog;
    }

    public static SelectDialog show(Context context, Params params) {
        SelectDialog dialog = newInstance(context, params);
        dialog.show();
        return dialog;
    }

    public static Params.Builder paramsBuilder(Context context) {
        return new Params.Builder(context);
    }

    public SelectDialog(Context context) {
        this(context, R.style.LLLoginSDK_dialog);
    }

    public SelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select);
        mTVTitle = (TextView) findViewById(R.id.tvTitle);
        mLLRoot = (LinearLayout) findViewById(R.id.llRoot);

        // Without params only the empty layout is shown; a null items array leaves a title with no
        // rows.
        if (mParams != null) {
            mTVTitle.setText(mParams.title);
            if (mParams.items != null) {
                for (int i = 0; i < mParams.items.length; i++) {
                    String item = mParams.items[i];
                    TextView tvItem = new TextView(mLLRoot.getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Each row sits 20 dp below the one before it, converted to pixels for the top
                    // margin.
                    lp.setMargins(0, DimenUtil.dpToPx(getContext(), 20f), 0, 0);
                    tvItem.setLayoutParams(lp);
                    tvItem.setBackground(getContext().getResources().getDrawable(R.drawable.selector_bg_list_item));
                    tvItem.setTextColor(getContext().getResources().getColor(R.color.text_black));
                    tvItem.setTextSize(16f);
                    tvItem.setText(item);
                    mLLRoot.addView(tvItem);
                    // The loop counter changes on each pass and cannot be captured by the lambda,
                    // so this copy fixes the row's position; the third row reports 2.
                    int index = i;
                    tvItem.setOnClickListener(v -> {
                        // The listener is read at tap time and may be absent; the dialog is
                        // dismissed either way.
                        if (mParams.mSelectItemListener != null) {
                            mParams.mSelectItemListener.onSelect(index);
                        }
                        dismiss();
                    });
                }
            }
        }
    }

    public void setParams(Params params) {
        this.mParams = params;
    }


    public static class Params {

        public static class Builder {

            private Context mContext;
            private Params mParams;

            public Builder(Context context) {
                mContext = context;
                mParams = new Params();
            }

            public Builder setTitle(String title) {
                mParams.title = title;
                return this;
            }

            public Builder setItems(String[] items) {
                mParams.items = items;
                return this;
            }

            public Builder setOnSelectItemListener(OnSelectItem listener) {
                mParams.mSelectItemListener = listener;
                return this;
            }

            /**
             * Returns the same Params object the setters wrote into, not a copy, so setters called
             * after build still change it.
             */
            public Params build() {
                return mParams;
            }
        }


        private OnSelectItem mSelectItemListener;
        private String title;
        private String[] items;
    }

    public interface OnSelectItem {
        /**
         * Receives the zero-based position of the tapped row in the items array.
         */
        void onSelect(int index);
    }
}
