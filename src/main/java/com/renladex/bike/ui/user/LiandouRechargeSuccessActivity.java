/*
 * A confirmation screen shown after a recharge. launchFrom puts two double amounts into the
 * intent. initView reads them back, formats them and sets the screen's text. It also starts the
 * letter image's slide-in animation and makes the finish button close the activity.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.NumericUtil;

import java.util.Locale;

public class LiandouRechargeSuccessActivity extends BaseUiActivity {

    private static final String EXTRA_LIANDOU_AMOUNT = "extra_liandou_amount";
    private static final String EXTRA_MONEY_AMOUNT = "extra_money_amount";

    @BindView(R.id.ivLetter) ImageView mIVLetter;
    @BindView(R.id.tvLiandou) TextView mTVLiandou;
    @BindView(R.id.tvPay) TextView mTVPay;
    @BindView(R.id.btnFinish) Button mBtnFinish;

    public static void launchFrom(Context context, double liandou, double money) {
        Intent intent = new Intent(context, LiandouRechargeSuccessActivity.class);
        intent.putExtra(EXTRA_LIANDOU_AMOUNT, liandou);
        intent.putExtra(EXTRA_MONEY_AMOUNT, money);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liandou_recharge_success);
        ButterKnife.bind(this);

        initView();
    }

    private void initView() {
        navigationBar.setTitleText(R.string.liandou_recharge_success_title);
        mIVLetter.startAnimation(AnimationUtils.loadAnimation(this, R.anim.letter_slide_in_from_bottom));

        // A missing extra falls back to 0, which is then shown as a formatted zero.
        double liandou = getIntent().getDoubleExtra(EXTRA_LIANDOU_AMOUNT, 0);
        double money = getIntent().getDoubleExtra(EXTRA_MONEY_AMOUNT, 0);

        // The currency prefix stays empty unless both the app settings and their currency are
        // non-null.
        String moneyFormat = "";
        if (AppSettings.getInstance().getAppSettings() != null
                && AppSettings.getInstance().getAppSettings().currency != null) {
            moneyFormat = AppSettings.getInstance().getAppSettings().currency.customFormatting;
        }

        mTVLiandou.setText(NumericUtil.doubleRemovedTrailZero(liandou));
        // The prefix is joined directly to the formatted money and put into the pay string
        // resource. For example, money 12.5 becomes the prefix followed by the formatted 12.5.
        String strMoney = String.format(Locale.getDefault(),
                getString(R.string.liandou_recharge_success_pay), moneyFormat + NumericUtil.doubleRemovedTrailZero(money));
        mTVPay.setText(strMoney);
        mBtnFinish.setOnClickListener(v -> finish());
    }

}
