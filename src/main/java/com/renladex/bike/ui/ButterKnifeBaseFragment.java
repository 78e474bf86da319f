/*
 * Lets fragments use field binding: it takes the view built by the base fragment's onCreateView
 * and binds this fragment's annotated fields to it before returning it.
 */
package com.renladex.bike.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.bratarel.loginlib.ui.BaseFragment;

public class ButterKnifeBaseFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Binding happens after the base has built the view, so subclass fields are set by the
        // time the framework receives the view.
        ButterKnife.bind(this, v);
        return v;
    }
}
