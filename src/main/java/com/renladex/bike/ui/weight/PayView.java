/*
 * Builds one PayItem row per payment entry from the app settings singleton and keeps the rows
 * behaving like a radio group with at most one checked. Each row's tag holds its payment's code,
 * and getMethod returns the tag of the first checked row, or null when none is checked. Every
 * checked-state change notifies the optional listener. The first row is checked automatically
 * while the view is constructed, before any listener can be set.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.renladex.bike.R;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.model.response.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class PayView extends FrameLayout{
    private List<PayItem> payItems = new ArrayList<>();

    LinearLayoutCompat rootView;
    private OnPayItemSelectChanaged onPayItemSelectChanaged;

    public PayView(Context context) {
        super(context);
        initView();
    }

    public PayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public void setOnPayItemSelectChanaged(OnPayItemSelectChanaged onPayItemSelectChanaged) {
        this.onPayItemSelectChanaged = onPayItemSelectChanaged;
        // The listener is called once right away because the first row's automatic check happened
        // during construction, when no listener was set. The argument must therefore be non-null.
        onPayItemSelectChanaged.onSelectChanaged();
    }

    private void initView () {
        payItems.clear();
        // Inflated with a null parent and then added, so the layout root gets default FrameLayout
        // params rather than its XML layout_ attributes.
        rootView = (LinearLayoutCompat) LayoutInflater.from(getContext()).inflate(R.layout.layout_payview, null);
        addView(rootView);
        setPayItem();
    }

    public Deposit.PaymentMehod getMethod () {
        for (PayItem payItem : payItems) {
            if (payItem.cbMethod.isChecked()) {
                // The tag was set from payment.code in setPayItem, and this cast relies on that
                // code being a Deposit.PaymentMehod.
                return (Deposit.PaymentMehod)payItem.getTag();
            }
        }
        return null;
    }

    private void setOtherUnChcecked (CompoundButton buttonView) {
        for (PayItem payItem : payItems) {
            // Reference comparison skips the box that was just checked.
            if (payItem.cbMethod != buttonView) {
                // Unchecking a box re-enters its own listener with isChecked false, which only
                // notifies. Checking B while A is checked therefore notifies twice: once for A
                // going off and once for B going on.
                payItem.cbMethod.setChecked(false);
            }
        }
    }

    private void setPayItem () {
        // A null payments list leaves the view with no rows, so getMethod returns null.
        List<AppSettings.Payment> payments = com.renladex.bike.settings.AppSettings.getInstance().getAppSettings().payments;
        if (payments != null) {
            for (AppSettings.Payment payment : payments) {
                PayItem payItem = new PayItem(getContext());
                payItem.setIconAndText(payment.pictureUrl, payment.name, getContext().getString(R.string.choose_paymethod, payment.name));
                payItem.setTag(payment.code);
                payItems.add(payItem);
                rootView.addView(payItem);
                payItem.cbMethod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            setOtherUnChcecked(buttonView);
                        }
                        if (onPayItemSelectChanaged != null) {
                            onPayItemSelectChanaged.onSelectChanaged();
                        }
                    }
                });
            }
            if (!payItems.isEmpty()) {
                // This selects the first payment by default. At construction time the listener is
                // still null, so nobody is notified here.
                payItems.get(0).cbMethod.setChecked(true);
            }
        }
    }
    public interface OnPayItemSelectChanaged{
        void onSelectChanaged ();
    }
}
