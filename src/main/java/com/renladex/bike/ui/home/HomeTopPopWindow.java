/*
 * A container that holds two stacked panels in a frame, HomeTopUnUse and HomeTopBikeUsing, and
 * shows one at a time based on the current order from BikeManager. startBike() chooses the panel
 * and whether the close row shows. OrderStateEvent posts on SDKEventBus change only the close row,
 * and dismiss() hides the whole container. Each change to the close row is reported, with a
 * height, to an optional listener so the host can adjust its layout. The container registers with
 * the bus when it is built, and onDestroy() must run to unregister it. Trouble, report and
 * countdown listeners are handed straight on to the using panel.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.dialog.FreeLimitDialog;
import com.bratarel.loginlib.event.SDKEventBus;

public class HomeTopPopWindow extends RelativeLayout {

    @BindView(R.id.viewswitcher) FrameLayout mViewSwitcher;
    @BindView(R.id.tv_colse) View tvClose;
    private HomeTopUnUse homeTopUnUse;

    private HomeTopBikeUsing homeTopBikeUsing;
    private MainActivity activity;

    private OnDismissListener mOnDismissListener;

    private OnCloseVisibleChangeLitener mCloseVisibleListener;

    /**
     * This constructor is private, so outside code can only create the view through the attribute
     * constructor, as when it is inflated from XML.
     */
    private HomeTopPopWindow(Context context) {
        super(context);
        initView();
    }

    public HomeTopPopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setOnCloseVisibleChangeListener(OnCloseVisibleChangeLitener listener) {
        mCloseVisibleListener = listener;
    }

    /**
     * The order matters: inflate and bind come first so the frame and close view exist, then both
     * panels are added and the using panel is hidden. dismiss() then starts the container hidden.
     * No listeners can be set yet, so that call only changes visibility.
     */
    private void initView() {
        activity = MainActivity.getInstance();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_popwindow,this);
        ButterKnife.bind(this, this);
        homeTopUnUse = new HomeTopUnUse(getContext());
        homeTopBikeUsing = new HomeTopBikeUsing(getContext());
        mViewSwitcher.addView(homeTopUnUse);
        mViewSwitcher.addView(homeTopBikeUsing);
        homeTopBikeUsing.setVisibility(GONE);
        homeTopBikeUsing.setHomeTopPopWindow(this);
        dismiss();

        // The bus calls onEvent with order state events. The registration lasts until onDestroy()
        // unregisters it.
        SDKEventBus.getDefault().register(this);
        // Swallow clicks so they don't reach views below the pop window
        homeTopBikeUsing.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
            }
        });
        homeTopUnUse.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
            }
        });
    }

    /**
     * These three getters hand back sub-views owned by the unused-state panel.
     */
    public TopViewAddressView getTopViewAddressView() {
        return homeTopUnUse.getTopViewAddressView();
    }

    public TopBikeInfoView getTopBikeInfoView() {
        return  homeTopUnUse.getTopBikeInfoView();
    }

    public HomeTopSubscribeView getmHomeTopSubscribeView() {
        return homeTopUnUse.getmHomeTopSubscribeView();
    }

    public void setActivity(MainActivity activity) {
    }

    @OnClick(R.id.tv_colse)
    public void close() {
        dismiss();
    }

    /**
     * Hidden reports a height of 0. Visible reports the close view's measured height, or the close
     * drawable's intrinsic height when the view has not been laid out yet and getHeight() is still
     * 0, as on the first startBike().
     */
    private void notifyCloseVisibleChange(boolean visible) {
        if (mCloseVisibleListener != null) {
            int height = 0;
            if (visible) {
                height = tvClose.getHeight();
                if (height == 0) {
                    Drawable drawable = getResources().getDrawable(R.drawable.home_pop_close);
                    if (drawable != null) {
                        height = drawable.getIntrinsicHeight();
                    }
                }
            }
            mCloseVisibleListener.onChanged(visible, height);
        }
    }

    /**
     * Pending and Confirmed hide the close view's parent, so the whole row goes, and report it
     * hidden. Every other status shows the row. Which panel is visible does not change here.
     */
    public void onEvent(OrderStateEvent event) {
        if (event.order.status == OrderStatus.Pending
                || event.order.status == OrderStatus.Confirmed) {
            ((View) tvClose.getParent()).setVisibility(GONE);
            notifyCloseVisibleChange(false);
        } else {
            ((View) tvClose.getParent()).setVisibility(VISIBLE);
            notifyCloseVisibleChange(true);
        }
    }

    /**
     * With no order, the unused panel and close row show, the container is made visible and the
     * method returns. Completed shows the unused panel and close row but leaves the container's
     * visibility as it was. Any other status shows the container and hides the close row; Pending
     * then shows the unused panel, Confirmed shows the using panel, and other statuses leave the
     * panels as they are.
     */
    public void startBike() {
        Order.Item order = BikeManager.getInstance().getCurOrder();
        if (order == null) {
            showUnuse();
            ((View) tvClose.getParent()).setVisibility(VISIBLE);
            setVisibility(View.VISIBLE);
            notifyCloseVisibleChange(true);
            return;

        } else if (order.status == OrderStatus.Completed) {
            showUnuse();
            ((View) tvClose.getParent()).setVisibility(VISIBLE);
            notifyCloseVisibleChange(true);
        } else {
            setVisibility(View.VISIBLE);
            ((View) tvClose.getParent()).setVisibility(GONE);
            notifyCloseVisibleChange(false);

            if (order.status == OrderStatus.Pending) {
                showUnuse();
            } else if (order.status == OrderStatus.Confirmed) {
                showUsing();
            }
        }
    }

    /**
     * The unused panel is reset as it is hidden, and the using panel refreshes only after it is
     * made visible.
     */
    private void showUsing() {
        homeTopBikeUsing.setVisibility(VISIBLE);
        homeTopUnUse.setVisibility(GONE);
        homeTopUnUse.reset();
        homeTopBikeUsing.refresh();
    }

    private void showUnuse() {
        homeTopBikeUsing.setVisibility(GONE);
        homeTopUnUse.setVisibility(VISIBLE);
        homeTopUnUse.refresh();
        homeTopBikeUsing.reset();

    }

    /**
     * Acts only when there is no current bike: the container returns to its starting layout and is
     * dismissed. Otherwise nothing changes.
     */
    public void reset() {
        if(BikeManager.getInstance().getCurBike()==null){
            homeTopBikeUsing.setVisibility(GONE);
            homeTopUnUse.setVisibility(VISIBLE);
            homeTopBikeUsing.reset();
            homeTopUnUse.reset();
            dismiss();
        }
    }

    /**
     * Unregisters from the bus and then returns the panels to the state initView set up.
     */
    public void onDestroy() {
        SDKEventBus.getDefault().unregister(this);
        homeTopBikeUsing.setVisibility(GONE);
        homeTopUnUse.setVisibility(VISIBLE);
        homeTopBikeUsing.reset();
        homeTopUnUse.reset();
        dismiss();
    }

    /**
     * The dismiss listener is called every time, even when the container was already hidden, and
     * the close row is always reported hidden with a height of 0.
     */
    public void dismiss() {
        setVisibility(GONE);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
        notifyCloseVisibleChange(false);
    }

    public void setOnTroubleClickListener(OnClickListener onClickListener) {
        if (homeTopBikeUsing != null) {
            homeTopBikeUsing.setOnTroubleClickListener(onClickListener);
        }
    }

    public void setOnReportFailureListener(FreeLimitDialog.OnReportFailureListener listener) {
        if (homeTopBikeUsing != null) {
            homeTopBikeUsing.setOnReportFailureListener(listener);
        }
    }

    public void setOnShowCountDownListener(HomeTopSingleUsing.OnShowCountDownListener listener) {
        if (homeTopBikeUsing != null) {
            homeTopBikeUsing.setOnShowCountDownListener(listener);
        }
    }

    public void endReportCountDown() {
        if (homeTopBikeUsing != null) {
            homeTopBikeUsing.endReportCountDown();
        }
    }

    /**
     * Reads the using panel's dialog field directly and dismisses it only if it exists and is
     * showing.
     */
    public void dismissBikeFinishDialog() {
        if (homeTopBikeUsing.biekFinishDialog != null && homeTopBikeUsing.biekFinishDialog.isShowing()) {
            homeTopBikeUsing.biekFinishDialog.dismiss();
        }
    }

    public boolean bikeikeFinishDialogIsShowing() {
        return homeTopBikeUsing.biekFinishDialog != null && homeTopBikeUsing.biekFinishDialog.isShowing();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnCloseVisibleChangeLitener {
        void onChanged(boolean visible, int closeHeight);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
