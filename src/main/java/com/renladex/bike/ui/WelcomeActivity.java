/*
 * Runs the launch screen. It shows a default image, asks for welcome ads, and after 1.5 seconds
 * shows one of two ad views or goes straight to the main screen. The single-image flash view
 * closes after a 3-second countdown. The auto-flash view hands a sorted list of ads to a paging
 * controller and leaves once playback ends. Both views cap how often each ad id appears, using
 * counts kept in the "ad_shown_count" preferences. Every path ends in finishAndGoMain, and
 * onDestroy cancels pending timers so no exit fires after the activity is gone.
 */
package com.renladex.bike.ui;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.AppBaseActivity;
import com.renladex.bike.R;
import com.renladex.bike.model.WelcomeFlashInfo;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.ui.ad.WelcomeAdsViewController;
import com.renladex.bike.ui.adapter.WelcomeAdImagePagerAdapter;
import com.renladex.bike.util.OpenAdsIntent;
import com.renladex.bike.util.WelcomeAdsUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class WelcomeActivity extends AppBaseActivity {
	/**
	 * Milliseconds between auto-flash pages, also reused as the wait before leaving once playback
	 * stops.
	 */
	private static final int AUTO_PLAY_INTERVAL = 1700;

	/**
	 * Carries the delayed choice, the delayed exit after auto-play, and cleanup in onDestroy.
	 */
	private final Handler mHandler = new Handler();

	@BindView(R.id.ivDefaultAd)
	ImageView mIVDefaultAd;
	@BindView(R.id.flFlash)
	FrameLayout mFLFlash;
	@BindView(R.id.flAutoFlash)
	FrameLayout mFLAutoFlash;

	@BindView(R.id.sdvFlash)
	SimpleDraweeView mSDVFlash;
	@BindView(R.id.tvSkipFlash)
	TextView mTVSkipFlash;
	@BindView(R.id.cbAutoFlash)
	ViewGroup mCBAutoFlash;
	@BindView(R.id.tvSkipAutoFlash)
	TextView mTVSkipAutoFlash;

	/**
	 * Only created by showFlash, so it stays null on the auto-flash and direct-exit paths.
	 */
	private AdCountDownTimer mAdCountDownTimer;
	/**
	 * Ad and local image path pairs for auto-flash, filtered by show count and then sorted.
	 */
	private List<WelcomeAdImagePagerAdapter.AdsInfo> mAdsInfo;
	private WelcomeAdsViewController mAutoFlashController;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		ButterKnife.bind(this);

		// The default image covers the 1.5-second wait while the ad request runs.
		showDefault();

		WelcomeAdsUtil.getIns().requestWelcomeAds();

		// The choice is read only after the delay, so it reflects whatever the request produced by
		// then.
		mHandler.postDelayed(() -> {
			final WelcomeAdsUtil.EnmFlashBanner whatToShow = WelcomeAdsUtil.getIns().whatToShow();
			DebugLog.i("show welcome:" + whatToShow.toString());
			if (whatToShow == WelcomeAdsUtil.EnmFlashBanner.FLASH) {
				showFlash();
			} else if (whatToShow == WelcomeAdsUtil.EnmFlashBanner.AUTO_FLASH) {
				showAutoFlash();
			} else {
				finishAndGoMain();
			}
		}, 1500L);
	}

	private void showDefault() {
		DebugLog.i("show default");
		mIVDefaultAd.setVisibility(View.VISIBLE);
		mFLFlash.setVisibility(View.GONE);
		mFLAutoFlash.setVisibility(View.GONE);
	}

	private void showFlash() {
		DebugLog.i("show flash");
		final WelcomeFlashInfo info = WelcomeAdsUtil.getIns().getFlashInfo();
		// Any missing piece (info, ad list, first ad, its data) sends the user straight to the
		// main screen.
		if (info == null || ListUtil.isEmpty(info.ads)) {
			finishAndGoMain();
			return;
		}

		final Ads splashAds = (Ads) ListUtil.getFirst(info.ads);
		if (splashAds == null) {
			finishAndGoMain();
			return;
		}

		if (splashAds.data == null) {
			finishAndGoMain();
			return;
		}

		// Counts are keyed "id_" plus the ad id and persist across launches.
		SharedPreferences preferences = getSharedPreferences("ad_shown_count", MODE_PRIVATE);
		int adShowCount = preferences.getInt("id_" + splashAds.id, 0);
		int adMaxShowCount = splashAds.data.showQuantity;

		DebugLog.i(String.format(Locale.getDefault(), "flash showQuantity [id:%s, maxCount:%d, preCount:%d]",
				splashAds.id, adMaxShowCount, adShowCount));

		// A showQuantity of zero or less means no cap, so the count is neither checked nor stored.
		if (adMaxShowCount > 0) {
			DebugLog.d("Flashbanner ad id_" + splashAds.id + " previous shown count: " + adShowCount);
			if (adShowCount >= adMaxShowCount) {
				finishAndGoMain();
				return;
			}
		}

		mIVDefaultAd.setVisibility(View.GONE);
		mFLFlash.setVisibility(View.VISIBLE);
		mFLAutoFlash.setVisibility(View.GONE);

		mTVSkipFlash.setOnClickListener(v -> finishAndGoMain());

		final Uri uri = new Uri.Builder().scheme("file").path((String) ListUtil.getFirst(info.localPath)).build();
		DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
		mSDVFlash.setController(draweeController);

		// Taps are throttled to one per second so a double tap cannot open the ad twice.
		RxView.clicks(mSDVFlash)
				.throttleFirst(1000L, TimeUnit.MILLISECONDS)
				.subscribe(v -> {
					// Only "Link" and "Internal" ads react to taps; the main screen is launched
					// first and the ad's target is opened on top of it.
					if ("Link".equals(splashAds.kind) || "Internal".equals(splashAds.kind)) {
						finishAndGoMain();
						OpenAdsIntent.openIntent(getContext(), splashAds);
					}
				});

		mAdCountDownTimer = new AdCountDownTimer();
		mAdCountDownTimer.start();

		// The count is raised only after the ad is actually shown. Example: max 3, stored 2 →
		// shown, stored becomes 3, next launch skips it.
		if (adMaxShowCount > 0) {
			if (adShowCount < adMaxShowCount) {
				preferences.edit().putInt("id_" + splashAds.id, ++adShowCount).apply();
			}
		}
	}

	private void showAutoFlash() {
		DebugLog.i("show auto flash");
		final WelcomeFlashInfo info = WelcomeAdsUtil.getIns().getAutoFlashInfo();
		if (info == null || ListUtil.isEmpty(info.ads) || ListUtil.isEmpty(info.localPath)) {
			finishAndGoMain();
			return;
		}

		if (mAdsInfo == null) {
			mAdsInfo = new ArrayList<>();
		}
		int size;
		// Pairs only as many entries as both lists have. Example: 4 ads and 3 paths yield 3 pairs.
		if (info.ads.size() < info.localPath.size())
			size = info.ads.size();
		else
			size = info.localPath.size();

		for (int i = 0; i < size; i++) {
			mAdsInfo.add(new WelcomeAdImagePagerAdapter.AdsInfo(info.ads.get(i), info.localPath.get(i)));
		}

		SharedPreferences preferences = getSharedPreferences("ad_shown_count", MODE_PRIVATE);
		for (Iterator<WelcomeAdImagePagerAdapter.AdsInfo> iterator = mAdsInfo.iterator(); iterator.hasNext(); ) {
			WelcomeAdImagePagerAdapter.AdsInfo data = iterator.next();
			// Entries without ad data are kept without any count check.
			if (data == null || data.ads == null || data.ads.data == null)
				continue;

			int adShowCount = preferences.getInt("id_" + data.ads.id, 0);
			int adMaxShowCount = data.ads.data.showQuantity;

			DebugLog.i(String.format(Locale.getDefault(), "auto flash showQuantity [id:%s, maxCount:%d, preCount:%d]",
					data.ads.id, adMaxShowCount, adShowCount));

			// Each capped ad that survives has its count raised here, even if the pager never
			// reaches its page.
			if (adMaxShowCount > 0) {
				DebugLog.d("auto flash ad id_" + data.ads.id + " previous shown count: " + adShowCount);
				if (adShowCount >= adMaxShowCount) {
					iterator.remove();
					continue;
				}

				preferences.edit().putInt("id_" + data.ads.id, ++adShowCount).apply();
			}
		}

		if ( ListUtil.isEmpty(mAdsInfo)) {
			finishAndGoMain();
			return;
		}

		// Sorts by sortIndex, highest first. Example: indexes 1, 5, 3 become 5, 3, 1.
		Collections.sort(mAdsInfo, new Comparator<WelcomeAdImagePagerAdapter.AdsInfo>() {
			@Override
			public int compare(WelcomeAdImagePagerAdapter.AdsInfo o1, WelcomeAdImagePagerAdapter.AdsInfo o2) {
				if (o1 == null || o2 == null || o1.ads == null || o2.ads == null)
					return 0;
				return o2.ads.sortIndex - o1.ads.sortIndex;
			}
		});

		mIVDefaultAd.setVisibility(View.GONE);
		mFLFlash.setVisibility(View.GONE);
		mFLAutoFlash.setVisibility(View.VISIBLE);
		mTVSkipAutoFlash.setOnClickListener(l -> finishAndGoMain());

		// Reused across calls so repeated showings keep one controller bound to the same view.
		if (mAutoFlashController == null) {
			mAutoFlashController = new WelcomeAdsViewController(mCBAutoFlash);
		}

		mAutoFlashController.setAutoScrollInterval(AUTO_PLAY_INTERVAL);
		mAutoFlashController.setAdsData(mAdsInfo);
		mAutoFlashController.setOnPlayFinishListener(this::stopAutoAndGo);
		// A single ad is not auto-played; leave after one interval
		if (mAdsInfo.size() <= 1) {
			stopAutoAndGo();
		}
	}

	/**
	 * Called when the controller reports playback finished, or directly for a single ad; the exit
	 * waits one interval so the last page stays visible.
	 */
	final void stopAutoAndGo() {
		mAutoFlashController.stopAutoPlay();
		mHandler.postDelayed(this::finishAndGoMain, AUTO_PLAY_INTERVAL);
	}

	@Override protected void onDestroy() {
		if (mAdCountDownTimer != null) {
			mAdCountDownTimer.cancel();
		}
		// Passing null drops every pending callback, including the delayed choice and delayed
		// exit, so none launches the main screen after destroy.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	final void finishAndGoMain() {
		DebugLog.i("finish and go main");
		MainActivity.launchFrom(getContext());
		finish();
	}

	private final class AdCountDownTimer extends CountDownTimer {

		public AdCountDownTimer() {
			// Runs 3 seconds and ticks every half second so the shown number updates promptly.
			super(3000L, 500L);
		}

		@Override public void onTick(long millisUntilFinished) {
			// Rounds up to whole seconds. Example: 2500 ms gives 2+1 = 3, and 400 ms gives 0+1 =
			// 1.
			int seconds = (int) ((millisUntilFinished / 1000L) + 1);
			mTVSkipFlash.setText(getFormattedText(seconds));
		}

		@Override public void onFinish() {
			mTVSkipFlash.setText(getFormattedText(0));
			finishAndGoMain();
		}

		private CharSequence getFormattedText(int seconds) {
			String strSeconds = String.valueOf(seconds);
			final SpannableString s = new SpannableString(getString(R.string.skip_count_down_format, strSeconds));
			final ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.yellow_1));
			// Colors the characters from index 3 for the length of the number, so the format
			// string must place the number at that position.
			s.setSpan(span, 3, 3 + strSeconds.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			return s;
		}
	}

}
