/*
 * Runs a full-screen QR scan for a bike code. A ZBar camera view is placed in the layout, and each
 * decoded result is parsed into a bike code. That code is looked up through ApiClient, and the
 * bike found is handed to the host through FragmentCommunicateListener. The camera is started in
 * onResume and stopped in onPause; while any dialog covers the preview it is stopped with
 * stopScanner and restarted with setupScanner from the dialog's dismiss listener. The purpose
 * argument picks the title, help behaviour, icon and whether the billing-type buttons show, and
 * those buttons store the chosen billing rule in BikeManager.
 */
package com.renladex.bike.ui.unlock;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.model.request.Bike;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.dialog.BikeMthodDialog;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.BikeCodeUtil;
import com.renladex.bike.util.GlobalStuff;
import com.bratarel.loginlib.ui.BaseFragment;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import rx.functions.Action1;

public class FullScannerFragment extends BaseFragment
        implements ZBarScannerView.ResultHandler {

    /**
     * Because this is true, handleResult always schedules resumeCameraPreview two seconds after a
     * result, so decoding continues after each scan.
     */
    private final static boolean RESUME_PREVIEW_AFTER_HANDLE_RESULT = true;

    private final static int REQUEST_CODE_INPUT_BIKE_CODE = GlobalStuff.getFreshInt();

    /**
     * Bundle keys under which onCreate looks for saved scanner settings; without a saved bundle
     * the defaults set there are used.
     */
    private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
    private static final String FLASH_STATE = "FLASH_STATE";
    private static final String SELECTED_FORMATS = "SELECTED_FORMATS";
    private static final String CAMERA_ID = "CAMERA_ID";

    /**
     * Created in afterViews; onResume, setupScanner and stopScanner all dereference it, so none of
     * them may run before afterViews.
     */
    private ZBarScannerView mScannerView;

    /**
     * Mirrors the torch checkbox: the checkbox listener is the only place it changes after
     * onCreate, and stopScanner unchecks the box, which drives it back to false.
     */
    private boolean mFlash;
    private boolean mAutoFocus;
    private ArrayList<Integer> mSelectedIndices;
    /**
     * Stays -1 unless a saved value replaces it, and is passed unchanged to every startCamera
     * call.
     */
    private int mCameraId = -1;
    private CheckBox cbTorch;
    private TextView tvTitle;
    private View helpView;
    private TextView tvInputCode;
    private View bikeMethod;

    /**
     * Read from the "bike_code_purpose" argument, 0 when absent; setupViews branches on 1, 2, 3
     * and everything else, and only 1 can show the billing-type selector.
     */
    private int mPurpose;

    @Deprecated
    private static final String INTENT_KEY_SCAN_RESULT = "scan_result";

    /**
     * Assigned in onAttach from the host context; it receives the bike found by a lookup and the
     * request to open manual code entry.
     */
    FragmentCommunicateListener mFragmentListener;

    /**
     * The purpose goes into the arguments bundle rather than a field so it survives fragment
     * recreation; onCreate reads it back.
     */
    public static FullScannerFragment newInstance(int purpose) {
        FullScannerFragment fragment = new FullScannerFragment();

        Bundle args = new Bundle();
        args.putInt("bike_code_purpose", purpose);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here at attach time, with the context
        // named in the message, instead of later when a scan succeeds.
        try {
            mFragmentListener = (FragmentCommunicateListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement FragmentCommunicateListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without saved state the scanner starts with flash off, autofocus on, no saved format
        // indices and camera id -1.
        if (savedInstanceState != null) {
            mFlash = savedInstanceState.getBoolean(FLASH_STATE, false);
            mAutoFocus = savedInstanceState.getBoolean(AUTO_FOCUS_STATE, true);
            mSelectedIndices = savedInstanceState.getIntegerArrayList(SELECTED_FORMATS);
            mCameraId = savedInstanceState.getInt(CAMERA_ID, -1);
        } else {
            mFlash = false;
            mAutoFocus = true;
            mSelectedIndices = null;
            mCameraId = -1;
        }

        mPurpose = getArguments() == null ? 0 : getArguments().getInt("bike_code_purpose", 0);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_full_scanner;
    }

    private View previewMask;
    private View cropViewGrid;

    @Override
    protected void afterViews() {

        cropViewGrid = findViewById(R.id.capture_crop_view_grid);

        ViewGroup contentFrame = (ViewGroup) rootView.findViewById(R.id.content_frame);
        // The anonymous subclass swaps the library's view finder for EmptyViewFinderView, so
        // nothing is drawn over the preview; the layout's crop grid supplies the visible scan
        // frame instead.
        mScannerView = new ZBarScannerView(getContext()) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new EmptyViewFinderView(context);
            }
        };

        // Must run after mScannerView is assigned; its null check would otherwise skip setFormats
        // and leave the scanner unrestricted to QR codes.
        setupFormats();
        contentFrame.addView(mScannerView);
        // setupViews assigns bikeMethod and previewMask, which ifHasOrderOrFromBtHideBillingType
        // and onResume use, so it has to come first.
        setupViews();
        ifHasOrderOrFromBtHideBillingType();
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        mScannerView.startCamera(mCameraId);
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);

        // previewMask covers the preview for 500 ms after the camera starts, then hides; onPause
        // shows it again for the next resume.
        previewMask.postDelayed(new Runnable() {
            @Override
            public void run() {
                previewMask.setVisibility(View.INVISIBLE);
            }
        }, 500);
        // Posted so the grid is laid out and getHeight is real; the animator moves y from -height
        // to 0 over 5000 ms and restarts forever, e.g. a 600 px grid slides from y = -600 down to
        // 0.
        cropViewGrid.post(new Runnable() {
            @Override
            public void run() {
                final int height = cropViewGrid.getHeight();
                ObjectAnimator anim = ObjectAnimator
                        .ofFloat(cropViewGrid, "y", -height, 0f)
                        .setDuration(5000);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.setRepeatCount(ObjectAnimator.INFINITE);
                anim.setRepeatMode(ObjectAnimator.RESTART);
                anim.start();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        previewMask.setVisibility(View.VISIBLE);
        stopScanner();
    }

    /**
     * The billing-type selector appears only when there is no current order or its status is
     * Pending, and the purpose is 1; every other combination hides it and shows the scan icon.
     */
    private void ifHasOrderOrFromBtHideBillingType() {
        if (BikeManager.getInstance().getCurOrder() == null
                || BikeManager.getInstance().getCurOrder().status == OrderStatus.Pending) {
            if (mPurpose == 1) {
                rootView.findViewById(R.id.btn_once_time).setSelected(true);
                rootView.findViewById(R.id.btn_package).setSelected(false);
                bikeMethod.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.icon_bike_scan).setVisibility(View.GONE);
                // Runs the btn_once_time listener from setupViews, so the "Time30" rule is stored
                // in BikeManager as the default before the user picks anything.
                rootView.findViewById(R.id.btn_once_time).callOnClick();
            } else {
                bikeMethod.setVisibility(View.GONE);
                rootView.findViewById(R.id.icon_bike_scan).setVisibility(View.VISIBLE);
            }
        } else {
            bikeMethod.setVisibility(View.GONE);
            rootView.findViewById(R.id.icon_bike_scan).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        // Any failure while playing the notification sound is swallowed so that result handling
        // still continues.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getContext().getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
        }

        DebugLog.d("Contents = " + rawResult.getContents() +
                ", Format = " + rawResult.getBarcodeFormat().getName());

        final String result = rawResult.getContents();
        // A null or empty parsed code means the scan was not a bike code; the dialog for that case
        // finishes the activity when its button is tapped.
        final String bikeCode = BikeCodeUtil.parseBikeCodeFromScanResult(result);

        if (!TextUtils.isEmpty(bikeCode)) {
            requestBike(bikeCode);
        } else {
            DialogUtil.showDialogOk(getContext(), getString(R.string.dialog_title_invalid_bike_code),
                    getString(R.string.P0_4_D2_3), false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().finish();
                        }
                    });
        }

        // The preview resume is scheduled whatever the lookup outcome, 2000 ms after the result.
        if (RESUME_PREVIEW_AFTER_HANDLE_RESULT) {
            mScannerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScannerView.resumeCameraPreview(FullScannerFragment.this);
                }
            }, 2000);
        }
    }

    final static String TAG = "FullScannerFragment";

    /**
     * Shows a loading dialog and queries bikes by code, taking the first item of the response list
     * as the match. A match goes to the host listener. An empty result stops the camera and shows
     * a non-cancelable dialog. An error does the same, but its OK button finishes the activity.
     * Dismissing either dialog calls setupScanner.
     */
    private void requestBike(String bikeCode) {
        showLoadingDialog(getContext());
        Bike body = new Bike();
        body.bikeCode = bikeCode;
        ApiClient.requestGetBikes(getContext().toString(), body).subscribe(new Action1<GetBikesResponse>() {
            @Override
            public void call(GetBikesResponse getBikesResponse) {
                dismisLoading();
                com.renladex.bike.model.response.Bike bike = (com.renladex.bike.model.response.Bike) ListUtil.getFirst(getBikesResponse.data.items);
                // A null first item is treated as "bike code not found", not as an error.
                if (bike != null)
                    mFragmentListener.onScanBikeCodeSuccess(bike);
                else {
                    stopScanner();
                    // The message tells the user the bike number does not exist and to try another
                    // bike; the OK listener below is empty because restarting the camera happens
                    // in the dismiss listener.
                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                            .setCancelable(false)
                            .setMessage("单车编号不存在，请尝试开锁其他单车")
                            .setOkButton(R.string.i_konw, new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View snapshot) {
                                }
                            })
                            .build();
                    CommonDialog.show(getContext(), params)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    setupScanner();
                                }
                            });
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismisLoading();
                stopScanner();
                CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                        .setCancelable(false)
                        .setMessage("发生错误，请稍后重试")
                        .setOkButton(R.string.i_konw, new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The callback can arrive after the fragment is detached, so
                                // finish is only called while an activity is still present.
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        })
                        .build();
                CommonDialog.show(getContext(), params)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                setupScanner();
                            }
                        });
            }
        });
    }

    /**
     * Restricts decoding to QR codes only; the list is rebuilt on every call.
     */
    private void setupFormats() {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.QRCODE);

        if (mScannerView != null) {
            mScannerView.setFormats(formats);
        }
    }

    /**
     * Restarts the camera with the stored id, flash and autofocus, as onResume does, but without
     * resetting the result handler; each dialog's dismiss listener uses it.
     */
    public void setupScanner() {
        mScannerView.startCamera(mCameraId);
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);
    }

    /**
     * Unchecking the torch first fires the checkbox listener, which clears mFlash and turns the
     * flash off, so a later setupScanner restarts with the torch off.
     */
    public void stopScanner() {
        cbTorch.setChecked(false);
        mScannerView.stopCamera();
    }

    private void setupViews() {
        previewMask = rootView.findViewById(R.id.preview_mask);
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        bikeMethod = rootView.findViewById(R.id.bike_method);

        cbTorch = (CheckBox) rootView.findViewById(R.id.check_box_scan_torch);
        cbTorch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The guard skips redundant work, e.g. when stopScanner unchecks a box that is
                // already unchecked and mFlash is already false.
                if (mFlash != isChecked) {
                    mFlash = isChecked;
                    buttonView.setText(isChecked ? R.string.P1_2_1_S2_1 : R.string.P1_2_S1_1);
                    mScannerView.setFlash(mFlash);
                }
            }
        });

        tvTitle = (TextView) rootView.findViewById(R.id.llloginsdk_nav_title);
        helpView = rootView.findViewById(R.id.help);
        tvInputCode = (TextView) rootView.findViewById(R.id.btn_input_code);

        // The camera is stopped while the package help dialog is shown and restarted when it is
        // dismissed.
        rootView.findViewById(R.id.tv_how_to_package).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopScanner();
                HelpDialogFragment.showDialog(getFragmentManager(), R.drawable.help_package_bike,
                        getString(R.string.i_konw), null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setupScanner();
                    }
                });
            }
        });

        tvInputCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual code entry is delegated to the host; this fragment does not open it
                // itself.
                mFragmentListener.showInputBikeCodeFragment();
            }
        });

        rootView.findViewById(R.id.btn_once_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When MainActivity has no billing rules, null is passed to getRentalBillingRule
                // along with "Time30".
                List<RentalBillingRules.Item> rules = null;
                if (MainActivity.getInstance().getRentaBillingRules() != null)
                    rules = MainActivity.getInstance().getRentaBillingRules().items;
                BikeManager.getInstance().setCurRentalBillingRule(RentalBillingRules.getRentalBillingRule(rules, "Time30"));
                // The current order's billingCode is kept in step with the rule just stored in
                // BikeManager, so both carry the same code.
                if (BikeManager.getInstance().getCurOrder() != null)
                    BikeManager.getInstance().getCurOrder().billingCode = BikeManager.getInstance().getCurRentalBillingRules().code;
                ((TextView) rootView.findViewById(R.id.btn_package)).setText(R.string.P1_0_4_S1_2);
                rootView.findViewById(R.id.btn_once_time).setSelected(true);
                rootView.findViewById(R.id.btn_package).setSelected(false);
                ((TextView) rootView.findViewById(R.id.btn_package)).setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(getContext(), R.drawable.scan_bike_method_arrow_normal), null);
            }
        });

        // Stops the camera and offers the rules returned by getEnableAndExCludeRules in
        // BikeMthodDialog; the camera restarts when that dialog is dismissed.
        rootView.findViewById(R.id.btn_package).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopScanner();
                BikeMthodDialog.showDialog(getFragmentManager(),
                        (ArrayList) RentalBillingRules.getEnableAndExCludeRules(MainActivity.getInstance().getRentaBillingRules().items),
                        new BikeMthodDialog.ButtonOnClickListener() {
                            @Override
                            public void onClickConfirm(RentalBillingRules.Item item) {
                                // Only a non-null item whose code is not a single-bike code
                                // becomes the package rule. A null item, a single-bike code or a
                                // cancel falls back to the once-time button, so confirm and cancel
                                // both leave a rule stored in BikeManager.
                                if (item != null && !BikeManager.billingCodeIsSingleBike(item.code)) {
                                    if (BikeManager.getInstance().getCurOrder() != null)
                                        BikeManager.getInstance().getCurOrder().billingCode = item.code;
                                    BikeManager.getInstance().setCurRentalBillingRule(item);
                                    rootView.findViewById(R.id.btn_once_time).setSelected(false);
                                    rootView.findViewById(R.id.btn_package).setSelected(true);
                                    ((TextView) rootView.findViewById(R.id.btn_package)).setText(item.name);
                                    ((TextView) rootView.findViewById(R.id.btn_package)).setCompoundDrawablesWithIntrinsicBounds(null, null,
                                            ContextCompat.getDrawable(getContext(), R.drawable.scan_bike_method_arrow_select), null);
                                } else {
                                    rootView.findViewById(R.id.btn_once_time).callOnClick();
                                }
                            }

                            @Override
                            public void onClickCancel() {
                                rootView.findViewById(R.id.btn_once_time).callOnClick();
                            }
                        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setupScanner();
                    }
                });
            }
        });

        // Purposes 1 and 2 share the title, input text and a help view that opens the unlock help
        // dialog; 2 also swaps in a different scan icon. Purpose 3 sets its own title, and any
        // other value, including the default 0, hides the help view.
        switch (mPurpose) {
            case 1:
            case 2:
                tvTitle.setText(R.string.P1_0_4_S1_4);
                tvInputCode.setText(R.string.P1_2_1_S1_1);
                helpView.setVisibility(View.VISIBLE);
                helpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopScanner();
                        HelpDialogFragment.showDialog(getFragmentManager(), R.drawable.dialog_help_unlock_qr_bike,
                                getString(R.string.P0_4_D2_3), null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                setupScanner();
                            }
                        });
                    }
                });

                if (mPurpose == 2) {
                    ((ImageView) rootView.findViewById(R.id.icon_bike_scan)).setImageResource(R.drawable.icon_bike_scan_bt);
                }
                break;

            case 3:
                tvTitle.setText(R.string.title_scan_to_charge);
                tvInputCode.setText(R.string.P1_2_S1_2);
                helpView.setVisibility(View.VISIBLE);
                // The help view stays visible but does nothing on tap; passing null also removes
                // any listener set earlier.
                helpView.setOnClickListener(null);
                break;

            default:
                tvTitle.setText(R.string.title_scan_bike_code);
                tvInputCode.setText(R.string.P1_2_S1_2);
                helpView.setVisibility(View.INVISIBLE);
                ((ImageView) rootView.findViewById(R.id.icon_bike_scan)).setImageResource(R.drawable.icon_bike_scan_bt);
                break;
        }
    }

    /**
     * Keeps ViewFinderView's construction and sizing but overrides onDraw with a no-op, so the
     * scanner draws no frame or mask of its own.
     */
    private static class EmptyViewFinderView extends ViewFinderView {

        public EmptyViewFinderView(Context context) {
            super(context);
        }

        public EmptyViewFinderView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // do nothing.
        }
    }
}
