/*
 * Shows the body of one article. The title and article code come in as arguments. onCreateView
 * puts a text view under the base screen's navigation bar and requests the article, tagged with
 * the fragment's toString(). The first article with a non-empty body is rendered from HTML. A
 * progress bar shows while the request runs and is hidden on either result.
 */
package com.bratarel.loginlib.ui.article;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.Articles;
import com.bratarel.loginlib.ui.BaseUiFragment;
import com.bratarel.loginlib.util.ToastUtil;
import com.renladex.bike.R;

/**
 * 显示一篇文章（规则、说明），按文章代码向服务器请求。
 */
public class SDKArticleFragment extends BaseUiFragment {

	/** Article codes; each is sent as the "code" of the articles request. */
	public enum ArticleCode {
		/**
		 * The names are sent as they stand, through name(), in the code query parameter.
		 */
		RefundRules, DepositRecharge, CreditRules, LiandouRecharge, CardRules, DayRentRules
	}

	private static final String ARG_TITLE = "title";
	private static final String ARG_ARTICLE_CODE = "article_code";

	private TextView bodyView;

	public static SDKArticleFragment newInstance(String title, ArticleCode articleCode) {
		SDKArticleFragment fragment = new SDKArticleFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putSerializable(ARG_ARTICLE_CODE, articleCode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		navigationBar.setTitleText(getArguments().getString(ARG_TITLE));
		// containerView and navigationBar come from the base fragment's onCreateView, so the super
		// call must run first.
		bodyView = (TextView) inflater.inflate(R.layout.llloginsdk_fragment_article, containerView, false);
		containerView.addView(bodyView);
		requestArticle((ArticleCode) getArguments().getSerializable(ARG_ARTICLE_CODE));
		return v;
	}

	private void requestArticle(ArticleCode articleCode) {
		topProgressBar.setVisibility(View.VISIBLE);
		// For RefundRules this gives code=RefundRules&application=...&Include=Body, which is
		// passed whole as the query string.
		String query = "code=" + articleCode.name()
				+ "&application=" + LoginLibrary.getInstance().sApplication
				+ "&Include=Body";
		SDKApiClient.getInstance().requestGetArticles(toString(), new ApiCallback<Articles>() {
			@Override
			public void onSuccess(Articles response) {
				topProgressBar.setVisibility(View.GONE);
				// Items without a body are skipped; if none has one, the view stays as inflated
				// and no message is shown.
				if (response.data != null && response.data.items != null) {
					for (Articles.Data.Article article : response.data.items) {
						if (article != null && !TextUtils.isEmpty(article.body)) {
							bodyView.setText(Html.fromHtml(article.body));
							return;
						}
					}
				}
			}

			@Override
			public void onError(VolleyError error, String errorMessage) {
				topProgressBar.setVisibility(View.GONE);
				ToastUtil.showToast(errorMessage);
			}
		}, query);
	}
}
