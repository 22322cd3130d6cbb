/*
 * Shows a web page in a ProgressWebView. The address comes from the intent's "url" extra and the
 * header title from its "title" extra, and the back image closes the screen. JavaScript is
 * enabled, followed links load in the same view, and load errors show a toast.
 */
package com.mq511.pduser.atys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mq511.pduser.R;
import com.mq511.pduser.view.ProgressWebView;

/**
 * 
 * 网页展示
 * 
 */
public class ActivityWebView extends ActivityBase {
	private WebView mMyWebView;
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_webview);
		initView();
		initListener();
	}

	private void initView() {
		url = getIntent().getStringExtra("url");
		TextView mTitle = (TextView) findViewById(R.id.title);
		// Concatenating with an empty string turns a missing title extra into the text "null".
		mTitle.setText(getIntent().getStringExtra("title") + "");
		mMyWebView = (ProgressWebView) findViewById(R.id.web);

		GetHtml();

	}

	private void initListener() {
		findViewById(R.id.sys_header_back_img).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void GetHtml() {
		mMyWebView.loadUrl(url);
		mMyWebView.getSettings().setJavaScriptEnabled(true);
		mMyWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mMyWebView.requestFocus();
		// Loading the requested address and returning true keeps link navigation inside this view;
		// any load error only shows a toast.
		mMyWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				showToast("数据异常，请稍后在试!");
			}
		});
	}

}
