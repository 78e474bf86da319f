/*
 * Binds MainActivity's view fields to views in a layout, wires click handlers, and undoes all of
 * it on unbind. The constructor looks up each required id under the source view, casts it to the
 * field's type and assigns it on the target. Seven views also get a debouncing click listener that
 * calls a target method. Those seven views are kept in private fields because unbind must clear
 * their listeners after the target's fields are nulled. The constructor runs before unbind, and
 * unbind may run only once: a second call throws.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.home.HomeAroundBike;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.weight.DrawerStepView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.ui.widget.NavigationBar;

import hollowsoft.slidingdrawer.SlidingDrawer;

/**
 * The type parameter lets a subclass of MainActivity be bound, but only fields declared on
 * MainActivity are touched.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
    /**
     * The activity whose fields are bound. It becomes null after unbind, which is how a repeated
     * unbind is detected.
     */
    protected T target;
    /**
     * Views that received click listeners, held only so unbind can detach those listeners. Four of
     * them (my location, customer service, more service and message) have no target field and are
     * reachable only through these.
     */
    private View viewMapRefreshContainer;
    private View viewMapRecommendedBikeStation;
    private View viewRideArea;
    private View viewMapMyLocation;
    private View viewMapCustomerService;
    private View viewMoreService;
    private View viewMessage;

    /**
     * Marked for the UI thread because it reads views and sets listeners on them.
     */
    @UiThread
    public MainActivity_ViewBinding(T target, View source) {
        this.target = target;
        // findRequiredViewAsType throws an exception naming the field when the id is absent under
        // source or the view has another type, so a layout missing any of these ids cannot be
        // bound.
        target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        target.leftDrawer = Utils.findRequiredViewAsType(source, R.id.main_drawer_layout_drawer, "field 'leftDrawer'", ViewGroup.class);
        target.mTopUseBikeView = Utils.findRequiredViewAsType(source, R.id.home_top, "field 'mTopUseBikeView'", HomeTopPopWindow.class);
        target.viewSwitcherBtnMapTop = Utils.findRequiredViewAsType(source, R.id.view_switcher_btn_map_top, "field 'viewSwitcherBtnMapTop'", ViewSwitcher.class);
        target.btnMapTopHangTag = Utils.findRequiredViewAsType(source, R.id.btn_map_top_hang_tag, "field 'btnMapTopHangTag'", ImageView.class);
        target.btnQrLockHangTag = Utils.findRequiredViewAsType(source, R.id.hang_tag_qr_lock, "field 'btnQrLockHangTag'", ImageView.class);
        target.btnMapTop = Utils.findRequiredViewAsType(source, R.id.btn_map_top, "field 'btnMapTop'", TextView.class);
        target.btnMapMainContainer = Utils.findRequiredViewAsType(source, R.id.main_button_container, "field 'btnMapMainContainer'", ViewGroup.class);
        target.mapArea = Utils.findRequiredViewAsType(source, R.id.map_area, "field 'mapArea'", ViewGroup.class);
        target.mapContainer = Utils.findRequiredViewAsType(source, R.id.map_container, "field 'mapContainer'", ViewGroup.class);
        // A view that has both a field and a click method is looked up once as a plain View, then
        // cast for the field, and that same object gets the listener. The description names both,
        // so a failure message mentions each.
        View view = Utils.findRequiredView(source, R.id.map_refresh_container, "field 'mapRefreshContainer' and method 'onClickMapRefresh'");
        target.mapRefreshContainer = Utils.castView(view, R.id.map_refresh_container, "field 'mapRefreshContainer'", ViewGroup.class);
        this.viewMapRefreshContainer = view;
        // DebouncingOnClickListener drops clicks that arrive before it re-enables itself on the
        // main thread, so a rapid double tap calls onClickMapRefresh once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                // target here is the constructor parameter, not this.target, so the listener keeps
                // calling the activity until unbind removes it.
                target.onClickMapRefresh();
            }
        });
        target.ivMapRefresh = Utils.findRequiredViewAsType(source, R.id.iv_map_refresh, "field 'ivMapRefresh'", ImageView.class);
        // Same lookup, cast and listen sequence as the refresh container, with clicks going to
        // onClickMapRecommendedStation.
        view = Utils.findRequiredView(source, R.id.iv_map_recommended_bike_station, "field 'ivMapRecommendedBikeStation' and method 'onClickMapRecommendedStation'");
        target.ivMapRecommendedBikeStation = Utils.castView(view, R.id.iv_map_recommended_bike_station, "field 'ivMapRecommendedBikeStation'", ImageView.class);
        this.viewMapRecommendedBikeStation = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClickMapRecommendedStation();
            }
        });
        // cbMapMenu is the checkbox that MainActivity$4 unchecks on every menu click.
        target.cbMapMenu = Utils.findRequiredViewAsType(source, R.id.check_box_map_menu, "field 'cbMapMenu'", CheckBox.class);
        target.stepView = Utils.findRequiredViewAsType(source, R.id.stepview, "field 'stepView'", DrawerStepView.class);
        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
        target.personalTopAdsView = Utils.findRequiredViewAsType(source, R.id.ads_personal_top, "field 'personalTopAdsView'", ViewGroup.class);
        target.personalBottomAdsView = Utils.findRequiredViewAsType(source, R.id.ads_personal_bottom, "field 'personalBottomAdsView'", ViewGroup.class);
        target.homeMarqueeAdsView = Utils.findRequiredViewAsType(source, R.id.ads_home_marquee, "field 'homeMarqueeAdsView'", ViewGroup.class);
        target.homeTopAdsView = Utils.findRequiredViewAsType(source, R.id.ads_home_top, "field 'homeTopAdsView'", ViewGroup.class);
        target.homeMiddleAdsView = Utils.findRequiredViewAsType(source, R.id.ads_home_middle, "field 'homeMiddleAdsView'", ViewGroup.class);
        // The field name and the click method differ here: the view is stored as mIVRideArea, and
        // clicks call onClickMapRideArea.
        view = Utils.findRequiredView(source, R.id.btn_ride_area, "field 'mIVRideArea' and method 'onClickMapRideArea'");
        target.mIVRideArea = Utils.castView(view, R.id.btn_ride_area, "field 'mIVRideArea'", ImageView.class);
        this.viewRideArea = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClickMapRideArea();
            }
        });
        // The radio controls, the station-tip drawer pieces and the around-bike views are bound as
        // fields only and get no listener from this class.
        target.mRGTopCheck = Utils.findRequiredViewAsType(source, R.id.rgCheck, "field 'mRGTopCheck'", RadioGroup.class);
        target.mRBBike = Utils.findRequiredViewAsType(source, R.id.rbCheckBike, "field 'mRBBike'", RadioButton.class);
        target.mRBStation = Utils.findRequiredViewAsType(source, R.id.rbCheckStation, "field 'mRBStation'", RadioButton.class);
        target.mStationTipDrawer = Utils.findRequiredViewAsType(source, R.id.vsdStationTipDrawer, "field 'mStationTipDrawer'", SlidingDrawer.class);
        target.mIVStationTipHandle = Utils.findRequiredViewAsType(source, R.id.ivStationTipHandle, "field 'mIVStationTipHandle'", ImageView.class);
        target.mTVStationTipContent = Utils.findRequiredViewAsType(source, R.id.tvStationTipContent, "field 'mTVStationTipContent'", TextView.class);
        target.mTVAroundBike = Utils.findRequiredViewAsType(source, R.id.btnAroundBike, "field 'mTVAroundBike'", TextView.class);
        target.mAroundBike = Utils.findRequiredViewAsType(source, R.id.aroundBike, "field 'mAroundBike'", HomeAroundBike.class);
        target.mBtnMustRead = Utils.findRequiredViewAsType(source, R.id.btnMustRead, "field 'mBtnMustRead'", ViewGroup.class);
        target.mTVMustRead = Utils.findRequiredViewAsType(source, R.id.tvMustRead, "field 'mTVMustRead'", TextView.class);
        // From here on, the views have a click method but no target field, so the local view is
        // the only reference kept, here in viewMapMyLocation.
        view = Utils.findRequiredView(source, R.id.btn_map_my_location, "method 'onClickMapMyLocation'");
        this.viewMapMyLocation = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClickMapMyLocation();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_map_customer_service, "method 'onClickMapCustomerService'");
        this.viewMapCustomerService = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClickMapCustomerService();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_more_service, "method 'onClickMapMoreService'");
        this.viewMoreService = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClickMapMoreService();
            }
        });
        // Last of the seven listened views; unbind detaches them in the same order they are wired
        // here.
        view = Utils.findRequiredView(source, R.id.rl_message, "method 'onClickMessage'");
        this.viewMessage = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClickMessage();
            }
        });
    }

    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target null and throws instead of touching views that are already
        // detached.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clears the same 33 fields the constructor assigned, so the activity drops its view
        // references.
        target.navigationBar = null;
        target.mDrawerLayout = null;
        target.leftDrawer = null;
        target.mTopUseBikeView = null;
        target.viewSwitcherBtnMapTop = null;
        target.btnMapTopHangTag = null;
        target.btnQrLockHangTag = null;
        target.btnMapTop = null;
        target.btnMapMainContainer = null;
        target.mapArea = null;
        target.mapContainer = null;
        target.mapRefreshContainer = null;
        target.ivMapRefresh = null;
        target.ivMapRecommendedBikeStation = null;
        target.cbMapMenu = null;
        target.stepView = null;
        target.avatar = null;
        target.personalTopAdsView = null;
        target.personalBottomAdsView = null;
        target.homeMarqueeAdsView = null;
        target.homeTopAdsView = null;
        target.homeMiddleAdsView = null;
        target.mIVRideArea = null;
        target.mRGTopCheck = null;
        target.mRBBike = null;
        target.mRBStation = null;
        target.mStationTipDrawer = null;
        target.mIVStationTipHandle = null;
        target.mTVStationTipContent = null;
        target.mTVAroundBike = null;
        target.mAroundBike = null;
        target.mBtnMustRead = null;
        target.mTVMustRead = null;
        // Listeners are removed before the references are dropped because each one captures the
        // activity; leaving them in place would let the views keep calling and holding it.
        this.viewMapRefreshContainer.setOnClickListener(null);
        this.viewMapRefreshContainer = null;
        this.viewMapRecommendedBikeStation.setOnClickListener(null);
        this.viewMapRecommendedBikeStation = null;
        this.viewRideArea.setOnClickListener(null);
        this.viewRideArea = null;
        this.viewMapMyLocation.setOnClickListener(null);
        this.viewMapMyLocation = null;
        this.viewMapCustomerService.setOnClickListener(null);
        this.viewMapCustomerService = null;
        this.viewMoreService.setOnClickListener(null);
        this.viewMoreService = null;
        this.viewMessage.setOnClickListener(null);
        this.viewMessage = null;
        // Cleared last, this marks the binding as spent for the check at the top.
        this.target = null;
    }
}
