/*
 * Shows an introduction page in a WebView whose address comes from the server, plus a button that
 * opens the application screen. initView injects the views, configures the WebView and then starts
 * the request. The reply arrives in updateViews, which loads the returned url into the WebView.
 * The progress bar tracks page loading until it reaches 100 and is then hidden.
 */
package com.student.workspace.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.student.base.activity.BaseActivity;
import com.student.base.http.HttpAsyncTask;
import com.student.base.json.ObjectResponse;
import com.student.base.url.PostUrl;
import com.student.base.util.MyToast;
import com.zalvolin.student.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 一对一辅导介绍页，可申请辅导
 */
@ContentView(R.layout.ydy_view)
public class YdyActivity extends BaseActivity {
	@ViewInject(R.id.title_include)
	TextView title;
	@ViewInject(R.id.title_left)
	RelativeLayout backBtn;
	@ViewInject(R.id.webview)
	WebView webView;
	@ViewInject(R.id.Pb1_wait)
	ProgressBar bar;

	@Override
	protected void initView() {
		// Injection must come first; every annotated field used below is null until it runs.
		ViewUtils.inject(this);
		backBtn.setVisibility(View.VISIBLE);
		title.setText("一对一辅导");
		// The WebView is configured before the request is sent, so the chrome and view clients are
		// in place when the reply loads the page.
		initWebView();
		getPageUrl();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden, and nothing here shows it again on later page loads.
				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
				} else {
					bar.setProgress(newProgress);
				}
			}
		});
		// 防止点击后跳到浏览器
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this same WebView and returning true keeps navigation inside
				// the app.
				view.loadUrl(url);
				return true;
			}
		});
	}

	/**
	 * 获取一对一介绍页地址
	 */
	public void getPageUrl() {
		// The request body is an empty map; no parameters are sent for this page address.
		HashMap<String, String> map = new HashMap<String, String>();
		HttpAsyncTask task = new HttpAsyncTask(this, ObjectResponse.class, this);
		task.setSingleTaskAndShowProgressDialog(true);
		task.setProgressMessage(R.string.progress_common);
		task.send(PostUrl.getUrl("http://service.example", "/vma-kdy/onetoOne/getOnetoOnePageUrl.do"), map);
	}

	@OnClick({ R.id.title_left, R.id.sq_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.sq_btn:// 申请一对一辅导
			startActivity(new Intent(this, SqYdyActivity.class));
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void updateViews(Object result) {
		// A null result is treated as a network error.
		if (result == null) {
			MyToast.showMessage(this, R.string.net_error);
		} else {
			ObjectResponse response = (ObjectResponse) result;
			// data 中 url 为介绍页地址
			if (response.isFlag() && response.getData() != null) {
				Map<String, Object> data = (Map<String, Object>) response.getData();
				// data is cast to a Map, and the url value goes through String.valueOf, so a
				// missing key yields the text "null" as the address.
				webView.loadUrl(String.valueOf(data.get("url")));
			} else {
				// A false flag or missing data shows the server's message instead.
				MyToast.showMessage(this, response.getMsg());
			}
		}
	}

	@Override
	public void updateViewsFromAgreement(int agreement, Object result) {

	}

}
