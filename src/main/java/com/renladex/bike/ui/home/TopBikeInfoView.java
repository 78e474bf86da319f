/*
 * A two-child ViewSwitcher. Child 0 is a drive-message view and child 1 is a bike-info panel with
 * price, time left and a bell button. refersh reads the current bike and order from BikeManager,
 * switches to the panel for a pending order and fills in the price. OrderStateEvent events on
 * SDKEventBus switch panels as the status changes. Tapping the bell sends a Beep command for the
 * bike cached by refersh through ApiClient, and a successful reply replays the bell animation.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.util.NumericUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ToastUtil;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class TopBikeInfoView extends ViewSwitcher {

    @BindView(R.id.tvPrice)
    TextView mTVPrice;
    @BindView(R.id.tvLeftTime)
    TextView mTVLeftTime;
    @BindView(R.id.ivBell)
    ImageView mIVBell;
    View topBikeInfo;
    private AnimationSet animation;
    private AnimationDrawable animationDrawable = null;
    private Order.Item order;
    private Bike bike;
    private TopViewDriveMessageView mTopViewDriveMessageView;
    private MainActivity activity;

    public TopViewDriveMessageView getTopViewDriveMessageView() {
        return mTopViewDriveMessageView;
    }

    public TopBikeInfoView(Context context) {
        super(context);
        initView();
    }

    public TopBikeInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        activity = MainActivity.getInstance();
        // Child order matters: the drive message is added first and the panel second, and showNext
        // toggles between only these two.
        mTopViewDriveMessageView = new TopViewDriveMessageView(getContext());
        addView(mTopViewDriveMessageView);
        topBikeInfo = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_bike_info, null);
        addView(topBikeInfo);
        // Binding runs after the panel is added, because the panel was inflated without a parent
        // and its ids become findable from this view only once it is a child.
        ButterKnife.bind(this, this);
        // The cast requires bell_active to be an AnimationDrawable resource.
        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.bell_active);
        mIVBell.setImageDrawable(animationDrawable);
        SDKEventBus.getDefault().register(this);
        addOnAttachStateChangeListener(new EventBusWhileAttached());

        RxView.clicks(mIVBell).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Each tap builds a fresh chain: map yields the go-ahead flag, and flatMap turns
                // it into either a dialog plus an empty stream or the beep request.
                Observable.just((Void) null).map(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return true;
                    }
                }).flatMap(new Func1<Boolean, Observable<BikeCommandResponse>>() {
                    @Override
                    public Observable<BikeCommandResponse> call(Boolean isCanDo) {
                        Observable<BikeCommandResponse> observable;
                        if (!isCanDo) {
                            DialogUtil.showDialogOk(MainActivity.getInstance(), getContext().getString(R.string.beep_tips, AppSettings.getInstance().getAppSettings().beepDistance), getResources().getString(R.string.P0_4_D2_3), true, null);
                            observable = Observable.empty();
                        } else {
                            // bike is the value stored by the last refersh; if none has run or no
                            // bike was current, bike.code throws.
                            BikeCommand bikeCommand = new BikeCommand.Builder(BikeCommand.CommandCode.Beep).bikeCode(bike.code).build();
                            observable = ApiClient.requestPostBikeCommand(bikeCommand);
                        }
                        return observable;
                    }
                }).
                        subscribe(new Action1<BikeCommandResponse>() {
                                      @Override
                                      public void call(BikeCommandResponse responseModel) {
                                          // Stopping before starting replays the animation from
                                          // its first frame after each successful beep.
                                          animationDrawable.stop();
                                          animationDrawable.start();
                                          ToastUtil.showToast(responseModel.message);
                                      }
                                  }, new ErrorCodeAction(getContext()) {
                                      @Override
                                      public void callService(ServiceThrowable e, boolean doCommon) {
                                          // The base error handling runs first, and the service
                                          // message is also toasted only when doCommon is false.
                                          super.callService(e, doCommon);
                                          if (!doCommon) ToastUtil.showToast(e.getMessage());
                                      }
                                  }
                        );

            }
        });
    }

    @Override
    public void reset() {
        showDriveMessage();
        animationDrawable.stop();
    }

    public void showDriveMessage() {
        // With two children showNext flips to the other one, so this check keeps repeated calls
        // from toggling back.
        if (getCurrentView() != mTopViewDriveMessageView) {
            showNext();
        }
    }

    public void showBikeInfo() {
        if (getCurrentView() != topBikeInfo) {
            showNext();
        }
    }

    public void refersh() {
        animationDrawable.stop();
        order = BikeManager.getInstance().getCurOrder();
        bike = BikeManager.getInstance().getCurBike();
        if (bike == null) {
            showDriveMessage();
        } else {
            // A bike without a pending order keeps whichever panel is showing, but the price is
            // filled in either way.
            if (order != null && order.status == OrderStatus.Pending) {
                showBikeInfo();
            }
            // The second argument is unitLength divided by 60; for example, a unitLength of 120
            // passes 2.
            Spanned strPrice = GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_5,
                    NumericUtil.doubleRemovedTrailZero(BikeManager.getInstance().getCurRentalBillingRules().unitPrice),
                    NumericUtil.doubleRemovedTrailZero(BikeManager.getInstance().getCurRentalBillingRules().unitLength / 60));
            mTVPrice.setText(strPrice);
            mIVBell.setSelected(false);
        }
    }

    public void setLeftTime(String hour, String min, String sec) {
        Spanned strPrice = GoBikeHtml.fromHtml(getContext(), R.string.home_top_order_left_time,
                min,
                sec);
        mTVLeftTime.setText(strPrice);
    }

    public void onEvent(OrderStateEvent event) {
        // event.order must not be null, and any status other than Pending shows the drive message.
        if (event.order.status == OrderStatus.Pending) {
            showBikeInfo();
        } else {
            showDriveMessage();
        }
    }
}
