/*
 * Compound LinearLayout for the home map's pop-up menu. It inflates its own layout on
 * construction, binds nine menu views through ButterKnife, and lets the owner send clicks from all
 * of them to one listener. The owner tells items apart by comparing the clicked view's id with the
 * VIEW_ID constants, and can show or hide the money-incorrect item.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;

public class HomMapMenuPopView extends LinearLayout {

    /**
     * Aliases of the layout ids, so a shared click listener can compare view.getId() against them.
     */
    public static final int VIEW_ID_SEASON_TICKET = R.id.season_ticket;
    public static final int VIEW_ID_CHARGE_BIKE = R.id.charge_the_bike;
    public static final int VIEW_ID_CHARGE_PHONE = R.id.charge_my_phone;
    public static final int VIEW_ID_MONEY_INCORRECT = R.id.money_incorrect;
    public static final int VIEW_ID_TIPOFF = R.id.tipoff;
    public static final int VIEW_ID_FAILURE = R.id.failure;
    public static final int VIEW_ID_HELP = R.id.help;
    public static final int VIEW_ID_SEARCH_LOCATION = R.id.searchLocation;
    public static final int VIEW_ID_FEEDBACK = R.id.feedback;

    @BindView(R.id.season_ticket)
    View seasonTicket;
    @BindView(R.id.charge_the_bike)
    View chargeBike;
    @BindView(R.id.charge_my_phone)
    View chargePhone;
    @BindView(R.id.money_incorrect)
    View moneyIncorrect;
    @BindView(R.id.tipoff)
    View tipoff;
    @BindView(R.id.failure)
    View failure;
    @BindView(R.id.help)
    View help;
    @BindView(R.id.searchLocation)
    View searchLocation;
    @BindView(R.id.feedback)
    View feedback;


    public HomMapMenuPopView(Context context) {
        super(context);
        init(context, null);
    }

    public HomMapMenuPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this view as root attaches the menu items directly under it. Binding has
        // to come after inflation or the lookups find nothing.
        LayoutInflater.from(context).inflate(R.layout.pop_window_home_map_menu, this);
        ButterKnife.bind(this, this);
        // The charge-the-bike item starts hidden and nothing here shows it again, though it still
        // receives the shared listener.
        chargeBike.setVisibility(GONE);
    }


    /**
     * One listener serves every item, hidden ones included. Passing null removes all the handlers.
     */
    public void setOnItemClickListener(OnClickListener listener) {
        seasonTicket.setOnClickListener(listener);
        chargeBike.setOnClickListener(listener);
        chargePhone.setOnClickListener(listener);
        moneyIncorrect.setOnClickListener(listener);
        tipoff.setOnClickListener(listener);
        failure.setOnClickListener(listener);
        help.setOnClickListener(listener);
        searchLocation.setOnClickListener(listener);
        feedback.setOnClickListener(listener);
    }

    public void showMoneyIncorrectButton() {
        // The null check skips the change when the field is not bound.
        if (moneyIncorrect != null) {
            moneyIncorrect.setVisibility(VISIBLE);
        }
    }

    public void hideMoneyIncorrectButton() {
        if (moneyIncorrect != null) {
            moneyIncorrect.setVisibility(GONE);
        }
    }
}
