/*
 * Shows a horizontal row of thumbnails for local image file paths, followed by one add tile while
 * fewer than max paths are held. Every change to the path list rebuilds all tiles through refresh,
 * including add, remove, replacing the list and state restore. The add tile forwards taps to the
 * add listener. Each thumbnail's delete button removes its path, rebuilds the row and then
 * notifies the remove listener. files and max survive instance-state saving through the generated
 * Icepick injector.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renladex.bike.R;
import com.renladex.bike.bundle.StringArrayBundler;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.util.DimenUtil;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class PickPictureLayout extends LinearLayout {
    private View.OnClickListener onClickListener;
    @State(StringArrayBundler.class)
    List<String> files = new ArrayList<>();
    @State
    int max = 3;

    private View.OnClickListener removeClickListener;

    public PickPictureLayout(Context context) {
        super(context);
        initView();
    }

    public PickPictureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PickPictureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PickPictureLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }


    @Override
    public Parcelable onSaveInstanceState() {
        return Icepick.saveInstanceState(this, super.onSaveInstanceState());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Icepick first pulls files and max out of the bundle and returns the inner parent state
        // for the superclass. refresh then rebuilds the tiles from the restored list.
        super.onRestoreInstanceState(Icepick.restoreInstanceState(this,state));
        refresh();
    }

    private void initView () {
        setOrientation(HORIZONTAL);
        // A blank bitmap 12dp wide serves as the divider between tiles. In a horizontal layout its
        // width sets the gap between neighbouring tiles.
        Bitmap newBitmap = Bitmap.createBitmap(DimenUtil.dpToPx(getContext(), 12.0F), 3, Bitmap.Config.ALPHA_8);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), newBitmap);
        setDividerDrawable(drawable);
        setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // At construction files is empty and max is 3, so only the add tile is shown.
        refresh();
    }

    public void setMax(int max) {
        // The tiles are not rebuilt here, so a new max shows up only at the next refresh.
        this.max = max;
    }

    public void removeUrl (String url) {
        // List.remove(Object) drops only the first equal entry, so a duplicated path keeps its
        // other copies.
        files.remove(url);
        refresh();
    }

    private void refresh () {
        // Every tile, including its click subscriptions, is discarded and built again from files.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (String file : files) {
            View baseView = inflater.inflate(R.layout.item_tipoff_pic, null);
            addView(baseView);
            bindImage(false,baseView,file);
        }
        if (files.size() < max) {
            View baseView = inflater.inflate(R.layout.item_tipoff_pic, null);
            addView(baseView);
            bindImage(true,baseView,null);
        }
    }

    public void addFile (String url) {
        files.add(url);
        refresh();
    }

    public void setFilePathList (List<String> files) {
        this.files.clear();
        if (files != null) {
            // The entries are copied into the existing list, so later changes to the caller's list
            // have no effect here. A null argument just clears the list.
            this.files.addAll(files);
        }
        refresh();
    }

    public List<String> getFilePathList () {
        return files;
    }

    private void bindImage(boolean isAdd, final View baseView, final String url) {

        SimpleDraweeView pic = (SimpleDraweeView) baseView.findViewById(R.id.sd_pic);
        final View del = baseView.findViewById(R.id.btn_del);
        if (isAdd) {
            // "add picture" image, referenced by its drawable resource id
            pic.setImageURI(Uri.parse("res:///2130837588"));
            del.setVisibility(View.GONE);

            // The listener field is read at tap time, so a listener set after the tiles were built
            // still receives taps, with the tile view as the argument.
            RxView.clicks(baseView).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    if (onClickListener != null) {
                        onClickListener.onClick(baseView);
                    }
                }
            });
        } else {
            del.setVisibility(View.VISIBLE);
            // The url is treated as a local file path, not a network address.
            Uri fileUri = Uri.fromFile(new File(url));
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(fileUri)
                    .setResizeOptions(new ResizeOptions(150, 150))
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setTapToRetryEnabled(true)
                    .setOldController(pic.getController())
                    .build();
            pic.setController(controller);
            // The tag lets the remove listener read which path was removed from the view it
            // receives.
            del.setTag(url);

            RxView.clicks(del).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    // The list is updated and the row rebuilt before the listener runs, so the
                    // listener already sees the new list. del keeps its path tag after being
                    // detached.
                    files.remove(url);
                    refresh();
                    if (removeClickListener != null){
                        removeClickListener.onClick(del);
                    }
                }
            });

        }
    }

    public void setAddclickListsner (View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
    /**
     * The remove listener is called after a path has already been taken out of files.
     */
    public void setRemoveClickListener(View.OnClickListener onClickListener){
        this.removeClickListener = onClickListener;
    }
}
