/*
 * Shows a floating fault-report panel holding a two-column grid of checkable subcategories, a
 * billing hint, a picture picker and a pointer triangle. setData keeps a UiModel and rebuilds the
 * grid from it. Tapping an item flips that Subcategory's isChecked flag in the shared model,
 * refreshes the hint and tells the OnHasCheckedListener whether anything is checked. The model
 * travels with the view's instance state through Icepick, and after a restore setData redraws the
 * panel from it. Photo paths are kept in the model's photo list, which refreshPickPictureLayout
 * copies into the picker.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.bundle.SerializableBundler;
import com.renladex.bike.model.response.FeedbackCategorie;
import com.renladex.bike.ui.weight.ReportFailureFloatingLayer.UiModel.Subcategory;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;

import icepick.Icepick;
import icepick.State;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 报障自定义浮层
 */
public class ReportFailureFloatingLayer extends RelativeLayout {

    // view
    @BindView(R.id.grid_layout)
    GridLayout gridLayout;
    @BindView(R.id.can_billing_intro)
    TextView canBillingIntro;
    @BindView(R.id.layout_pick_pic)
    PickPictureLayout pickPictureLayout;
    @BindView(R.id.triangle)
    View triangle;

    // Data
    private OnHasCheckedListener mCheckedListener;
    /**
     * Read only when the hint is refreshed, so setShowCanBilling alone does not change the hint
     * until the next setData or item tap.
     */
    private boolean mShowCanBilling;
    /**
     * Half of the grid's inner width in pixels, given to each item; it stays 0 until the first
     * posted measurement in setData and is then reused by later calls.
     */
    private int gridLayoutItemWidth;
    /**
     * The same object the grid click handlers mutate through its Subcategory entries, and the
     * value Icepick saves and restores.
     */
    @State(SerializableBundler.class)
    UiModel mUiModel;

    public ReportFailureFloatingLayer(Context context) {
        super(context);
        init(context, null);
    }

