/*
 * Runs the home map screen of a bike rental app: an AMap view with nearby bike or parking-station
 * markers, a side drawer with account details, several ad slots, and the bottom unlock/lock
 * buttons. Input comes from EventBus and SDKEventBus events (sign-in, sign-out, user info, order
 * state, order push, location fix, ride area, icon download) and from ApiClient requests, and each
 * handler rewrites shared fields such as mMyLocationPoint, mWalkStartPoint, followingMode and the
 * marker lists before redrawing. BikeManager holds the current order, bike and billing rule, and
 * most view decisions read them back through isBikeRiding and setUnlockButtonVisibilityByState.
 * The inner AMapEventListener turns a bike marker click into a reverse geocode and a walking route
 * search, and the route result opens the top use-bike panel. Both the MapView and the
 * MapViewController get the activity's create, resume, pause, save and destroy calls.
 */
package com.renladex.bike.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.api.volleyresponse.BikeStationsResponse;
import com.renladex.bike.api.volleyresponse.BusinessScopesResponse;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.api.volleyresponse.MessageStatsResponse;
import com.renladex.bike.api.volleyresponse.RentalBillingRulesResponse;
import com.renladex.bike.api.volleyresponse.UserInfoResponse;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.event.BillRulesChanagedEvent;
import com.renladex.bike.event.LoadBikeIconFinishEvent;
import com.renladex.bike.event.OnCancelVersionUpdateEvent;
import com.renladex.bike.event.OrderPushEvent;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.event.RefreshRideAreaEvent;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.map.AMapLocationChangedEvent;
import com.renladex.bike.map.AMapSensorEventHelper;
import com.renladex.bike.map.AMapServicesClient;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.map.MapViewController;
import com.renladex.bike.map.overlay.AMapServicesUtil;
import com.renladex.bike.map.overlay.WalkRouteOverlay;
import com.renladex.bike.model.common.JumpKindData;
import com.renladex.bike.model.push.OrderPush;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.request.FeedbakRequest;
import com.renladex.bike.model.request.MessageRequest;
import com.renladex.bike.model.request.Version;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.ad.AdsHomePopDialog;
import com.renladex.bike.ui.ad.AdsViewController;
import com.renladex.bike.ui.adapter.AdImagePagerAdapter;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.bike.BikeParkingPhotoActivity;
import com.renladex.bike.ui.bluetooth.BluetoothShakeActivity;
import com.renladex.bike.ui.dialog.BottomDialogFragment;
import com.renladex.bike.ui.dialog.DialogFragmentCheckVersion;
import com.renladex.bike.ui.dialog.FreeLimitDialog;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.dialog.HelpLockBtAfterOpenWifiDialogFragment;
import com.renladex.bike.ui.dialog.HelpViewPagerDialogFragment;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.dialog.NoStationDialog;
import com.renladex.bike.ui.dialog.TextImageDialog;
import com.renladex.bike.ui.faq.UserGuideActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.BikeMethodPop;
import com.renladex.bike.ui.home.HomMapMenuPopView;
import com.renladex.bike.ui.home.HomeAroundBike;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.home.InterceptOnClickListener;
import com.renladex.bike.ui.home.LockButtonControllerImpl;
import com.renladex.bike.ui.order.MyOrderActivity;
import com.renladex.bike.ui.report.ReportFailureActivity;
import com.renladex.bike.ui.station.BikeStationActivity;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.JourneyActivity;
import com.renladex.bike.ui.user.MessageActivity;
import com.renladex.bike.ui.user.MyCreditActivity;
import com.renladex.bike.ui.user.TipOffActivity;
import com.renladex.bike.ui.user.settings.PersonalInfoActivity;
import com.renladex.bike.ui.user.settings.SettingsActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.ui.user.wallet.MyWalletActivity;
import com.renladex.bike.ui.weight.DrawerStepView;
import com.renladex.bike.ui.weight.ScaleRelativeLayout;
import com.renladex.bike.util.BikeIconManager;
import com.renladex.bike.util.GlobalStuff;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.NetworkUtil;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SharedPreferencesUtil;
import com.renladex.bike.util.StringUtil;
import com.renladex.bike.util.Util;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.help.Tip;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.event.SignedOutEvent;
import com.bratarel.loginlib.model.response.Articles;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.JSONParser;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;
import com.bratarel.loginlib.util.ViewUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.ta.utdid2.android.utils.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import hollowsoft.slidingdrawer.SlidingDrawer;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import productflavor.MapViewControllerImpl;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 主界面
 *
 * Home screen: map with bike and station tabs, side drawer and ads. The onEvent methods are called
 * through EventBus and SDKEventBus, and both registrations are dropped in onDestroy.
 *
 * This is the home map screen. It reacts to order, push, location and ride-area events, and gates
 * the unlock buttons by the user's account state.
 *
 * Main map screen. It keeps the map markers, the unlock/lock button state and the drawer in step
 * with the current order and bike held by BikeManager.
 */
