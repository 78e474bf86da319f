/*
 * Opens a screen that shows one article. launchFrom packs the title and article code into the
 * intent, and onCreate hands them to a fullscreen SDKArticleFragment the first time the activity
 * is created.
 */
package com.bratarel.loginlib.ui.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratarel.loginlib.ui.BaseActivity;

/**
 * 文章页，内容由SDKArticleFragment显示。
 */
public class SDKArticleActivity extends BaseActivity {

	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_ARTICLE_CODE = "article_code";

	/**
	 * No FLAG_ACTIVITY_NEW_TASK is added here, so context is expected to be an activity.
	 */
	public static void launchFrom(Context context, String title, SDKArticleFragment.ArticleCode articleCode) {
		Intent intent = new Intent(context, SDKArticleActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		// The enum is Serializable, so it travels as a serializable extra and is cast back in
		// onCreate.
		intent.putExtra(EXTRA_ARTICLE_CODE, articleCode);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the fragment.
		if (savedInstanceState == null) {
			showFullscreenFragment(SDKArticleFragment.newInstance(getIntent().getStringExtra(EXTRA_TITLE),
					(SDKArticleFragment.ArticleCode) getIntent().getSerializableExtra(EXTRA_ARTICLE_CODE)), "SDKArticleFragment");
		}
	}
}
