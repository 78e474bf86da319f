/*
 * Lets the user pick a place either from a saved history or from AMap input tips for the text
 * typed into the search box. When the box is empty the adapter shows `histories`, which is loaded
 * in onCreate from SnappyDB as a JSON array of Tip. When it has text, tips are requested for the
 * city passed at launch, and the reply replaces the list. Tapping an entry returns it in the
 * result intent, moves it to the front of the stored history (at most 10 entries) and finishes.
 * The static launch helpers fill the intent extras that onCreate reads to choose hint texts and
 * the shown current address.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.renladex.bike.R;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.ui.bike.adapter.LocationAdapter;
import com.renladex.bike.util.SnappyDBUtil;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.google.gson.Gson;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.InputMethodUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SearchLocationActivity extends BaseActivity {
    public static final String INTENT_KEY_EXTRA_TIP = "extra_city";
    private static final String INTENT_KEY_EXTRA_CITY = "extra_city";
    public static final String INTENT_KEY_LOCATION = "LOCATION";
    public static final String INTENT_KEY_ISMYLOCATION = "ISMYLOCATION";
    public static final String INTENT_KEY_IS_FROM_FINDBIKESTATION = "ISFROMFINDBIKESTATION";
    /**
     * Views are bound by ButterKnife.bind in onCreate, so they are null before that call.
     */
    @BindView(R.id.rv_location) RecyclerView mLocationView;
    @BindView(R.id.et_search) EditText etLocation;
    @BindView(R.id.tv_hint) TextView tvHint;
    @BindView(R.id.tv_location) TextView tvLocation;
    /**
     * Shows either history entries or tip results; enableHistory switches which click callback the
     * adapter uses.
     */
    LocationAdapter mLocationAdapter;
    @BindView(R.id.empty) View tvEmpty;

    /**
     * Starts without expecting a result and without a location, so onCreate leaves tvLocation with
     * the text from the layout.
     */
    public static void launchFrom(Context context, String city) {
        Intent intent = new Intent(context, SearchLocationActivity.class);
        intent.putExtra(INTENT_KEY_EXTRA_CITY, city);
        context.startActivity(intent);
    }
    /**
     * isMylocation selects which hint onCreate shows in tvHint; the caller gets the chosen Tip
     * back in onActivityResult under INTENT_KEY_EXTRA_TIP.
     */
    public static void launchFromForResult(Activity activity, LatLngAddress currentLoc, boolean isMylocation, int requestCode, String city) {
        Intent intent = new Intent(activity, SearchLocationActivity.class);
        intent.putExtra(INTENT_KEY_EXTRA_CITY, city);
        intent.putExtra(INTENT_KEY_LOCATION, currentLoc);
        intent.putExtra(INTENT_KEY_ISMYLOCATION, isMylocation);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the overload above, plus a flag that makes onCreate use the find-bike-station hint
     * in the search box.
     */
    public static void launchFromForResult(Activity activity, LatLngAddress currentLoc, boolean isMylocation, int requestCode, String city, boolean isFromFindBikeStation) {
        Intent intent = new Intent(activity, SearchLocationActivity.class);
        intent.putExtra(INTENT_KEY_EXTRA_CITY, city);
        intent.putExtra(INTENT_KEY_LOCATION, currentLoc);
        intent.putExtra(INTENT_KEY_ISMYLOCATION, isMylocation);
        intent.putExtra(INTENT_KEY_IS_FROM_FINDBIKESTATION, isFromFindBikeStation);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchlocation);
        ButterKnife.bind(this);
        // mCity may be null when the caller passed no city; it is used as the city limit of every
        // tip query.
        mCity = getIntent().getStringExtra(INTENT_KEY_EXTRA_CITY);
        if (getIntent().getBooleanExtra(INTENT_KEY_ISMYLOCATION, false)) {
            tvHint.setText(R.string.P1_1_S1_3);
        } else {
            tvHint.setText(getString(R.string.curlocation));
        }
        boolean isFromFindBikeStation = getIntent().getBooleanExtra(INTENT_KEY_IS_FROM_FINDBIKESTATION, false);
        if (isFromFindBikeStation) {
            etLocation.setHint(R.string.search_location_hint_from_find_bike_station);
        } else {
            etLocation.setHint(R.string.P1_1_S1_1);
        }
        LatLngAddress loc = getIntent().getParcelableExtra(INTENT_KEY_LOCATION);
        // launchFrom() 不传位置
        if (loc != null) {
            tvLocation.setText(loc.getAddress());
        }
        // Rows are separated by 1-pixel dividers in the line_2 colour.
        mLocationView.setLayoutManager(new LinearLayoutManager(this));
        mLocationView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(
                R.color.line_2)).size(1).build());
        mLocationAdapter = new LocationAdapter(this);
        mLocationAdapter.setOnItemClickListener(onLocationItemClickListener);
        mLocationView.setAdapter(mLocationAdapter);
        // Persisted history is a JSON array of Tip under key "LOCATION"; a null parse result falls
        // back to an empty list, so histories is non-null after onCreate.
        final String tipJson = SnappyDBUtil.getObject("LOCATION", String.class, "LOCATION");
        Tip[] tips = new Gson().fromJson(tipJson, Tip[].class);
        if (tips != null) {
            // Copied into an ArrayList because Arrays.asList is fixed-size, and saveHistory later
            // removes and inserts entries.
            histories = new ArrayList<>(Arrays.asList(tips));
        } else {
            histories = new ArrayList<>();
        }

        // The screen starts in history mode, matching the empty search box.
        mLocationAdapter.clear();
        mLocationAdapter.addItems(histories);
        mLocationAdapter.enableHistory(true);
        mLocationView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Any scroll state change hides the soft keyboard, so the list is not covered while
            // the user browses it.
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                InputMethodUtil.hideSoftKeyboard(etLocation);
            }

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The editor action, such as pressing search, re-runs the same logic as a text change;
        // returning false keeps the default handling of the action.
        etLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                etLocationChanged();
                return false;
            }
        });
    }

    /**
     * Both callbacks end in onNormalClick, except the last history row, which clears the history
     * instead.
     */
    private LocationAdapter.OnLocationItemClickListener onLocationItemClickListener = new LocationAdapter.OnLocationItemClickListener() {
        // Order matters: the result is set and the history saved before finish(), so the caller
        // receives the Tip and the next launch shows it first.
        @Override public void onNormalClick(int pos) {
            Intent intent = new Intent();
            intent.putExtra(INTENT_KEY_EXTRA_TIP, mLocationAdapter.getItem(pos));
            setResult(Activity.RESULT_OK, intent);
            saveHistory(mLocationAdapter.getItem(pos));
            finish();
        }

        // The last adapter position in history mode is treated as the clear-history row;
        // confirming the dialog empties the in-memory list, the adapter and the stored JSON
        // together.
        @Override public void onHistoryClick(int pos) {
            if (pos == mLocationAdapter.getItemCount() - 1) {
                DialogUtil.showDialogOkCancel(getContext(),
                        getString(R.string.P1_1_D1_1),
                        getString(R.string.P1_0_D2_2),
                        getString(R.string.P1_1_D1_3),
                        new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                histories.clear();
                                mLocationAdapter.clear();
                                SnappyDBUtil.delObject("LOCATION", "LOCATION");
                            }
                        });
            } else {
                onNormalClick(pos);
            }
        }
    };

    /**
     * Finishes without calling setResult, so a caller that used startActivityForResult gets
     * RESULT_CANCELED.
     */
    @OnClick(R.id.tv_cancel) void cancel() {
        finish();
    }

    private String mCity;
    private List<Tip> histories;
    /**
     * Runs on every text change and on editor actions; with empty text it restores the history and
     * hides the empty view, otherwise it leaves history mode at once while the list contents are
     * only replaced when the asynchronous tip reply arrives.
     */
    @OnTextChanged(R.id.et_search) void etLocationChanged() {
        if (etLocation.getText().length() == 0) {
            mLocationAdapter.enableHistory(true);
            mLocationAdapter.clear();
            mLocationAdapter.addItems(histories);
            showContent();
        } else {
            requestAMapInputTips(etLocation.getText().toString(), mCity);
            mLocationAdapter.enableHistory(false);
        }
    }

    /**
     * 根据输入内容请求高德输入提示
     */
    private void requestAMapInputTips(String input, String city) {
        // setCityLimit(true) keeps results inside mCity.
        InputtipsQuery inputquery = new InputtipsQuery(input, city);
        inputquery.setCityLimit(true);// 限制在当前城市
        // The query runs asynchronously; its listener updates the adapter only when code 1000
        // comes back.
        Inputtips inputTips = new Inputtips(getContext(), inputquery);
        inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
            @Override public void onGetInputtips(List<Tip> list, int rCode) {
                // Any other code, or a reply that arrives after the text was cleared, is ignored,
                // so the list keeps what it showed before.
                if (rCode == 1000 && etLocation.getText().length() > 0) {// 正确返回
                    List<Tip> listString = filiterTips(list);
                    shouldShowEmpty(listString);
                }
            }
        });
        inputTips.requestInputtipsAsyn();// 请求输入提示查询
    }

    /**
     * Keeps only tips that have both a POI id and a point; for example, 5 tips of which 2 lack a
     * point give a list of 3. A null input gives null.
     */
    private List<Tip> filiterTips(List<Tip> list) {
        List<Tip> newTips = null;
        if (list != null) {
            newTips = new ArrayList<Tip>();
            for (Tip tip : list) {
                if (TextUtils.isEmpty(tip.getPoiID()) || tip.getPoint() == null) {
                    continue;
                } else {
                    newTips.add(tip);
                }
            }
        }
        return newTips;
    }

    /**
     * Replaces the adapter contents with the list, then shows the list when it has any item and
     * the empty view when it has none.
     */
    private void shouldShowEmpty(List<Tip> list) {
        mLocationAdapter.clear();
        mLocationAdapter.addItems(list);
        if (mLocationAdapter.getItemCount() > 0) {
            showContent();
        } else {
            showEmpty();
        }
    }

    /**
     * showEmpty and showContent always set the two views to opposite visibility.
     */
    private void showEmpty() {
        tvEmpty.setVisibility(View.VISIBLE);
        mLocationView.setVisibility(View.GONE);
    }

    private void showContent() {
        tvEmpty.setVisibility(View.GONE);
        mLocationView.setVisibility(View.VISIBLE);
    }

    /**
     * An entry matching the picked one by both name and address is removed first, so a repeated
     * pick moves to the front instead of appearing twice.
     */
    private void saveHistory(Tip item) {
        if (histories != null && item != null) {
            Iterator<Tip> it = histories.iterator();
            while (it.hasNext()) {
                Tip temp = it.next();
                if (temp.getName().equals(item.getName())
                        && temp.getAddress().equals(item.getAddress())) {
                    it.remove();
                }
            }
        }
        // Caps history at 10: with 10 entries and a new place, the last entry is dropped and the
        // new one inserted, leaving 10; re-picking an entry already in a full list first shrinks
        // it to 9, so nothing is dropped.
        if (histories != null && histories.size() >= 10) {
            histories.remove(histories.size() - 1);
        }
        histories.add(0, item);

        // The whole list is rewritten as JSON under the same key that onCreate reads.
        SnappyDBUtil.saveObject("LOCATION", new Gson().toJson(histories), "LOCATION");
    }
}
