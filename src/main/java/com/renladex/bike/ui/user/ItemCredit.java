/*
 * A list row view that inflates the item_my_credit layout into itself and shows one
 * AccountTransaction as a time, a summary and a signed amount. Every constructor ends in init, so
 * the three bound text views exist before either setter runs. The two setters fill the same fields
 * in the same way. They differ only in how the amount's text colour is chosen: the caller passes
 * it in, or the sign picks it from resources.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.model.response.AccountTransaction;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.TimeUtil;

public class ItemCredit extends RelativeLayout {

    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_action)
    TextView tvAction;
    @BindView(R.id.tv_credit_num)
    TextView tvCreditNum;


    public ItemCredit(Context context) {
        super(context);
        init();
    }

    public ItemCredit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemCredit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ItemCredit(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflating with this as root attaches the layout's children directly to this RelativeLayout.
     * Binding must follow the inflate, or the required views are not there to be found.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_my_credit, this);
        ButterKnife.bind(this, this);
    }

    /**
     * The caller's colour is used for both signs. Only the text differs: non-negative amounts get
     * an explicit "+" and negative ones keep the minus sign from formatting.
     */
    public void setAccoutTranstation(AccountTransaction accoutTranstation, int defauktColor) {
        tvTime.setText(TimeUtil.getFormattedTime(accoutTranstation.createdAt, "yyyy-MM-dd HH:mm:ss"));
        // The sign alone picks the branch, and zero counts as non-negative. For example, an amount
        // of 0 is shown as "+" followed by the formatted 0.
        if (accoutTranstation.amount.doubleValue() >= 0) {
            tvCreditNum.setText(String.format("+%s", NumericUtil.doubleRemovedTrailZero(accoutTranstation.amount.doubleValue())));
            tvCreditNum.setTextColor(defauktColor);
        } else {
            // the formatted negative amount already carries its minus sign
            tvCreditNum.setText(NumericUtil.doubleRemovedTrailZero(accoutTranstation.amount.doubleValue()));
            tvCreditNum.setTextColor(defauktColor);
        }
        tvAction.setText(accoutTranstation.summary);
    }


    /**
     * Same formatting as the overload above, but the colour comes from the sign: text_black for
     * zero or more, text_red for a negative amount.
     */
    public void setAccoutTranstation(AccountTransaction accoutTranstation) {
        tvTime.setText(TimeUtil.getFormattedTime(accoutTranstation.createdAt, "yyyy-MM-dd HH:mm:ss"));
        if (accoutTranstation.amount.doubleValue() >= 0) {
            tvCreditNum.setText(String.format("+%s", NumericUtil.doubleRemovedTrailZero(accoutTranstation.amount.doubleValue())));
            tvCreditNum.setTextColor(getResources().getColor(R.color.text_black));
        } else {
            tvCreditNum.setText(NumericUtil.doubleRemovedTrailZero(accoutTranstation.amount.doubleValue()));
            tvCreditNum.setTextColor(getResources().getColor(R.color.text_red));
        }
        tvAction.setText(accoutTranstation.summary);
    }

}
