/*
 * Shows a bike's parking photo and its comment, and lets the user like the photo once. launchFrom
 * stores the Bike in the intent. onCreate binds the views and reads the Bike back, hiding the
 * whole content area when it is missing. It then calls refreshDisplay, which fills the comment,
 * loads the photo through Fresco into a zoomable PhotoDraweeView and sets the like button. A like
 * tap posts to the API, and only a successful reply flips the local liked flag and the button.
 */
package com.renladex.bike.ui.bike;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.response.Bike;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ViewUtil;

import java.util.Map;

import me.relex.photodraweeview.PhotoDraweeView;

/**
 * {@linkplain Intent#getParcelableExtra(String)} with key "parcelable_bike"
 * <p>
 * You need set this property before {@linkplain BaseUiActivity#onCreate(Bundle)}. Otherwise view
 * display will be broken!
 * <p>
 * Use {@link BikeParkingPhotoActivity#launchFrom(Context, Bike)} instead! It'll do it for you!
 */
public class BikeParkingPhotoActivity extends BaseUiActivity {

  @BindView(R.id.tv_comment) TextView tvComment;
  @BindView(R.id.btn_like_parking_photo) TextView tvLikeParkingPhoto;
  @BindView(R.id.parking_photo) PhotoDraweeView photoDraweeView;

  /**
   * Null when the intent carries no bike; every method that uses it checks for null first.
   */
  @Nullable private Bike mBike;

  public static void launchFrom(Context context, Bike bike) {
    Intent intent = new Intent(context, BikeParkingPhotoActivity.class);
    intent.putExtra("parcelable_bike", bike);
    context.startActivity(intent);
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getNavigationBar().setTitleText(R.string.P1_7_S1_1);
    setContentView(R.layout.activity_bike_parking_photo);
    // Binding comes after setContentView, because the ids can only resolve once the layout has
    // been inflated.
    ButterKnife.bind(this);

    mBike = getIntent().getParcelableExtra("parcelable_bike");
    // With no bike, every child of the content view is hidden and refreshDisplay does nothing,
    // which leaves an empty screen under the title bar.
    if (mBike == null) {
      ViewGroup contentView = (ViewGroup)findViewById(R.id.content_view_bike_parking_photo);
      ViewUtil.hideAllChildrenViews(contentView);
    }

    refreshDisplay();
  }

  private void refreshDisplay() {
    if (mBike != null) {
      // An empty or null comment leaves the text view as the layout set it; otherwise the text is
      // the prefix string followed by the comment.
      if (!TextUtils.isEmpty(mBike.comments)) {
        tvComment.setText(getString(R.string.P1_7_S1_3) + mBike.comments);
      }

      if (!TextUtils.isEmpty(mBike.photoUrl)) {
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        controller.setUri(Uri.parse(mBike.photoUrl));
        // Passing the current controller lets Fresco reuse it for the new image rather than start
        // from scratch.
        controller.setOldController(photoDraweeView.getController());
        controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
          @Override
          public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
              @Nullable Animatable anim) {
            super.onFinalImageSet(id, imageInfo, anim);
            // PhotoDraweeView needs the decoded image's width and height to size and zoom the
            // photo correctly, so update runs once the final image is set. A null imageInfo skips
            // the update.
            if (imageInfo != null) {
              photoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
            }
          }
        });
        photoDraweeView.setController(controller.build());
      }

      setLikePhotoButtonStatus(mBike.likedByMe);
    }
  }

  /**
   * The selected state drives the button's look, and the label switches between the two strings to
   * match it.
   */
  private void setLikePhotoButtonStatus(boolean isLiked) {
    tvLikeParkingPhoto.setSelected(isLiked);
    tvLikeParkingPhoto.setText(isLiked ? getString(R.string.P1_7_S2_1) : getString(R.string.P1_7_S1_2));
  }

  @OnClick(R.id.btn_like_parking_photo) public void onClickLikeParkingPhoto(View view) {
    if (mBike == null) return;

    // A like cannot be taken back: once likedByMe is true, taps only write a debug log.
    if (mBike.likedByMe) {
      DebugLog.d("已赞, 不可取消.");
      return;
    }

    // The loading dialog opens before the request, and each of the three callbacks below dismisses
    // it.
    showLoadingDialog(getContext());
    ApiClient.requestPostPhotoLike(getContext(), mBike.photoId, new ApiCallback<ResponseModel>() {
      @Override public void onSuccess(Map<String, String> headers, ResponseModel response) {
        dismisLoading();
        // Only the local Bike is updated; the photo data is not fetched again from the server.
        mBike.likedByMe = true;
        setLikePhotoButtonStatus(true);
      }

      @Override public void onFailure(int statusCode, Map<String, String> headers, Throwable exception,
          String responseBody) {
        dismisLoading();
        ResponseErrorHandler.showNetworkFailureToast(statusCode, exception);
      }

      // Called when the server replies with a non-success API status. The toast is built from that
      // status and the response body.
      @Override public void onApiStatusCode(int apiStatusCode, Map<String, String> headers, String responseBody) {
        dismisLoading();
        ResponseErrorHandler.showApiStatusToast(apiStatusCode, responseBody);
      }
    });
  }
}