public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

    /**
     * 必读按钮展开倒计时，结束后收起
     */
    private final class MustReadCountDownTimer extends CountDownTimer {
        public MustReadCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, truncated, so 9999 ms logs 9; the value is only logged and
            // drives nothing.
            int seconds = (int) (millisUntilFinished / 1000L);
            DebugLog.i("MustReadCountDownTimer onTick " + seconds);
        }

        @Override
        public void onFinish() {
            DebugLog.i("MustReadCountDownTimer tick finish");
            // When the 10 s countdown started by startMustReadTimer runs out without being
            // cancelled, the expanded must-read button slides back to its collapsed form.
            MainActivity.this.collapseBtnMustRead();
        }
    }

    //top bike station
    enum EnmTopCheckType {
        /**
         * Selected top tab, held in mTopCheckType. ENM_BIKE shows nearby bike markers, the
         * must-read button and the home marquee/top ads; ENM_STATION shows parking-station markers
         * and the station tip drawer and hides those ads.
         */
        ENM_BIKE,
        ENM_STATION
    }

    @BindView(R.id.main_drawer_layout_drawer)
    ViewGroup leftDrawer;

    @BindView(R.id.avatar)
    SimpleDraweeView avatar;

    @BindView(R.id.btnMustRead)
    ViewGroup mBtnMustRead;

    @BindView(R.id.btnAroundBike)
    TextView mTVAroundBike;

    @BindView(R.id.tvMustRead)
    TextView mTVMustRead;

    @BindView(R.id.ivStationTipHandle)
    ImageView mIVStationTipHandle;

    @BindView(R.id.map_area)
    ViewGroup mapArea;

    //地图父布局
    @BindView(R.id.map_container)
    ViewGroup mapContainer;

    @BindView(R.id.navigationBar)
    NavigationBar navigationBar;

    @BindView(R.id.iv_map_recommended_bike_station)
    ImageView ivMapRecommendedBikeStation;

    @BindView(R.id.btn_map_top_hang_tag)
    ImageView btnMapTopHangTag;

    @BindView(R.id.hang_tag_qr_lock)
    ImageView btnQrLockHangTag;

    @BindView(R.id.iv_map_refresh)
    ImageView ivMapRefresh;

    @BindView(R.id.btn_map_top)
    TextView btnMapTop;

    @BindView(R.id.map_refresh_container)
    ViewGroup mapRefreshContainer;

    @BindView(R.id.btn_ride_area)
    ImageView mIVRideArea;

    @BindView(R.id.vsdStationTipDrawer)
    SlidingDrawer mStationTipDrawer;

    @BindView(R.id.tvStationTipContent)
    TextView mTVStationTipContent;

    /**
     * HTML body of the station tip article. It stays null until requestStationTips finds an
     * article whose code matches, and the drawer is only made visible while it is non-empty.
     */
    private String mStationTip;

    /**
     * Bubble marker drawn from an inflated view above a clicked station. hideStationInfoMarker
     * destroys it before a new one is added, so a single bubble is held at a time.
     */
    private Marker mStationInfoMarker;

    private View mStationInfoView;

    @BindView(R.id.rgCheck)
    RadioGroup mRGTopCheck;

    @BindView(R.id.rbCheckBike)
    RadioButton mRBBike;

    @BindView(R.id.rbCheckStation)
    RadioButton mRBStation;

    @BindView(R.id.ads_home_middle)
    ViewGroup homeMiddleAdsView;

    //首页底下按钮titlelayout父布局
    @BindView(R.id.main_button_container)
    ViewGroup btnMapMainContainer;

    @BindView(R.id.ads_home_top)
    ViewGroup homeTopAdsView;

    @BindView(R.id.ads_personal_top)
    ViewGroup personalTopAdsView;

    @BindView(R.id.ads_personal_bottom)
    ViewGroup personalBottomAdsView;

    @BindView(R.id.ads_home_marquee)
    ViewGroup homeMarqueeAdsView;

    /**
     * Last ad groups response. Once set, requestGetAdGroupsObservable replays it instead of asking
     * the server, so ads are fetched once for the life of this activity.
     */
    private AdGroupsResponse mAdGroupsResponse;
    /**
     * Ads split by position from the groups response in refresh's onNext; a null or empty list
     * keeps the matching slot hidden.
     */
    private ArrayList<Ads> mHomeTopAds;
    private ArrayList<Ads> mHomeMiddleAds;
    private ArrayList<Ads> mHomePopAds;
    private ArrayList<Ads> mHomeMarqueeAds;
    private ArrayList<Ads> mPersonalTopAds;
    private ArrayList<Ads> mPersonalBottomAds;
    /**
     * Ad slot controllers, each created lazily the first time its slot is shown and released
     * together in onDestroy through destroyAdsControllers.
     */
    private AdsViewController homeTopAdsViewController;
    private AdsViewController homeMiddleAdsViewController;
    private AdsViewController personalTopAdsViewController;
    private AdsViewController personalBottomAdsViewController;
    private AdsHomePopDialog adsHomePopDialog;
    /**
     * Set when the user closes the matching ad slot or pop dialog. The show paths check these
     * flags, so a closed slot stays closed until the activity is recreated.
     */
    private boolean homeTopAdsClosed;
    private boolean homeMiddleAdsClosed;
    private boolean homePopAdsClosed;
    private boolean personalTopAdsClosed;
    private boolean personalBottomAdsClosed;
    /**
     * True after the top use-bike panel was dismissed, false again once a route or order opens it.
     * The dismiss listener re-centres the map only on the first dismiss after the panel opened.
     */
    private boolean topUseBikeViewClosed;

    /**
     * Billing rules stored by the refresh chain before user info is requested. selectTab,
     * getRentaBillingRuleByCode and the user-info and order handlers read its items, so they
     * depend on refresh having reached that step.
     */
    private RentalBillingRules rentaBillingRules;

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    /* 头部用车信息View*/
    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;

    @BindView(R.id.aroundBike)
    HomeAroundBike mAroundBike;

    /**
     * Kind-2 bikes near the selected bike, rebuilt by checkAroundBike and sorted by battery;
     * showAroundBikes opens the list only when it has entries.
     */
    private List<HomeAroundBike.AroundBikeInfo> mAroundBikeList;

    private BikeMethodPop mBikeMethodPop;

    private HomMapMenuPopView mMenuPopView;

    @BindView(R.id.check_box_map_menu)
    CheckBox cbMapMenu;

    ViewGroup mMenuPopViewContainer;

    /**
     * Starts true because the button is laid out expanded; initMustRead starts the timer that
     * collapses it after 10 s.
     */
    private boolean isBtnMustReadExpanded = true;

    private MustReadCountDownTimer mMustReadTimer;

    private static final int MUST_READ_EXPAND_TIME = 10;

    /**
     * Rotation animator for the refresh icon, created on the first setLoadingIconStatus(true) and
     * reused afterwards.
     */
    private ObjectAnimator rotate;

    /**
     * Time of the last back press that showed the exit toast; onBackPressed exits only when the
     * next press comes within 1500 ms of it.
     */
    private long lastBackPressedTime;

    /**
     * Set from SignedInEvent and read by shouldGoAuthticationActivity, which clears it after its
     * checks, so the verification screens open automatically only right after a sign-in.
     */
    private boolean isUserSign = false; /*当 进入程序是否 是登陆还是非登陆状态*/

    public static final String INTENT_KEY_UNLOCK_SUCCESS = "bike_unlocked";

    //锁车，开锁按钮
    private LockButtonControllerImpl mLockButtonController;

    private static final boolean USE_MOCK_LOCATION = false;


    private static final int AROUND_BIKE_MAX_COUNT = 6;

    /**
     * Each request code takes a value from GlobalStuff.getFreshInt during class initialisation;
     * onActivityResult compares incoming codes against these fields.
     */
    @Deprecated
    private static final int REQUEST_CODE_SCAN = GlobalStuff.getFreshInt();

    /**
     * Result from the edit-location screen; onActivityResult only pans the camera to the chosen
     * point and keeps the zoom.
     */
    public static final int REQUEST_CODE_EDITLOCATION = GlobalStuff.getFreshInt();

    /**
     * Result from the search screen; onActivityResult moves the camera to the chosen place at zoom
     * 17.
     */
    public static final int REQUEST_CODE_SEARCHLOCATION = GlobalStuff.getFreshInt();

    /**
     * *****************************************************常量区
     ******************************************************/
    private static final String REQUEST_STATION_TIPS_CODE = "ParkPointWarmPrompt";

    /**
     * Dialog shown by showNetWorkErrorDialog. dissMissNetWorkErrorDialog closes and drops it
     * before refresh or before a new one is shown, so one dialog is held at a time.
     */
    private CommonDialog netWorkErrorDialog;

    /**
     * One listener object receives every AMap callback registered in setUpMap and the route search
     * results; it also remembers the last clicked bike and the last camera position.
     */
    private AMapEventListener mAMapEventListener = new AMapEventListener();

    /**
     * 网络状态变化时检查网络连接
     * Registered in onResume and unregistered in onPause, so network changes are only checked
     * while the screen is in the foreground.
     */
    private BroadcastReceiver netWorkChanagedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any connectivity broadcast rereads the connection state. Because this action is
            // sticky, registering in onResume delivers it at once, so each resume with a
            // connection runs a full refresh.
            MainActivity.this.checkNetWorkConnect();
        }
    };

    /**
     * 侧边栏打开时刷新未读消息标记
     */
    private DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {}

        @Override
        public void onDrawerOpened(View drawerView) {
            // Only a signed-in user with cached user info costs a server round trip; in every
            // other case the badge is hidden directly.
            if (LoginLibrary.getInstance().isUserSignedIn() && MainApplication.getApplication().getUserInfo() != null) {
                ApiClient.getMessageStats(new MessageRequest()).subscribe(new Action1<MessageStatsResponse>() {
                    @Override
                    public void call(MessageStatsResponse messageStatsResponse) {
                        // The badge follows the unread count: 0 hides it, any positive count such
                        // as 3 shows it.
                        if (messageStatsResponse.data.unreadQuantity > 0) {
                            MainActivity.this.findViewById(R.id.messagebadge).setVisibility(View.VISIBLE);
                        } else {
                            MainActivity.this.findViewById(R.id.messagebadge).setVisibility(View.GONE);
                        }
                    }
                }, new ErrorCodeAction(MainActivity.this.getContext()));
            } else {
                MainActivity.this.findViewById(R.id.messagebadge).setVisibility(View.GONE);
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {}

        @Override
        public void onDrawerStateChanged(int newState) {}
    };

    /**
     * 侧边栏条目点击
     */
    private View.OnClickListener mOnDrawerItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The drawer is closed before any navigation so it is not left open when the user
            // comes back.
            MainActivity.this.mDrawerLayout.closeDrawer(MainActivity.this.leftDrawer);
            switch (view.getId()) {
                case R.id.report_failure:
                    MainActivity.this.goReportFailureActivity();
                    break;
                case R.id.invite_friend:
                    {
                        // Inviting needs both a signed-in session and cached user info; missing
                        // either sends the user to sign in.
                        UserInfo userInfo2 = MainApplication.getApplication().getUserInfo();
                        if (LoginLibrary.getInstance().isUserSignedIn() && userInfo2 != null) {
                            MainActivity.this.startActivity(new Intent(MainActivity.this.getContext(),
                                    InviteActivity.class));
                            break;
                        }
                        LoginLibrary.getInstance().goSignIn();
                        break;
                    }
                case R.id.avatar:
                    if (LoginLibrary.getInstance().isUserSignedIn()) {
                        PersonalInfoActivity.launchFrom(MainActivity.this.getContext());
                        break;
                    }
                    LoginLibrary.getInstance().goSignIn();
                    break;
                case R.id.settings:
                    SettingsActivity.launchFrom(MainActivity.this.getContext());
                    break;
                case R.id.login_or_register:
                    LoginLibrary.getInstance().goSignIn();
                    break;
                case R.id.drawer_need_authentication_click:
                    {
                        // Opens whichever verification step the account still lacks, real-name
                        // first and then the deposit. A fully verified user, or a session without
                        // cached user info, gets no screen.
                        UserInfo userInfo = MainApplication.getApplication().getUserInfo();
                        if (LoginLibrary.getInstance().isUserSignedIn() && userInfo != null) {
                            if (!userInfo.isRealNameVerified) {
                                AuthenticationActivity.launchForm(MainActivity.this.getContext(),
                                        AuthenticationActivity.AuthType.AUTH);
                                break;
                            }
                            if (!userInfo.hasForegiftRecord) {
                                AuthenticationActivity.launchForm(MainActivity.this.getContext(),
                                        AuthenticationActivity.AuthType.RECHARGE);
                            }
                        }
                        break;
                    }
                case R.id.my_liandou_container:
                    if (LoginLibrary.getInstance().isUserSignedIn()) {
                        MyWalletActivity.launchFrom(MainActivity.this.getContext());
                        break;
                    }
                    LoginLibrary.getInstance().goSignIn();
                    break;
                case R.id.my_ride_ticket_container:
                    MyRideTicketActivity.launchFrom(MainActivity.this.getContext());
                    break;
                case R.id.my_seasonticks:
                    {
                        // A positive season ticket countdown opens the ticket details; otherwise,
                        // including when signed out, the purchase screen opens.
                        UserInfo userInfo1 = MainApplication.getApplication().getUserInfo();
                        if (LoginLibrary.getInstance().isUserSignedIn() && userInfo1 != null
                                && userInfo1.seasonTicketCountDown > 0.0) {
                            MainActivity.this.startActivity(new Intent(MainActivity.this.getContext(),
                                    SeasonTicketActivity.class));
                            break;
                        }
                        MainActivity.this.startActivity(new Intent(MainActivity.this.getContext(),
                                BuySeasonTicksActivity.class));
                        break;
                    }
                case R.id.tv_my_order:
                    if (LoginLibrary.getInstance().isUserSignedIn()) {
                        MainActivity.this.startActivity(new Intent(MainActivity.this.getContext(),
                                MyOrderActivity.class));
                        break;
                    }
                    LoginLibrary.getInstance().goSignIn();
                    break;
                case R.id.tv_my_route:
                    if (LoginLibrary.getInstance().isUserSignedIn()) {
                        MainActivity.this.startActivity(new Intent(MainActivity.this, JourneyActivity.class));
                        break;
                    }
                    LoginLibrary.getInstance().goSignIn();
                    break;
                case R.id.my_credit_container:
                    if (LoginLibrary.getInstance().isUserSignedIn()) {
                        MainActivity.this.startActivity(new Intent(MainActivity.this.getContext(),
                                MyCreditActivity.class));
                        break;
                    }
                    LoginLibrary.getInstance().goSignIn();
                    break;
                case R.id.tv_activities_center:
                    ActCenterActivity.launchFrom(MainActivity.this);
                    break;
                case R.id.tipoff:
                    if (LoginLibrary.getInstance().isUserSignedIn()) {
                        TipOffActivity.launchFrom(MainActivity.this.getContext());
                        break;
                    }
                    LoginLibrary.getInstance().goSignIn();
                    break;
                case R.id.charge_my_phone:
                    // Opens the mobile top-up page in the web view with the drawer entry's title;
                    // the two flags are passed to WebViewIntentExtras as they are.
                    WebViewActivity.launchFrom(MainActivity.this.getContext(),
                            WebViewIntentExtras.newInstance(ApiClient.MOBILE_CHARGE_URL, true, false,
                            MainActivity.this.getString(R.string.P1_13_S1_1)));
                    break;
                case R.id.user_guide:
                    UserGuideActivity.launchFrom(MainActivity.this.getContext());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 地图菜单条目点击
     */
    private View.OnClickListener mOnMenuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unchecking the toggle marks the menu as closed; the toggle's own listener acts only
            // when it becomes checked.
            MainActivity.this.cbMapMenu.setChecked(false);
        }
    };

    /**
     * 地图控制器
     */
    private MapViewController mMapViewController;

    /**
     * 高德地图
     */
    private AMap mMap;

    private Marker mMyLocationMarker;

    /**
     * Marker for the bike of the current order or selection. configOrderedBikeMarker creates it
     * once and then moves and re-icons it in place.
     */
    private Marker mOrderedBikeMarker;

    /**
     * Accuracy circle around my location; its radius is the fix accuracy in metres.
     */
    private Circle mMyLocationCircle;

    /**
     * Set from every successful AMapLocationChangedEvent and null until the first fix. Search,
     * finishing a ride, station requests and the around-bike list all need it.
     */
    @Nullable
    public LatLngAddress mMyLocationPoint; //用户所在位置

    /** start position for ride bike. */
    @Nullable
    public LatLngAddress mWalkStartPoint; //步行起点

    /**
     * Set from the reverse geocode of a clicked bike and cleared when the top panel is dismissed;
     * a dragged start point recomputes the route to it.
     */
    @Nullable
    public LatLngAddress mWalkEndPoint; //步行终点

    /**
     * Draw order for map items, higher on top. The marker creation code passes literal z values
     * (0, 1, 2, 3) in the same ranks.
     */
    public static final float MAP_Z_LEVEL_MY_LOCATION = 0.0f;

    public static final float MAP_Z_LEVEL_BIKE = 1.0f;

    public static final float MAP_Z_LEVEL_START_POINT = 3.0f;

    public static final float MAP_Z_LEVEL_START_POINT_INTRO = 2.0f;


    private Marker mNearestBikeMarkerIntro;

    private Marker mWalkStartMarkerIntro;

    private Marker mNearestBikeStationMarkerIntro;

    /**
     * 当前缩放级别
     */
    private float mCurrentZoomLevel;

    /**
     * Camera target of the last bike-tab load. Switching back to the bike tab skips the request
     * while the target is within 500 m of it.
     */
    private LatLng mPreBikePosition;

    /**
     * Camera target of the last station load; the station tab and refresh button use it the same
     * way as mPreBikePosition.
     */
    private LatLng mPreStationPosition;

    /**
     * 高德地图 activity 生命周期回调
     */
    private MapView mMapView;

    /**
     * 传感器事件帮助类
     */
    private AMapSensorEventHelper mSensorHelper;

    /**
     * Cached version check; requestCheckVersionObservable replays it, so the server is asked once
     * per activity.
     */
    private VersionResponse mVersionResponse;

    /**
     * Keeps the update dialog to a single showing per activity even though refresh runs many
     * times.
     */
    private boolean hasVersionUpdateDialogShowed = false;

    /**
     * Delay before zooming from the city view to the first fix: 2000 ms after setUpMap shows a
     * cached city, 0 once that zoom has run.
     */
    private int showMyLocationDelay = 0;

    /**
     * Walking route search created in setUpMap; results come back to onWalkRouteSearched.
     */
    private RouteSearch mRouteSearch;

    /**
     * 步行路径
     */
    private WalkRouteOverlay walkRouteOverlay;

    /**
     * 起点
     */
    private Marker mWalkStartMarker;

    /**
     * 起点阴影
     */
    private Marker mWalkStartMarkerShadow;

    private ViewGroup userStatusContainer;
    private TextView myLiandou;
    private TextView totalKm;
    private TextView burnedKcal;

    private TextView tvSeasonTick; //季票
    private TextView tvSeasonCountDown;
    private TextView myRideTicket;
    private TextView myCredit;

    @BindView(R.id.stepview)
    DrawerStepView stepView;


    //地图圈的范围的多边行集合
    private List<Polygon> mRideAreaList = new ArrayList<>();

    //地图圈的范围的多边形边框集合
    private List<Polyline> mRideAreaPolylineList = new ArrayList<>();

    /**
     * Rebuilt in each drawRideArea run. It collects every polygon point plus my location so the
     * showAll path can fit everything on screen.
     */
    private LatLngBounds.Builder mRideAreaBoundsBuilder;

    /**
     * Ride-area data from the last successful response; drawRideArea and isOutOfRideArea read it.
     */
    private BusinessScopesResponse.Data mRideAreaData;

    /**
     * When true, polygon strokes are transparent and each area's outline is a separate dotted
     * polyline kept in mRideAreaPolylineList.
     */
    private boolean mRideAreaUseDottedLine = true;//是否使用虚线

    /**
     * Arms fill clearing on zoom. An explicit ride-area draw resets both flags to false; the
     * camera fit it triggers only sets this flag, and the next zoom change after that makes the
     * fills transparent.
     */
    private boolean mShouldEmptyFillColor = false;//切换地图时 根据需求是否需要清空 骑行范围填充色

    private boolean isFillColorEmptied = false;//填充色是否已被清空

    /**
     * if activity is tracking bike ride, following: activity will following
     * when location changed.
     */
    private boolean followingMode = false;// 是否跟随模式显示路线，骑行时跟随

    /**
     * Set by any map scroll and cleared when the user re-centres or an order event arrives. While
     * riding, a camera stop with it set turns following off.
     */
    private boolean actionByUser = false;

    /**
     * While true, location fixes do not move the camera in following mode, so a ride-area view is
     * not pulled back to the rider. Set by RefreshRideAreaEvent; cleared by the my-location button
     * and by failed or empty ride-area loads.
     */
    private boolean refreshRideArea = false;

    /**
     * While the hang tag is shown it owns the map area's top margin, so adjustMapArea leaves the
     * margin alone.
     */
    private boolean qrLockHangTagVisible = false;

    /**
     * Remembers whether the account banner should appear, because switching to the station tab
     * hides btnMapTop and onCheckBike restores it from this flag.
     */
    private boolean btnMapTopVisibleWhenAtBike = false;// 单车页是否显示 btnMapTop

    @BindView(R.id.view_switcher_btn_map_top)
    ViewSwitcher viewSwitcherBtnMapTop;

    private boolean mRefreshBtBikeIcon = false;//C端蓝牙车icon 刷新 开关

    private boolean mRefreshQrBikeIcon = false;//B端车icon 刷新 开关

    /**
     *  开锁任务完成后进入的状态。用来判断在没有刷新订单列表之前，出现两个骑行状态的ui
     */
    private boolean mInLockSucceedCountDowning = false;

    /**
     * Whether nearby bike markers should show. refreshOrderAndBikeDisplay sets it false while an
     * order is pending or active and true with no order or a finished one.
     */
    private boolean mNearbyBikeVisible = true;

    /**
     * Set when a camera move or failed request leaves the bike markers stale. When bikes become
     * visible again, the dismiss listener and refreshOrderAndBikeDisplay reload them.
     */
    private boolean mIsNearbyBikeDataDirty;

    /**
     * Bikes behind mBikeMarkers. clearNearbyBikeMarkers empties both before each successful load,
     * so they always describe the same response.
     */
    private List<Bike> mBikes = new ArrayList<>();

    private List<Marker> mBikeMarkers = new ArrayList<>();

    /**
     * allow app zoom to my location when my location first refresh.
     */
    private boolean mHasSuccessfulPosition = false;

    /**
     * allow app zoom to my location when City position finished
     */
    private boolean mHasCityShow = false;

    /**
     * The first station-tab visit with a loaded tip opens the drawer animated and clears this
     * flag; later visits only make the drawer visible.
     */
    private boolean firstCheckStation = true;

    /**
     * Starts on the bike tab, matching the radio button made bold in initTopCheck.
     */
    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;

    /**
     * Set by the ride-area button and cleared by the next scroll. While set, camera stops on the
     * bike tab do not load bikes, so the ride-area camera fit does not trigger a bike request.
     */
    private boolean mActionByClickRideArea = false;

    /**
     * 请求出错时关闭加载框，客户端错误且网络已连接时弹出网络错误对话框
     */
    private Action1<Throwable> errorAction = new ErrorCodeAction(this) {
        @Override
        public void call(Throwable throwable) {
            // The base handler runs first and then the loading dialog is closed, so every failed
            // request in the refresh chain stops the spinner.
            super.call(throwable);
            MainActivity.this.dismisLoading();
        }

        @Override
        public void callClient(ClientThrowable throwable, boolean dispose) {
            // A client-side failure while the device reports a connection is treated as a server
            // reachability problem and offers a retry through the network error dialog.
            super.callClient(throwable, dispose);
            if (NetworkUtils.isConnected(MainActivity.this.getContext())) {
                MainActivity.this.showNetWorkErrorDialog();
            }
        }
    };

    /**
     * Previous result of refreshBikeStations, so re-centring runs only when stations switch from
     * hidden to shown.
     */
    private boolean mIsBikeStationsVisible;

    /**
     * Stations from the last applied response; processFinishBike reads it after its own request to
     * choose between the station list and locking in place.
     */
    private ArrayList<BikeStation> mBikeStations = new ArrayList<>();

    private List<Marker> mBikeStationMarkers = new ArrayList<>();

    /**
     * Main-thread handler running the station refresh loop and the delayed city-to-location zoom;
     * removeCallbacksAndMessages(null) on it cancels both.
     */
    private Handler mBikeStationHandler = new Handler();

    /**
     * Single runnable instance; its lastRefreshLocation is cleared whenever the loop is cancelled
     * so the next run refreshes at once.
     */
    private RefreshBikeStationsRunnable refreshBikeStationsRunnable = new RefreshBikeStationsRunnable();

    /**
     * Radius in metres for neighbour bikes in checkAroundBike. It starts at 10 and refresh
     * replaces it with the server's bikeNearDistance when app settings arrive.
     */
    private float AROUND_BIKE_DISTANCE = 10.0F;//m

    /**
     * Failure items reported from the top panel are posted as feedback; success ends the panel's
     * report countdown and runs refresh.
     */
    private FreeLimitDialog.OnReportFailureListener mReportFailureListener = items -> postFeedbackItems(MainActivity.this, items);

    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing instance of this screen
        // instead of stacking a new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    public static void setRefreshMapView(boolean refreshMapView) {
        // Sets a static flag read by the next onStart of whatever instance is running, which then
        // nudges the zoom by 0.01 once and clears the flag.
        shouldRefreshMap = refreshMapView;
    }


    /**
     * Static reference reached through getInstance(). It stays null until assigned, so callers
     * must check for null before touching the UI through it.
     * Cleared in onDestroy, so it is null whenever no live instance exists.
     */
    private static MainActivity instance;//单例模式实现 提供对外操作Ui时引用MainActivyty
    /**
     * 刷新地图数据
     */
    private static boolean shouldRefreshMap = false;


    public static MainActivity getInstance() {
        // May return null, both before the first onCreate and after onDestroy.
        return instance;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the location service; fixes reach this screen through
        // onEvent(AMapLocationChangedEvent) once it is registered below.
        AMapLocationService.startLocation(getContext());
        // Published before the view is built, so callers of getInstance can see an instance whose
        // views are not yet bound.
        instance = this;
        SDKEventBus.getDefault().register(this);
        EventBus.getDefault().register(this);
        // The layout must be set before ButterKnife.bind, because every @BindView field is looked
        // up in it and stays null until this call.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        initNavigationBar();
        initDrawerView();
        initMenuPopupWindow();
        mTopUseBikeView.setActivity(this);
        mTopUseBikeView.setOnDismissListener(new HomeTopPopWindow.OnDismissListener() {
            // Dismissing the top panel undoes a bike selection: it clears the walk end point, the
            // remembered clicked bike, the BikeManager selection and the route, then recomputes
            // the buttons and reloads bikes if they went stale.
            @Override
            public void onDismiss() {
                if (!topUseBikeViewClosed) {
                    adjustedCenterPosition(false);
                }
                topUseBikeViewClosed = true;
                //关闭topview 要清掉步行终点
                mWalkEndPoint = null;
                //关闭top view后可以点击bike 和station marker
                mAMapEventListener.clearPreviousClickedBike();
                // BikeManager is reset with no order and no bike before the buttons below are
                // recomputed from its state.
                BikeManager.getInstance().refresh(null, null);
                //清除起点到终点的路线
                clearWalkRouteOverlay();
                setUnlockButtonVisibilityByState();

                hideHomeMiddleAds();
                //请求中心点周围的可用车
                if (mNearbyBikeVisible && mIsNearbyBikeDataDirty) {
                    requestBikesAroundMapCenter();
                    mMapViewController.requestBikesAroundMapCenter();
                }
                configWalkStartMarker(false);
                enableAroundBikeVisible(false, false);
            }
        });
        mTopUseBikeView.setOnTroubleClickListener(l -> goReportFailureActivity());
        mTopUseBikeView.setOnReportFailureListener(mReportFailureListener);
        // While the post-unlock countdown runs, the middle ad slot is hidden; when it ends the
        // slot returns unless the user closed it or it has no ads.
        mTopUseBikeView.setOnShowCountDownListener(yes -> {
            mInLockSucceedCountDowning = yes;
            if (yes) {
                hideHomeMiddleAds();
            } else {
                if (!ListUtil.isEmpty(mHomeMiddleAds) && !homeMiddleAdsClosed) {
                    showHomeMiddleAds();
                }
            }
        });
        mLockButtonController = new LockButtonControllerImpl(btnMapMainContainer);
        mLockButtonController.setOnUnlockBtClickListener(new InterceptOnClickListener() {
            @Override
            public void onRealClick(View v) {
                // Bluetooth is switched on without a prompt when it is off. enable() is
                // asynchronous, so the adapter may still be starting when the next screen opens.
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    BluetoothAdapter.getDefaultAdapter().enable();
                }
                startBluetoothActivity();
            }
        });
        mLockButtonController.setOnUnlockQrClickListener(new InterceptOnClickListener() {
            @Override
            public void onRealClick(View v) {
                startScanActivity();
            }
        });
        // Must run after mLockButtonController exists, because the resetMapButtons call inside it
        // sets a state and interceptors on that controller.
        refreshUserInfoDisplay(MainApplication.getApplication().getUserInfo());
        mMapViewController = new MapViewControllerImpl(getContext(), mapContainer);
        // The controller keeps its own map in mapContainer and gets the same lifecycle calls as
        // mMapView below.
        mMapViewController.onCreate(savedInstanceState);

        mMapView = (MapView) findViewById(R.id.map);
        // mMapView must receive onCreate before setUpMap calls getMap on it.
        mMapView.onCreate(savedInstanceState);
        setUpMap();

        cbMapMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking shows the menu; hiding is done by the container's click listener
                // set in initMenuPopupWindow.
                if (isChecked) {
                    mMenuPopViewContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        adjustMapArea();
        initTopCheck();
        initAroundBike();
        initMustRead();
        // Draws the ride area without fitting the camera and with transparent fill, since showAll
        // is false.
        refreshRideArea(false);
        // Starts the tip fetch early so the first station-tab visit can open the drawer without
        // waiting.
        requestStationTips();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lets the application run a pending order check each time this screen becomes visible.
        if (MainApplication.getApplication().isShouldCheckOrderAtMain()) {
            MainApplication.getApplication().checkOrderState();
        }
        if (shouldRefreshMap) {
            shouldRefreshMap = false;
            // Posted to the next loop pass, the tiny zoom change moves the camera once, which also
            // fires onCameraChangeFinish and its reload checks.
            new Handler().post(() -> mMap.moveCamera(CameraUpdateFactory.zoomBy(0.01f)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A search result re-centres at zoom 17 on the chosen place. The start point is reset to
        // my location, and a bike selected without an order is dropped.
        if (requestCode == REQUEST_CODE_SEARCHLOCATION && resultCode == RESULT_OK) {
            mWalkStartPoint = mMyLocationPoint;
            LatLngAddress lla = LatLngAddress.newInstance((Tip) data.getParcelableExtra("extra_city"));
            LatLng newStartLatLng = lla.getLatLng();
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newStartLatLng, 17.0f));
            if (BikeManager.getInstance().bikeWithoutOrder()) {
                mTopUseBikeView.dismiss();
            }
        } else if (requestCode == REQUEST_CODE_EDITLOCATION && resultCode == RESULT_OK) {
            // The edited location only pans the camera and keeps the zoom; nothing moves when my
            // location is unknown.
            mWalkStartPoint = mMyLocationPoint;
            LatLngAddress lla = LatLngAddress.newInstance((Tip) data.getParcelableExtra("extra_city"));
            if (mWalkStartPoint != null) {
                LatLng newStartLatLng = lla.getLatLng();
                mMap.moveCamera(CameraUpdateFactory.changeLatLng(newStartLatLng));
            }
        } else if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
        }
    }

    private void initNavigationBar() {
        navigationBar.setTitleText("");
        navigationBar.setTitleImage(R.drawable.llloginsdk_fragment_login_top_icon);
        navigationBar.hideBackView();
        navigationBar.addRightView(R.drawable.home_nav_bar_activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActCenterActivity.launchFrom(MainActivity.this);
            }
        });
        ImageView leftView = new ImageView(getContext());
        leftView.setImageResource(R.drawable.home_nav_bar_me_with_padding);
        navigationBar.addLeftView(leftView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
                    mDrawerLayout.closeDrawer(leftDrawer);
                } else {
                    mDrawerLayout.openDrawer(leftDrawer);
                }
            }
        });

        // The search button is placed with a 52 dp right margin beside the activity button added
        // first.
        int rightMargin = DimenUtil.dpToPx(getContext(), 52.0f);
        navigationBar.addRightView2(R.drawable.home_nav_bar_search_location, rightMargin, v -> {
            // Search is offered only with a known location and no current order; otherwise a toast
            // is shown. The last city name is passed as a hint, or null without location info.
            if (mMyLocationPoint != null && BikeManager.getInstance().getCurOrder() == null) {
                LocationInfo locationInfo = MainApplication.getApplication().getAppLocation();
                String s = locationInfo == null ? null : locationInfo.getCity();
                SearchLocationActivity.launchFromForResult(this, mMyLocationPoint, true, REQUEST_CODE_SEARCHLOCATION, s);
            } else {
                ToastUtil.showToast(R.string.P1_0_D5_1);
            }
        });
    }

    private void resetHomeTopAdsUI() {
        // Reapplies the fixed scale of the top ad container after its image has loaded; the cast
        // needs the bound view to be a ScaleRelativeLayout.
        ScaleRelativeLayout srl = (ScaleRelativeLayout) homeTopAdsView;
        if (srl != null) {
            srl.setScale(0.15598886f);
        }
    }

    private void initDrawerView() {
        // Every drawer entry shares mOnDrawerItemClickListener, which dispatches on view id; an
        // entry not registered here never reaches that switch.
        mDrawerLayout.addDrawerListener(mDrawerListener);
        avatar.setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.login_or_register).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.settings).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.my_liandou_container).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.my_ride_ticket_container).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.my_credit_container).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.drawer_need_authentication_click).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.report_failure).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.tipoff).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.charge_my_phone).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.invite_friend).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.user_guide).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.my_seasonticks).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.tv_my_route).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.tv_my_order).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.tv_activities_center).setOnClickListener(mOnDrawerItemClickListener);
        userStatusContainer = (ViewGroup) leftDrawer.findViewById(R.id.user_status_container);
        myLiandou = (TextView) leftDrawer.findViewById(R.id.my_liandou);
        myRideTicket = (TextView) leftDrawer.findViewById(R.id.my_ride_ticket);
        myCredit = (TextView) leftDrawer.findViewById(R.id.my_credit);
        totalKm = (TextView) leftDrawer.findViewById(R.id.total_km);
        burnedKcal = (TextView) leftDrawer.findViewById(R.id.burned_Kcal);

        // Step view styling: 12 size text, white image background and the user-centre drawable for
        // the selected step, which refreshUserInfoDisplay sets to 1 or 2.
        stepView.setTextSize(12);
        stepView.setImageViewBackgroudColor(0xffffffff);
        stepView.setSelectedDrawable(R.drawable.user_center_drawable);

        // The season ticket views are looked up in the whole activity, not only in leftDrawer.
        tvSeasonTick = (TextView) findViewById(R.id.tv_season_ticks);
        tvSeasonCountDown = (TextView) findViewById(R.id.season_tick_countdown);

        // the invite-friend entry is hidden for the "uk" flavor
        if ("cn".equalsIgnoreCase("uk")) {
            findViewById(R.id.ll_invite_friend).setVisibility(View.GONE);
        }
    }

    private void initMenuPopupWindow() {
        mMenuPopViewContainer = (ViewGroup) findViewById(R.id.menu_pop_container);
        // Tapping the dimmed container closes the menu and unchecks the toggle.
        mMenuPopViewContainer.setOnClickListener(v -> {
            cbMapMenu.setChecked(false);
            mMenuPopViewContainer.setVisibility(View.INVISIBLE);
        });
        mMenuPopView = (HomMapMenuPopView) mMenuPopViewContainer.findViewById(R.id.menu_pop);
        mMenuPopView.setOnItemClickListener(mOnMenuItemClickListener);
    }

    ///////////////////////
    //////Markers//////////
    ///////////////////////

    private Marker createBikeMarker(Bike bike) {
        // Bikes of kind 2 get the bluetooth drawable, all others the normal one. The Bike is
        // stored on the marker so click handling and icon refresh can read it back.
        MarkerOptions markerOptions = new MarkerOptions()
                .title("bikeId = " + bike.id)
                .snippet("bkeCode = " + bike.code)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), 2 == bike.kind ? R.drawable.map_marker_bike_bluetooth : R.drawable.map_marker_bike_normal)))
                .position(new LatLng(bike.latitude, bike.longitude))
                .zIndex(1.0f);
        Marker bikeMarker = mMap.addMarker(markerOptions);
        bikeMarker.setObject(bike);
        // A bike with an icon URL asks BikeIconManager to load it and applies any copy already on
        // disk; LoadBikeIconFinishEvent later makes refreshAllBikeMarkerIcon apply it to every
        // nearby marker.
        if (!TextUtils.isEmpty(bike.icon)) {
            DebugLog.i("all bike icon: " + bike.icon);
            BikeIconManager.getIns().loadIcon(bike.icon);
            showBikeMarkerIcon(bike, bikeMarker);
        }
        return bikeMarker;
    }

    /**
     * 按照bike.icon每次都要读一次本地，效率不高，以后改一下。
     */
    private void refreshAllBikeMarkerIcon(String fromWhere) {
        // Only markers in mBikeMarkers are updated; the ordered-bike marker is left as it is
        // unless it is also in that list.
        if (!ListUtil.isEmpty(mBikeMarkers)) {
            for (Marker marker : mBikeMarkers) {
                if (marker != null) {
                    Bike bike = (Bike) marker.getObject();
                    if (bike != null) {
                        showBikeMarkerIcon(bike, marker);
                    }
                }
            }
        }
    }

    private void showBikeMarkerIcon(Bike bike, Marker bikeMarker) {
        // Builds a 35 by 35 dp ImageView from the local file and snapshots it as the marker icon.
        // An empty path or a missing file leaves the default icon in place.
        String localPath = BikeIconManager.getIns().getLocalPath(bike.icon);
        DebugLog.i("set icon from local path: " + localPath);
        if (!TextUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            if (!file.exists()) {
                DebugLog.i("bike icon local file not exists");
            } else {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(DimenUtil.dpToPx(getContext(), 35.0f), DimenUtil.dpToPx(getContext(), 35.0f)));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageURI(Uri.fromFile(file));
                bikeMarker.setIcon(BitmapDescriptorFactory.fromView(imageView));
            }
        }
    }

    private Marker createBikeStationMarker(BikeStation bikeStation, boolean visible) {
        // Stations use gLatitude and gLongitude for the marker position and the station name as
        // title; visible false adds the marker hidden.
        LatLng latLng = new LatLng(bikeStation.gLatitude, bikeStation.gLongitude);
        MarkerOptions markerOptions = new MarkerOptions()
                .title(bikeStation.name)
                .snippet("totalSpaces = " + bikeStation.totalSpaces)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_bike_station_normal)))
                .position(latLng)
                .zIndex(1.0f)
                .visible(visible);
        Marker marker = mMap.addMarker(markerOptions);
        marker.setObject(bikeStation);
        return marker;
    }

    private void requestBikesAroundMapCenter() {
        // Loads bikes at the camera target, flagged as a user slide so the walk route is cleared
        // with the old markers; nothing happens without a camera target.
        LatLng target = mMap.getCameraPosition() != null ? mMap.getCameraPosition().target : null;
        if (target != null) {
            requestNearbyBikes(target.latitude, target.longitude, true);
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes the drawer first. Otherwise two presses within 1.5 s exit: presses at 0 and
        // 1.2 s exit, while presses at 0 and 2 s only show the toast again and restart the window.
        if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
            mDrawerLayout.closeDrawer(leftDrawer);

        } else {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressedTime > 1500L) {
                ToastUtil.showToast(R.string.toast_finish_main_activity_on_next_back_press);
                lastBackPressedTime = currentTime;

            } else {
                super.onBackPressed();
            }
        }
    }

    public RentalBillingRules getRentaBillingRules() {
        return rentaBillingRules;
    }

    public RentalBillingRules.Item getRentaBillingRuleByCode(String subCode) {
        // Case-insensitive match on the rule code, returning the first match or null when none
        // matches; it needs rentaBillingRules to be loaded by refresh first.
        for (RentalBillingRules.Item item : rentaBillingRules.items) {
            if (item.code.equalsIgnoreCase(subCode)) {
                return item;
            }
        }
        return null;
    }

    @OnClick(R.id.btn_map_recommended_station)
    public void onClickMapRecommendedStation() {
        // Recommended mode always ends in the station list or a no-station dialog and never sends
        // a lock command.
        processFinishBike(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike(), true);
    }

    @OnClick(R.id.btn_map_refresh)
    public void onClickMapRefresh() {

        // A bike selected without an order is dropped first, as on most map actions.
        if (BikeManager.getInstance().bikeWithoutOrder()) {
            mTopUseBikeView.dismiss();
        }
        hideStationInfoMarker();
        // While riding or on the station tab, stations are reloaded at the camera target with the
        // empty-result toast on; on the bike tab, bikes are reloaded for this screen and for the
        // map controller.
        if (isBikeRiding() || mTopCheckType == EnmTopCheckType.ENM_STATION) {
            if (mMap.getCameraPosition() == null || mMap.getCameraPosition().target == null) {
                return;
            }
            setLoadingIconStatus(true);
            requestGetBikeStations(true, mMap.getCameraPosition().target, true,
                    () -> {
                        stopLoadingIconForRefresh(MainActivity.this);
                    });
            // Recorded so switching to the station tab within 500 m of this point does not fetch
            // again.
            mPreStationPosition = mMap.getCameraPosition().target;
        } else if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
            requestBikesAroundMapCenter();
            mMapViewController.requestBikesAroundMapCenter();
        }
    }

    static void stopLoadingIconForRefresh(MainActivity mainActivity) {
        mainActivity.setLoadingIconStatus(false);
    }

    @OnClick(R.id.btn_map_my_location)
    public void onClickMapMyLocation() {

        if (BikeManager.getInstance().bikeWithoutOrder()) {
            mTopUseBikeView.dismiss();
        }
        boolean resetStartPointToLocationPoint = true;
        // With a pending order the chosen start point is kept; in every other case the start point
        // is reset to my location.
        if (BikeManager.getInstance().getCurOrder() != null && OrderStatus.Pending.equals(BikeManager.getInstance().getCurOrder().status)) {
            resetStartPointToLocationPoint = false;
        }
        if (mMyLocationPoint != null) {
            // 回到当前位置
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMyLocationPoint.getLatLng(), 17.0F));

            if (resetStartPointToLocationPoint) {
                mWalkStartPoint = mMyLocationPoint;
            }

            // 刷新车辆数据，在未骑车的情况下
            if (!isBikeRiding() && mTopCheckType != EnmTopCheckType.ENM_STATION) {
                if (mTopCheckType == EnmTopCheckType.ENM_BIKE && mMyLocationPoint.getLatLng() != null) {
                    requestNearbyBikes(mMyLocationPoint.getLatLng().latitude, mMyLocationPoint.getLatLng().longitude, false);
                }
            } else if (!isQrBikeDailyUsingAndLocked()) {
                setLoadingIconStatus(true);
                requestGetBikeStations(false, mMyLocationPoint.getLatLng(), false,
                        () -> {
                            stopLoadingIconForLocation(MainActivity.this);
                        });
            }
        } else {
            // Without a fix, the first-fix flag is reset so the next fix zooms in, and location
            // updates are restarted.
            mHasSuccessfulPosition = false;
            AMapLocationService.startLocation(getContext());
        }

        // While riding, re-centring turns following back on until the user pans again.
        if (isBikeRiding()) {
            followingMode = true;
            actionByUser = false;
        }

        // Clearing the flag lets following mode move the camera again after a ride-area view.
        refreshRideArea = false;
    }

    static void stopLoadingIconForLocation(MainActivity mainActivity) {
        mainActivity.setLoadingIconStatus(false);
    }

    @OnClick(R.id.btn_map_customer_service)
    public void onClickMapCustomerService() {
        // The service number comes from app settings; the OK button dials it through
        // Util.callServiceTel.
        Spanned sp = GoBikeHtml.fromHtml(this, R.string.P1_0_D2_1, AppSettings.getInstance().getAppSettings().tel);
        DialogUtil.showDialogOkCancel(getContext(), sp, getString(R.string.P1_0_D2_2), getString(R.string.call), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Util.callServiceTel(MainActivity.this.getContext());
            }
        });
    }

    @OnClick(R.id.btn_map_more_service)
    public void onClickMapMoreService() {
        BottomDialogFragment.instance().show(getSupportFragmentManager(), "BottomDialogFragment");
    }

    @OnClick(R.id.btn_ride_area)
    public void onClickMapRideArea() {
        onClickRideArea();
    }

    private void initTopCheck() {
        mRGTopCheck.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbCheckBike:
                        // 单车
                        onCheckBike();
                        break;
                    case R.id.rbCheckStation:
                        //站点
                        onCheckStation();
                        break;
                    default:
                        break;
                }
            }
        });
        // The bike tab starts bold to match the default mTopCheckType.
        mRBBike.getPaint().setFakeBoldText(true);

        //站点提示折叠
        mStationTipDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                mIVStationTipHandle.setImageResource(R.drawable.btn_find_station_warm_tip_shrink);
            }
        });
        mStationTipDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                mIVStationTipHandle.setImageResource(R.drawable.btn_find_station_warm_tip_expand);
            }
        });
    }

    private void requestNearbyBikes(double latitude, double longitude, boolean isSlidedByUser) {
        DebugLog.i("requestNearbyBikes:" + latitude + "," + longitude);
        // Shows both the spinning refresh icon and a loading dialog; each of the three callbacks
        // stops both.
        setLoadingIconStatus(true);
        // 以 加载 动画为反馈
        showLoadingDialog(getContext());
        ApiClient.requestGetBikes(getContext(), latitude, longitude, 0, new ApiCallback<GetBikesResponse>() {
            @Override
            public void onSuccess(Map<String, String> headers, GetBikesResponse response) {

                MainActivity.this.setLoadingIconStatus(false);
                dismisLoading();

                // Old markers go before new ones are added, and the nearest-bike intro marker
                // stays hidden until a new first bike places it.
                clearNearbyBikeMarkers();
                if (mNearestBikeMarkerIntro != null) {
                    mNearestBikeMarkerIntro.setVisible(false);
                }
                // A load triggered by panning also drops the walk route along with the old
                // markers; a load at my location keeps it.
                if (isSlidedByUser) {
                    clearWalkRouteOverlay();
                }
                mIsNearbyBikeDataDirty = false;
                ArrayList<Bike> items = response.data.items;
                // An empty list toasts only when this screen is the top activity, so a reload
                // while another screen is open stays silent.
                if (ListUtil.isEmpty(items)) {
                    Activity topActivity = MainApplication.getApplication().getTopActivity();

                    if (topActivity != null && topActivity instanceof MainActivity) {
                        ToastUtil.showToast(R.string.toast_no_nearby_bikes);
                    } else {
                        DebugLog.i("now the top activity is not main");
                    }
                } else {
                    mMapViewController.setNearbyBikes(items);

                    // mBikes was just emptied by clearNearbyBikeMarkers, so after addAll it holds
                    // exactly this response.
                    mBikes.addAll(items);
                    mRefreshBtBikeIcon = true;
                    mRefreshQrBikeIcon = true;
                    // Walks from the last item down to index 0, so the first bike of the response
                    // is handled last and is the one that positions the intro marker.
                    for (int i = mBikes.size() - 1; i >= 0; i--) {
                        Bike bike = mBikes.get(i);
                        Marker bikeMarker = createBikeMarker(bike);
                        bikeMarker.setVisible(mNearbyBikeVisible);
                        mBikeMarkers.add(bikeMarker);

                        if (i == 0) {
                            configNearestBikeIntroMarker(new LatLng(bike.latitude, bike.longitude));
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable e, String errorMessage) {
                setLoadingIconStatus(false);
                dismisLoading();
                ResponseErrorHandler.showNetworkFailureToast(statusCode, e);
                // A failed load marks the data stale, so it is retried the next time nearby bikes
                // become visible.
                mIsNearbyBikeDataDirty = true;
            }

            @Override
            public void onApiStatusCode(int api_status, Map<String, String> headers, String errorMessage) {
                setLoadingIconStatus(false);
                dismisLoading();
                ResponseErrorHandler.showApiStatusToast(api_status, errorMessage);
                mIsNearbyBikeDataDirty = true;
            }
        });
    }

    public void onClickRideArea() {
        mActionByClickRideArea = true;
        // The first press ever shows a one-time help image, remembered in shared preferences, and
        // draws the area only when the user taps through; later presses draw at once.
        boolean hasShowedRidingArea = SharedPreferencesUtil.hasShowedRidingArea(getContext());
        if (hasShowedRidingArea) {
            refreshRideArea(true);
        } else {
            SharedPreferencesUtil.setHasShowedRidingArea(getContext());
            HelpDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.fg_show_riding_area, getString(R.string.i_konw),
                    v -> {
                        refreshRideArea(true);
                    });
        }
    }

    private void refreshRideArea(boolean showDrawLoadingDialog) {
        // The last city fix's name is the query key; without one the request goes out with the
        // empty default.
        LocationInfo info = MainApplication.getApplication().getLastCityInfo();
        String cityCode = "";
        if (info != null && !TextUtils.isEmpty(info.getCity())) {
            cityCode = info.getCity();
        }

        ApiClient.requestGetRideArea(cityCode)
                .subscribe(
                        businessScopesResponse -> handleRideAreaResponse(MainActivity.this, showDrawLoadingDialog, businessScopesResponse),
                        throwable -> handleRideAreaError(MainActivity.this, throwable));
    }

    static void handleRideAreaResponse(MainActivity mainActivity, boolean showDrawLoadingDialog, BusinessScopesResponse businessScopesResponse) {
        // A null response hides the ride-area button and clears the flag that holds the camera. A
        // non-null one stops following, stores the data and shows the button only when there are
        // areas.
        if (businessScopesResponse == null) {
            mainActivity.refreshRideArea = false;
            mainActivity.mIVRideArea.setVisibility(View.GONE);
        } else {
            mainActivity.followingMode = false;
            mainActivity.mRideAreaData = businessScopesResponse.data;
            if (mainActivity.mRideAreaData == null ||
                    ListUtil.isEmpty(mainActivity.mRideAreaData.items)) {
                mainActivity.mIVRideArea.setVisibility(View.GONE);
            } else {
                mainActivity.mIVRideArea.setVisibility(View.VISIBLE);
            }
            // An explicit draw rearms the fill-clearing logic and hides any station bubble before
            // the fitted, filled areas are drawn.
            if (showDrawLoadingDialog) {
                mainActivity.mShouldEmptyFillColor = false;
                mainActivity.isFillColorEmptied = false;
                mainActivity.hideStationInfoMarker();
            }
            mainActivity.drawRideArea(showDrawLoadingDialog);
        }
    }

    static void handleRideAreaError(MainActivity mainActivity, Throwable throwable) {
        mainActivity.refreshRideArea = false;
        mainActivity.mIVRideArea.setVisibility(View.GONE);
    }

    private void drawRideArea(boolean showAll) {
        // No data only clears the hold flag. An empty list clears old shapes, zooms to my location
        // at 17 and clears the flag. Otherwise old shapes are replaced and the bounds rebuilt.
        if (mRideAreaData == null) {
            refreshRideArea = false;
        } else if (ListUtil.isEmpty(mRideAreaData.items)) {
            clearRideArea();
            if (mMyLocationPoint != null && mMyLocationPoint.getLatLng() != null) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMyLocationPoint.getLatLng(), 17.0F));
            }
            refreshRideArea = false;
        } else {
            clearRideArea();
            mRideAreaBoundsBuilder = new LatLngBounds.Builder();

            for (BusinessScopesResponse.Data.ScopeItem item : mRideAreaData.items) {
                Polygon polygon = createRideAreaPolygon(item, showAll);
                if (polygon != null) {
                    mRideAreaList.add(polygon);
                }
            }

            // Including my location makes the fitted view show the rider together with every area.
            if (mMyLocationPoint != null && mMyLocationPoint.getLatLng() != null) {
                mRideAreaBoundsBuilder.include(mMyLocationPoint.getLatLng());
            }

            if (showAll) {
                // Fits all collected points with 80 dp of padding on each side; the camera is left
                // alone when showAll is false.
                int padding = DimenUtil.dpToPx(this, 80f);
                LatLngBounds bounds = mRideAreaBoundsBuilder.build();
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            }

        }
    }

    private void clearRideArea() {
        // Shapes are hidden before the lists are cleared. Polylines are only tracked in dotted
        // mode, so only then are they hidden and cleared.
        if (mRideAreaList != null) {
            for (Polygon po : mRideAreaList) {
                po.setVisible(false);
            }
            mRideAreaList.clear();

            if (mRideAreaUseDottedLine) {
                for (Polyline line : mRideAreaPolylineList) {
                    line.setVisible(false);
                }
                mRideAreaPolylineList.clear();
            }
        }
    }

    private Polygon createRideAreaPolygon(BusinessScopesResponse.Data.ScopeItem item, boolean shouldShowAll) {
        // The bounds builder used below must already exist, which drawRideArea ensures before it
        // calls this method.
        if (mMap == null) {
            return null;
        }
        if (item == null) {
            return null;
        }
        if (item.points == null) {
            return null;
        }
        List<LatLng> list = new ArrayList<>();
        for (int j = 0; j < item.points.length; j++) {
            // Each point row is read as latitude then longitude; the third LatLng argument false
            // turns off AMap's coordinate range check.
            double latitude = item.points[j][0];
            double longitude = item.points[j][1];
            LatLng point = new LatLng(latitude, longitude, false);
            list.add(point);
            mRideAreaBoundsBuilder.include(point);
        }

        int strokeColor = ContextCompat.getColor(getContext(), R.color.bike_station_polygon_stroke);
        // In dotted mode the polygon stroke becomes transparent and a dotted polyline draws the
        // outline. The first point is appended so the line closes, e.g. A, B, C becomes A, B, C,
        // A; the polygon also receives that repeated point.
        if (mRideAreaUseDottedLine && !ListUtil.isEmpty(list)) {
            strokeColor = Color.TRANSPARENT;

            list.add(list.get(0));
            Polyline line = mMap.addPolyline(new PolylineOptions()
                    .addAll(list)
                    .width(getResources().getDimensionPixelSize(R.dimen.out_of_ride_area_stroke_width))
                    .color(ContextCompat.getColor(getContext(), R.color.bike_station_polygon_stroke))
                    .setDottedLine(true)
                    .visible(true));
            mRideAreaPolylineList.add(line);
        }

        int fillColor = ContextCompat.getColor(getContext(), R.color.out_of_ride_area_fill_color);
        // Without showAll the area keeps only its outline and gets no fill.
        if (!shouldShowAll) {
            fillColor = Color.TRANSPARENT;
        }

        PolygonOptions ops = new PolygonOptions()
                .addAll(list)
                .strokeColor(strokeColor)
                .strokeWidth(getResources().getDimensionPixelSize(R.dimen.out_of_ride_area_stroke_width))
                .fillColor(fillColor)
                .visible(true);

        Polygon polygon = mMap.addPolygon(ops);

        return polygon;
    }

    private void emptyRideAreaFillColor() {
        DebugLog.i("emptyRideAreaFillColor");
        // Runs once per draw: after clearing, isFillColorEmptied blocks further passes until an
        // explicit draw resets it.
        if (isFillColorEmptied) {
        } else if (mRideAreaList != null) {
            for (Polygon polygon : mRideAreaList) {
                polygon.setFillColor(Color.TRANSPARENT);
            }
            isFillColorEmptied = true;
        }
    }

    private boolean isOutOfRideArea() {
        // 无定位或者定位未拉取到数据，判定为在范围内
        if (mMyLocationPoint == null) {
            return false;
        }
        LatLng latLng = mMyLocationPoint.getLatLng();
        if (latLng == null) {
            return false;
        }
        if (mRideAreaData == null || ListUtil.isEmpty(mRideAreaData.items)) {
            return false;
        }
        if (ListUtil.isEmpty(mRideAreaList)) {
            return false;
        }
        for (Polygon polygon : mRideAreaList) {
            if (polygon != null && polygon.contains(latLng)) {
                return false;
            }
        }
        return true;
    }

    private void onCheckBike() {
        mTopCheckType = EnmTopCheckType.ENM_BIKE;
        mRBBike.getPaint().setFakeBoldText(true);
        mRBStation.getPaint().setFakeBoldText(false);
        // The marquee shows whenever it has ads; the top slot also needs the user not to have
        // closed it.
        if (!ListUtil.isEmpty(mHomeMarqueeAds)) {
            showHomeMarqueeAds();
        }
        if (!ListUtil.isEmpty(mHomeTopAds) && !homeTopAdsClosed) {
            showHomeTopAds();
        }
        // Restores the account banner that the station tab hid, but only when the current account
        // state calls for it.
        if (btnMapTopVisibleWhenAtBike) {
            btnMapTop.setVisibility(View.VISIBLE);
        } else {
            btnMapTop.setVisibility(View.GONE);
        }
        mBtnMustRead.setVisibility(View.VISIBLE);
        mStationTipDrawer.setVisibility(View.GONE);
        hideStationInfoMarker();
        enableNearbyStationsVisible(false);
        enableNearbyBikeVisible(true);
        // Loads only if no bike-tab load was recorded or the camera target moved 500 m or more
        // since then; e.g. 300 m away keeps the current markers.
        if (mMap.getCameraPosition() == null || mMap.getCameraPosition().target == null) {

        } else if (mPreBikePosition == null
                || !(AMapUtils.calculateLineDistance(mMap.getCameraPosition().target, mPreBikePosition) < 500)) {
            requestBikesAroundMapCenter();
            mPreBikePosition = mMap.getCameraPosition().target;
        }
    }

    private void onCheckStation() {
        mTopCheckType = EnmTopCheckType.ENM_STATION;
        mRBBike.getPaint().setFakeBoldText(false);
        mRBStation.getPaint().setFakeBoldText(true);
        hideHomeMarqueeAds();
        hideHomeTopAds();
        btnMapTop.setVisibility(View.GONE);
        mBtnMustRead.setVisibility(View.GONE);

        // The first visit tries the animated tip (which only fetches if no tip is loaded yet);
        // later visits show the drawer only when a tip exists.
        if (firstCheckStation) {
            showTips();
        } else if (!TextUtils.isEmpty(mStationTip)) {
            mStationTipDrawer.setVisibility(View.VISIBLE);
        }
        enableNearbyBikeVisible(false);
        enableNearbyStationsVisible(true);
        // Same 500 m rule as the bike tab, measured from mPreStationPosition, with the
        // empty-result toast off.
        if (mMap.getCameraPosition() == null || mMap.getCameraPosition().target == null) {
        } else if (mPreStationPosition == null ||
                (!(AMapUtils.calculateLineDistance(mMap.getCameraPosition().target, mPreStationPosition) < 500))) {
            setLoadingIconStatus(true);
            requestGetBikeStations(true, mMap.getCameraPosition().target, false,
                    () -> setLoadingIconStatus(false));
            mPreStationPosition = mMap.getCameraPosition().target;
        }
    }

    private void enableStationTipDrawerVisible(boolean visible) {
        // Showing needs a loaded tip; hiding always applies.
        if (!visible) {
            mStationTipDrawer.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(mStationTip)) {
            mStationTipDrawer.setVisibility(View.VISIBLE);
        }
    }

    private void enableNearbyStationsVisible(boolean visible) {
        // Does nothing when no stations are loaded.
        if (!ListUtil.isEmpty(mBikeStationMarkers)) {
            for (Marker marker : mBikeStationMarkers) {
                marker.setVisible(visible);
            }
        }
    }

    private void processTabContentUI() {
        // Reapplies tab visibility after the buttons change: the station tab shows the tip drawer
        // and hides bikes, the bike tab hides the tip drawer and stations.
        if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
            enableStationTipDrawerVisible(true);
            enableNearbyBikeVisible(false);
        } else if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
            enableStationTipDrawerVisible(false);
            enableNearbyStationsVisible(false);
        }


    }

    private void requestStationTips() {
        // Keeps the body of the first article whose code equals ParkPointWarmPrompt ignoring case;
        // an empty body, no match or an error leaves mStationTip unchanged.
        ApiClient.requestGetArticles(toString(), new ApiCallback<Articles>() {
            @Override
            public void onSuccess(Map<String, String> headers, Articles response) {
                if (response == null || response.data == null) {
                    return;
                }
                ArrayList<Articles.Data.Article> items = response.data.items;
                if (ListUtil.isEmpty(items)) {
                    return;
                }
                Articles.Data.Article article = null;
                for (Articles.Data.Article atc : items) {
                    if (atc == null || TextUtils.isEmpty(atc.code))
                        continue;
                    if ("ParkPointWarmPrompt".toLowerCase()
                            .equals(atc.code.toLowerCase())) {
                        article = atc;
                        break;
                    }
                }
                if (article != null) {
                    if (!TextUtils.isEmpty(article.body)) {
                        mStationTip = article.body;
                    }
                }
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String response) {

            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String message) {

            }
        }, getParams_2());
    }

    private String getParams_2() {
        // Query for the station tip article: the shared code plus the application name, serialised
        // by StringUtil.mapToString.
        Map<String, Object> map = new HashMap<>();
        map.put("code", "ParkPointWarmPrompt");
        map.put("application", "Bike");
        return StringUtil.mapToString(map);
    }

    private void showTips() {
        // Without a tip it only starts a fetch, so the drawer stays hidden and firstCheckStation
        // stays true until a later visit finds the text.
        if (TextUtils.isEmpty(mStationTip)) {
            requestStationTips();
        } else {
            if (mStationTipDrawer.getVisibility() != View.VISIBLE) {
                mStationTipDrawer.setVisibility(View.VISIBLE);
            }
            // The HTML is flattened to plain text before trailing newlines are removed, e.g. "Park
            // here\n\n" becomes "Park here".
            Spanned spanned = Html.fromHtml(mStationTip);
            String strContent = "";
            if (spanned != null) {
                strContent = spanned.toString();
            }
            try {
                if (!TextUtils.isEmpty(strContent)) {
                    // strip trailing line breaks
                    while (strContent.endsWith("\n")) {
                        int index = strContent.lastIndexOf("\n");


                        if (index >= 0) {
                            strContent = strContent.substring(0, index);
                        }
                    }
                }
            } catch (Exception ex) {
                DebugLog.e(ex.getMessage());
            }
            mTVStationTipContent.setText(strContent);
            mStationTipDrawer.animateToggle();
            // Cleared only after the tip was actually shown, so a failed fetch lets the next visit
            // try again.
            firstCheckStation = false;
        }
    }

    private void startScanActivity() {
        // The billing rule must be ready first; the click is dropped while it is not.
        if (!BikeManager.getInstance().isCurRentalBillingRulesCodeLegal()) {
            DebugLog.i("请求数据中，请稍候再试");
            return;
        }
        // An existing order or a selected bike goes straight to code entry. Otherwise a rule for
        // kind-1 bikes opens the confirm screen and any other rule shows the mismatch dialog.
        if (BikeManager.getInstance().getCurOrder() != null // 已有未完成订单
                || BikeManager.getInstance().isSelectedSingleBike()) { // 用户选中某辆车
            Intent intent = new Intent(getContext(), GetBikeCodeActivity.class);
            intent.putExtra("bike_code_purpose", 1);
            // onActivityResult accepts this request code but takes no action on its result.
            startActivityForResult(intent, REQUEST_CODE_SCAN);
            return;
        }
        if (BikeManager.getInstance().getCurRentalBillingRules().bikeKind == 1) { // 支持单车
            BikeConfirmActivity.launchFormForResult(MainActivity.this, null
                    , BikeManager.getInstance().getCurRentalBillingRules().code, true
                    , BikeConfirmActivity.REQUESTCODE_SCAN);
        } else {
            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext()).setCancelable(false)
                    .setMessage(R.string.billing_code_bluetooth_mismatch_bike_qr)
                    .setOkButton(R.string.P0_4_D2_3, null)
                    .build();
            CommonDialog.show(getContext(), params);
        }
    }

    public void startBluetoothActivity() {
        if (!BikeManager.getInstance().isCurRentalBillingRulesCodeLegal()) {
            DebugLog.i("请求数据中，请稍候再试");
            return;
        }
        // Mirrors startScanActivity for the bluetooth path: an order or a selected bike opens the
        // shake screen, a rule for kind-2 bikes opens the confirm screen, and any other rule shows
        // the mismatch dialog.
        if (BikeManager.getInstance().getCurOrder() != null // 已有未完成订单
                || BikeManager.getInstance().isSelectedSingleBike()) { // 用户选中某辆车
            startActivity(new Intent(MainActivity.this, BluetoothShakeActivity.class));
            return;
        }
        if (BikeManager.getInstance().getCurRentalBillingRules().bikeKind == 2) { // 支持蓝牙
            BikeConfirmActivity.launchFormForResult(MainActivity.this, null
                    , BikeManager.getInstance().getCurRentalBillingRules().code, true
                    , BikeConfirmActivity.REQUESTCODE_BLUETOOTH);
        } else {
            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext()).setCancelable(false)
                    .setMessage(R.string.billing_code_qr_mismatch_bike_bluetooth)
                    .setOkButton(R.string.P0_4_D2_3, null)
                    .build();
            CommonDialog.show(getContext(), params);
        }
    }

    @OnClick(2131624818)
    public void onClickMessage() {
        // Messages need sign-in; the drawer is closed before the message list opens.
        if (LoginLibrary.getInstance().isUserSignedIn()) {
            mDrawerLayout.closeDrawer(leftDrawer);
            startActivity(new Intent(this, MessageActivity.class));
        } else {
            LoginLibrary.getInstance().goSignIn();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void setUpMap() {
        // Configures the map only once, while mMap is still null; later calls do nothing.
        if (mMap == null) {
            mMap = mMapView.getMap();
            UiSettings uiSettings = mMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            // don't support rotate gestures
            uiSettings.setRotateGesturesEnabled(false);
            // don't support tilt gestures
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);

            uiSettings.setGestureScaleByMapCenter(true);
            // Sensor updates rotate the my-location marker; onResume and onPause register and
            // unregister the listener again.
            mSensorHelper = new AMapSensorEventHelper(this);
            mSensorHelper.registerSensorListener();

            // Every map callback goes to the same AMapEventListener, including the info window
            // adapter and gesture listener.
            mMap.setOnCameraChangeListener(mAMapEventListener);
            mMap.setOnMapClickListener(mAMapEventListener);
            mMap.setOnMarkerClickListener(mAMapEventListener);
            mMap.setOnMarkerDragListener(mAMapEventListener);
            mMap.setInfoWindowAdapter(mAMapEventListener);
            mMap.setOnInfoWindowClickListener(mAMapEventListener);
            mMap.getProjection().getVisibleRegion();
            mMap.setAMapGestureListener(mAMapEventListener);
            mRouteSearch = new RouteSearch(getContext());
            mRouteSearch.setRouteSearchListener(mAMapEventListener);

            // city info
            LocationInfo info = MainApplication.getApplication().getLastCityInfo();
            DebugLog.i("city info : " + JSONParser.toJson(info));
            // With a cached city the camera starts over it at zoom 10, and mHasCityShow makes the
            // first fix zoom in to 17 after showMyLocationDelay of 2000 ms.
            if (info != null && !TextUtils.isEmpty(info.getCity())) {
                DebugLog.i("-------------------------- animate to city position");
                showMyLocationDelay = 2000;
                mHasCityShow = true;
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(info.getLatitude(), info.getLongitude()), 10f));
                mCurrentZoomLevel = 10f;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The map views resume before the sensor listener is attached to the current my-location
        // marker.
        mMapViewController.onResume();
        mMapView.onResume();
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
            mSensorHelper.setCurrentMarker(mMyLocationMarker);
        }


        // Paired with the unregister in onPause; the sticky broadcast delivered here runs
        // checkNetWorkConnect on every resume.
        registerNetWorkChanagedListener();
    }
    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering first stops network callbacks while the screen is in the background.
        unregisterReceiver(netWorkChanagedReceiver);

        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
        }
        mMapViewController.onPause();
        mMapView.onPause();
        // Stops the station refresh loop and forgets its last point; refreshBikeStations restarts
        // it. The same call also cancels a pending city-to-location zoom.
        refreshBikeStationsRunnable.lastRefreshLocation = null;
        mBikeStationHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both map views save their state into the same bundle.
        mMapViewController.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only the controller is told about low memory; mMapView gets no call here.
        mMapViewController.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.d("onDestroy...");
        // Cleared before teardown so getInstance callers stop reaching this screen.
        instance = null;

        SDKEventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(this);
        mHasSuccessfulPosition = false;
        mMapViewController.onDestroy();
        mMapView.onDestroy();
        mTopUseBikeView.onDestroy();
        // Also tears down shared singletons: BikeManager state and app settings are released with
        // this screen.
        BikeManager.getInstance().onDestory();

        AppSettings.getInstance().destroy();
        destroyAdsControllers(homeTopAdsViewController, homeMiddleAdsViewController,personalTopAdsViewController, personalBottomAdsViewController);

    }

    public void onEvent(BillRulesChanagedEvent event) {
        // New billing rules rerun the whole refresh chain so rules, settings and user info are
        // reloaded together.
        refresh();
    }


    public void onEvent(SignedInEvent event) {
        isUserSign = event.signInResponseData.isUserSignedIn();
        // A successful sign-in drops any earlier selection and route before refresh reloads rules
        // and user info; isUserSign is later read by shouldGoAuthticationActivity.
        if(isUserSign){
            BikeManager.getInstance().refresh(null,null);
            clearWalkRouteOverlay();
            refresh();
        }
        MainApplication.getApplication().setJPushMember(event);
        //友盟账号统计
        MobclickAgent.onProfileSignIn(MainApplication.getApplication().getMemberId());
    }

    public void onEvent(SignedOutEvent event) {
        // Clears the session and every order-related display by passing null order and bike to
        // each refresh method, then stops track upload and closes any loading dialog.
        MainApplication.getApplication().clearSession();
        MobclickAgent.onProfileSignOff();
        resetUI();
        BikeManager.getInstance().refresh(null, null);
        mTopUseBikeView.reset();
        refreshOrderAndBikeDisplay(null, null);
        refreshQrLockHangTag(null, null);
        refreshBikeStations(null, null);
        refreshUserInfoDisplay(null);
        AMapLocationService.stopUploadTrack(MainApplication.getApplication());
        dismisLoading();
        // A passive sign-out restarts this screen with CLEAR_TOP, finishing any screens above it.
        if (event.bPassive) { // if sign out passively, restart myself
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        followingMode = false;
        actionByUser = false;

        hideOutOfAreaInfoWindow();
    }

    private void hideOutOfAreaInfoWindow() {
        // Hides the out-of-area bubble on the my-location marker if it is open.
        if (mMyLocationMarker != null && mMyLocationMarker.isInfoWindowShown()) {
            mMyLocationMarker.hideInfoWindow();
        }
    }

    public void onEvent(UserInfoUpdatedEvent event) {
        // Redraws the drawer and banner, recomputes the buttons, then opens a verification screen
        // only if this update follows a sign-in.
        refreshUserInfoDisplay(event.userInfo);
        setUnlockButtonVisibilityByState();
        shouldGoAuthticationActivity(event.userInfo);
        // An ongoing order id loads that order and its bike from the server; otherwise the current
        // order and bike in BikeManager are checked against the id below.
        if (event.userInfo != null && event.userInfo.ongoingOrderId > 0) {
            requestOrderAndBike(String.valueOf(event.userInfo.ongoingOrderId));
        } else {
            if(BikeManager.getInstance().getCurBike()==null){
                // 默认使用 Time30 规则
                BikeManager.getInstance().setCurRentalBillingRule(RentalBillingRules
                        .getRentalBillingRule(rentaBillingRules.items,"Time30"));
            }
            mNearbyBikeVisible = true;
            // When BikeManager reports its current order complete for this id, that order and bike
            // are redisplayed; otherwise the order is dropped and only the selected bike is kept.
            if (BikeManager.getInstance().hasCurOrderComplete(event.userInfo != null ? event.userInfo.ongoingOrderId : 0L)) {
                refreshOrderAndBikeDisplay(BikeManager.getInstance().getCurOrder()
                        , BikeManager.getInstance().getCurBike());
            } else {
                BikeManager.getInstance().refresh(null, BikeManager.getInstance().getCurBike());
            }
            AMapLocationService.stopUploadTrack(MainApplication.getApplication());
            refreshBikeStations(BikeManager.getInstance().getCurOrder()
                    , BikeManager.getInstance().getCurBike());
        }
        mTopUseBikeView.reset();
        // Following restarts whenever the update finds a ride in progress.
        followingMode = isBikeRiding();
        if (!isBikeRiding()) {
            hideOutOfAreaInfoWindow();
        }
    }

    public void onEvent(OrderStateEvent event) {
        final Order.Item order = event.order;

        final Bike bike = event.bike;

        // A completed order resets the panel and, 500 ms later, opens the finish screen unless the
        // panel's own finish dialog is showing. Other statuses adopt the order's billing rule,
        // open the panel and follow the rider when riding.
        if (event.order.status == OrderStatus.Completed) {
            mTopUseBikeView.reset();
            mTopUseBikeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mTopUseBikeView.bikeikeFinishDialogIsShowing())
                    BikeFinishActivity.launchForm(MainActivity.this, event.order.id + "");
                }
            }, 500);
            followingMode = false;
        } else {
            BikeManager.getInstance()
                    .setCurRentalBillingRule(RentalBillingRules.getRentalBillingRule(rentaBillingRules.items, order.billingCode));

            selectTab(order.billingCode);
            mTopUseBikeView.startBike();
            followingMode = isBikeRiding();
            actionByUser = false;
            topUseBikeViewClosed = false;
        }
        // Only a Confirmed order keeps the out-of-area bubble, which configRidingMarkerTips then
        // manages on each fix.
        if (event.order.status != OrderStatus.Confirmed) {
            hideOutOfAreaInfoWindow();
        }
        // Every order-dependent view is then rebuilt from the event's order and bike: markers,
        // buttons, middle ads, hang tag and stations.
        refreshOrderAndBikeDisplay(order, bike);
        setUnlockButtonVisibilityByState(order, bike);
        // refresh home middle ads
        refreshHomeMiddleAds(order);
        refreshQrLockHangTag(order, bike);
        refreshBikeStations(order, bike);

    }

    public void onEvent(OrderPushEvent event) {
        OrderPush.Data data = event.getOrderPushData();
        DebugLog.v("OrderStateEvent received:\n" + "order id: " + data.id + ", status = " + data.status);
        // A push is used only when its id, parsed as an int with -1 for unparsable text, equals
        // the current order id; e.g. push id "123" matches order 123.
        if (BikeManager.getInstance().getCurOrder() != null && BikeManager.getInstance().getCurOrder().id == NumericUtil.parseIntFromString(data.id, -1)) {
            // A Confirmed push restarts following if riding; any other status stops it. The order
            // is then reloaded from the server.
            if (data.status == OrderStatus.Confirmed) {
                followingMode = isBikeRiding();
                actionByUser = false;
            } else {
                followingMode = false;
            }
            requestOrderAndBike(data.id);
        }
    }

    public void onEvent(AMapLocationChangedEvent event) {
        AMapLocation aMapLocation = event.aMapLocation;
        // Only fixes with error code 0 are used; failed fixes leave every location field as it
        // was.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            mMyLocationPoint = LatLngAddress.newInstance(latLng, aMapLocation.getAddress(), getString(R.string.mylocation));

            // Circle, marker, out-of-area bubble and sensor all follow the new fix; the circle
            // radius is the fix accuracy in metres.
            configMyLocationCircle(latLng, aMapLocation.getAccuracy());
            configMyLocationMarker(latLng);
            configRidingMarkerTips(latLng);
            mSensorHelper.setCurrentMarker(mMyLocationMarker);

            // Following mode keeps the camera on the rider at zoom 18, except while a ride-area
            // view holds it.
            if (followingMode && !refreshRideArea) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18.0F));
            }

            // The start point tracks my location until a route exists or the user picks a start
            // with another name; a start still named as my location keeps being replaced.
            boolean needDrawRouteMapForTheFirstTime = walkRouteOverlay == null &&
                    (mWalkStartPoint == null || getString(R.string
                            .mylocation).equals(mWalkStartPoint.getName()));
            if (needDrawRouteMapForTheFirstTime) {
                mWalkStartPoint = mMyLocationPoint;
                if (mNearestBikeMarkerIntro != null) {
                    configNearestBikeIntroMarker(mNearestBikeMarkerIntro.getPosition());
                }
            }

            // After a city jump the zoom to the fix waits showMyLocationDelay; mHasCityShow is
            // cleared only when the posted task runs, and onPause cancels that task.
            if (mHasCityShow) {
                mBikeStationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.i("+++++++++++++++++++++++ animate to detail position");
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0F));
                        showMyLocationDelay = 0;
                        mHasCityShow = false;
                    }
                }, showMyLocationDelay);
            }

            // The first successful fix zooms to 17 directly unless the delayed city path above
            // will do it.
            if (!mHasSuccessfulPosition) {
                //首次定位成功
                mHasSuccessfulPosition = true;
                if (!mHasCityShow) {
                    DebugLog.i("animate camera 2");
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0F));
                }
            }
        }
    }

    public void onEvent(OnCancelVersionUpdateEvent event) {
        // refreshAdsDisplay skips pop ads while an update is available, so declining the update is
        // what lets them appear.
        if (!ListUtil.isEmpty(mHomePopAds) && !homePopAdsClosed) { // show home ads
            showHomePopAdsIfNecessary();
        }
    }

    public void onEvent(RefreshRideAreaEvent event) {
        // Setting the flag first stops following mode from pulling the camera away while the area
        // is shown.
        refreshRideArea = true;
        refreshRideArea(event.showAllArea);
    }

    public void onEvent(final LoadBikeIconFinishEvent event) {
        // onEvent runs on the posting thread with this EventBus, so marker changes are moved to
        // the UI thread.
        runOnUiThread(() -> {
            refreshAllBikeMarkerIcon("bike icon manager");
        });
    }

    public void selectTab(String code, boolean justUi) {
        // Looks up the rule by code in the loaded rules and makes it BikeManager's current rule;
        // justUi is not read.
        BikeManager.getInstance()
                .setCurRentalBillingRule(RentalBillingRules.getRentalBillingRule(rentaBillingRules.items, code));
    }

    public void selectTab(String code) {
        selectTab(code, false);
    }

    private void requestOrderAndBike(final String orderId) {
        showLoadingDialog(getContext());
        BikeManager.getInstance()
                .requestOrderAndBike(orderId)
                .subscribe(new Action1<Pair<Bike, Order.Item>>() {
                    @Override
                    public void call(Pair<Bike, Order.Item> orderItemPair) {
                        dismisLoading();
                        // Track upload stops when the loaded pair has no bike or a locked bike.
                        if (orderItemPair.first == null || orderItemPair.first.isLocked) {
                            AMapLocationService.stopUploadTrack(MainApplication.getApplication());
                        }
                    }
                }, errorAction);
    }

    @SuppressLint("SetTextI18n")
    private void refreshUserInfoDisplay(UserInfo userInfo) {
        // Starts from the signed-out layout through resetUI and then fills in account data; with
        // null the screen stays signed out.
        resetUI();
        if (userInfo != null) {
            if (userInfo.seasonTicketCountDown > 0) {
                tvSeasonTick.setText(R.string.P2_0_S4_1);
                // Seconds are rounded up to minutes. E.g. 90061 s gives 1502 min, 25 h, 1 day,
                // leaving 2 min; day and hour both set, so the day-hour text shows 1 day 1 hour
                // and the leftover minutes are dropped.
                int min =  (int)Math.ceil(userInfo.seasonTicketCountDown/60);
                int hour = min/60;
                int day = hour/24;
                if (hour>0)
                    min = min%60;

                if (day>0) {
                    // A countdown of exactly one day, e.g. 86400 s (1440 min, 24 h, 0 min left),
                    // is shown as 24 hours.
                    if (1 == day && min==0 && hour%24==0) {
                        tvSeasonCountDown.setText(
                                GoBikeHtml.fromHtml(getContext(), R.string.main_season_ticks_time_only_hour, hour)
                        );
                    } else {
                        if (hour%24>0) {
                            tvSeasonCountDown.setText(
                                    GoBikeHtml.fromHtml(getContext(), R.string.P2_0_S4_2, day, hour%24)
                            );
                        } else {
                            tvSeasonCountDown.setText(
                                    GoBikeHtml.fromHtml(getContext(), R.string.main_season_ticks_time_only_day, day)
                            );
                        }
                    }
                } else if (hour < 1) {
                    // Under an hour only minutes show, e.g. 600 s shows 10 minutes.
                    tvSeasonCountDown.setText(
                            GoBikeHtml.fromHtml(getContext(), R.string.main_season_ticks_time_only_min, min)
                    );
                } else {
                    // One to 23 hours show hours alone when minutes are 0 (7200 s shows 2 hours),
                    // else hours and minutes.
                    if (min == 0) {
                        tvSeasonCountDown.setText(
                                GoBikeHtml.fromHtml(getContext(), R.string.main_season_ticks_time_only_hour, hour)
                        );
                    } else {
                        tvSeasonCountDown.setText(
                                GoBikeHtml.fromHtml(getContext(), R.string.main_season_ticks_time_max_hour, hour, min)
                        );
                    }
                }
            } else {
                tvSeasonTick.setText(R.string.P2_0_S1_6);
                tvSeasonCountDown.setText(R.string.P2_0_S1_8);
            }

            ImageLoader.displayImage(avatar, userInfo.portraitUrl);

            leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.GONE);
            leftDrawer.findViewById(R.id.not_login_intro).setVisibility(View.GONE);

            TextView tvNickname  = ((TextView)leftDrawer.findViewById(R.id.tv_nickname));
            tvNickname.setVisibility(View.VISIBLE);
            tvNickname.setText(userInfo.nickName);

            btnMapTop.setVisibility(View.GONE);
            btnMapTopVisibleWhenAtBike = false;
            // The first matching account state sets the banner and the unlock interceptors. Not
            // verified: drawer step 1, and the banner and both unlock buttons open real-name
            // verification.
            if (!userInfo.isRealNameVerified) {
                userStatusContainer.findViewById(R.id.need_authentication_container).setVisibility(View.VISIBLE);
                stepView.selected(1);
                final View.OnClickListener l = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AuthenticationActivity.launchForm(getContext(), AuthenticationActivity.AuthType.AUTH);
                    }
                };
                viewSwitcherBtnMapTop.setDisplayedChild(1);
                if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                    btnMapTop.setVisibility(View.VISIBLE);
                }
                btnMapTopVisibleWhenAtBike = true;
                btnMapTop.setText(R.string.map_btn_top_real_name_not_verified);
                btnMapTop.setOnClickListener(l);

                InterceptOnClickListener.Interceptor interceptor = new InterceptOnClickListener.Interceptor() {
                    @Override
                    public boolean intercept(View v) {
                        l.onClick(v);
                        return true;
                    }
                };

                mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
                mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);
            } else if (!userInfo.hasForegiftRecord && NumericUtil.parseDoubleFromString(userInfo.foregift, 0) <= 0) {
                userStatusContainer.findViewById(R.id.need_authentication_container).setVisibility(View.VISIBLE);
                stepView.selected(2);
                final View.OnClickListener l = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AuthenticationActivity.launchForm(getContext(), AuthenticationActivity.AuthType.RECHARGE);
                    }
                };
                viewSwitcherBtnMapTop.setDisplayedChild(1);
                if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                    btnMapTop.setVisibility(View.VISIBLE);
                }
                btnMapTopVisibleWhenAtBike = true;
                btnMapTop.setText(R.string.map_btn_top_real_name_not_verified);
                btnMapTop.setOnClickListener(l);

                InterceptOnClickListener.Interceptor interceptor = new InterceptOnClickListener.Interceptor() {
                    @Override
                    public boolean intercept(View v) {
                        l.onClick(v);
                        return true;
                    }
                };

                mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
                mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);
            } else if (UserInfo.ForegiftRefundStatus.Pending.equals(userInfo.foregiftRefundStatus)) {
                viewSwitcherBtnMapTop.setDisplayedChild(0);
                btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_ruhekaisuo);
                btnMapTopHangTag.setOnClickListener(v -> {
                    HelpViewPagerDialogFragment.newInstance(AppConstants.HELP_UNLOCK_IMAGE_RESOURCES)
                            .show(getSupportFragmentManager(), null);
                });

                mLockButtonController.getOnUnlockBtClickListener().setInterceptor(null); // disable interceptor
                mLockButtonController.getOnUnlockQrClickListener().setInterceptor(null);
            } else {
                // Verified with a deposit record but a deposit of 0: the banner opens deposit
                // recharge and the unlock buttons ask first in a dialog.
                if (NumericUtil.parseDoubleFromString(userInfo.foregift, 0) <= 0) {
                    viewSwitcherBtnMapTop.setDisplayedChild(1);
                    if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                        btnMapTop.setVisibility(View.VISIBLE);
                    }
                    btnMapTopVisibleWhenAtBike = true;
                    btnMapTop.setText(R.string.map_btn_top_cash_deposit_zero);
                    btnMapTop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CashDepositRechargeActivity.launchFrom(v.getContext());
                        }
                    });

                    InterceptOnClickListener.Interceptor interceptor = new InterceptOnClickListener.Interceptor() {
                        @Override
                        public boolean intercept(View v) {
                            DialogUtil.showDialogOkCancel(
                                    getContext(),
                                    getString(R.string.dialog_title_cash_deposit_zero),
                                    getString(R.string.P1_0_D2_2),
                                    getString(R.string.P2_1_D1_3),
                                    new DialogUtil.OnOkCancelClickListener() {
                                        @Override
                                        public void onClickOk(DialogInterface dialog) {
                                            CashDepositRechargeActivity.launchFrom(getContext());

                                        }
                                    }
                            );
                            return true;
                        }
                    };

                    mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
                    mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);
                } else if (!MainApplication.getApplication().getUserInfo().hasSeasonTicket() &&
                        !(NumericUtil.parseDoubleFromString(userInfo.creditAmount, 0) > 0)) { // season ticket
                    viewSwitcherBtnMapTop.setDisplayedChild(1);
                    if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                        btnMapTop.setVisibility(View.VISIBLE);
                    }
                    btnMapTopVisibleWhenAtBike = true;
                    btnMapTop.setText(R.string.P1_0_6_S1_1);
                    btnMapTop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LiandouRechargeActivity.launchFrom(v.getContext());
                        }
                    });

                    InterceptOnClickListener.Interceptor interceptor = v -> {
                        LiandouRechargeActivity.launchFrom(v.getContext());

                        return true;
                    };
                    mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
                    mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);
                } else {
                    viewSwitcherBtnMapTop.setDisplayedChild(0);
                    btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_ruhekaisuo);
                    btnMapTopHangTag.setOnClickListener(v -> {
                        HelpViewPagerDialogFragment.newInstance(AppConstants.HELP_UNLOCK_IMAGE_RESOURCES)
                                .show(getSupportFragmentManager(), null);
                    });

                    mLockButtonController.getOnUnlockBtClickListener().setInterceptor(null); // disable interceptor
                    mLockButtonController.getOnUnlockQrClickListener().setInterceptor(null);
                }

                userStatusContainer.findViewById(R.id.biking_history_container).setVisibility(View.VISIBLE);
                // Distance is stored in metres and shown in km; kcal is 62.16 per km and 0 when
                // distance or duration is 0, e.g. 5000 m with a nonzero duration shows 5 km and
                // 310.8 kcal.
                final double km = NumericUtil.parseDoubleFromString(userInfo.distanceRode, 0) / 1000;
                final double duration = NumericUtil.parseDoubleFromString(userInfo.durationRode, 0);
                double kcal = (km == 0 || duration == 0) ? 0
                        : (62.16 * km);
                totalKm.setText(NumericUtil.doubleRemovedTrailZero(km));
                burnedKcal.setText(NumericUtil.doubleRemovedTrailZero(kcal));
            }

            // An overdraft takes precedence in the balance: overdraft 3.5 shows "-3.5" with the
            // unit, otherwise the credit amount is shown.
            final double overdraft = NumericUtil.parseDoubleFromString(userInfo.overdraft, 0);
            myLiandou.setText((overdraft > 0 ? "-" + NumericUtil.doubleRemovedTrailZero(overdraft) : NumericUtil.doubleRemovedTrailZero(userInfo.creditAmount)) + getString(R.string.liandou));
            myCredit.setText(getString(R.string.score_unit, NumericUtil.doubleRemovedTrailZero(userInfo.creditPoint)));
            // The ride-ticket text is set only for a positive coupon count and otherwise keeps the
            // empty text from resetDrawer.
            if (userInfo.couponsCount > 0) {
                myRideTicket.setText(String.format(getString(R.string.my_ride_ticket_valid), userInfo.couponsCount));
            }
        }
    }

    private void resetUI() {
        // Drawer and map buttons go back to the signed-out layout; refreshUserInfoDisplay then
        // overrides what the account allows.
        resetDrawer();
        resetMapButtons();
    }

    private void resetDrawer() {
        leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.VISIBLE);
        leftDrawer.findViewById(R.id.not_login_intro).setVisibility(View.VISIBLE);
        leftDrawer.findViewById(R.id.tv_nickname).setVisibility(View.GONE);
        leftDrawer.findViewById(R.id.messagebadge).setVisibility(View.GONE);

        // Every account-state row is hidden; refreshUserInfoDisplay shows the ones that apply.
        ViewUtil.hideAllChildrenViews(userStatusContainer);

        ImageLoader.displayImage(avatar, null);
        myLiandou.setText("");
        myRideTicket.setText("");
        myCredit.setText("");
        tvSeasonTick.setText(R.string.P2_0_S1_6);
        tvSeasonCountDown.setText(R.string.P2_0_S1_8);
    }

    private void resetMapButtons() {
        viewSwitcherBtnMapTop.setDisplayedChild(0);
        // The signed-out hang tag opens the general usage help instead of the unlock help.
        btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_shiyongshuoming);
        btnMapTopHangTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpViewPagerDialogFragment.newInstance(AppConstants.HELP_IMAGE_RESOURCES).show(getSupportFragmentManager(), null);
            }
        });
        btnMapTop.setVisibility(View.GONE);
        btnMapTopVisibleWhenAtBike = false;
        btnMapTop.setText(R.string.map_btn_top_unlogin);
        // State 3 is also what setUnlockButtonVisibilityByState uses when there is no bike.
        mLockButtonController.setState(3);

        // Unlock buttons send a signed-out user to sign in first.
        InterceptOnClickListener.Interceptor goSignIn = new InterceptOnClickListener.Interceptor() {
            @Override
            public boolean intercept(View v) {
                LoginLibrary.getInstance().goSignIn();
                return true;
            }
        };
        mLockButtonController.getOnUnlockBtClickListener().setInterceptor(goSignIn);
        mLockButtonController.getOnUnlockQrClickListener().setInterceptor(goSignIn);
    }

    private void refreshOrderAndBikeDisplay(@Nullable Order.Item order, @Nullable Bike bike) {
        // 1.附近车辆显示
        mNearbyBikeVisible = order == null || OrderStatus.Cancelled.equals(order.status)
                || OrderStatus.Completed.equals(order.status);

        // 2.目标车显示
        boolean orderedBikeVisible = order != null && OrderStatus.Pending.equals(order.status);
        // With no order a route is shown whenever a bike is selected; with an order only while it
        // is Pending.
        boolean walkRouteVisible = order == null ? bike != null : OrderStatus.Pending.equals(order.status);

        // 3.前往车点显示。
        boolean walkStartMarkerVisible = order == null || !OrderStatus.Confirmed.equals(order.status);
        // 4.出发点可拖动
        boolean walkStartMarkerDraggable = order == null
                || !(OrderStatus.Confirmed.equals(order.status)
                || OrderStatus.Pending.equals(order.status));
        // 5.刷新按钮显示
        boolean showRefreshButton = order == null
                || !(OrderStatus.Pending.equals(order.status)
                || OrderStatus.Confirmed.equals(order.status));
        // 6.金额异常按钮显示
        boolean showMoneyIncorrectMenuItem = (order != null
                && OrderStatus.Confirmed.equals(order.status)
                && BikeManager.orderIsSingleBike(order)
                && (bike != null && 1 == bike.kind));

        // 附近车辆是否显示。
        for (Marker marker : mBikeMarkers) {
            marker.setVisible(mNearbyBikeVisible);
        }
        if (mNearestBikeMarkerIntro != null) {
            mNearestBikeMarkerIntro.setVisible(mNearbyBikeVisible);
        }
        // Bikes that went stale while hidden are reloaded as soon as they become visible.
        if (mNearbyBikeVisible && mIsNearbyBikeDataDirty) {
            requestBikesAroundMapCenter();
            mMapViewController.requestBikesAroundMapCenter();
        }

        if (bike != null) {
            configOrderedBikeMarker(bike);
            mOrderedBikeMarker.setVisible(orderedBikeVisible);

            // A parking photo opens the info window, whose content getInfoContents builds from the
            // photo URL.
            if (!TextUtils.isEmpty(bike.photoUrl)) {
                mOrderedBikeMarker.showInfoWindow();
            } else {
                mOrderedBikeMarker.hideInfoWindow();
            }
        } else if (mOrderedBikeMarker != null) {
            mOrderedBikeMarker.setVisible(false);
            mOrderedBikeMarker.hideInfoWindow();
        }

        // The route is always dropped first; when it should show, a synthetic click on the ordered
        // marker reruns the geocode and route search, and the ordered marker skips the
        // repeat-click check.
        clearWalkRouteOverlay();
        if (walkRouteVisible && mOrderedBikeMarker != null) {
            mAMapEventListener.onMarkerClick(mOrderedBikeMarker);
        }

        if (mWalkStartMarker != null) {
            mWalkStartMarker.setVisible(walkStartMarkerVisible);
            mWalkStartMarker.setDraggable(walkStartMarkerDraggable);
        }
        if (mWalkStartMarkerShadow != null) {
            mWalkStartMarkerShadow.setVisible(walkStartMarkerVisible);
        }
        // The start intro bubble follows the draggable flag, not the visible flag.
        if (mWalkStartMarkerIntro != null) {
            mWalkStartMarkerIntro.setVisible(walkStartMarkerDraggable);
        }

        // INVISIBLE keeps the refresh container's space in the layout.
        mapRefreshContainer.setVisibility(showRefreshButton ? View.VISIBLE : View.INVISIBLE);

        // 金额异常按钮
        if (showMoneyIncorrectMenuItem) {
            mMenuPopView.showMoneyIncorrectButton();
        } else {
            mMenuPopView.hideMoneyIncorrectButton();
        }
    }

    private void setUnlockButtonVisibilityByState() {
        setUnlockButtonVisibilityByState(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike());
    }

    private void setUnlockButtonVisibilityByState(final Order.Item order, final Bike bike) {
        // No order: the selected bike's kind picks the state (2 for kind 2, 1 otherwise), or 3
        // without a bike. An order without a bike also gets 3.
        if (order == null) {
            if (bike != null) {
                boolean bluetoothBike = (2 == bike.kind);
                mLockButtonController.setState(bluetoothBike ? 2 : 1);
            } else {
                mLockButtonController.setState(3);
            }
            processTabContentUI();
            return;
        }

        if (bike == null) {
            mLockButtonController.setState(3);
            processTabContentUI();
            return;
        }

        boolean isBluetoothBike = (2 == bike.kind);
        // A Confirmed order starts track upload for the order's bike and picks the state from
        // billing type and bike kind; any other status shows the unlock state for the bike's kind
        // and stops upload.
        if (OrderStatus.Confirmed.equals(order.status)) {
            AMapLocationService.startUploadTrack(getContext(), Integer.valueOf(order.bikeId).longValue());

            if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
                enableStationTipDrawerVisible(false);
            }

            if (BikeManager.orderIsSingleBike(order)) {
                // Single billing: a kind-2 bike gets state 4 with a lock button that runs the
                // non-recommended finish flow; a kind-1 bike gets state 0.
                if (isBluetoothBike) {
                    // 单车蓝牙车提醒还车
                    mLockButtonController.setState(4);
                    mLockButtonController.setOnLockBtClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            processFinishBike(order, bike, false);
                        }
                    });
                } else {
                    // 单车机械车，提醒摇车锁。
                    mLockButtonController.setState(0);
                }
            } else {
                if (isBluetoothBike) {
                    // 非单车蓝牙车，提醒开／关锁
                    switch (bike.lockStatus) {
                        case Open:
                        case Opening:
                            mLockButtonController.setState(5);
                            break;
                        case Locked:
                        case Locking:
                            mLockButtonController.setState(2);
                            break;
                    }
                } else {
                    // 非单车机械车
                    mLockButtonController.setState(bike.isLocked ? 1 : 0);
                    if (bike.isLocked()) {
                        enableNearbyStationsVisible(false);
                    }
                }
            }
        } else {
            mLockButtonController.setState(isBluetoothBike ? 2 : 1);
            AMapLocationService.stopUploadTrack(getContext());
            processTabContentUI();
        }
    }

    private void lockBluetoothBike(@NonNull final Order.Item order, @NonNull final Bike bike, boolean isForced) {

        final boolean isBillingSingle = BikeManager.orderIsSingleBike(order);
        // The button shows an in-progress state (6 for single billing, 7 otherwise) while the
        // command runs, and a failure restores 4 or 5 so the user can try again.
        final int failedLockState = isBillingSingle ? 4 : 5;
        int operatingState = isBillingSingle ? 6 : 7;
        showLoadingDialog(getContext());

        mLockButtonController.setState(operatingState);
        BikeCommand bikeCommand = new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                .bikeId(bike.id)
                .bikeCode(bike.code)
                .billingCode(order.billingCode)
                .isForced(isForced)
                .build();
        ApiClient.requestPostBikeCommand(bikeCommand).subscribe(new Action1<BikeCommandResponse>() {
            @Override
            public void call(BikeCommandResponse response) {
                dismisLoading();
                // Single billing ends the ride on the finish screen; other billing stays on this
                // screen and reruns refresh.
                if (isBillingSingle) {
                    BikeFinishActivity.launchForm(getContext(), String.valueOf(order.id));
                } else {
                    ToastUtil.showToast(getString(R.string.toast_lock_bluetooth_bike_success_not_single));
                    refresh();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismisLoading();
                mLockButtonController.setState(failedLockState);
                // A client-side failure gets a timeout dialog.
                if (throwable instanceof ClientThrowable) {
                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                            .setCancelable(false)
                            .setTitle(getString(R.string.unlock_time_out))
                            .setMessage(getString(R.string.dialog_message_time_out_no_network))
                            .setOkButton(getString(R.string.P0_4_D2_3), null)
                            .build();
                    CommonDialog.show(getContext(), params);
                } else if (throwable instanceof ServiceThrowable
                        && 4701 == ((ServiceThrowable) throwable).getCode()) {
                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                            .setCancelable(true)
                            .setShowClose(true)
                            .setTitle(getString(R.string.dialog_title_error_code_4701))
                            .setMessage(throwable.getMessage())
                            .setCancelButton(R.string.dialog_cancel_error_code_4701, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    lockBluetoothBike(order, bike, true);
                                }
                            })
                            .setOkButton(getString(R.string.dialog_ok_error_code_4701), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (NetworkUtil.isWifiEnabled(getContext())) {
                                        ToastUtil.showToast(R.string.lock_bt_after_open_wifi);
                                        lockBluetoothBike(order, bike, false);
                                    } else {
                                        HelpLockBtAfterOpenWifiDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.dialog_help_lock_bt_after_open_wifi, getString(R.string.wifi_already_enabled_lock_bt), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                lockBluetoothBike(order, bike, false);
                                            }
                                        });
                                    }
                                }


                            })
                            .build();
                    CommonDialog.show(getContext(), params);
                } else {
                    ToastUtil.showToast(throwable.getMessage());
                }
            }
        });
    }

    final void goReportFailureActivity() {
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
        } else {
            String bikeCode = null;
            boolean showCanBilling = false;
            // During a Confirmed order the current bike code is passed and billing options are
            // shown; otherwise the report opens without a bike code.
            if (BikeManager.getInstance().getCurOrder() != null && OrderStatus.Confirmed.equals(BikeManager.getInstance().getCurOrder().status)) {
                bikeCode = BikeManager.getInstance().getCurBike().code;
                showCanBilling = true;
            }
            Intent intent = new Intent(getContext(), ReportFailureActivity.class);
            intent.putExtra("bike_code", bikeCode);
            intent.putExtra("show_can_billing", showCanBilling);
            startActivity(intent);
        }
    }

    private void setLoadingIconStatus(boolean isLoading) {
        if (isLoading) {
            if (rotate == null) {
                // Infinite rotation over the platform long animation time; end() jumps to the
                // final 360 degrees, which looks the same as the start.
                rotate = ObjectAnimator.ofFloat(ivMapRefresh, "rotation", 0, 360).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
            }
            rotate.setStartDelay(0);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.start();
        } else {
            if (rotate != null) {
                rotate.end();
            }
        }
    }

    private void configOrderedBikeMarker(@NonNull Bike bike) {
        // A reused marker gets the default kind icon, not a downloaded custom icon; a new marker
        // goes through createBikeMarker, which does apply it.
        if (mOrderedBikeMarker != null) {
            mOrderedBikeMarker.setPosition(new LatLng(bike.latitude, bike.longitude));
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    2 == bike.kind
                            ? R.drawable.map_marker_bike_bluetooth : R.drawable.map_marker_bike_normal);
            mOrderedBikeMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            mOrderedBikeMarker.setObject(bike);
        } else {
            mOrderedBikeMarker = createBikeMarker(bike);
        }
    }

    private void configWalkStartMarker(boolean visible) {
        // Needs both a fix and a start point; either missing leaves the marker as it was.
        if (mMyLocationPoint == null) {
            DebugLog.w("定位不成功.");
            return;
        }

        if (mWalkStartPoint == null) {
            DebugLog.w("出发点未初始化.");
            return;
        }

        LatLng latLng = mWalkStartPoint.getLatLng();
        if (mWalkStartMarker != null) {
            mWalkStartMarker.setPosition(latLng);
            mWalkStartMarker.setVisible(visible);
            // The marker is fixed after each call; only refreshOrderAndBikeDisplay turns dragging
            // on.
            mWalkStartMarker.setDraggable(false);
        } else {
            mWalkStartMarker = mMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_start_point)))
                    .position(latLng)
                    .visible(visible)
                    .zIndex(3.0f)
                    .draggable(false));
        }
    }

    private void configMyLocationCircle(LatLng latLng, double radius) {
        // Created once and then moved; the radius is the fix accuracy in metres.
        if (mMyLocationCircle != null) {
            mMyLocationCircle.setCenter(latLng);
            mMyLocationCircle.setRadius(radius);
        } else {
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.strokeWidth(1.0f);
            circleOptions.fillColor(Color.argb(10, 0, 0, 180));
            circleOptions.strokeColor(Color.argb(180, 3, 145, 255));
            circleOptions.center(latLng);
            circleOptions.radius(radius);
            circleOptions.zIndex(0.0f);
            mMyLocationCircle = mMap.addCircle(circleOptions);
        }
    }

    private void configMyLocationMarker(LatLng latLng) {
        if (mMyLocationMarker != null) {
            mMyLocationMarker.setPosition(latLng);
        } else {
            // The info window offset places the out-of-area bubble relative to the location dot.
            int infoWindowOffsetByPx = DimenUtil.dpToPx(getContext(), getResources().getDimension(R.dimen.out_of_ride_area_margin_my_location));
            MarkerOptions options = new MarkerOptions()
                    .title("me")
                    .snippet("me")
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.amap_navi_map_gps_locked)))
                    .anchor(0.5f, 0.5f)
                    .setInfoWindowOffset(0, infoWindowOffsetByPx)
                    .zIndex(0.0f)
                    .position(latLng);
            mMyLocationMarker = mMap.addMarker(options);
        }
    }

    // region AMap 相关

    //region 用车普通流程

    //点击停车点查看停车点
    private void showStationInfoMarker(final Marker clickMarker) {
        // Draws an inflated view as a bitmap marker above the station. Without a fix the distance
        // line is empty.
        if (clickMarker == null) {
            return;
        }
        View stationInfoView = getStationInfoView();
        if (stationInfoView == null) {
            return;
        }

        final BikeStation bikeStation = (BikeStation) clickMarker.getObject();
        if (bikeStation == null) {
            return;
        }

        TextView tvDistance = (TextView) stationInfoView.findViewById(R.id.tvDistance);
        String distanceInfo = "";
        float distance = 0;
        if(mMyLocationPoint != null && mMyLocationPoint.getLatLng() != null){
            String distanceFormat = "";
            distance = AMapUtils.calculateLineDistance(mMyLocationPoint.getLatLng(), new LatLng(bikeStation.gLatitude, bikeStation.gLongitude));
            // Under 1000 m the distance is shown in metres; from 1000 m it is divided by 1000
            // first, so 1534 m is formatted from 1.534 and shown in kilometres.
            if(distance < 1000){
                distanceFormat = NumericUtil.doubleWithNoTrailZero(distance);
                distanceFormat = NumericUtil.doubleRemovedTrailZero(distanceFormat);
                distanceFormat += " " + getResources().getString(R.string.meter);
                distanceInfo = String.format(Locale.getDefault(), getString(R.string.home_map_station_info_distance), distanceFormat);
            }else{
                distance = distance / 1000;
                distanceFormat = NumericUtil.doubleWithOneTrailZero(distance);
                distanceFormat = NumericUtil.doubleRemovedTrailZero(distanceFormat);
                distanceFormat += " " + getResources().getString(R.string.kilometer);
                distanceInfo =String.format(Locale.getDefault(), getString(R.string.home_map_station_info_distance), distanceFormat);
            }
        }

        tvDistance.setText(distanceInfo);
        TextView tvAddress = (TextView) stationInfoView.findViewById(R.id.tvAddress);
        String address = getString(R.string.home_station_marker_place) + bikeStation.name;
        tvAddress.setText(address);

        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(stationInfoView);

        // An anchor below the image bottom (1.23 of its height) lifts the bubble above the station
        // point, so the station marker underneath stays visible.
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(bitmap)
                .anchor(0.5f, 1.23f)
                .zIndex(2.0f)
                .position(clickMarker.getPosition());
        mStationInfoMarker = mMap.addMarker(markerOptions);
    }

    private View getStationInfoView() {
        // A new view is inflated for every bubble.
        mStationInfoView = getLayoutInflater().inflate(R.layout.map_info_window_station, null);
        return mStationInfoView;
    }

    private void hideStationInfoMarker() {
        if (mStationInfoMarker != null) {
            mStationInfoMarker.setVisible(false);
            // The marker is destroyed and the field cleared, so the next bubble always starts
            // fresh.
            mStationInfoMarker.destroy();
            mStationInfoMarker = null;
        }
    }

    private void clearNearbyBikeMarkers() {
        mBikes.clear();
        // Bikes and markers are cleared together so mBikes and mBikeMarkers stay in step.
        for (Marker marker : mBikeMarkers) {
            marker.remove();
        }
        mBikeMarkers.clear();
    }

    private void enableNearbyBikeVisible(boolean visible) {
        if (ListUtil.isEmpty(mBikeMarkers))
            return;
        for (Marker marker : mBikeMarkers) {
            marker.setVisible(visible);
        }
    }

    private void clearWalkRouteOverlay() {
        // Removes the overlay from the map and drops it; onDragEnd uses a null overlay to skip
        // recomputing the route.
        if (walkRouteOverlay != null) {
            walkRouteOverlay.removeFromMap();
            walkRouteOverlay = null;
        }
    }

    @Override
    public void onItemClick(int pos) {

        // Picks the billing rule at the chosen position and closes the chooser.
        RentalBillingRules.Item item = mBikeMethodPop.getItem(pos);
        selectTab(item.code);
        mBikeMethodPop.setSelected(pos);
        mBikeMethodPop.dismiss();
    }

    private void shouldGoAuthticationActivity(final UserInfo userInfo) {

            // Emits userInfo once, synchronously, and maps it to isUserSign, so the checks run
            // only right after a sign-in and userInfo must be non-null then.
            Observable.create(new Observable.OnSubscribe<UserInfo>() {

                @Override
                public void call(Subscriber<? super UserInfo> subscriber) {
                    subscriber.onNext(userInfo);
                }
            }).map(new Func1<UserInfo, Boolean>() {
                @Override
                public Boolean call(UserInfo userInfo) {
                    return isUserSign;
                }
            }).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {
                        // 是否实名认证
                        if (!userInfo.isRealNameVerified) {
                            AuthenticationActivity.launchForm(getContext(), AuthenticationActivity.AuthType.AUTH);
                            // 是否充值押金
                        } else if (!userInfo.hasForegiftRecord && NumericUtil.parseDoubleFromString(userInfo.foregift, 0) <= 0
                                && !userInfo.isForegiftLocked) {
                            AuthenticationActivity.launchForm(getContext(), AuthenticationActivity.AuthType.RECHARGE);
                        }
                        // 有押金未付
                        else if (userInfo.hasForegiftRecord && NumericUtil.parseDoubleFromString(userInfo.foregift, 0) <= 0
                                && !userInfo.isForegiftLocked) {
                            CashDepositRechargeActivity.launchFrom(getContext());
                        }
                        isUserSign = false;
                    }
                }
            });
    }

    private void refresh() {
        dissMissNetWorkErrorDialog();
        showLoadingDialog(MainActivity.this);
        // Chain: version check, then ad groups, whose onNext sorts ads by position; onCompleted
        // then fetches app settings, billing rules and user info in order. A failed version check
        // becomes an empty stream, so ads are skipped but onCompleted still runs.
        requestCheckVersionObservable().flatMap(new Func1<VersionResponse, Observable<AdGroupsResponse>>() {
            @Override
            public Observable<AdGroupsResponse> call(VersionResponse response) {
                mVersionResponse = response;
                // The update dialog is shown at most once per activity, however many times refresh
                // runs.
                if (hasNewVersion() && !hasVersionUpdateDialogShowed) {
                    showUpdateSpecDialog(mVersionResponse.data);
                    hasVersionUpdateDialogShowed = true;
                }
                return requestGetAdGroupsObservable();
            }
        }).subscribe(new Subscriber<AdGroupsResponse>() {

            @Override
            public void onCompleted() {

                Observable<com.renladex.bike.model.response.AppSettings> appSettingsObservable = AppSettings.getInstance().requetAppSettings(false);


                appSettingsObservable.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<com.renladex.bike.model.response.AppSettings, Observable<RentalBillingRulesResponse>>() {
                            @Override
                            public Observable<RentalBillingRulesResponse> call(com.renladex.bike.model.response.AppSettings appSettings) {
                               // The around-bike radius is replaced only when the settings
                               // response carries data.
                               if(appSettings != null && appSettings.data != null)
                                AROUND_BIKE_DISTANCE = appSettings.data.bikeNearDistance;
                                return ApiClient.requestGetRentalBillingRules(this, 0);
                            }
                        }).flatMap(new Func1<RentalBillingRulesResponse, Observable<UserInfoResponse>>() {
                    @Override
                    public Observable<UserInfoResponse> call(RentalBillingRulesResponse rentalBillingRulesResponse) {
                        // Rules go to BikeManager and this screen before selectTab runs, because
                        // selectTab looks the code up in rentaBillingRules.
                        BikeManager.getInstance().setRentalBillingRules(rentalBillingRulesResponse.data.items);
                        rentaBillingRules = rentalBillingRulesResponse.data;
                        // The current rule code is kept across refreshes; Time30 is used only when
                        // none is set.
                        String selectCode = BikeManager.getInstance().getCurRentalBillingRules() == null ? "Time30" : BikeManager.getInstance().getCurRentalBillingRules().code;
                        selectTab(selectCode);
                        return UserInfoRequester.refreshUserInfoObservable();
                    }
                }).subscribe(new Action1<UserInfoResponse>() {
                    @Override
                    public void call(UserInfoResponse userInfoResponse) {
                        // Loading closes on the user info result or on completion; errors reach
                        // errorAction, which also closes it.
                        dismisLoading();
                    }
                }, errorAction, new Action0() {
                    @Override
                    public void call() {
                        dismisLoading();
                    }
                });
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(AdGroupsResponse response) {
                // Groups with the same position overwrite earlier ones, so the last group for each
                // position wins.
                mAdGroupsResponse = response;
                AdGroupsResponse.Data data = mAdGroupsResponse.data;
                if (data != null && data.items != null) {
                    for (AdGroupsResponse.Data.AdGroup adGroup : data.items) {
                        if ("HomePop".equals(adGroup.adPosition)) {
                            mHomePopAds = adGroup.ads;
                            continue;
                        }
                        if ("HomeTop".equals(adGroup.adPosition)) {
                            mHomeTopAds = adGroup.ads;
                            continue;
                        }
                        if ("HomeMiddle".equals(adGroup.adPosition)) {
                            mHomeMiddleAds = adGroup.ads;
                            continue;
                        }
                        if ("HomeMarquee".equals(adGroup.adPosition)) {
                            mHomeMarqueeAds = adGroup.ads;
                            continue;
                        }

                        if ("PersonalTop".equals(adGroup.adPosition)) {
                            mPersonalTopAds = adGroup.ads;
                            continue;
                        }

                        if ("PersonalBottom".equals(adGroup.adPosition)) {
                            mPersonalBottomAds = adGroup.ads;
                            continue;
                        }

                    }
                }
                refreshAdsDisplay();
            }
        });
    }

    private Observable<VersionResponse> requestCheckVersionObservable() {
        // Replays the cached response when present; otherwise a request error ends the stream
        // empty instead of failing the chain.
        return mVersionResponse != null ? Observable.just(mVersionResponse) :
                ApiClient.requestCheckVersionObservable(new Version()).onErrorResumeNext(new Func1<Throwable, Observable<VersionResponse>>() {
                    @Override
                    public Observable<VersionResponse> call(Throwable throwable) {
                        return Observable.empty();
                    }
                });
    }

    private Observable<AdGroupsResponse> requestGetAdGroupsObservable() {
        // Same caching as the version check; with an empty stream onNext never runs and no ad slot
        // changes.
        return mAdGroupsResponse != null ? Observable.just(mAdGroupsResponse) :
                ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance("BikeAdvertGroup")).onErrorResumeNext(new Func1<Throwable, Observable<AdGroupsResponse>>() {
                    @Override
                    public Observable<AdGroupsResponse> call(Throwable throwable) {
                        return Observable.empty();
                    }
                });
    }

    private void resetAds() {
        // Personal slots and the home marquee and top slots are hidden before refreshAdsDisplay
        // shows the ones that apply.
        personalTopAdsView.setVisibility(View.GONE);
        personalBottomAdsView.setVisibility(View.GONE);

        hideHomeMarqueeAds();
        hideHomeTopAds();
    }

    private void showUpdateSpecDialog(VersionResponse.Version data) {
        // If show throws, for example after the state was saved, the dialog is added with
        // commitAllowingStateLoss unless the activity is finishing.
        DialogFragmentCheckVersion dialogFragmentCheckVersion = DialogFragmentCheckVersion.instance(data);
        try {
            dialogFragmentCheckVersion.show(getSupportFragmentManager(), "DialogFragmentCheckVersion");
        } catch (Exception e) {
            if (!isFinishing()) {
                getSupportFragmentManager().beginTransaction().add(dialogFragmentCheckVersion, "DialogFragmentCheckVersion").commitAllowingStateLoss();
            }
        }
    }

    private void refreshAdsDisplay() {
        resetAds();
        // Personal ads show on either tab; the home marquee and top slots only on the bike tab
        // with a connection.
        if (!ListUtil.isEmpty(mPersonalTopAds) && !personalTopAdsClosed) {
            showPersonalTopAds(mPersonalTopAds);
        }

        if (!ListUtil.isEmpty(mPersonalBottomAds) && !personalBottomAdsClosed) {
            showPersonalBottomAds(mPersonalBottomAds);
        }

        if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
            if (!ListUtil.isEmpty(mHomeMarqueeAds) && NetworkUtils.isConnected(getContext())) {
                showHomeMarqueeAds();
            }

            if (!ListUtil.isEmpty(mHomeTopAds) && !homeTopAdsClosed && NetworkUtils.isConnected(getContext())) {
                showHomeTopAds();
            }

        }


        // Pop ads wait while an update is available; declining the update posts
        // OnCancelVersionUpdateEvent, which shows them.
        if (!ListUtil.isEmpty(mHomePopAds) && !homePopAdsClosed && !hasNewVersion()) {
            showHomePopAdsIfNecessary();
        }

    }

    private boolean hasNewVersion() {
        // True when the server's version code differs from the hard-coded one, whether it is newer
        // or not.
        return mVersionResponse != null && mVersionResponse.data != null && !"2.7.0".equals(mVersionResponse.data.code);
    }

    private void refreshHomeMiddleAds(@Nullable Order.Item order) {
        hideHomeMiddleAds();
        // The middle slot shows only during a Pending or Confirmed order, and showHomeMiddleAds
        // still hides it during the unlock countdown.
        if (!ListUtil.isEmpty(mHomeMiddleAds) && !homeMiddleAdsClosed && order != null && (OrderStatus.Pending.equals(order.status) || OrderStatus.Confirmed.equals(order.status))) {
            showHomeMiddleAds();
        }
    }

    // region 租车

    private void refreshQrLockHangTag(Order.Item order, Bike bike) {
        // Shown only during a Confirmed order on an unlocked kind-1 bike; single billing shows
        // return help and other billing shows temporary-lock help. The map margin is recomputed in
        // both branches.
        if (order != null && OrderStatus.Confirmed.equals(order.status) && bike != null && !bike.isLocked && bike.kind == 1) {
            btnQrLockHangTag.setVisibility(View.VISIBLE);

            if (BikeManager.orderIsSingleBike(order)) {
                btnQrLockHangTag.setImageResource(R.drawable.hang_tag_ruhehuanche);
                btnQrLockHangTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HelpDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.dialog_help_return_bike, getString(R.string.P0_4_D2_3), null);
                    }
                });
            } else {
                btnQrLockHangTag.setImageResource(R.drawable.hang_tag_linshiguansuo);
                btnQrLockHangTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HelpDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.dialog_help_temp_lock, getString(R.string.P0_4_D2_3), null);
                    }
                });
            }
            adjustMapAreaWhenShowHangTag();
            qrLockHangTagVisible = true;
        } else {
            btnQrLockHangTag.setVisibility(View.GONE);
            adjustMapAreaWhenShowHangTag();
            qrLockHangTagVisible = false;
        }
    }

    private void refreshBikeStations(@Nullable Order.Item order, Bike bike) {
        // Stations matter only while riding, that is a Confirmed order with an unlocked bike.
        boolean showBikeStations = order != null && bike != null && OrderStatus.Confirmed.equals(order.status) && !bike.isLocked;

        if (mNearestBikeStationMarkerIntro != null) {
            mNearestBikeStationMarkerIntro.setVisible(showBikeStations);
        }

        if (mAMapEventListener != null) {
            hideStationInfoMarker();
        }

        // The refresh loop is always cancelled and its last point forgotten; it is restarted only
        // while riding.
        refreshBikeStationsRunnable.lastRefreshLocation = null;
        mBikeStationHandler.removeCallbacksAndMessages(null);
        if (showBikeStations) {
            mBikeStationHandler.post(refreshBikeStationsRunnable);
        }

        ivMapRecommendedBikeStation.setVisibility(showBikeStations ? View.VISIBLE : View.INVISIBLE);

        DebugLog.v("showBikeStations = " + showBikeStations + ", mIsBikeStationsVisible = " + mIsBikeStationsVisible);
        // When stations switch from hidden to shown with a fix, re-centring waits for the next
        // layout pass, and the listener removes itself so it runs once.
        if (showBikeStations && !mIsBikeStationsVisible && mMyLocationPoint != null) {
            //节点未计算完成，使用监听获取宽度
            mTopUseBikeView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            mTopUseBikeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            adjustedCenterPosition(true);
                        }
                    });
        }
        mIsBikeStationsVisible = showBikeStations;
    }

    private void configNearestBikeStationIntroMarker(LatLng latLng, boolean visible) {
    }

    private void configNearestBikeIntroMarker(LatLng latLng){
    }

    private void adjustedCenterPosition(boolean isSmaller) {
    }

    /**
     * 配置骑行状态下的当前位置
     * 标记标签提示等
     */
    private void configRidingMarkerTips(LatLng latLng) {
        // The out-of-area bubble shows only when the current bike is kind 2, a ride is in progress
        // and the fix lies outside every ride polygon; an open bubble is left as it is.
        if (latLng == null || mMyLocationMarker == null) {
            return;
        }

        if (!isBtBikeRiding()) {
            hideOutOfAreaInfoWindow();
        } else {
            if (!isBikeRiding()) {
                hideOutOfAreaInfoWindow();
            } else {
                boolean isOutOfBound = isOutOfRideArea();
                if (!isOutOfBound) {
                    hideOutOfAreaInfoWindow();
                } else {
                    if (mMyLocationMarker.isInfoWindowShown()) {
                        return;
                    } else {
                        mMyLocationMarker.showInfoWindow();
                    }

                }
            }

        }
    }

    // endregion


    // endregion

    private void adjustMapArea() {
        if (mTopUseBikeView != null) {
            // When the panel's close control shows, the map area shifts up through a negative top
            // margin equal to resetHeight, e.g. 120 px gives -120; hidden gives 0. Skipped while
            // the hang tag owns the margin.
            mTopUseBikeView.setOnCloseVisibleChangeListener((visible, resetHeight) -> {
                if (!qrLockHangTagVisible) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mapArea.getLayoutParams();
                    if (lp != null) {
                        int margins = visible ? -resetHeight : 0;
                        lp.setMargins(0, margins, 0, 0);
                        mapArea.setLayoutParams(lp);
                        DebugLog.i("adjustMapArea : " + margins);
                    }
                }
            });
        }
    }

    private void adjustMapAreaWhenShowHangTag() {
        // Waits 50 ms for the hang tag to be measured; a height still 0 falls back to the
        // drawable's intrinsic height. A visible tag sets a margin of minus that height, a hidden
        // one 0.
        new Handler().postDelayed(() -> {
            int height = btnQrLockHangTag.getHeight();
            // Not laid out yet: fall back to the hang tag image height
            if (0 == height) {
                Drawable image = getResources().getDrawable(R.drawable.hang_tag_ruhehuanche);
                if (null != image) {
                    height = image.getIntrinsicHeight();
                }
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mapArea.getLayoutParams();
            if (lp != null) {
                int margins = btnQrLockHangTag.getVisibility() == View.VISIBLE ? -height : 0;
                lp.setMargins(0, margins, 0, 0);
                mapArea.setLayoutParams(lp);
                DebugLog.i("adjustMapAreaWhenShowHangTag : " + margins);
            }
        }, 50);
    }

    private void requestGetBikeStations(final boolean isSlidedByUser, final LatLng ll, final boolean showEmptyToast, final IRequestStationsListener listener) {
        // Uses the given point only for a user slide, otherwise my location, which must then be
        // non-null. The request tells the server whether the user is riding.
        LatLng latLng = isSlidedByUser ? ll : mMyLocationPoint.getLatLng();
        String state = isBikeRiding() ? "riding" : "free";
        ApiClient.requestGetBikeStations(com.renladex.bike.model.request.BikeStation.newInstance(latLng.latitude, latLng.longitude, state))
                .subscribe(new Action1<BikeStationsResponse>() {
                    @Override
                    public void call(BikeStationsResponse response) {
                        // The response is applied only while riding or on the station tab. The
                        // listener, which may be null, runs on every path including errors, so
                        // callers can always stop their spinners.
                        if (isBikeRiding() || mTopCheckType == EnmTopCheckType.ENM_STATION) {
                            mBikeStations.clear();
                            mBikeStations.addAll(response.data.items);
                            boolean bikeRiding = isBikeRiding();
                            for (Marker mBikeStationMarker : mBikeStationMarkers) {
                                mBikeStationMarker.remove();
                            }
                            mBikeStationMarkers.clear();
                            if (null != mNearestBikeStationMarkerIntro) {
                                mNearestBikeStationMarkerIntro.setVisible(false);
                            }
                            BikeStation nearestStation;
                            // Walks from the end so the first station of the response is handled
                            // last for the intro marker.
                            for (int i = mBikeStations.size() - 1; i >= 0; i--) {
                                nearestStation = mBikeStations.get(i);
                                Marker marker = createBikeStationMarker(nearestStation, true);
                                mBikeStationMarkers.add(marker);
                                if (i == 0) {
                                    configNearestBikeStationIntroMarker(new LatLng(nearestStation.gLatitude, nearestStation.gLongitude), !bikeRiding);
                                }
                            }
                            // The empty-result toast fires only when the caller asked for it.
                            if (showEmptyToast && ListUtil.isEmpty(mBikeStations)) {
                                ToastUtil.showToast(R.string.toast_no_nearby_station);
                            }
                            if (listener != null) {
                                listener.onFinish();
                            }
                        } else {
                            if (listener != null) {
                                listener.onFinish();
                            }
                        }
                    }
                }, throwable -> {
                    if (listener != null) {
                        listener.onFinish();
                    }
                });
    }

    private void showPersonalTopAds(List<Ads> personalTopAds) {
        // The controller is created once; closing the slot hides it and keeps it closed for this
        // activity.
        if (null == personalTopAdsViewController) {
            personalTopAdsViewController = new AdsViewController(personalTopAdsView);
            personalTopAdsViewController.setOnCloseClickListener(adsView -> {
                adsView.setVisibility(View.GONE);
                personalTopAdsClosed = true;
            });
        }
        personalTopAdsViewController.setAdsData(personalTopAds);
        personalTopAdsView.setVisibility(View.VISIBLE);
    }

    private void showPersonalBottomAds(List<Ads> personalBottomAds) {
        if (null == personalBottomAdsViewController) {
            personalBottomAdsViewController = new AdsViewController(personalBottomAdsView);
            personalBottomAdsViewController.setOnCloseClickListener(adsView -> {
                adsView.setVisibility(View.GONE);
                personalBottomAdsClosed = true;
            });
        }
        personalBottomAdsViewController.setAdsData(personalBottomAds);
        personalBottomAdsView.setVisibility(View.VISIBLE);
    }

    private void showHomeMarqueeAds() {
        // Titles are joined with eight ideographic spaces after each and the whole text is
        // repeated three times; e.g. titles A and B give A, spaces, B, spaces, three times over.
        StringBuilder marqueeTextBuilder = new StringBuilder();
        for (int i = 0; i < mHomeMarqueeAds.size(); i++) {
            Ads homeMarqueeAd = mHomeMarqueeAds.get(i);
            marqueeTextBuilder.append(homeMarqueeAd.data.title).append("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000");
        }
        String marqueeText = marqueeTextBuilder.toString();

        StringBuilder repeatedMarqueeTextBuilder = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            repeatedMarqueeTextBuilder.append(marqueeText);
        }

        homeMarqueeAdsView.setVisibility(View.VISIBLE);
        ((TextView) homeMarqueeAdsView.findViewById(R.id.tv_ads_marquee)).setText(repeatedMarqueeTextBuilder);
        // Selecting the container also selects its children, which is what lets a marquee TextView
        // scroll.
        homeMarqueeAdsView.setSelected(true);
    }

    private void hideHomeMarqueeAds() {
        homeMarqueeAdsView.setVisibility(View.GONE);
    }

    private void showHomeTopAds() {
        if (null == homeTopAdsViewController) {
            homeTopAdsViewController = new AdsViewController(homeTopAdsView);
            homeTopAdsViewController.setOnCloseClickListener(adsView -> {
                adsView.setVisibility(View.GONE);
                homeTopAdsClosed = true;
            });
        }
        // The first ad image loads into a hidden drawee, and the slot appears only once the final
        // image is set, so a failed image keeps it hidden.
        final SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findViewById(R.id.invisible_drawee_view_1);
        String url = ListUtil.getFirst(mHomeTopAds).data.imageUrl;
        ImageLoader.displayImage(simpleDraweeView, url, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                if (null != imageInfo) {
                    homeTopAdsViewController.setAdsData(mHomeTopAds);
                    homeTopAdsView.setVisibility(View.VISIBLE);
                    resetHomeTopAdsUI();
                }
            }
        });
    }

    private void hideHomeTopAds() {
        homeTopAdsView.setVisibility(View.GONE);
    }

    private void showHomeMiddleAds() {
        if (null == homeMiddleAdsViewController) {
            homeMiddleAdsViewController = new AdsViewController(homeMiddleAdsView);
            homeMiddleAdsViewController.setOnCloseClickListener(adsView -> {
                adsView.setVisibility(View.GONE);
                homeMiddleAdsClosed = true;
            });
        }
        homeMiddleAdsViewController.setAdsData(mHomeMiddleAds);

        // Data is always updated, but the slot stays hidden during the unlock countdown.
        if (!mInLockSucceedCountDowning) {
            homeMiddleAdsView.setVisibility(View.VISIBLE);
        } else {
            homeMiddleAdsView.setVisibility(View.GONE);
        }
    }

    private void hideHomeMiddleAds() {
        homeMiddleAdsView.setVisibility(View.GONE);
    }

    private void showHomePopAdsIfNecessary() {
        final ArrayList<Ads> filteredHomePopAds = new ArrayList<>();

        // Keeps ads with no show limit (showQuantity of 0 or less) and ads shown fewer times than
        // their limit, counted per ad id in ad_shown_count; e.g. limit 3 with count 3 drops the
        // ad.
        SharedPreferences adShownCountPreferences = getSharedPreferences("ad_shown_count", Context.MODE_PRIVATE);
        for (Ads pop : mHomePopAds) {
            if (pop.data.showQuantity <= 0) {
                filteredHomePopAds.add(pop);
                continue;
            }

            int previouslyShownCount = adShownCountPreferences.getInt("id_" + pop.id, 0);
            DebugLog.d("Ad id_" + pop.id + " previous shown count: " + previouslyShownCount);
            if (previouslyShownCount < pop.data.showQuantity) {
                filteredHomePopAds.add(pop);
            }
        }

        if (!ListUtil.isEmpty(filteredHomePopAds)) {
            final SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findViewById(R.id.invisible_drawee_view_0);
            String url = ListUtil.getFirst(filteredHomePopAds).data.imageUrl;
            ImageLoader.displayImage(simpleDraweeView, url, new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    // The dialog waits for the first image; if the user closed pop ads meanwhile,
                    // nothing is shown.
                    if (null != imageInfo && !homePopAdsClosed) {
                        showHomePopAdsDialog(filteredHomePopAds);
                    }
                }
            });
        }
    }

    private void showHomePopAdsDialog(ArrayList<Ads> pops) {
        // One pop dialog at a time; closing it marks pop ads closed for this activity.
        if (null != adsHomePopDialog && adsHomePopDialog.isShowing()) {
            return;
        }
        adsHomePopDialog = AdsHomePopDialog.create(getContext(), pops, new AdImagePagerAdapter.IClickAdImageListener() {
            @Override
            public void onClickAdImage(JumpKindData jumpKindData) {
                // Tapping an ad closes the dialog only when its jump data exists and the user may
                // follow it.
                if (null != jumpKindData && (!jumpKindData.authorizedOnly || LoginLibrary.getInstance().isUserSignedIn())) {
                    adsHomePopDialog.dismiss();
                }
            }
        });
        adsHomePopDialog.setOnDismissListener(dialog -> homePopAdsClosed = true);
        adsHomePopDialog.show();

        SharedPreferences preferences = getSharedPreferences("ad_shown_count", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Each limited ad's count goes up by one. Unlimited ads are not counted because a count of
        // 0 or more is never below a limit of 0 or less.
        for (Ads ads : pops) {
            int previouslyShownCount = preferences.getInt("id_" + ads.id, 0);
            if (previouslyShownCount < ads.data.showQuantity) {
                editor.putInt("id_" + ads.id, previouslyShownCount + 1);
            }
        }
        editor.apply();
    }

    interface IRequestStationsListener {
        /**
         * Called once when a station request ends, whether it succeeded, was ignored or failed.
         */
        void onFinish();
    }

    private void destroyAdsControllers(AdsViewController... controllers) {
        for (AdsViewController controller : controllers) {
            if (null != controller) {
                controller.onDestroy();
            }
        }
    }

    private void checkNetWorkConnect() {
        // Offline shows the disconnect banner and hides the network-backed home ads; online runs a
        // full refresh and restores those ads on the bike tab.
        if (!NetworkUtils.isConnected(getContext())) {
            findViewById(R.id.tv_network_diconnect).setVisibility(View.VISIBLE);
            hideHomeMarqueeAds();
            hideHomeTopAds();
        } else {
            refresh();
            findViewById(R.id.tv_network_diconnect).setVisibility(View.GONE);
            if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                if (!ListUtil.isEmpty(mHomeMarqueeAds)) {
                    showHomeMarqueeAds();
                }
                if (!ListUtil.isEmpty(mHomeTopAds) && !homeTopAdsClosed) {
                    showHomeTopAds();
                }
            }
        }
    }

    private void registerNetWorkChanagedListener() {
        // Listens for connectivity changes while the screen is resumed.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkChanagedReceiver, filter);
    }

    private void dissMissNetWorkErrorDialog() {
        // Only a dialog that is still showing is dismissed and dropped.
        if (netWorkErrorDialog != null && netWorkErrorDialog.isShowing()) {
            netWorkErrorDialog.dismiss();
            netWorkErrorDialog = null;
        }
    }

    private void showNetWorkErrorDialog() {
        dissMissNetWorkErrorDialog();
        if (!isFinishing()) {
            // The first button finishes this screen, the second retries refresh.
            netWorkErrorDialog = NetWorkErrorDialog.showNetWorkErrorDialog(getContext(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
        }
    }

    private boolean isBikeRiding() {
        Order.Item curOrder = BikeManager.getInstance().getCurOrder();
        Bike bike = BikeManager.getInstance().getCurBike();
        // Riding means a Confirmed order with an unlocked current bike.
        return null != curOrder && null != bike && OrderStatus.Confirmed.equals(curOrder.status) && !bike.isLocked;
    }

    @SuppressWarnings("unused")
    private boolean isBtBikeRiding() {
        Bike bike = BikeManager.getInstance().getCurBike();
        // True for any current kind-2 bike, whether or not there is an order.
        return null != bike && bike.kind == 2;
    }

    @SuppressWarnings("unused")
    private boolean isQrBikeDailyUsingAndLocked() {
        Bike bike = BikeManager.getInstance().getCurBike();
        // True for a current kind-1 bike that is locked; my-location and camera handlers skip
        // station loads in that case.
        return null != bike && bike.kind == 1 && bike.isLocked();
    }

    private void processFinishBike(final Order.Item order, final Bike bike, final boolean isRecommended) {
        // Needs an order, a bike and a fix, and fetches stations around my location. Recommended
        // mode lists stations or shows a no-station dialog; otherwise stations open the list, and
        // with none a lock command is sent with the current coordinates.
        if (order != null && bike != null) {
            if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
                ToastUtil.showToast(getString(R.string.home_finish_bike_no_location_tip));
            } else {
                DialogUtil.showLoadingDialog(getContext());
                requestGetBikeStations(false, mMyLocationPoint.getLatLng(), false, () -> {
                    if (isRecommended) {
                        DialogUtil.dismisLoading();
                        if (ListUtil.isEmpty(mBikeStations)) {
                            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext()).setCancelable(true)
                                    .setMessage(R.string.toast_no_nearby_station)
                                    .setOkButton(R.string.i_konw, null).build();
                            CommonDialog.show(getContext(), params);
                        } else {
                            BikeStationActivity.launchFrom(getContext(), mBikeStations);
                        }
                    } else {
                        if (!ListUtil.isEmpty(mBikeStations)) {
                            DialogUtil.dismisLoading();
                            BikeStationActivity.launchFrom(getContext(), mBikeStations);
                        } else {
                            // No station nearby: lock the bike at the current location
                            BikeCommand bikeCommand = new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                                    .bikeId(bike.id)
                                    .bikeCode(bike.code)
                                    .billingCode(order.billingCode)
                                    .isForced(false)
                                    .longitude(mMyLocationPoint.getLatLng().longitude)
                                    .latitude(mMyLocationPoint.getLatLng().latitude)
                                    .build();
                            ApiClient.requestPostBikeCommand(bikeCommand)
                                    .subscribe(bikeCommandResponse -> {
                                        DebugLog.i("request post bike command statusCode:" + bikeCommandResponse.statusCode);
                                        DialogUtil.dismisLoading();
                                    }, throwable -> DialogUtil.dismisLoading());
                        }
                    }
                });
            }
        }
    }

    private void initAroundBike() {
        // Tapping a list item selects that bike; the text button opens the list.
        mAroundBike.setOnItemClick(v -> onClickAroundBikeItem(v));
        mTVAroundBike.setOnClickListener(v -> showAroundBikes());
    }

    private void enableAroundBikeVisible(boolean enableAroundBike, boolean showAroundItems) {
        // The first flag controls the entry button, the second the list itself.
        mTVAroundBike.setVisibility(enableAroundBike ? View.VISIBLE : View.GONE);
        mAroundBike.setVisibility(showAroundItems ? View.VISIBLE : View.GONE);
    }

    private void checkAroundBike(Bike mCurBike) {
        // Needs a selected kind-2 bike without a Pending order, loaded bikes and a fix; any
        // missing piece hides the feature.
        if (mCurBike == null ) {
            enableAroundBikeVisible(false, false);
            return;
        }
        if (mCurBike.kind!=2){
            enableAroundBikeVisible(false, false);
            return;
        }
        if (BikeManager.getInstance().getCurOrder() != null && BikeManager.getInstance().getCurOrder().status == OrderStatus.Pending) {
            enableAroundBikeVisible(false, false);
            return;
        }
        if (ListUtil.isEmpty(mBikes)) {
            enableAroundBikeVisible(false, false);
            return;
        }
        if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
            enableAroundBikeVisible(false, false);
            return;
        }
        if (mAroundBikeList == null) {
            mAroundBikeList = new ArrayList<>();
        }
        mAroundBikeList.clear();

        LatLng curLatLng = new LatLng(mCurBike.latitude, mCurBike.longitude);
        // Keeps other kind-2 bikes with an id closer than AROUND_BIKE_DISTANCE to the selected
        // bike, recording both that distance and the distance from my location.
        for (Bike bike : mBikes) {
            if (bike == null)
                continue;
            if (TextUtils.isEmpty(bike.id))
                continue;
            if (bike.kind!=2){
                continue;
            }
            if (bike.id.equals(mCurBike.id))
                continue;
            float bikeDistance = AMapUtils.calculateLineDistance(curLatLng, new LatLng(bike.latitude, bike.longitude));
            if (bikeDistance >= AROUND_BIKE_DISTANCE)
                continue;
            float myLocationDistance = AMapUtils.calculateLineDistance(mMyLocationPoint.getLatLng(), new LatLng(bike.latitude, bike.longitude));
            mAroundBikeList.add(new HomeAroundBike.AroundBikeInfo(bike, bikeDistance, myLocationDistance));
        }
        if (ListUtil.isEmpty(mAroundBikeList)) {
            enableAroundBikeVisible(false, false);
            return;
        }
        // Sorted by battery, highest first: 80, 40 and 95 become 95, 80, 40; entries with null
        // bikes compare as equal.
        Collections.sort(mAroundBikeList, (aroundBikeA, aroundBikeB) -> {
            if (aroundBikeA==null||aroundBikeB==null||aroundBikeA.bike==null||aroundBikeB.bike==null)
                return 0;
            return aroundBikeB.bike.powerBattery - aroundBikeA.bike.powerBattery;
        });
        enableAroundBikeVisible(true, false);
        mAroundBike.updateItems(mAroundBikeList, 6);
    }

    private void showAroundBikes() {
        if (ListUtil.isEmpty(mAroundBikeList))
            return;
        enableAroundBikeVisible(true, true);
    }

    private void onClickAroundBikeItem(View view) {
        // Finds the marker whose bike id matches the tapped item and replays a click on it, after
        // closing the list and dropping the current selection.
        if (view == null || view.getTag() == null)
            return;
        HomeAroundBike.AroundBikeInfo aroundBikeInfo = (HomeAroundBike.AroundBikeInfo) view.getTag();
        if (aroundBikeInfo == null || aroundBikeInfo.bike == null)
            return;
        enableAroundBikeVisible(false, false);
        mTopUseBikeView.dismiss();

        if (ListUtil.isEmpty(mBikeMarkers))
            return;

        Marker clickMarker = null;
        for (Marker marker : mBikeMarkers) {
            if (marker == null)
                continue;
            Bike bike = (Bike) marker.getObject();
            if (bike == null)
                continue;
            if (TextUtils.isEmpty(bike.id))
                continue;
            if (bike.id.equals(aroundBikeInfo.bike.id)) {
                clickMarker = marker;
                break;
            }
        }
        if (clickMarker == null)
            return;
        mAMapEventListener.onMarkerClick(clickMarker);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int eventX = (int) ev.getRawX();
        int eventY = (int) ev.getRawY();
        boolean ret = true;
        // click outside
        if (mAroundBike.getVisibility() == View.VISIBLE && !isTouchPointInView(mAroundBike, eventX, eventY)) {
            enableAroundBikeVisible(true, false);
        } else {
            ret = super.dispatchTouchEvent(ev);
        }
        return ret;
    }

    private boolean isTouchPointInView(View view, int x, int y) {
        // Compares raw screen coordinates with the view's on-screen box, edges included, using its
        // measured size.
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getMeasuredWidth();
            int bottom = top + view.getMeasuredHeight();
            if (y >= top && y <= bottom && x >= left && x <= right) {
                return true;
            }
        }
        return false;
    }

    private void requestPostFeedback(List<FeedbakRequest.FeedBackRequestItem> requestModels) {
        showLoadingDialog(getContext());
        // The list is converted to an array for the request; success ends the panel's report
        // countdown and reruns refresh.
        FeedbakRequest feedbakRequest = FeedbakRequest.instance(requestModels.toArray(new FeedbakRequest.FeedBackRequestItem[requestModels.size()]));
        ApiClient.feedback(getContext().toString(), feedbakRequest)
                .subscribe(new Action1<ResponseModel>() {
                               @Override
                               public void call(ResponseModel responseModel) {
                                   dismisLoading();
                                   DebugLog.i("report failure to finish order");
                                   mTopUseBikeView.endReportCountDown();
                                   refresh();
                               }
                           }
                        ,
                        new ErrorCodeAction(getContext()) {
                            @Override
                            public void call(Throwable throwable) {
                                dismisLoading();
                                ToastUtil.showToast(throwable.getMessage());
                            }
                        });
    }

    private void initMustRead() {
        // throttleFirst keeps the first tap and drops further taps for 600 ms after it.
        RxView.clicks(mBtnMustRead).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(aVoid -> onClickMustRead());
        startMustReadTimer();
    }

    private void onClickMustRead() {
        // A collapsed button expands on tap; an expanded one opens the must-read bottom dialog.
        if (!isBtnMustReadExpanded) {
            expandBtnMustRead();
            return;
        }
        BottomDialogFragment.instance(true).show(getSupportFragmentManager(), "BottomDialogFragment");
        return;
    }

    private void expandBtnMustRead() {
        // An already expanded button only restarts the 10 s collapse timer.
        if (isBtnMustReadExpanded) {
            startMustReadTimer();
        } else {
            Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.btn_must_read_right_to_left);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the slide-in the animation is cleared and the right margin reset to 0,
                    // so the layout matches what was drawn.
                    mBtnMustRead.clearAnimation();
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBtnMustRead.getLayoutParams();
                    lp.rightMargin = 0;
                    mBtnMustRead.setLayoutParams(lp);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            anim.setFillAfter(true);
            mBtnMustRead.clearAnimation();
            mBtnMustRead.startAnimation(anim);
            mTVMustRead.setVisibility(View.VISIBLE);
            isBtnMustReadExpanded = true;
            startMustReadTimer();
        }
    }

    private void collapseBtnMustRead() {
        if (isBtnMustReadExpanded) {
            Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.btn_must_read_left_to_right);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mBtnMustRead.clearAnimation();
                    int btnWidth = mBtnMustRead.getWidth();
                    // Leaves 35% of the button in view: right margin of -0.65 times its width,
                    // e.g. 200 px gives -130. Before layout the width is 0 and -66 dp is used.
                    int fixMargin = btnWidth <= 0 ? DimenUtil.dpToPx(MainActivity.this.getContext(), -66f) : (int) (-btnWidth * 0.65);

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBtnMustRead.getLayoutParams();
                    lp.rightMargin = fixMargin;
                    mBtnMustRead.setLayoutParams(lp);
                    mTVMustRead.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            anim.setFillAfter(true);
            mBtnMustRead.clearAnimation();
            mBtnMustRead.startAnimation(anim);
            isBtnMustReadExpanded = false;
            stopMustReadTimer();
        }
    }

    private void startMustReadTimer() {
        stopMustReadTimer();
        // A new 10 s timer ticking every second replaces any running one.
        mMustReadTimer = new MustReadCountDownTimer(10000L, 1000L);
        mMustReadTimer.start();
    }

    private void stopMustReadTimer() {
        if (mMustReadTimer != null) {
            // Cancelling before onFinish keeps a collapse from firing after the button was
            // collapsed by hand.
            mMustReadTimer.cancel();
            mMustReadTimer = null;
        }
    }

    private class RefreshBikeStationsRunnable implements Runnable {
        /**
         * Reschedules itself every 5 s on mBikeStationHandler. It requests stations only with a
         * fix, in following mode and at least 20 m from the last refresh point; e.g. moving 15 m
         * skips the run.
         */
        private static final int MIN_DISTANCE = 20;
        private static final int REFRESH_INTERVAL_MILLIS = 5000;//5 seconds
        LatLng lastRefreshLocation;//last refresh location

        @Override
        public void run() {
            if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
                return;
            }

            if (lastRefreshLocation != null && AMapUtils.calculateLineDistance(mMyLocationPoint.getLatLng(), lastRefreshLocation) < MIN_DISTANCE) {
                DebugLog.v("定位点移动距离小于20米, 不刷新停车位...");
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
                return;
            }
            if (!followingMode) {
                DebugLog.i("非跟随模式，不刷新停车点");
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
                return;
            }
            DebugLog.v("刷新停车位...");
            // The point is recorded before the request, so a failed request is not retried until
            // the rider moves 20 m.
            lastRefreshLocation = mMyLocationPoint.getLatLng();
            requestGetBikeStations(false, mMyLocationPoint.getLatLng(), false, null);
            mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
        }
    }

    final class AMapEventListener implements AMap.OnMarkerClickListener, AMap.OnMarkerDragListener,
            AMap.OnCameraChangeListener,
            AMap.OnMapClickListener,
            AMap.InfoWindowAdapter,
            AMap.OnInfoWindowClickListener,
            RouteSearch.OnRouteSearchListener, AMapGestureListener {

        /**
         * Last bike whose marker was clicked; a second click on it is ignored until
         * clearPreviousClickedBike runs.
         */
        private Bike previousClickedBike;

        private View mRideAreaInfoView;
        /**
         * Camera position of the previous stop, used to measure how far the map moved.
         */
        private CameraPosition lastCameraPosition;

        private AMapEventListener() {
        }

        @Override
        public void onMapClick(LatLng latLng) {
            // A map tap drops a bike selected without an order and closes any station bubble.
            if (BikeManager.getInstance().bikeWithoutOrder()) {
                mTopUseBikeView.dismiss();
            }
            hideStationInfoMarker();
        }

        @Override
        public boolean onMarkerClick(Marker marker) {

            // Returning true consumes the click, so AMap's default centring and info window are
            // skipped for bike, station, location and bubble markers.
            if (marker.equals(mOrderedBikeMarker) || mBikeMarkers.contains(marker)) {// user clicked a valid bike marker...
                onBikeMarkerClicked(marker);
                return true;
            } else if (!ListUtil.isEmpty(mBikeStationMarkers) && mBikeStationMarkers.contains(marker)) {
                onBikeStationMarkerClicked(marker);
                return true;
            } else if (marker.equals(mMyLocationMarker) || marker.equals(mStationInfoMarker)) {
                return true;
            }
            return false;
        }

        private void onBikeStationMarkerClicked(Marker marker) {
            // A station tap stops following, zooms to 17 on the station, closes the open tip
            // drawer on the station tab and shows the distance bubble.
            BikeStation pos = (BikeStation) marker.getObject();
            followingMode = false;
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 17));
            if (mTopCheckType == EnmTopCheckType.ENM_STATION && mStationTipDrawer.isOpened()) {
                mStationTipDrawer.close();
            }
            hideStationInfoMarker();
            showStationInfoMarker(marker);
        }


        private void onBikeMarkerClicked(final Marker marker) {
            final Bike bike = (Bike) marker.getObject();

            // With no order and no selection, a bike whose kind does not match the current billing
            // rule is refused with a mismatch dialog.
            if (BikeManager.getInstance().getCurOrder() == null && !BikeManager.getInstance().isSelectedSingleBike()) {
                if (bike.kind == 2
                        && BikeManager.getInstance().getCurRentalBillingRules().bikeKind != 2) {
                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                            .setCancelable(false)
                            .setMessage(R.string.billing_code_qr_mismatch_bike_bluetooth)
                            .setOkButton(R.string.P0_4_D2_3, null)
                            .build();
                    CommonDialog.show(getContext(), params);
                    return;
                } else if (bike.kind == 1
                        && BikeManager.getInstance().getCurRentalBillingRules().bikeKind != 1) {
                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                            .setCancelable(false)
                            .setMessage(R.string.billing_code_bluetooth_mismatch_bike_qr)
                            .setOkButton(R.string.P0_4_D2_3, null)
                            .build();
                    CommonDialog.show(getContext(), params);
                    return;
                }
            }

            // 重复点击同一辆车时不响应
            if (!marker.equals(mOrderedBikeMarker)
                    && previousClickedBike != null
                    && previousClickedBike.id.equals(bike.id)) {
                return;
            }

            previousClickedBike = bike;

            final LatLng bikePosition = marker.getPosition();
            showLoadingDialog(getContext());
            // The reverse geocode runs on an io thread and its result is handled on the main
            // thread.
            AMapServicesClient.regeocodeAddressFromLocationObservable(bikePosition)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<RegeocodeAddress>() {
                        @Override
                        public void call(RegeocodeAddress regeocodeAddress) {
                            mWalkEndPoint = LatLngAddress.newInstance(bikePosition, regeocodeAddress.getFormatAddress());
                            mTopUseBikeView.getTopViewAddressView().setBikeCode(bike.code);
                            mTopUseBikeView.getTopViewAddressView().setBikeLocation(mWalkEndPoint);

                            if (mMyLocationPoint != null && mMyLocationPoint.getLatLng() != null &&
                                    mWalkEndPoint != null && mWalkEndPoint.getLatLng() != null) {

                                // The route always starts from my location, replacing any dragged
                                // start point.
                                mWalkStartPoint = mMyLocationPoint;

                                calculateWalkRoute(mMyLocationPoint.getLatLng(), mWalkEndPoint.getLatLng());
                            }

                            dismisLoading();
                            configWalkStartMarker(true);
                            // The around-bike list is rebuilt from the clicked bike once the panel
                            // data is in place.
                            checkAroundBike(bike);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            dismisLoading();
                            ToastUtil.showToast(throwable.getMessage());
                        }
                    });
        }


        private void onOutOfRideAreaMarkerClicked(Marker marker) {
            // The right button redraws the ride area with full fill and the camera fitted to all
            // areas.
            TextImageDialog.Params params = TextImageDialog.paramsBuilder(getContext())
                    .setTitle(R.string.dialog_out_ride_area_title)
                    .setMessage(R.string.dialog_out_ride_area_content)
                    .setImageId(R.drawable.fg_out_of_ride_area, null)
                    .setLeftButton(R.string.i_konw, null)
                    .setRightButton(R.string.dialog_out_ride_area_right_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            refreshRideArea(true);
                        }
                    })
                    .setShowClose(true)
                    .build();
            TextImageDialog.show(getContext(), params);
        }


        private void calculateWalkRoute(LatLng fromCoord, LatLng toCoord) {
            LatLonPoint from = AMapServicesUtil.convertToLatLonPoint(fromCoord);
            LatLonPoint to = AMapServicesUtil.convertToLatLonPoint(toCoord);
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(from, to);
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
            // The loading dialog opened here is closed in onWalkRouteSearched.
            showLoadingDialog(getContext());
            mRouteSearch.calculateWalkRouteAsyn(query);
        }

        @Override
        public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

        }

        @Override
        public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {
            dismisLoading();
            clearWalkRouteOverlay();
            // AMap reports success as 1000; any other code is shown in the failure toast.
            if (errorCode != 1000) {
                ToastUtil.showToast(getString(R.string.walkroute_failure, errorCode));
            } else if (walkRouteResult != null && !ListUtil.isEmpty(walkRouteResult.getPaths())) {

                // Only the first returned path is drawn and used for the distance and time.
                WalkPath walkPath = walkRouteResult.getPaths().get(0);

                walkRouteOverlay = new WalkRouteOverlay(getContext(), mMap, walkPath, walkRouteResult.getStartPos(), walkRouteResult.getTargetPos());
                walkRouteOverlay.addToMap();

                // Distance is in metres and duration in seconds, shown as whole minutes; e.g. 650
                // s shows 10.
                int dis = (int) walkPath.getDistance();
                int dur = (int) walkPath.getDuration();

                BikeManager bikeManager = BikeManager.getInstance();
                RentalBillingRules.Item rule;
                // Single billing takes the rule for the clicked bike; otherwise the current rule
                // gives the unit price.
                if (bikeManager.isSingleBike()) {
                    rule = bikeManager.getCurRentalBillingRules(previousClickedBike);
                } else {
                    rule = bikeManager.getCurRentalBillingRules();
                }

                // Single billing then selects Time30B for a kind-2 bike and Time30 otherwise; the
                // price above was read before this switch.
                if (BikeManager.getInstance().isSingleBike()) {
                    if (previousClickedBike.kind == 2) {
                        selectTab("Time30B");
                    } else {
                        selectTab("Time30");
                    }
                }

                mTopUseBikeView.getTopBikeInfoView().getTopViewDriveMessageView().setDriveMessage(rule.unitPrice,
                        dis,
                        dur / 60,
                        bikeManager.getCurRentalBillingRules().unitLength);

                // The clicked bike becomes BikeManager's current bike before the panel opens and
                // the buttons are recomputed from it.
                BikeManager.getInstance().refresh(BikeManager.getInstance().getCurOrder(), previousClickedBike);

                mTopUseBikeView.startBike();

                topUseBikeViewClosed = false;
                setUnlockButtonVisibilityByState();

            } else {
                ToastUtil.showToast(R.string.walk_route_analysis_failure);
            }

        }

        @Override
        public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

        }

        @Override
        public void onMarkerDragStart(Marker marker) {
            // Dragging the start marker hides its intro bubble until the drag ends.
            if (marker.equals(mWalkStartMarker)) {
                DebugLog.v("onMarkerDragStart called, marker.getPosition() = " + marker.getPosition());
                if (mWalkStartMarkerIntro != null) {
                    mWalkStartMarkerIntro.setVisible(false);
                }
            }
        }

        @Override
        public void onMarkerDragEnd(final Marker marker) {
            if (marker.equals(mWalkStartMarker)) {
                final LatLng dragEndPosition = marker.getPosition();
                DebugLog.d("onMarkerDragEnd called, marker.getPosition() = " + dragEndPosition);
                if (mWalkStartMarkerShadow != null) {
                    mWalkStartMarkerShadow.setPosition(dragEndPosition);
                }
                if (mWalkStartMarkerIntro != null) {
                    mWalkStartMarkerIntro.setVisible(true);
                    mWalkStartMarkerIntro.setPosition(dragEndPosition);
                }

                // equals compares exact coordinates, so the "at my location" icons show only when
                // the drag ends exactly on the fix.
                boolean isAtMyLocation = dragEndPosition.equals(mMyLocationPoint.getLatLng());
                if (mWalkStartMarkerIntro != null) {
                    mWalkStartMarkerIntro.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), isAtMyLocation ? R.drawable.map_marker_bubble_start_0 : R.drawable.map_marker_bubble_start_1)));
                }
                if (mNearestBikeMarkerIntro != null) {
                    mNearestBikeMarkerIntro.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), isAtMyLocation ? R.drawable.map_marker_bubble_bike_0 : R.drawable.map_marker_bubble_bike_1)));
                }

                AMapServicesClient.regeocodeAddressFromLocationObservable(dragEndPosition)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<RegeocodeAddress>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.showToast(R.string.cannot_analysis_start_location);
                            }

                            @Override
                            public void onNext(RegeocodeAddress regeocodeAddress) {
                                // The geocoded address becomes the new start point, and the route
                                // is recomputed only when one is already drawn.
                                mWalkStartPoint = LatLngAddress.newInstance(dragEndPosition, regeocodeAddress.getFormatAddress());
                                if (walkRouteOverlay != null) {
                                    calculateWalkRoute(dragEndPosition, mWalkEndPoint.getLatLng());
                                }
                            }
                        });
            }
        }

        @Override
        public void onMarkerDrag(Marker marker) {
            if (marker.equals(mWalkStartMarker)) {
            }
        }

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
        }


        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            LatLng target = cameraPosition.target;

            DebugLog.i("onCameraChangeFinish camera zoom from : " + mCurrentZoomLevel);
            DebugLog.i("onCameraChangeFinish camera zoom to: " + cameraPosition.zoom);
            // A zoom change is any difference above 1e-7. The first change after an explicit
            // ride-area draw only arms clearing; later ones make the ride-area fill transparent.
            if (Math.abs(mCurrentZoomLevel - cameraPosition.zoom) > 1e-7) {
                if (mShouldEmptyFillColor) {
                    emptyRideAreaFillColor();
                }
                mShouldEmptyFillColor = true;
            }
            mCurrentZoomLevel = cameraPosition.zoom;

            float distance;
            if (lastCameraPosition == null) {
                // The first stop counts as 501 m, just over the 500 m threshold, so it can trigger
                // a load.
                distance = 501;
            } else {
                distance = AMapUtils.calculateLineDistance(cameraPosition.target, lastCameraPosition.target);
            }
            lastCameraPosition = cameraPosition;

            DebugLog.d("onCameraChangeFinish called, cameraPosition.target = " + target + ", moved distanceByBike " + distance + "m.");

            // With a bike selected and no order, nothing reloads and the bike data is marked
            // stale.
            if (BikeManager.getInstance().bikeWithoutOrder()) {
                DebugLog.v("已有路线规划形成, 不刷新车辆");
                mIsNearbyBikeDataDirty = true;
            } else {
                // While riding, a user pan turns off following, and a pan over 500 m loads
                // stations at the target unless the bike is a locked kind-1 bike.
                if (isBikeRiding() && mMyLocationPoint != null) {
                    if (actionByUser) {
                        DebugLog.i("------------>骑行中，滑动了地图");
                        followingMode = false;
                        if (distance > 500) {
                            DebugLog.i("------------>骑行中，滑动了地图，并超过500m");

                            if (!isQrBikeDailyUsingAndLocked()) {
                                // 骑行中滑动，请求附近的停车点
                                requestGetBikeStations(true, target, false, null);
                            }
                        }
                    } else {
                        DebugLog.i("------------>骑行中，没滑动地图");
                    }
                }

                // With an order, bikes are only marked stale. Without one, a move over 500 m loads
                // bikes or stations for the current tab unless the city-to-location zoom is still
                // pending.
                if (BikeManager.getInstance().getCurOrder() != null) {
                    DebugLog.v("当前有订单, 不刷新车辆");
                    mIsNearbyBikeDataDirty = true;
                } else if (distance > 500) {
                    DebugLog.i("**************** request nearby bikes:" + distance);
                    if (!mHasCityShow) {
                        if (mTopCheckType == EnmTopCheckType.ENM_BIKE && !mActionByClickRideArea) {
                            requestNearbyBikes(target.latitude, target.longitude, true);

                        } else if (mTopCheckType == EnmTopCheckType.ENM_STATION && !isBikeRiding() && !isQrBikeDailyUsingAndLocked()) {
                            setLoadingIconStatus(true);
                            requestGetBikeStations(true, target, false, () -> setLoadingIconStatus(false));
                        }
                    }
                } else {
                    DebugLog.v("移动距离过小, 不刷新车辆");
                }
            }
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps AMap's default window frame and asks getInfoContents for the
            // content.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // The ordered bike gets its parking photo, my location gets the out-of-area view;
            // other markers get no content.
            View v = null;
            if (marker.equals(mOrderedBikeMarker)) {
                v = getLayoutInflater().inflate(R.layout.map_info_window_bike_photo, null);
                renderOrderedBikeInfoWindow(marker, v);
            } else if (marker.equals(mMyLocationMarker)) {
                v = getRideAreaInfoView();
                renderOutOfRideAreaInfoWindow(marker, v);
            }
            return v;
        }

        private View getRideAreaInfoView() {
            // The out-of-area view is inflated once and reused.
            if (mRideAreaInfoView != null) {
                return mRideAreaInfoView;
            } else {
                mRideAreaInfoView = getLayoutInflater().inflate(R.layout.map_info_window_out_of_ride_area, null);
                return mRideAreaInfoView;
            }
        }


        public void renderOrderedBikeInfoWindow(Marker marker, View v) {
            // A marker without a Bike object shows an empty image.
            String photoUrl = null;
            if (Bike.class.isInstance(marker.getObject())) {
                Bike bike = (Bike) marker.getObject();
                photoUrl = bike.photoUrl;
            }
            SimpleDraweeView draweeView = (SimpleDraweeView) v.findViewById(R.id.drawee_view);
            ImageLoader.displayImage(draweeView, photoUrl);
        }

        public void renderOutOfRideAreaInfoWindow(Marker marker, View v) {
            // If the frame animation is already running it is left alone; otherwise a fresh
            // animation is set as the background and started.
            if (v != null) {
                ImageView iv = (ImageView) v.findViewById(R.id.ivOutOfArea);
                AnimationDrawable background = (AnimationDrawable) iv.getBackground();
                if (background != null && background.isRunning()) {
                    return;
                }

                final AnimationDrawable animationDrawable = (AnimationDrawable)
                        getResources().getDrawable(R.drawable.home_out_of_ride_area_drawable);
                if (animationDrawable != null) {
                    iv.setBackground(animationDrawable);
                    if (!animationDrawable.isRunning()) {
                        animationDrawable.start();
                    }
                }
            }

        }

        @Override
        public void onInfoWindowClick(Marker marker) {
            // Tapping the ordered bike's window opens its parking photo; tapping the out-of-area
            // bubble opens the ride-area dialog.
            if (marker.equals(mOrderedBikeMarker)) {
                if (Bike.class.isInstance(marker.getObject())) {
                    Bike bike = (Bike) marker.getObject();
                    BikeParkingPhotoActivity.launchFrom(getContext(), bike);
                }
            }
            if (marker.equals(mMyLocationMarker)) {
                onOutOfRideAreaMarkerClicked(marker);
            }
        }

        public void clearPreviousClickedBike() {
            // Lets the same bike be picked again after the panel was dismissed.
            previousClickedBike = null;
        }

        @Override
        public void onDoubleTap(float x, float y) {

        }

        @Override
        public void onSingleTap(float x, float y) {

        }

        @Override
        public void onFling(float x, float y) {

        }

        @Override
        public void onScroll(float x, float y) {
            // Any scroll marks the camera as moved by the user and ends the ride-area hold on bike
            // loading.
            actionByUser = true;
            mActionByClickRideArea = false;
        }

        @Override
        public void onLongPress(float x, float y) {

        }

        @Override
        public void onDown(float x, float y) {

        }

        @Override
        public void onUp(float x, float y) {

        }

        @Override
        public void onMapStable() {

        }
    }

    static void handleLockFailure(MainActivity activity, Order.Item order, Bike bike, Throwable throwable) {
        // Service codes 4701, 4703 and 47011 show a dialog offering a forced lock; 47031 shows a
        // dialog with the fine amount from app settings, a call button and a pay button. Other
        // failures only close the loading dialog.
        DialogUtil.dismisLoading();
        if (throwable instanceof ServiceThrowable) {
            int responseCode = ((ServiceThrowable) throwable).getCode();
            if (4701 == responseCode || 4703 == responseCode) {//无站点
                CommonDialog.Params params = CommonDialog.paramsBuilder(activity.getContext())
                        .setCancelable(true)
                        .setTitle(R.string.dialog_title_no_bike_station)
                        .setMessage(R.string.dialog_message_no_bike_station)
                        .setCancelButton(R.string.cancel, null)
                        .setOkButton(R.string.lock_now, view -> lockBikeForcedFromCommonDialog(activity, order, bike, view))
                        .build();
                CommonDialog.show(activity.getContext(), params);
            } else if (47031 == responseCode) {//需要支付搬车费
                // The fine and currency format come from app settings, so this branch needs those
                // settings loaded.
                String portageStr = NumericUtil.doubleRemovedTrailZero(AppSettings.getInstance().getAppSettings().parkingFineAmount);
                String portageMessage = String.format(activity.getString(R.string.no_bike_station_need_pay), AppSettings.getInstance().getAppSettings().currency.customFormatting + portageStr);
                String phone = AppSettings.getInstance().getAppSettings().tel;
                NoStationDialog.Params params = NoStationDialog.paramsBuilder(activity.getContext())
                        .setCancelable(false)
                        .setShowClose(true)
                        .setTitle(R.string.toast_no_nearby_station)
                        .setMessage(portageMessage)
                        .setCallService(R.string.no_bike_station_call_service)
                        .setPhoneNumber(phone, view -> callServiceFromDialog(activity, view))
                        .setImageId(R.drawable.fg_no_station_dialog_ad, null)
                        .setPortageTitle(activity.getString(R.string.no_bike_station_portage_title))
                        .setPortageWarning(activity.getString(R.string.no_bike_station_portage_warning))
                        .setPortage(AppSettings.getInstance().getAppSettings().currency.customFormatting, portageStr)
                        .setCancelButton(R.string.cancel, null)
                        .setOkButton(R.string.no_bike_station_pay_portage, view -> openPortagePayFromDialog(activity, view))
                        .build();
                NoStationDialog.show(activity.getContext(), params);
            } else if (47011 == responseCode) {
                CommonDialog.Params params = CommonDialog.paramsBuilder(activity.getContext())
                        .setCancelable(true)
                        .setTitle(R.string.dialog_title_no_bike_station)
                        .setMessage(R.string.dialog_message_no_bike_station)
                        .setCancelButton(R.string.cancel, null)
                        .setOkButton(R.string.lock_now, view -> lockBikeForcedFromNoStation(activity, order, bike, view))
                        .build();
                CommonDialog.show(activity.getContext(), params);
            }
        }
    }

    static void lockBikeForcedFromCommonDialog(MainActivity activity, Order.Item order, Bike bike, View view) {
        // Both dialog paths retry the lock with isForced true.
        activity.lockBluetoothBike(order, bike, true);
    }

    static void lockBikeForcedFromNoStation(MainActivity activity, Order.Item order, Bike bike, View view) {
        activity.lockBluetoothBike(order, bike, true);
    }

    static void openPortagePayFromDialog(MainActivity activity, View view) {
        // Opens the payment screen for the fine.
        PortagePayActivity.launchFrom(activity);
    }

    static void callServiceFromDialog(MainActivity activity, View v) {
        // Dials the service number from app settings.
        Util.callServiceTel(activity.getContext());
    }

    static void postFeedbackItems(MainActivity activity, List<FeedbakRequest.FeedBackRequestItem> items) {
        // Posts the reported items through requestPostFeedback on the given activity.
        activity.requestPostFeedback(items);
    }
}
