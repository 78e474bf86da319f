/*
 * Shows the outcome of buying or renewing a season ticket. The launcher puts the ticket data and a
 * Result value into the intent. onCreate shows period, amount and expiry, picks the title from
 * Result and slides the content in from the top. The return button opens MainActivity for either
 * Result.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.model.response.PostSeasonTicksReponse;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.TimeUtil;

public class BuySeasonTickReultActivity extends BaseUiActivity {

    /**
     * Extra key under which launchForm stores the ticket data.
     */
    private static final String QUEYSEASONTICK = "QUEYSEASONTICK";
    public static final String RESULT = "RESULT";
    @BindView(R.id.rlContent)
    RelativeLayout mRLContent;
    @BindView(R.id.tvPeriod)
    TextView mTVPeriod;
    @BindView(R.id.tvLiandou)
    TextView mTVLiandou;
    @BindView(R.id.tvExpire)
    TextView mTVExpire;

    /**
     * Must be present in the launching intent, since onCreate reads its fields directly.
     */
    private PostSeasonTicksReponse.Data data;
    private Result result;

    /**
     * The data travels as a Parcelable and the Result as a Serializable, matching how onCreate
     * reads them back.
     */
    public static void launchForm(Activity context, PostSeasonTicksReponse.Data data, Result result) {
        Intent intent = new Intent(context, BuySeasonTickReultActivity.class);
        intent.putExtra(QUEYSEASONTICK, data);
        intent.putExtra(RESULT, result);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_season_tick_success);
        // Called after setContentView so the lookups find the inflated views.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        data = intent.getParcelableExtra(QUEYSEASONTICK);
        result = (Result) intent.getSerializableExtra(RESULT);
        mTVPeriod.setText(NumericUtil.doubleRemovedTrailZero(data.period));
        mTVLiandou.setText(NumericUtil.doubleRemovedTrailZero(data.amount));
        // The expiry is shown with the pattern yyyy-MM-dd HH:mm:ss.
        mTVExpire.setText(TimeUtil.getFormattedTime(data.expiry, "yyyy-MM-dd HH:mm:ss"));

        // Launchers must always pass a Result, because switching on a null enum throws a
        // NullPointerException.
        switch (result) {
            case BUY:
                navigationBar.setTitleText(R.string.P2_10_1_S1_1);
                break;
            case RENEW:
                navigationBar.setTitleText(R.string.renew_success);
                break;
            default:
                break;
        }

        // The content block slides in from the top once the fields are filled.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.buy_season_ticket_success_slide_in_from_top);
        mRLContent.startAnimation(animation);

    }

    @OnClick(R.id.btn_return_home)
    public void onClickReturnHomePage(){
        // Both results open MainActivity; this screen is not finished here.
        switch (result) {
            case BUY:
                MainActivity.launchFrom(getContext());
                break;
            case RENEW:
                MainActivity.launchFrom(getContext());
                break;
            default:
                break;
        }
    }

    public enum Result {
        BUY,
        RENEW
    }
}
