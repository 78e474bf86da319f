package com.renladex.bike.ui;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.BusinessScopesResponse;
import com.renladex.bike.api.volleyresponse.MessageStatsResponse;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.map.AMapSensorEventHelper;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.MapViewController;
import com.renladex.bike.map.overlay.WalkRouteOverlay;
import com.renladex.bike.model.request.MessageRequest;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.ad.AdsHomePopDialog;
import com.renladex.bike.ui.ad.AdsViewController;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.dialog.FreeLimitDialog;
import com.renladex.bike.ui.faq.UserGuideActivity;
import com.renladex.bike.ui.home.BikeMethodPop;
import com.renladex.bike.ui.home.HomMapMenuPopView;
import com.renladex.bike.ui.home.HomeAroundBike;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.home.LockButtonControllerImpl;
import com.renladex.bike.ui.order.MyOrderActivity;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.JourneyActivity;
import com.renladex.bike.ui.user.MyCreditActivity;
import com.renladex.bike.ui.user.TipOffActivity;
import com.renladex.bike.ui.user.settings.PersonalInfoActivity;
import com.renladex.bike.ui.user.settings.SettingsActivity;
import com.renladex.bike.ui.user.wallet.MyWalletActivity;
import com.renladex.bike.ui.weight.DrawerStepView;
import com.renladex.bike.util.GlobalStuff;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.route.RouteSearch;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.bratarel.loginlib.util.DebugLog;
import com.ta.utdid2.android.utils.NetworkUtils;

import hollowsoft.slidingdrawer.SlidingDrawer;
import java.util.ArrayList;
import java.util.List;
import rx.functions.Action1;

