/*
 * Builds each screen inside a fixed base layout that holds a navigation bar, a top progress bar
 * and a content frame. The setContentView overrides put a subclass's layout or view into that
 * frame instead of replacing the whole window.
 */
package com.renladex.bike;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bratarel.loginlib.ui.widget.NavigationBar;

public class BaseUiActivity extends AppBaseActivity {
    protected ProgressBar topProgressBar;
    protected NavigationBar navigationBar;
    protected FrameLayout containerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This calls the superclass version directly, because the overrides below would try to add
        // the base layout to containerView, which is still null here.
        super.setContentView(R.layout.llloginsdk_ui_base);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        topProgressBar = (ProgressBar) findViewById(R.id.topProgressBar);
        containerView = (FrameLayout) findViewById(R.id.llloginsdk_content);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is attached to containerView, so subclasses must call super.onCreate before
        // calling setContentView.
        View.inflate(getContext(), layoutResID, containerView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setContentView(View view) {
        containerView.addView(view);
    }

    public NavigationBar getNavigationBar() {
        return navigationBar;
    }

    public ProgressBar getTopProgressBar() {
        return topProgressBar;
    }
}
