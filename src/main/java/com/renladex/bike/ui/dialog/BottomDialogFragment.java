/*
 * Shows a screen-wide dialog built from the fragment_bottom_sheet layout, with a guide for two
 * bike types and a set of service shortcuts. onCreateView inflates and binds the views, then
 * initView wires the dismiss areas, scroll tracking and the bike-type radio group, and loads three
 * animated guide images. The scroll listener and scrollToSpecialPosition share clickToScroll: the
 * jump to a fixed offset happens only while the view was last reported at the top, and the jump
 * itself clears the flag. The other click handlers each open a screen, a dialog or a web page, and
 * fault reporting needs a signed-in user first.
 */
package com.renladex.bike.ui.dialog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.FAQActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.report.ReportFailureActivity;
import com.renladex.bike.ui.user.settings.SettingsFeedbackActivity;
import com.renladex.bike.ui.weight.PartScrollView;
import com.renladex.bike.util.Util;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.DimenUtil;

public class BottomDialogFragment extends DialogFragment {
    private static final String TAG = BottomDialogFragment.class.getSimpleName();

    public static BottomDialogFragment instance() {
        BottomDialogFragment bdf = new BottomDialogFragment();
        return bdf;
    }

    /**
     * The flag is set before the fragment creates its view, so initView can read it and schedule
     * the delayed scroll once the views exist.
     */
    public static BottomDialogFragment instance(boolean showToSpecialPosition) {
        BottomDialogFragment bdf = new BottomDialogFragment();
        bdf.setScrollToSpecialPosition(showToSpecialPosition);
        return bdf;
    }

    @BindView(R.id.svRoot)
    PartScrollView mScrollView;
    @BindView(R.id.ivGuideTitle)
    ImageView mIVGuideTitle;
    @BindView(R.id.rgBikeType)
    RadioGroup mRGBikeType;
    @BindView(R.id.sdvBTBikeImage1)
    SimpleDraweeView mSDVBTBikeImage1;
    @BindView(R.id.sdvBTBikeImage2)
    SimpleDraweeView mSDVBTBikeImage2;
    @BindView(R.id.sdvBTBikeImage3)
    SimpleDraweeView mSDVBTBikeImage3;

    @BindView(R.id.vsGuide)
    ViewSwitcher mVSGuide;
    @BindView(R.id.sdvQRBikeImage1)
    SimpleDraweeView mSDVQRBikeImage1;
    @BindView(R.id.llBtBikeBottomContent)
    LinearLayout mLLBtBikeBottomContent;