    public ReportFailureFloatingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ReportFailureFloatingLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * The layout is inflated into this view before ButterKnife binds, since the bound children
     * must already exist; being clickable keeps touches on the panel from reaching views behind
     * it.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_report_failure_floating_layer, this);
        setClickable(true); // 设为可点击
        ButterKnife.bind(this);
    }


    @Override
    public Parcelable onSaveInstanceState() {
        return Icepick.saveInstanceState(this, super.onSaveInstanceState());
    }


    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Icepick fills mUiModel from its Bundle and hands back the parent state for the
        // superclass, then setData rebuilds the grid and hint from the restored model.
        super.onRestoreInstanceState(Icepick.restoreInstanceState(this, state));
        setData(mUiModel); // reset UI
    }


    public void setCheckedListener(OnHasCheckedListener l) {
        this.mCheckedListener = l;
    }

    /**
     * 根据UI模型填充视图
     */
    public void setData(UiModel model) {
        mUiModel = model;
        // Old items are removed first, so repeated calls replace the grid instead of adding to it.
        gridLayout.removeAllViews();
        List<Subcategory> subcategories = null;
        if (mUiModel != null) {
            subcategories = mUiModel.getCategoryItems();
        }

        // With no model or an empty list the grid stays empty and only the hint is refreshed,
        // which keeps it hidden when the model is null.
        if (ListUtil.isEmpty(subcategories)) {
            refreshCanBillingIntro();
        } else {
            if (gridLayoutItemWidth > 0) {
                addGridLayoutItems(subcategories);
            } else {
                // 等待视图布局完成后再获取宽度
                final List<Subcategory> list = subcategories;
                // Before the first layout the grid reports a width of 0, so the width is taken in
                // a posted runnable; for example a 720 px grid with 16 px padding on each side
                // gives (720 - 16 - 16) / 2 = 344 px per item.
                gridLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        gridLayoutItemWidth = (gridLayout.getWidth() - gridLayout.getPaddingLeft() - gridLayout.getPaddingRight()) / 2;
                        // Skips the fill if the model was cleared or given another list in the
                        // meantime, or if items were already added, so a stale list never lands in
                        // the grid.
                        if (mUiModel == null || list != mUiModel.getCategoryItems() || gridLayout.getChildCount() > 0) {
                            return;
                        }
                        addGridLayoutItems(list);
                    }
                });
            }
        }
    }

    private void addGridLayoutItems(List<Subcategory> subcategories) {
        for (int i = 0; i < subcategories.size(); ++i) {
            final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_check_box_bike_failure_sub_category, gridLayout, false);
            // Undefined row and column specs let GridLayout place the items one after another
            // itself.
            GridLayout.Spec rowSpec = GridLayout.spec(GridLayout.UNDEFINED);
            GridLayout.Spec columnSpec = GridLayout.spec(GridLayout.UNDEFINED);
            final GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
            params.width = gridLayoutItemWidth; // 每项占一半宽度
            gridLayout.addView(itemView, params);

            final Subcategory subcategory = subcategories.get(i);
            bindGridItemView(itemView, subcategory);
        }
        // Refreshed once after all items exist, because restored checked flags may already select
        // a billable item.
        refreshCanBillingIntro();

    }


    /**
     * The click handler captures this Subcategory object, so a toggle writes straight into the
     * model's list and is seen by getData and by state saving.
     */
    private void bindGridItemView(final View itemView, final Subcategory subcategory) {
        final ImageView ivCheck = (ImageView) itemView.findViewById(R.id.iv_check);
        final TextView tvName = (TextView) itemView.findViewById(R.id.tv_name);
        ivCheck.setSelected(subcategory.isChecked);
        tvName.setText(subcategory.item.name);

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                subcategory.isChecked = !subcategory.isChecked;
                ivCheck.setSelected(subcategory.isChecked);
                refreshCanBillingIntro();
                notifyHaveChecked();
            }
        });
    }

    private void refreshCanBillingIntro() {
        // Visible only when all three hold: setShowCanBilling(true) was called, a model is
        // present, and at least one checked item has canBilling set.
        canBillingIntro.setVisibility(mShowCanBilling && mUiModel != null && mUiModel.hasSelectedCanBillingSubcategory() ? VISIBLE : GONE);
    }

    /**
     * Calls the listener with true when any subcategory is checked and with false otherwise;
     * without a model, a listener or subcategories it returns without calling it.
     */
    public void notifyHaveChecked() {
        if(mUiModel == null || mCheckedListener == null) {
            return;
        }

        final List<Subcategory> subcategories = mUiModel.getCategoryItems();
        if(ListUtil.isEmpty(subcategories)) {
            return;
        }

        boolean hasChecked = false;
        for (Subcategory scg : subcategories) {
            if(scg.isChecked) {
                hasChecked = scg.isChecked;
                break;
            }
        }
        mCheckedListener.hasChecked(hasChecked);
    }

    /**
     * 获取当前数据模型
     */
    public UiModel getData() {
        return mUiModel;
    }


    /**
     * 是否展示可计费提示
     */
    public void setShowCanBilling(boolean showCanBilling) {
        mShowCanBilling = showCanBilling;
    }

    public void setPickPictureLayoutAddClickListener(OnClickListener l) {
        pickPictureLayout.setAddclickListsner(l);
    }

    public void setPickPictureLayoutRemoveClickListener(OnClickListener l) {
        pickPictureLayout.setRemoveClickListener(l);
    }

    /**
     * Adds the path to the picker only, not to the model's photo list, so a later
     * refreshPickPictureLayout replaces it with the model's paths.
     */
    public void addPhotoPath(String photoPath) {
        pickPictureLayout.addFile(photoPath);
    }

    public void refreshPickPictureLayout() {
        // Paths are copied in photo order; with no model or no photos the picker receives an empty
        // list and shows nothing.
        final List<String> filePathList = new ArrayList<>();
        if (mUiModel != null && mUiModel.photos != null) {
            for (UiModel.Photo photo : mUiModel.photos) {
                filePathList.add(photo.path);
            }
        }
        pickPictureLayout.setFilePathList(filePathList);
    }

    /**
     * 设置触点的x坐标，以便于指向锚点
     *
     * @param x 触点的x坐标
     */
    public void setTriangleX(float x) {
        triangle.setX(x);
    }

    /**
     * 是否有选中子项的回调
     */
    public static interface OnHasCheckedListener {
        void hasChecked(boolean hasChecked);
    }

    /**
     * UI 数据模型
     */
    public static final class UiModel implements Serializable {
        /**
         * Serializable like its nested types, so SerializableBundler can store the whole model
         * including both lists.
         */
        @State String categoryId;
        @State(SerializableBundler.class) List<Subcategory> categoryItems;
        @State(SerializableBundler.class) List<Photo> photos;

        /**
         * Each item becomes an unchecked Subcategory, and a null data list gives an empty category
         * list; photos also start empty, so models built here never have null lists.
         */
        public static UiModel newInstance(String categoryId, List<FeedbackCategorie.Item> data) {
            final UiModel model = new UiModel();
            model.categoryId = categoryId;
            model.categoryItems = new ArrayList<>();
            if (data != null) {
                for (FeedbackCategorie.Item item : data) {
                    model.categoryItems.add(new Subcategory(item));
                }
            }
            model.photos = new LinkedList<>(); // nonnull
            return model;
        }

        /**
         * Private, so models are created only through newInstance with both lists in place.
         */
        private UiModel() {
        }

        public String getCategoryId() {
            return categoryId;
        }

        public List<Subcategory> getCategoryItems() {
            return categoryItems;
        }

        public void addPhotoPath(String photoPath) {
            photos.add(new Photo(photoPath));
        }

        public void removePhotoPath(String photoPath) {
            // Removes only the first photo with an equal path and leaves the loop right away,
            // which avoids iterating on after the list has changed.
            for (Photo photo : photos) {
                if (photoPath.equals(photo.path)) {
                    photos.remove(photo);
                    break;
                }
            }
        }

        public void addUploadedPhotoUrl(String path, String url) {
            // Sets the url on the first photo whose path matches; a path with no matching photo is
            // ignored.
            for (Photo photo : photos) {
                if (photo.path.equals(path)) {
                    photo.url = url;
                    break;
                }
            }
        }

        /**
         * Returns urls in photo order and logs a warning for each photo without one; for example,
         * three photos where only the second was uploaded give a list with one url.
         */
        public List<String> getUploadedPhotoUrls() {
            final List<String> result = new ArrayList<>(photos.size());
            for (Photo photo : photos) {
                if (!TextUtils.isEmpty(photo.url)) {
                    result.add(photo.url);
                } else {
                    DebugLog.w("图片未上传成功.");
                }
            }
            return result;
        }

        public boolean hasSelectedSubcategory() {
            for (Subcategory subcategory : categoryItems) {
                if (subcategory.isChecked) {
                    return true;
                }
            }
            return false;
        }

        /**
         * 是否有可计费的子项被选中
         */
        public boolean hasSelectedCanBillingSubcategory() {
            for (Subcategory subcategory : categoryItems) {
                if (subcategory.isChecked && subcategory.item.canBilling) {
                    return true;
                }
            }
            return false;
        }

        public boolean hasTakenPhoto() {
            for (Photo photo : photos) {
                if (!TextUtils.isEmpty(photo.path)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Unchecks in place only; the grid and the listener are not updated here.
         */
        public void clearSelection() {
            for (Subcategory subcategory : categoryItems) {
                subcategory.isChecked = false;
            }
        }

        public void clearTakenPhoto() {
            photos.clear();
        }

        public static final class Photo implements Serializable {
            @State public String url; // 上传图片成功之后的地址
            @State public String path; // 本地路径

            /**
             * url stays null until addUploadedPhotoUrl fills it for this path.
             */
            public Photo(String path) {
                this.path = path;
            }
        }

        public static final class Subcategory implements Serializable {
            @State(SerializableBundler.class) public FeedbackCategorie.Item item;
            @State public boolean isChecked;

            public Subcategory(FeedbackCategorie.Item item) {
                this.item = item;
                this.isChecked = false;
            }


        }

    }
}
