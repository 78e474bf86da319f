/*
 * A FrameLayout holding the home screen's top area: an address view, a bike-info view and a
 * subscribe view, inflated from layout_home_top_unuse. refresh reads the current order and bike
 * from BikeManager and then asks each child to refresh itself. reset asks each child to reset.
 * Both rely on the bindings that initView makes, so they work only after construction. The
 * instance is also registered on SDKEventBus for Boolean events.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.ui.MainActivity;
import com.bratarel.loginlib.event.SDKEventBus;

import rx.Subscription;

public class HomeTopUnUse extends FrameLayout {
    @BindView(R.id.home_top_address)
    TopViewAddressView mTopViewAddressView;
    @BindView(R.id.home_top_bikeinfo)
    TopBikeInfoView mTopBikeInfoView;
    @BindView(R.id.home_home_top_subscribe)
    HomeTopSubscribeView mHomeTopSubscribeView;
    private Subscription refreshSubscription;
    private Order.Item order;
    private Bike bike;
    private MainActivity activity;

    public HomeTopUnUse(Context context) {
        super(context);
        initView();
    }

    public HomeTopUnUse(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeTopUnUse(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HomeTopUnUse(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Every constructor ends here, so each instance inflates its layout, binds its fields and
     * registers itself on SDKEventBus; detaching unregisters it and reattaching registers it again.
     */
    private void initView() {
        // The activity comes from a static accessor, so it is whatever MainActivity instance
        // exists when this view is built.
        activity = MainActivity.getInstance();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_unuse, this);
        // This view is both target and source because the layout was inflated straight into it.
        // Binding any earlier would fail, since the bindings require every child id to be present.
        ButterKnife.bind(this, this);
        SDKEventBus.getDefault().register(this);
        addOnAttachStateChangeListener(new EventBusWhileAttached());
    }

    public void onEvent(Boolean isEvent) {
    }

    private HomeTopPopWindow homeTopPopWindow;

    public void setHomeTopPopWindow(HomeTopPopWindow homeTopPopWindow) {
        this.homeTopPopWindow = homeTopPopWindow;
    }

    public TopViewAddressView getTopViewAddressView() {
        return mTopViewAddressView;
    }

    public TopBikeInfoView getTopBikeInfoView() {
        return mTopBikeInfoView;
    }

    public HomeTopSubscribeView getmHomeTopSubscribeView() {
        return mHomeTopSubscribeView;
    }

    public void refresh() {
        // Stores the current order and bike, then refreshes the children in a fixed order:
        // subscribe, address, bike info.
        order = BikeManager.getInstance().getCurOrder();
        bike = BikeManager.getInstance().getCurBike();
        getmHomeTopSubscribeView().refresh();
        getTopViewAddressView().refresh();
        getTopBikeInfoView().refersh();
    }

    public void reset() {
        // Resets the same three children in the same order as refresh.
        getmHomeTopSubscribeView().reset();
        getTopViewAddressView().reset();
        getTopBikeInfoView().reset();
    }
}