    /**
     * Makes setBtBikePictures run its body at most once per fragment instance, even if initView
     * runs again for a new view.
     */
    private boolean hasSetBtBikePictures = false;//是否设备过蓝牙车的图片
    /**
     * Starts true, as the scroll view begins at the top; any other reported position, or the jump
     * itself, clears it, so a guide-title tap only scrolls when starting from the top.
     */
    private boolean clickToScroll = true;
    /**
     * Set only through the instance(boolean) factory and read once in initView.
     */
    private boolean scrollToSpecialPosition = false;//是否可滑动到指定位置

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.LLLoginSDK_dialog);
    }

    @Override
    public void onStart() {
        //设置弹窗背景为底部, 屏幕宽度
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, and then the window is
        // left unchanged.
        if (getDialog() != null) {
            Window win = getDialog().getWindow();
            if (win != null) {
                // A ColorDrawable of 0 is fully transparent, so only the layout's own backgrounds
                // are drawn.
                win.setBackgroundDrawable(new ColorDrawable(0));
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                WindowManager.LayoutParams params = win.getAttributes();
                // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, giving a window as wide as the screen
                // and as tall as its content.
                params.width = -1;
                params.height = -2;
                win.setAttributes(params);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
        // Binding has to come before initView, which reads the bound fields.
        ButterKnife.bind(this, view);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Three separate areas around the content all close the dialog.
        view.findViewById(R.id.topSpace).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.rlBottomEmpty).setOnClickListener(v -> dismiss());
        // Keeps clickToScroll in step with where the scroll view says it is: true only at the top.
        mScrollView.setOnScrollWhereListener(new PartScrollView.IScrollToTopBottomListener() {
            @Override
            public void onScrollToTop() {
                clickToScroll = true;
                DebugLog.i("onScrollToTop");
            }

            @Override
            public void onScrollToBottom() {
                clickToScroll = false;
                DebugLog.i("onScrollToBottom");
            }

            @Override
            public void onScrollToCenter() {
                clickToScroll = false;
                DebugLog.i("onScrollToCenter");
            }
        });//当滑动到顶部/底部时刻

        // Bluetooth shows guide child 0 and the bottom content; QR shows child 1 and sets the
        // bottom content to GONE so it takes no space; other ids change nothing.
        mRGBikeType.setOnCheckedChangeListener((group, checkId) -> {
            switch (checkId) {
                case R.id.rbBTBike:
                    mVSGuide.setDisplayedChild(0);
                    mIVGuideTitle.setImageResource(R.drawable.home_bottom_ic_guide_bt_bike);
                    mLLBtBikeBottomContent.setVisibility(View.VISIBLE);
                    break;
                case R.id.rbQRBike:
                    mVSGuide.setDisplayedChild(1);
                    mIVGuideTitle.setImageResource(R.drawable.home_bottom_ic_guide_qr_bike);
                    mLLBtBikeBottomContent.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        });
        // Sets the same state as the rbBTBike branch directly, without going through the radio
        // group listener.
        mVSGuide.setDisplayedChild(0);
        mIVGuideTitle.setImageResource(R.drawable.home_bottom_ic_guide_bt_bike);
        setBtBikePictures();


        if (scrollToSpecialPosition) {
            // The scroll is posted 300 ms later instead of running during view creation;
            // scrollToSpecialPosition checks getContext, so a fragment detached by then does not
            // scroll.
            new Handler().postDelayed(() -> scrollToSpecialPosition(), 300);
        }
    }

    private void setScrollToSpecialPosition(boolean scrollToSpecialPosition) {
        this.scrollToSpecialPosition = scrollToSpecialPosition;
    }

    @OnClick(R.id.tvReportFault)
    void onClickReportFault() {
        // Without a signed-in user this only starts sign-in and does not open the report screen.
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
        } else {
            String ongoingBikeCode = null;
            boolean showCanBilling = false;
            // The bike code and billing flag are filled only while the current order is Confirmed;
            // otherwise the extras carry null and false.
            if (BikeManager.getInstance().getCurOrder() != null && OrderStatus.Confirmed.equals(BikeManager.getInstance().getCurOrder().status)) {
                ongoingBikeCode = BikeManager.getInstance().getCurBike().code;
                showCanBilling = true;
            }
            Intent intent = new Intent(getContext(), ReportFailureActivity.class);
            intent.putExtra("bike_code", ongoingBikeCode);
            intent.putExtra("show_can_billing", showCanBilling);
            startActivity(intent);
        }
    }

    @OnClick(R.id.tvCallService)
    void onClickCallService() {
        String tel = "";
        // Falls back to an empty string when the settings or their tel are missing. The number
        // only goes into the dialog title; the confirm action calls Util.callServiceTel, which is
        // not passed tel.
        if (AppSettings.getInstance().getAppSettings() != null && !TextUtils.isEmpty(AppSettings.getInstance().getAppSettings().tel)) {
            tel = AppSettings.getInstance().getAppSettings().tel;
        }
        Spanned title = GoBikeHtml.fromHtml(getContext(), R.string.P1_0_D2_1,tel);
        DialogUtil.showDialogOkCancel(getContext(), title, getString(R.string.P1_0_D2_2),getString(R.string.call), v -> {
            Util.callServiceTel(getContext());
        });
    }

    @OnClick(R.id.tvCommonQuestion)
    void onClickCommonQuestion() {
        FAQActivity.launchFrom(getContext());
    }

    @OnClick(R.id.tvFeedback)
    void onClickFeedback() {
        SettingsFeedbackActivity.launchFrom(getContext());
    }

    @OnClick(R.id.tvHowToPark)
    void onClickHowToPark() {
        // All three web links pass a URL from ApiClient, the same two boolean flags and a title
        // string to WebViewIntentExtras.
        String url = ApiClient.HOW_TO_PARK_URL;
        WebViewActivity.launchFrom(getContext(), WebViewIntentExtras.newInstance(url, true, false, getString(R.string.how_to_park_title)));
    }

    @OnClick(R.id.tvRideAreaDescription)
    void onClickRideAreaDescription() {
        String url = ApiClient.RIDE_AREA_DESCRIPTION_URL;
        WebViewActivity.launchFrom(getContext(), WebViewIntentExtras.newInstance(url, true, false, getString(R.string.home_bottom_service_ride_area_description)));
    }

    @OnClick(R.id.tvAboutPortage)
    void onClickAboutPortage() {
        String url = ApiClient.ABOUT_PORTAGE_URL;
        WebViewActivity.launchFrom(getContext(), WebViewIntentExtras.newInstance(url, true, false, getString(R.string.home_bottom_service_about_portage)));
    }

    @OnClick(R.id.ivGuideTitle)
    void onClickGuideTitle() {
        scrollToSpecialPosition();
    }

    /**
     * Converts 492 dp to pixels for the screen density, so at density 3.0 it scrolls to y = 1476
     * px. Clearing clickToScroll makes a second tap do nothing until the listener reports the top
     * again.
     */
    private void scrollToSpecialPosition() {
        if (clickToScroll && getContext() != null){
            int h = DimenUtil.dpToPx(getContext(), 492);
            mScrollView.scrollTo(0, h);
            clickToScroll = false;
        }
    }

    /**
     * Gives each of the three Bluetooth image views its own controller for a GIF in the app's
     * assets, set to start animating once loaded.
     */
    private void setBtBikePictures() {
        if (!hasSetBtBikePictures) {
            hasSetBtBikePictures = true;
            Uri uri1 = Uri.parse("asset:///home_bottom_bt_bike_guide1.gif");
            DraweeController draweeController1 = Fresco.newDraweeControllerBuilder()
                    .setUri(uri1)
                    .setAutoPlayAnimations(true)
                    .build();
            mSDVBTBikeImage1.setController(draweeController1);

            Uri uri2 = Uri.parse("asset:///home_bottom_bt_bike_guide2.gif");
            DraweeController draweeController2 = Fresco.newDraweeControllerBuilder()
                    .setUri(uri2)
                    .setAutoPlayAnimations(true)
                    .build();
            mSDVBTBikeImage2.setController(draweeController2);

            Uri uri3 = Uri.parse("asset:///home_bottom_bt_bike_guide3.gif");
            DraweeController draweeController3 = Fresco.newDraweeControllerBuilder()
                    .setUri(uri3)
                    .setAutoPlayAnimations(true)
                    .build();
            mSDVBTBikeImage3.setController(draweeController3);
        }
    }
}
