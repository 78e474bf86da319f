package com.renladex.bike.ui.unlock;

import android.support.annotation.NonNull;

import com.renladex.bike.model.response.Bike;

/**
 * Implemented by the host of the scan and code-input fragments: they hand it the bike they found
 * and ask it to switch to code input.
 */
public interface FragmentCommunicateListener {
    void showInputBikeCodeFragment();

    void onScanBikeCodeSuccess(@NonNull Bike bike);

    void onInputBikeCodeConfirmed(@NonNull Bike bike);
}
