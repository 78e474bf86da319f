/*
 * Controls an intro panel that is the given parent itself. The constructor finds the text view and
 * wires the close and do-not-show-again ids to one listener. Close hides the parent directly.
 * Do-not-show-again only calls the caller's listener, so hiding the panel or remembering the
 * choice is up to that listener.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;

/**
 * 提供一个欢迎介绍，带关闭按钮和“以后不再显示”按钮
 */
public class LockIntroController {
    private final Context mContext;
    private View.OnClickListener mOnDoNotShowAgainClickListener;

    private ViewGroup mParent;
    private TextView tvIntro;

    private final View.OnClickListener introClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The close icon needs no outside listener, but the other button does nothing until
            // setOnDoNotShowAgainClickListener is called.
            switch (v.getId()) {
                case R.id.iv_close:
                    hide();
                    break;
                case R.id.do_not_show_again:
                    if (mOnDoNotShowAgainClickListener != null) {
                        mOnDoNotShowAgainClickListener.onClick(v);
                    }
                    break;
                default:
            }
        }
    };

    public LockIntroController(ViewGroup parent) {
        if (parent == null) {
            throw new IllegalArgumentException("Parent ViewGroup must not be null.");
        }

        mParent = parent;
        mContext = mParent.getContext();

        // setText null-checks tv_intro, but the two clickable ids must exist or setOnClickListener
        // throws.
        tvIntro = (TextView) parent.findViewById(R.id.tv_intro);
        parent.findViewById(R.id.iv_close).setOnClickListener(introClickListener);
        parent.findViewById(R.id.do_not_show_again).setOnClickListener(introClickListener);
    }

    public void onDestroy() {
    }

    public void show() {
        // show and hide toggle the whole parent, so the panel's visibility is the parent's own.
        mParent.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mParent.setVisibility(View.GONE);
    }

    public void setText(@StringRes int resid) {
        if (tvIntro != null) {
            tvIntro.setText(resid);
        }
    }

    public void setText(CharSequence text) {
        if (tvIntro != null) {
            tvIntro.setText(text);
        }
    }

    public void setOnDoNotShowAgainClickListener(View.OnClickListener listener) {
        mOnDoNotShowAgainClickListener = listener;
    }

}
