/*
 * Lets the user type a bike code while a ZBar camera preview runs behind the entry field, then
 * looks the bike up and decides whether it may be confirmed. The purpose stored by newInstance is
 * read in onCreate and then picks the title and intro in setupViews and the checks in requestBike.
 * Filling the PinEntryView hides the keyboard and, after a delay, calls requestBike, which shows
 * the result in a ViewSwitcher and enables or disables the bottom button. That button hands mBike
 * to the host's FragmentCommunicateListener. The flash flag is shared by the navigation-bar
 * toggle, onResume and onPause.
 */
package com.renladex.bike.ui.unlock;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindString;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.home.BikeManager;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bratarel.loginlib.ui.BaseUiFragment;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.InputMethodUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.philio.pinentry.PinEntryView;

import rx.functions.Action1;

public class InputBikeCodeFragment extends BaseUiFragment {
    static final String TAG = "InputBikeCodeFragment";
    /**
     * Because this is false, the distance comparison in requestBike always applies whenever a
     * location is available.
     */
    private static final boolean SKIP_DISTANCE_CHECK = false;
    @BindString(R.string.please_input_bikecode_10) String please_input_bike_code;
    /**
     * Stores the purpose under "bike_code_purpose", which onCreate reads back; pass one of the
     * PURPOSE_ constants.
     */
    public static InputBikeCodeFragment newInstance( int purpose) {
        InputBikeCodeFragment f = new InputBikeCodeFragment();
        Bundle args = new Bundle();
        args.putInt("bike_code_purpose", purpose);
        f.setArguments(args);
        return f;
    }

    /**
     * Source-only annotation, so it lets lint limit mPurpose to the four PURPOSE_ values and has
     * no runtime effect.
     */
    @IntDef({
            PURPOSE_NONE,
            PURPOSE_INPUT_TO_UNLOCK,
            PURPOSE_INPUT_TO_UNLOCK_EVALUATE,
            PURPOSE_INPUT_TO_CHARGE
    })
    @Retention(RetentionPolicy.SOURCE)
    private @interface Purpose {
    }

    public static final int PURPOSE_NONE = 0;
    public static final int PURPOSE_INPUT_TO_UNLOCK = 1;
    public static final int PURPOSE_INPUT_TO_UNLOCK_EVALUATE = 2;
    public static final int PURPOSE_INPUT_TO_CHARGE = 3;


    /**
     * Set once in onCreate, before onCreateView runs setupViews, which depends on it.
     */
    private @Purpose int mPurpose;

    private ZBarScannerView mScannerView;
    /**
     * Reapplied in onResume because the camera is reopened there, and forced off in onPause so
     * each resume starts unlit.
     */
    private boolean mFlash;
    PinEntryView pinEntryView;
    TextView btnBottom;
    /**
     * The host activity, cast in onAttach; it receives the confirmed bike.
     */
    private FragmentCommunicateListener mFragmentListener;

