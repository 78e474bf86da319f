/*
 * Shows a static screen of battery-charging tips: after base setup it inflates the layout, binds
 * the two tip views, sets the title and fills both tips from string resources.
 */
package com.renladex.bike.ui;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;

public class BatteryChargingForMobileActivity extends BaseUiActivity {


    @BindView(R.id.tv_tip4)
    TextView tvTip4;
    @BindView(R.id.tv_tip5)
    TextView tvTip5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batterychargingformobile);
        // Binding must follow setContentView because the lookups search the inflated layout; done
        // earlier, the required views would be missing and binding would throw.
        ButterKnife.bind(this, this);
        navigationBar.setTitleText(R.string.P1_13_S1_1);

        tvTip4.setText(getString(R.string.battercharging_for_mobile_tip4));
        tvTip5.setText(getString(R.string.battercharging_for_mobile_tip5));
    }

}
