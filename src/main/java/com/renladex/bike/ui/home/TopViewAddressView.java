/*
 * A header view that shows a start and an end address in two text fields, with a ViewSwitcher that
 * holds either the edit icon or a battery and bike-type panel. All four constructors run initView,
 * which inflates the layout, binds the child views and registers with SDKEventBus. refresh reads
 * the current bike from BikeManager, fills the panel when there is one, and otherwise switches
 * back to the edit icon. Taps on either address field show a HomeTopTipsPopWindow under that field
 * with its text. A tap on the edit icon opens SearchLocationActivity with the stored start
 * address.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.renladex.bike.R;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.SearchLocationActivity;
import com.renladex.bike.ui.weight.BatteryView;
import com.bratarel.loginlib.event.SDKEventBus;

public class TopViewAddressView extends RelativeLayout {

    @BindView(R.id.iv_edit)
    ImageView editAddress;

    @BindView(R.id.et_start)
    EditText etStart;

    @BindView(R.id.et_end)
    EditText etEnd;


    @BindView(R.id.vs_battery_edit)
    ViewSwitcher batteryViewSwitcher;

    @BindView(R.id.batteryView)
    public BatteryView batteryView;

    @BindView(R.id.iv_bike_type)
    public ImageView ivBikeType;

    @BindView(R.id.tv_bike_type)
    public TextView tvBikeType;

    /**
     * Set only through setStartAddress and setEndAddress; startLatLngAddress is what editAddress
     * hands to the search screen.
     */
    private LatLngAddress endLatLngAddress, startLatLngAddress;


    public TopViewAddressView(Context context) {
        super(context);
        initView();
    }

    public TopViewAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TopViewAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TopViewAddressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * The inflate must come before ButterKnife.bind, because binding looks up the ids among the
     * children that were just inflated. If a required id is missing from the layout, bind throws.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_address, this);
        ButterKnife.bind(this, this);
        SDKEventBus.getDefault().register(this);
        addOnAttachStateChangeListener(new EventBusWhileAttached());
    }

    private Bike bike;
    private Order.Item order;


    public void onEvent(OrderStateEvent event) {
    }


    /**
     * With a bike, battery and unlock type are filled: kind 1 shows the scan drawable and text,
     * and any other kind shows Bluetooth. Without a bike the edit icon is shown. refresh never
     * calls showBattery itself, so a caller must do that to reveal the panel.
     */
    public void refresh() {
        order = BikeManager.getInstance().getCurOrder();
        bike = BikeManager.getInstance().getCurBike();
        if (bike != null) {
            batteryView.setBatteryQuantity(bike.powerBattery, null, null, null);
            if (bike.kind == 1) {
                ivBikeType.setImageResource(R.drawable.home_top_unlock_by_scan);
                tvBikeType.setText(R.string.scan_unlock_bike);
            } else {
                ivBikeType.setImageResource(R.drawable.home_top_unlock_by_bluetooth);
                tvBikeType.setText(R.string.bluetooth_unlock_bike);
            }
        } else {
            showEditAddress();
        }
    }

    /**
     * Comparing the current child with editAddress makes repeated calls harmless: a second
     * showBattery finds the panel already shown and does nothing, where a bare showNext would
     * switch back.
     */
    public void showBattery() {
        if (editAddress == batteryViewSwitcher.getCurrentView()) {
            batteryViewSwitcher.showNext();
        }
    }


    public void reset() {
        showEditAddress();
    }

    /**
     * This is the inverse of showBattery, guarded the same way, so it only advances when the edit
     * icon is not the current child.
     */
    public void showEditAddress() {
        if (editAddress != batteryViewSwitcher.getCurrentView()) {
            batteryViewSwitcher.showNext();
        }
    }

    @OnClick(R.id.et_start)
    void startEditClick() {
        // A new popup is built on every click, unlike the end field, which reuses one instance.
        // The x offset of left padding lines the popup up with the text, and -10 lifts it slightly
        // toward the field.
        HomeTopTipsPopWindow popWindow = new HomeTopTipsPopWindow(MainActivity.getInstance());
        popWindow.setAddress(etStart.getText().toString());
        popWindow.showAsDropDown(etStart, etStart.getPaddingLeft(), -10);
    }

    @OnClick(R.id.iv_edit)
    void editAddress() {
        // MainActivity's static instance launches the search, and REQUEST_CODE_EDITLOCATION lets
        // MainActivity tell this result apart.
        SearchLocationActivity.launchFromForResult(MainActivity.getInstance(), startLatLngAddress, false, MainActivity.REQUEST_CODE_EDITLOCATION, null);
    }

    /**
     * Created lazily on the first end-field click and reused for each later one.
     */
    private HomeTopTipsPopWindow mEndDetailAddressWnd;

    @OnClick(R.id.et_end)
    void endEditClick() {
        if (null == mEndDetailAddressWnd) {
            mEndDetailAddressWnd = new HomeTopTipsPopWindow(MainActivity.getInstance());
        }
        mEndDetailAddressWnd.setAddress(etEnd.getText().toString());
        mEndDetailAddressWnd.showAsDropDown(etEnd, etEnd.getPaddingLeft(), -10);
    }

    /**
     * Opens the end popup on ACTION_DOWN. Returning false leaves the touch unconsumed, so the
     * EditText's own handling and its click listener still get the event.
     */
    @OnTouch(R.id.et_end)
    boolean endEditTouch(View v, MotionEvent ev) {
        if (v.getId() == R.id.et_end && ev.getAction() == MotionEvent.ACTION_DOWN) {
            endEditClick();
        }
        return false;
    }


    /**
     * The argument must be non-null because it is dereferenced. An empty or null address falls
     * back to the name. For example, address "" with name "Gate A" shows "Gate A", and a non-empty
     * address is shown as is.
     */
    public void setStartAddress(LatLngAddress latLngAddress) {
        startLatLngAddress = latLngAddress;
        if(TextUtils.isEmpty(latLngAddress.getAddress())){
            etStart.setText(latLngAddress.getName());
        } else if(!TextUtils.isEmpty(latLngAddress.getAddress())) {
            etStart.setText(latLngAddress.getAddress());
        }else{
            etEnd.setText("未知");
        }
    }

    public void setEndAddress(LatLngAddress latLngAddress) {
        endLatLngAddress = latLngAddress;
        if(TextUtils.isEmpty(endLatLngAddress.getAddress())){
            etEnd.setText(endLatLngAddress.getName());
        } else if(!TextUtils.isEmpty(endLatLngAddress.getAddress())) {
            etEnd.setText(endLatLngAddress.getAddress());
        }else{
            etEnd.setText("未知");
        }
    }


    /**
     * The bike code goes into the start field. A null or empty code shows the fixed fallback text
     * instead.
     */
    public void setBikeCode(String code) {
        if(!TextUtils.isEmpty(code)){
            etStart.setText(code);
        }else{
            etStart.setText("未知");
        }
    }

    /**
     * Routes through setEndAddress, so the bike location shares the end field and
     * endLatLngAddress.
     */
    public void setBikeLocation(LatLngAddress latLngAddress) {
        setEndAddress(latLngAddress);
    }
}