    /**
     * Set as soon as a lookup returns a bike, even one that later checks reject, so the button's
     * enabled state rather than this null check decides whether confirming is possible.
     */
    private Bike mBike;
    private ViewSwitcher viewSwitcher;
    private TextView tvCodeError;
    private TextView mRightView;

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the interface fails here at attach time, with the host named in the
            // message, rather than later when the user confirms.
            mFragmentListener = (FragmentCommunicateListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement FragmentCommunicateListener");
        }
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments and a missing key both give PURPOSE_NONE (0).
        mPurpose = getArguments() != null ? getArguments().getInt("bike_code_purpose", 0) : PURPOSE_NONE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The label, colour and mFlash change together. mScannerView is assigned later in this
        // method but is only used on click, by which time it exists.
        mRightView = getNavigationBar().addRightView(getString(R.string.P1_2_S1_1), new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mFlash) {
                    mFlash = false;
                    ((TextView) v).setText(R.string.P1_2_S1_1);
                    ((TextView) v).setTextColor(ContextCompat.getColor(v.getContext(), R.color.text_light_purple));
                } else {
                    mFlash = true;
                    ((TextView) v).setText(R.string.P1_2_1_S2_1);
                    ((TextView) v).setTextColor(ContextCompat.getColor(v.getContext(), R.color.yellow_2));
                }
                mScannerView.setFlash(mFlash);
            }
        });

        // Inflated into the base fragment's containerView. setupViews must run before the scanner
        // is added because it assigns the views the listeners use.
        View contentView = inflater.inflate(R.layout.activity_input_to_unlock, containerView);
        setupViews(contentView);

        mScannerView = new ZBarScannerView(getContext());
        ((ViewGroup) contentView.findViewById(R.id.content_frame)).addView(mScannerView);

        return v;
    }

    @Override public void onResume() {
        super.onResume();
        // No result handler is set, so the preview delivers no scan results to this fragment.
        mScannerView.setResultHandler(null);
        mScannerView.startCamera(-1);
        mScannerView.setFlash(mFlash);

        // Posted so that focus and the soft keyboard are requested after the view is attached and
        // laid out.
        pinEntryView.post(new Runnable() {
            @Override public void run() {
                pinEntryView.requestFocus();
                InputMethodUtil.showSoftKeyboard(pinEntryView.getFocusedChild());
            }
        });
    }

    @Override public void onPause() {
        super.onPause();
        // Clicking goes through the toggle listener, so flash, label and colour are all reset
        // before the camera stops.
        if(mFlash){
            mRightView.performClick();
        }
        mScannerView.stopCamera();
    }

    private void setupViews(View contentView) {
        // The keyboard is hidden first and back is pressed 100 ms later; the getActivity check
        // covers a fragment detached during that wait.
        getNavigationBar().setOnBackClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                InputMethodUtil.hideSoftKeyboard(pinEntryView);
                v.postDelayed(new Runnable() {
                    @Override public void run() {
                        if(getActivity() != null) getActivity().onBackPressed();
                    }
                }, 100);
            }
        });
        pinEntryView = (PinEntryView) contentView.findViewById(R.id.pin_entry_view);
        pinEntryView.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // PinEntryView hands its text to a TextWatcher; the code is complete once it fills the
            // field's length limit (the view's digit count).
            @Override public void afterTextChanged(Editable s) {
                // Requires the field's first filter to be a LengthFilter; for example, with a
                // limit of 6, typing the sixth character passes completed as true.
                onPinTextChanged(s.toString(), s.length() == ((InputFilter.LengthFilter) s.getFilters()[0]).getMax());
            }

            public void onPinTextChanged(final String text, boolean completed) {
                // Any edit that leaves the field short disables confirming until a new lookup
                // succeeds.
                if (!completed) {
                    btnBottom.setEnabled(false);
                } else {
                    InputMethodUtil.hideSoftKeyboard(pinEntryView);
                    // The lookup waits 800 ms after the keyboard is hidden and is skipped if the
                    // fragment has lost its context. Each time the field is filled, another
                    // request is posted.
                    pinEntryView.postDelayed(new Runnable() {
                        @Override public void run() {
                            if (getContext() != null) requestBike(text);
                        }
                    }, 800);
                }
            }
        });

        btnBottom = (TextView) contentView.findViewById(R.id.btn_bottom);
        btnBottom.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mBike != null)
                    mFragmentListener.onInputBikeCodeConfirmed(mBike);
            }
        });

        viewSwitcher = (ViewSwitcher) contentView.findViewById(R.id.view_switcher);
        TextView tvUnlockIntro = (TextView) contentView.findViewById(R.id.tv_unlock_intro);
        tvUnlockIntro.setText(Html.fromHtml(getString(R.string.P1_2_1_S2_2)));
        tvCodeError = (TextView) contentView.findViewById(R.id.tv_code_error);

        // An unknown purpose falls through to the PURPOSE_NONE branch.
        switch (mPurpose) {
            case PURPOSE_INPUT_TO_UNLOCK:
            case PURPOSE_INPUT_TO_UNLOCK_EVALUATE:
                getNavigationBar().setTitleText(R.string.P1_2_1_S1_1);
                tvUnlockIntro.setVisibility(View.VISIBLE);
                ImageView ivInputIntro = (ImageView) contentView.findViewById(R.id.iv_input_intro);
                // PURPOSE_INPUT_TO_UNLOCK gets the qr intro drawable and
                // PURPOSE_INPUT_TO_UNLOCK_EVALUATE the bt one.
                ivInputIntro.setImageResource(mPurpose == InputBikeCodeFragment.PURPOSE_INPUT_TO_UNLOCK ?
                        R.drawable.input_to_unlock_qr_intro : R.drawable.input_to_unlock_bt_intro);
                break;
            case PURPOSE_INPUT_TO_CHARGE:
                getNavigationBar().setTitleText(R.string.title_input_to_charge);
                tvUnlockIntro.setVisibility(View.GONE);
                break;
            default:
            case PURPOSE_NONE:
                getNavigationBar().setTitleText(R.string.P1_2_S1_2);
                tvUnlockIntro.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows a loading dialog and queries ApiClient.requestGetBikes by code, passing the context's
     * toString as the first argument. It takes the first returned bike, then runs the checks in
     * order: order kind, billing-rule kind, then distance. The first failing check shows the error
     * panel and stops.
     */
    final void requestBike(String bikeCode) {
        showLoadingDialog(getContext());
        com.renladex.bike.model.request.Bike body = new com.renladex.bike.model.request.Bike();
        body.bikeCode = bikeCode;
        ApiClient.requestGetBikes(getContext().toString(), body).subscribe(new Action1<GetBikesResponse>() {
            @Override public void call(GetBikesResponse response) {
                dismisLoading();

                // A null first item is treated as an unknown code.
                Bike inputBike = ListUtil.getFirst(response.data.items);
                if (inputBike == null) {
                    // Child 1 is the panel holding tvCodeError, and child 0 is the normal view.
                    viewSwitcher.setDisplayedChild(1);
                    tvCodeError.setText(R.string.P1_2_1_S2_3);
                    btnBottom.setEnabled(false);

                } else {
                    btnBottom.setEnabled(true);
                    mBike = inputBike;

                    // All three input purposes share the same checks; PURPOSE_NONE only shows
                    // child 0 and keeps the button enabled.
                    switch (mPurpose) {
                        case PURPOSE_INPUT_TO_UNLOCK:
                        case PURPOSE_INPUT_TO_UNLOCK_EVALUATE:
                        case PURPOSE_INPUT_TO_CHARGE:
                            Order.Item curOrder = BikeManager.getInstance().getCurOrder();
                            Bike curBike = BikeManager.getInstance().getCurBike();
                            // Rejects a bike whose kind differs from the current bike's while a
                            // pending order that is not single-bike exists. The message depends on
                            // whether the input kind equals 2.
                            if (curOrder != null && !BikeManager.orderIsSingleBike(curOrder)
                                    && OrderStatus.Pending.equals(curOrder.status) && curBike != null && inputBike.kind != curBike.kind) {
                                viewSwitcher.setDisplayedChild(1);
                                tvCodeError.setText(2 == inputBike.kind ?
                                        R.string.error_input_unlock_bt_while_selected_qr : R.string.error_input_unlock_qr_while_selected_bt);
                                btnBottom.setEnabled(false);
                                // Leaves the switch, so the later checks and the distance test are
                                // skipped.
                                break;
                            }

                            RentalBillingRules.Item curRentalBillingRules = BikeManager.getInstance().getCurRentalBillingRules();
                            // Applies only when there is no current order: a selected billing rule
                            // that is not single-bike must match the input bike's kind.
                            if (null == curOrder && null != curRentalBillingRules && !BikeManager.billingCodeIsSingleBike(curRentalBillingRules.code) && inputBike.kind != curRentalBillingRules.bikeKind) {
                                viewSwitcher.setDisplayedChild(1);
                                tvCodeError.setText(2 == inputBike.kind ?
                                        R.string.error_input_unlock_bt_while_selected_qr : R.string.error_input_unlock_qr_while_selected_bt);
                                btnBottom.setEnabled(false);
                                break;
                            }


                            LocationInfo appLocation = MainApplication.getApplication().getAppLocation();

                            // Without a location the distance is not checked; the normal panel is
                            // shown and the button stays enabled from above.
                            if (null == appLocation){
                                DebugLog.d("没有获取到定位, 不判断距离.");
                                viewSwitcher.setDisplayedChild(0);
                                break;
                            }

                            // AMapUtils.calculateLineDistance returns the straight-line distance
                            // in metres between the bike and the user.
                            float distance = AMapUtils.calculateLineDistance(
                                    new LatLng(inputBike.latitude, inputBike.longitude, false),
                                    new LatLng(appLocation.getLatitude(), appLocation.getLongitude(), false));
                            // For example, with a setting of 100, a distance of 150 shows
                            // P1_2_1_S2_4 and disables confirming, while 80 shows the normal
                            // panel.
                            if (!SKIP_DISTANCE_CHECK &&
                                    distance > AppSettings.getInstance().getAppSettings().distanceBetweenPeopleAndBike) {
                                viewSwitcher.setDisplayedChild(1);
                                tvCodeError.setText(R.string.P1_2_1_S2_4);
                                btnBottom.setEnabled(false);
                            } else {
                                viewSwitcher.setDisplayedChild(0);
                                btnBottom.setEnabled(true);
                            }
                            break;
                        default:
                            viewSwitcher.setDisplayedChild(0);
                            break;
                    }
                }

            }
        }, new Action1<Throwable>() {
            // On failure the throwable's message is toasted and confirming is disabled; the
            // displayed panel and mBike are left as they were.
            @Override public void call(Throwable throwable) {
                dismisLoading();

                ToastUtil.showToast(throwable.getMessage());
                btnBottom.setEnabled(false);
            }
        });
    }

}