/**
 * 主界面
 *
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
            // Integer division truncates. For example, 9,999 ms left logs 9, so the final tick can
            // log 0 before onFinish.
            int seconds = (int) (millisUntilFinished / 1000L);
            DebugLog.i("MustReadCountDownTimer onTick " + seconds);
        }

        @Override
        public void onFinish() {
            DebugLog.i("MustReadCountDownTimer tick finish");
            // Collapsing happens only when the countdown completes. A timer cancelled earlier
            // leaves the button expanded.
            MainActivity.this.collapseBtnMustRead();
        }
    }

    enum EnmTopCheckType {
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

    private String mStationTip;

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

    private AdGroupsResponse mAdGroupsResponse;
    private ArrayList<Ads> mHomeTopAds;
    private ArrayList<Ads> mHomeMiddleAds;
    private ArrayList<Ads> mHomePopAds;
    private ArrayList<Ads> mHomeMarqueeAds;
    private ArrayList<Ads> mPersonalTopAds;
    private ArrayList<Ads> mPersonalBottomAds;
    private AdsViewController homeTopAdsViewController;
    private AdsViewController homeMiddleAdsViewController;
    private AdsViewController personalTopAdsViewController;
    private AdsViewController personalBottomAdsViewController;
    private AdsHomePopDialog adsHomePopDialog;
    private boolean homeTopAdsClosed;
    private boolean homeMiddleAdsClosed;
    private boolean homePopAdsClosed;
    private boolean personalTopAdsClosed;
    private boolean personalBottomAdsClosed;
    private boolean topUseBikeViewClosed;

    private RentalBillingRules rentaBillingRules;

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    /* 头部用车信息View*/
    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;

    @BindView(R.id.aroundBike)
    HomeAroundBike mAroundBike;

    private List<HomeAroundBike.AroundBikeInfo> mAroundBikeList;

    private BikeMethodPop mBikeMethodPop;

    private HomMapMenuPopView mMenuPopView;

    @BindView(R.id.check_box_map_menu)
    CheckBox cbMapMenu;

    ViewGroup mMenuPopViewContainer;

    /**
     * The must-read button starts expanded, and MustReadCountDownTimer is what collapses it.
     */
    private boolean isBtnMustReadExpanded = true;

    private MustReadCountDownTimer mMustReadTimer;

    private static final int MUST_READ_EXPAND_TIME = 10;

    private ObjectAnimator rotate;

    private long lastBackPressedTime;

    private boolean isUserSign = false; /*当 进入程序是否 是登陆还是非登陆状态*/

    /**
     * Extra key for the unlock result. It is public, so senders and this activity must use the
     * same string.
     */
    public static final String INTENT_KEY_UNLOCK_SUCCESS = "bike_unlocked";

    private LockButtonControllerImpl mLockButtonController;

    private static final boolean USE_MOCK_LOCATION = false;


    private static final int AROUND_BIKE_MAX_COUNT = 6;

    /**
     * Each request code comes from GlobalStuff.getFreshInt() when the class is initialised, as do
     * those at 271 and 273. A static final set by a method call is not a compile-time constant, so
     * these codes cannot be case labels in a switch. Compare them with == against the field, never
     * against a literal number.
     */
    @Deprecated
    private static final int REQUEST_CODE_SCAN = GlobalStuff.getFreshInt();

    public static final int REQUEST_CODE_EDITLOCATION = GlobalStuff.getFreshInt();

    public static final int REQUEST_CODE_SEARCHLOCATION = GlobalStuff.getFreshInt();

    /**
     * *****************************************************常量区
     ******************************************************/
    private static final String REQUEST_STATION_TIPS_CODE = "ParkPointWarmPrompt";

    private CommonDialog netWorkErrorDialog;

    private AMapEventListener mAMapEventListener = new AMapEventListener();

    /**
     * 网络状态变化时检查网络连接
     */
    private BroadcastReceiver netWorkChanagedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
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
            // The unread count is fetched afresh on every drawer open, and only when signed in
            // with cached UserInfo. Otherwise the badge is hidden at once with no request. The
            // badge shows only for a count above zero; zero hides it.
            if (LoginLibrary.getInstance().isUserSignedIn() && MainApplication.getApplication().getUserInfo() != null) {
                ApiClient.getMessageStats(new MessageRequest()).subscribe(new Action1<MessageStatsResponse>() {
                    @Override
                    public void call(MessageStatsResponse messageStatsResponse) {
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
            // The drawer closes before dispatch, on every click, including ids that fall through
            // to default.
            MainActivity.this.mDrawerLayout.closeDrawer(MainActivity.this.leftDrawer);
            switch (view.getId()) {
                case R.id.report_failure:
                    MainActivity.this.goReportFailureActivity();
                    break;
                case R.id.invite_friend:
                    {
                        // Inviting needs both sign-in and cached UserInfo. Signed in without
                        // UserInfo still routes to sign-in.
                        UserInfo userInfo2 = MainApplication.getApplication().getUserInfo();
                        if (LoginLibrary.getInstance().isUserSignedIn() && userInfo2 != null) {
                            MainActivity.this.startActivity(new Intent(MainActivity.this.getContext(),
                                    InviteActivity.class));
                            break;
                        }
                        LoginLibrary.getInstance().goSignIn();
                        break;
                    }
                // Only sign-in is checked here, not cached UserInfo, unlike invite and
                // authentication.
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
                // Steps run in a fixed order: real-name verification first, then the deposit
                // (foregift) record. Only the first missing step is launched. A user who has both,
                // or who is not signed in or has no cached UserInfo, gets no screen at all. Unlike
                // the other items, this one never calls goSignIn().
                case R.id.drawer_need_authentication_click:
                    {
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
                // Ride tickets, settings, activities centre, phone top-up and user guide open
                // without any sign-in check.
                case R.id.my_ride_ticket_container:
                    MyRideTicketActivity.launchFrom(MainActivity.this.getContext());
                    break;
                // The ticket screen opens only for a signed-in user with cached UserInfo and a
                // countdown above 0.0. Signed-out users, missing UserInfo and a countdown of
                // exactly 0.0 all go to the purchase screen instead, with no sign-in prompt.
                case R.id.my_seasonticks:
                    {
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
            // Every menu item only unchecks the map menu box; the clicked view's id is ignored.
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

    private Marker mOrderedBikeMarker;

    private Circle mMyLocationCircle;

    /**
     * Location points are nullable; read each into a local and check it before use.
     */
    @Nullable
    public LatLngAddress mMyLocationPoint; //用户所在位置

    @Nullable
    public LatLngAddress mWalkStartPoint; //步行起点

    @Nullable
    public LatLngAddress mWalkEndPoint; //步行终点

    /**
     * Marker z-levels run my location 0, bike 1, start-point intro 2, start point 3. A higher
     * value is drawn above a lower one, so the start point always covers bikes and the location
     * marker. Keep this order when adding levels.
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

    private LatLng mPreBikePosition;

    private LatLng mPreStationPosition;

    /**
     * 高德地图 activity 生命周期回调
     */
    private MapView mMapView;

    /**
     * 传感器事件帮助类
     */
    private AMapSensorEventHelper mSensorHelper;

    private VersionResponse mVersionResponse;

    private boolean hasVersionUpdateDialogShowed = false;

    private int showMyLocationDelay = 0;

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

    private TextView tvSeasonTick;
    private TextView tvSeasonCountDown;
    private TextView myRideTicket;
    private TextView myCredit;

    @BindView(R.id.stepview)
    DrawerStepView stepView;


    //地图圈的范围的多边行集合
    private List<Polygon> mRideAreaList = new ArrayList<>();

    //地图圈的范围的多边形边框集合
    private List<Polyline> mRideAreaPolylineList = new ArrayList<>();

    private LatLngBounds.Builder mRideAreaBoundsBuilder;

    private BusinessScopesResponse.Data mRideAreaData;

    private boolean mRideAreaUseDottedLine = true;//是否使用虚线

    private boolean mShouldEmptyFillColor = false;//切换地图时 根据需求是否需要清空 骑行范围填充色

    private boolean isFillColorEmptied = false;//填充色是否已被清空

    private boolean followingMode = false;

    private boolean actionByUser = false;

    private boolean refreshRideArea = false;

    private boolean qrLockHangTagVisible = false;

    private boolean btnMapTopVisibleWhenAtBike = false;

    @BindView(R.id.view_switcher_btn_map_top)
    ViewSwitcher viewSwitcherBtnMapTop;

    private boolean mRefreshBtBikeIcon = false;//C端蓝牙车icon 刷新 开关

    private boolean mRefreshQrBikeIcon = false;//B端车icon 刷新 开关

    /**
     *  开锁任务完成后进入的状态。用来判断在没有刷新订单列表之前，出现两个骑行状态的ui
     */
    private boolean mInLockSucceedCountDowning = false;

    private boolean mNearbyBikeVisible = true;

    private boolean mIsNearbyBikeDataDirty;

    private List<Bike> mBikes = new ArrayList<>();

    private List<Marker> mBikeMarkers = new ArrayList<>();

    private boolean mHasSuccessfulPosition = false;

    private boolean mHasCityShow = false;

    private boolean firstCheckStation = true;

    /**
     * The top toggle starts on ENM_BIKE.
     */
    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;

    private boolean mActionByClickRideArea = false;

    /**
     * 请求出错时关闭加载框，客户端错误且网络已连接时弹出网络错误对话框
     */
    private Action1<Throwable> errorAction = new ErrorCodeAction(this) {
        @Override
        public void call(Throwable throwable) {
            super.call(throwable);
            MainActivity.this.dismisLoading();
        }

        @Override
        public void callClient(ClientThrowable throwable, boolean dispose) {
            super.callClient(throwable, dispose);
            // The network error dialog appears only for client errors while a connection is
            // reported. With no connection, this path shows nothing extra.
            if (NetworkUtils.isConnected(MainActivity.this.getContext())) {
                MainActivity.this.showNetWorkErrorDialog();
            }
        }
    };

    private boolean mIsBikeStationsVisible;

    private ArrayList<BikeStation> mBikeStations = new ArrayList<>();

    private List<Marker> mBikeStationMarkers = new ArrayList<>();

    /**
     * A Handler built with no arguments binds to the looper of the constructing thread. Since
     * field initialisers run when the activity is constructed, posted station refreshes run on
     * that thread.
     */
    private Handler mBikeStationHandler = new Handler();

    private RefreshBikeStationsRunnable refreshBikeStationsRunnable = new RefreshBikeStationsRunnable();

    private float AROUND_BIKE_DISTANCE = 10.0F;

    private FreeLimitDialog.OnReportFailureListener mReportFailureListener = () -> goReportFailureActivity();

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity in the task.
     * Returning home therefore pops the back stack rather than stacking a second main screen.
     */
    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    /**
     * Only sets the static flag. Nothing is refreshed here; the flag is shared by every instance
     * and is read wherever shouldRefreshMap is checked.
     */
    public static void setRefreshMapView(boolean refreshMapView) {
        shouldRefreshMap = refreshMapView;
    }


    /**
     * Static reference reached through getInstance(). It stays null until assigned, so callers
     * must check for null before touching the UI through it.
     */
    private static MainActivity instance;//单例模式实现 提供对外操作Ui时引用MainActivyty
    /**
     * 刷新地图数据
     */
    private static boolean shouldRefreshMap = false;


    public static MainActivity getInstance() {
        return instance;
    }


}
