/*
 * Shows a dialog with no title and a translucent window, filled by a WebView that loads one URL
 * with JavaScript and file access turned on. The URL is fixed at construction. The WebViewClient
 * can come from the constructor or from setWebViewClient, but it only reaches the WebView when
 * onCreate builds the view, so it has to be set before the dialog is first shown. The web view and
 * its container both fill the dialog's content frame.
 */
package com.dorrevik.net;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class DjDialog extends Dialog {

	/*
	 * 窗口布局参数
	 */
	private static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);

	private String url;

	private FrameLayout mContent;

	private WebViewClient webViewClient;

	/**
	 * WebView 设置
	 */
	private WebView webView;

	
	/*
	 * 构造函数
	 */
	public DjDialog(Context context, String url,WebViewClient webViewClient) {
		super(context);
		this.url = url;
		this.webViewClient = webViewClient;
	}
	
	public DjDialog(Context context, String url) {
		super(context);
		this.url = url;
	}
	
	public void setWebViewClient(WebViewClient webViewClient){
		this.webViewClient = webViewClient;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before any content is added, so it comes ahead of
		// addContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		mContent = new FrameLayout(getContext());
		// setUpWebView adds the web view into mContent, so mContent has to exist first.
		setUpWebView();
		mContent.setLayoutParams(FILL);
		getContext().setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		addContentView(mContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	}

	private void setUpWebView() {
		FrameLayout webViewContainer = new FrameLayout(getContext());
		webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setLayoutParams(FILL);
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setSavePassword(false);
		webView.setWebChromeClient(new WebChromeClient());
		// Only the client set at this point is used; a later setWebViewClient call does not reach
		// this WebView.
		webView.setWebViewClient(webViewClient);
		webView.requestFocus();
		webView.loadUrl(url);
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
	     // 隐藏缩放工具
		webSettings.setBuiltInZoomControls(false);
		
		
		webViewContainer.addView(webView);
		webViewContainer
				.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
		mContent.addView(webViewContainer);
	}
}
