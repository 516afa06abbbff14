/*
 * Gives page JavaScript two callable methods: one sets the current wrapper web view's orientation
 * and returns its result, and the other closes the web view through NativeAPI.
 */
package com.alrivo;

import android.webkit.JavascriptInterface;

import org.cocos2dx.javascript.AppActivity;

public class JsBridge {
	private final AppActivity app;

	public JsBridge(AppActivity app) {
		this.app = app;
	}

	@JavascriptInterface
	public int setOrientation(int screenOrientation) {
		return app.currentWrapperWebView().setOrientation(screenOrientation);
	}

	@JavascriptInterface
	public void closeWebView() {
		NativeAPI.closeWebView();
	}
}
