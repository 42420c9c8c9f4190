/*
 * Shows a dialog whose whole content is a WebView that loads a single URL, with JavaScript and
 * file access turned on. The URL is fixed when the dialog is built. The WebViewClient comes from
 * the constructor or from setWebViewClient, and both are read only when onCreate runs on the first
 * show(), so the client has to be set before then. onCreate creates mContent, then setUpWebView
 * builds the WebView inside a container frame and adds that container to mContent.
 */
package com.weldefen.mobile.plat.net;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class WeldeFenDialog extends Dialog {
	
	private String url;
	
	private WebView webView;
	
	private WebViewClient webViewClient;
	
    private FrameLayout mContent;
    
    /**
     * A single shared match-parent LayoutParams object, used for both the WebView and mContent.
     */
    private static final FrameLayout.LayoutParams FILL =
            new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                                         LayoutParams.FILL_PARENT);
	
	public WeldeFenDialog(Context context,String url,WebViewClient viewClient) {
		super(context);
		this.url = url;
		this.webViewClient = viewClient;
	}

    public WeldeFenDialog(Context context,String url) {
        super(context);
        this.url = url;
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any content is added, so it comes ahead of
        // addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);  
        mContent = new FrameLayout(getContext());
        // Must come after mContent is created, because setUpWebView adds its container to
        // mContent.
        setUpWebView();
        mContent.setLayoutParams(FILL);
        getContext().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        addContentView(mContent, new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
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
        webView.setWebViewClient(webViewClient);
        webView.requestFocus();
        webView.loadUrl(url);
        
        WebSettings ws = webView.getSettings();  
        ws.setAllowFileAccess(true);
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(false);

        webViewContainer.addView(webView);
        webViewContainer.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        //add to mContent
        mContent.addView(webViewContainer);
	
	}

	
}
