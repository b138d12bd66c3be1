/*
 * A WebView that keeps its chrome client, view client and JavaScript bridge in fields and installs
 * each one on itself when it is set. JavaScript, automatic window opening and DOM storage are
 * switched on only in the two-argument constructor, which is the one used when the view is
 * inflated from XML.
 */
package com.galriza.app.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ZybWebView extends WebView {

	/**
	 * WebView的监听器类
	 */
	private ZybWebChromeClient mWebChromeClient;

	/**
	 * WebViewClient的WebViewClient，处理WebViewClient监听器
	 */
	private ZybWebViewClient mWebViewClient;

	/**
	 * WebView的注册js监听器的监听器类,处理注册js监听器
	 */
	private ZybJsInterface mJsInterface;

	public ZybWebView(Context context) {
		super(context);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public ZybWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.getSettings().setJavaScriptEnabled(true);
		
		//Allows JavaScript to open windows automatically.
		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		//Sets whether DOM Storage APIs are enabled.
		this.getSettings().setDomStorageEnabled(true);
	}

	public ZybWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ZybWebChromeClient getmWebChromeClient() {
		return mWebChromeClient;
	}

	public void setmWebChromeClient(ZybWebChromeClient mWebChromeClient) {
		this.mWebChromeClient = mWebChromeClient;
		// Storing the reference first lets the getter return the same client the WebView is using.
		this.setWebChromeClient(mWebChromeClient);
	}

	public ZybWebViewClient getmWebViewClient() {
		return mWebViewClient;
	}

	public void setmWebViewClient(ZybWebViewClient mWebViewClient) {
		this.mWebViewClient = mWebViewClient;
		this.setWebViewClient(mWebViewClient);
	}

	public ZybJsInterface getmJsInterface() {
		return mJsInterface;
	}

	public void setmJsInterface(ZybJsInterface mJsInterface) {
		this.mJsInterface = mJsInterface;
		// The bridge is visible to page scripts as the global object "me", so a page calls
		// me.startPay(). It only appears in pages loaded after this call.
		this.addJavascriptInterface(mJsInterface, "me");
	}

}
