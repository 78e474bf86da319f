package com.renladex.bike.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.BikeStationsResponse;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.model.common.JumpKindData;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.ui.ad.AdsHomePopDialog;
import com.renladex.bike.ui.ad.AdsViewController;
import com.renladex.bike.ui.adapter.AdImagePagerAdapter;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.station.BikeStationActivity;
import com.renladex.bike.util.ImageLoader;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;
import com.ta.utdid2.android.utils.NetworkUtils;
import java.util.ArrayList;
import java.util.List;
import rx.functions.Action1;

public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {
    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;
    @Nullable
    public LatLngAddress mMyLocationPoint;
    private CommonDialog netWorkErrorDialog;
    private ArrayList<Ads> mHomeTopAds,mHomePopAds,mHomeMarqueeAds,mHomeMiddleAds;

    @BindView(R.id.hang_tag_qr_lock)
    ImageView btnQrLockHangTag;
    @BindView(R.id.ads_home_marquee)
    ViewGroup homeMarqueeAdsView;
    @BindView(R.id.ads_home_middle)
    ViewGroup homeMiddleAdsView;
    @BindView(R.id.ads_home_top)
    ViewGroup homeTopAdsView;
    @BindView(R.id.map_area)
    ViewGroup mapArea;
    @BindView(R.id.ads_personal_bottom)
    ViewGroup personalBottomAdsView;
    @BindView(R.id.ads_personal_top)
    ViewGroup personalTopAdsView;

    private Marker mNearestBikeStationMarkerIntro;

    private AdsViewController homeTopAdsViewController;
    private AdsViewController homeMiddleAdsViewController;
    private AdsViewController personalTopAdsViewController;
    private AdsViewController personalBottomAdsViewController;

    private AdsHomePopDialog adsHomePopDialog;

    private boolean homeTopAdsClosed;
    private boolean homeMiddleAdsClosed;
    private boolean personalTopAdsClosed;
    private boolean personalBottomAdsClosed;
    private boolean homePopAdsClosed;

    /**
     * While the hang tag is visible, adjustMapAreaWhenShowHangTag owns the map margin, so this
     * listener leaves it alone.
     */
    private void adjustMapArea() {
        if (mTopUseBikeView != null) {
            mTopUseBikeView.setOnCloseVisibleChangeListener((visible, resetHeight) -> {
                if (!qrLockHangTagVisible) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mapArea.getLayoutParams();
                    if (lp != null) {
                        // A visible close control shifts the map up by resetHeight through a
                        // negative top margin.
                        int margins = visible ? -resetHeight : 0;
                        lp.setMargins(0, margins, 0, 0);
                        mapArea.setLayoutParams(lp);
                        DebugLog.i("adjustMapArea : " + margins);
                    }
                }
            });
        }
    }

    /**
     * Posted 50 ms later so the hang tag has a chance to be laid out; if its height is still 0,
     * the drawable's intrinsic height is used instead.
     */
    private void adjustMapAreaWhenShowHangTag() {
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
                // Pulls the map up by the tag height while the tag is visible, e.g. height 120
                // gives a top margin of -120, and resets it to 0 when hidden.
                int margins = btnQrLockHangTag.getVisibility() == View.VISIBLE ? -height : 0;
                lp.setMargins(0, margins, 0, 0);
                mapArea.setLayoutParams(lp);
                DebugLog.i("adjustMapAreaWhenShowHangTag : " + margins);
            }
        }, 50);
    }

    /**
     * While true, the close-visibility listener does not touch the map margin.
     */
    private boolean qrLockHangTagVisible = false;
    private boolean mInLockSucceedCountDowning = false;
    /**
     * Every connectivity broadcast re-runs the connection check.
     */
    private BroadcastReceiver netWorkChanagedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.checkNetWorkConnect();
        }
    };
    enum EnmTopCheckType {ENM_BIKE,ENM_STATION}
    /**
     * The screen starts on the bike tab.
     */
    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;
    private ArrayList<BikeStation> mBikeStations = new ArrayList<>();
    private List<Marker> mBikeStationMarkers = new ArrayList<>();
    private AMap mMap;

    /**
     * When isSlidedByUser is false, ll is ignored and mMyLocationPoint is used, so it must be
     * non-null then. Every path, including the error path, calls listener.onFinish, so callers can
     * rely on it to close a loading dialog.
     */
    private void requestGetBikeStations(final boolean isSlidedByUser, final LatLng ll, final boolean showEmptyToast, final IRequestStationsListener listener) {
        LatLng latLng = isSlidedByUser ? ll : mMyLocationPoint.getLatLng();
        String state = isBikeRiding() ? "riding" : "free";
        ApiClient.requestGetBikeStations(com.renladex.bike.model.request.BikeStation.newInstance(latLng.latitude, latLng.longitude, state))
                .subscribe(new Action1<BikeStationsResponse>() {
                    @Override
                    public void call(BikeStationsResponse response) {
                        // Results are applied only while riding or on the station tab; otherwise
                        // they are dropped and the station list keeps its previous contents.
                        if (isBikeRiding() || mTopCheckType == EnmTopCheckType.ENM_STATION) {
                            mBikeStations.clear();
                            mBikeStations.addAll(response.data.items);
                            boolean bikeRiding = isBikeRiding();
                            // Old markers are removed from the map first so repeated requests do
                            // not stack duplicates.
                            for (Marker mBikeStationMarker : mBikeStationMarkers) {
                                mBikeStationMarker.remove();
                            }
                            mBikeStationMarkers.clear();
                            // The intro marker is hidden before rebuilding, so it stays hidden
                            // when the response has no stations.
                            if (null != mNearestBikeStationMarkerIntro) {
                                mNearestBikeStationMarkerIntro.setVisible(false);
                            }
                            BikeStation nearestStation;
                            // Walks the list backwards so item 0, which is treated as the nearest
                            // station, is handled last; only that item gets the intro marker,
                            // shown only when no ride is in progress.
                            for (int i = mBikeStations.size() - 1; i >= 0; i--) {
                                nearestStation = mBikeStations.get(i);
                                Marker marker = createBikeStationMarker(nearestStation, true);
                                mBikeStationMarkers.add(marker);
                                if (i == 0) {
                                    configNearestBikeStationIntroMarker(new LatLng(nearestStation.gLatitude, nearestStation.gLongitude), !bikeRiding);
                                }
                            }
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

    /**
     * Closing these ads only hides the view and sets the closed flag; the controller is created
     * once and reused.
     */
    private void showPersonalTopAds(List<Ads> personalTopAds) {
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

    /**
     * Titles are joined with eight ideographic spaces and the whole text is repeated three times,
     * e.g. two ads give six titles in one line. mHomeMarqueeAds must be non-null.
     */
    private void showHomeMarqueeAds() {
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
        // Selection propagates from the ViewGroup to the child TextView, which marquee scrolling
        // needs in order to run.
        homeMarqueeAdsView.setSelected(true);
    }

    private void hideHomeMarqueeAds() {
        homeMarqueeAdsView.setVisibility(View.GONE);
    }

    /**
     * The first ad image is loaded into a hidden view first, and the ads are shown only once that
     * image has loaded. mHomeTopAds must be non-empty.
     */
    private void showHomeTopAds() {
        if (null == homeTopAdsViewController) {
            homeTopAdsViewController = new AdsViewController(homeTopAdsView);
            homeTopAdsViewController.setOnCloseClickListener(adsView -> {
                adsView.setVisibility(View.GONE);
                homeTopAdsClosed = true;
            });
        }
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

        // Middle ads are kept hidden while the lock-success countdown runs.
        if (!mInLockSucceedCountDowning) {
            homeMiddleAdsView.setVisibility(View.VISIBLE);
        } else {
            homeMiddleAdsView.setVisibility(View.GONE);
        }
    }

    private void hideHomeMiddleAds() {
        homeMiddleAdsView.setVisibility(View.GONE);
    }

    /**
     * An ad with showQuantity <= 0 has no limit. Otherwise it passes only while its stored count
     * is below the quota, e.g. showQuantity 3 with count 3 is filtered out.
     */
    private void showHomePopAdsIfNecessary() {
        final ArrayList<Ads> filteredHomePopAds = new ArrayList<>();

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
                    // The image loads asynchronously, so the closed flag is checked again here;
                    // once the user dismissed the dialog it is not shown again.
                    if (null != imageInfo && !homePopAdsClosed) {
                        showHomePopAdsDialog(filteredHomePopAds);
                    }
                }
            });
        }
    }

    /**
     * Returns early while a dialog is already showing so two dialogs never stack.
     */
    private void showHomePopAdsDialog(ArrayList<Ads> pops) {
        if (null != adsHomePopDialog && adsHomePopDialog.isShowing()) {
            return;
        }
        adsHomePopDialog = AdsHomePopDialog.create(getContext(), pops, new AdImagePagerAdapter.IClickAdImageListener() {
            @Override
            public void onClickAdImage(JumpKindData jumpKindData) {
                // The dialog stays open when there is no jump target, or when the target needs
                // sign-in and the user is not signed in.
                if (null != jumpKindData && (!jumpKindData.authorizedOnly || LoginLibrary.getInstance().isUserSignedIn())) {
                    adsHomePopDialog.dismiss();
                }
            }
        });
        // Dismissing by any means marks the pop ads closed for the rest of this activity's life.
        adsHomePopDialog.setOnDismissListener(dialog -> homePopAdsClosed = true);
        adsHomePopDialog.show();

        SharedPreferences preferences = getSharedPreferences("ad_shown_count", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Counts one showing for each ad in the list. Unlimited ads (showQuantity <= 0) are never
        // written because 0 < 0 fails; e.g. quota 2 with count 1 becomes 2.
        for (Ads ads : pops) {
            int previouslyShownCount = preferences.getInt("id_" + ads.id, 0);
            if (previouslyShownCount < ads.data.showQuantity) {
                editor.putInt("id_" + ads.id, previouslyShownCount + 1);
            }
        }
        editor.apply();
    }

    interface IRequestStationsListener {
        void onFinish();
    }

    /**
     * Null controllers are skipped, so ads that were never shown can be passed in.
     */
    private void destroyAdsControllers(AdsViewController... controllers) {
        for (AdsViewController controller : controllers) {
            if (null != controller) {
                controller.onDestroy();
            }
        }
    }

    /**
     * When disconnected, the marquee and top ads are hidden. When connected, the screen refreshes
     * and those ads return only on the bike tab, and top ads only if the user has not closed them.
     */
    private void checkNetWorkConnect() {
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
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkChanagedReceiver, filter);
    }

    /**
     * The reference is cleared only when the dialog was showing; a dialog that was already
     * dismissed stays referenced.
     */
    private void dissMissNetWorkErrorDialog() {
        if (netWorkErrorDialog != null && netWorkErrorDialog.isShowing()) {
            netWorkErrorDialog.dismiss();
            netWorkErrorDialog = null;
        }
    }

    /**
     * Any previous dialog is dismissed first so only one is kept. Nothing is shown while the
     * activity is finishing, because there is no window to attach it to.
     */
    private void showNetWorkErrorDialog() {
        dissMissNetWorkErrorDialog();
        if (!isFinishing()) {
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

    /**
     * A ride counts as in progress only with a current order in Confirmed status and a current
     * bike that is not locked.
     */
    private boolean isBikeRiding() {
        Order.Item curOrder = BikeManager.getInstance().getCurOrder();
        Bike bike = BikeManager.getInstance().getCurBike();
        return null != curOrder && null != bike && OrderStatus.Confirmed.equals(curOrder.status) && !bike.isLocked;
    }

    @SuppressWarnings("unused")
    private boolean isBtBikeRiding() {
        Bike bike = BikeManager.getInstance().getCurBike();
        return null != bike && bike.kind == 2;
    }

    @SuppressWarnings("unused")
    private boolean isQrBikeDailyUsingAndLocked() {
        Bike bike = BikeManager.getInstance().getCurBike();
        return null != bike && bike.kind == 1 && bike.isLocked();
    }

    /**
     * Does nothing unless both order and bike are present, and only shows a tip when there is no
     * location fix.
     */
    private void processFinishBike(final Order.Item order, final Bike bike, final boolean isRecommended) {
        if (order != null && bike != null) {
            if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
                ToastUtil.showToast(getString(R.string.home_finish_bike_no_location_tip));
            } else {
                DialogUtil.showLoadingDialog(getContext());
                // Uses the current location and suppresses the empty toast, because this callback
                // handles the empty case itself.
                requestGetBikeStations(false, mMyLocationPoint.getLatLng(), false, () -> {
                    if (isRecommended) {
                        DialogUtil.dismisLoading();
                        if (ListUtil.isEmpty(mBikeStations)) {
                            // In recommended mode, an empty result is reported in a cancelable
                            // dialog instead of a toast.
                            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext()).setCancelable(true)
                                    .setMessage(R.string.toast_no_nearby_station)
                                    .setOkButton(R.string.i_konw, null).build();
                            CommonDialog.show(getContext(), params);
                        } else {
                            BikeStationActivity.launchFrom(getContext(), mBikeStations);
                        }
                    } else {
                        // Nearby stations take the user to the station list. With none, the bike
                        // is locked where it stands, without forcing.
                        if (!ListUtil.isEmpty(mBikeStations)) {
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
                            // The loading dialog is dismissed on both success and error.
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
}
