/*
 * Shared prefixes for scripts bound for the game, plus a mutable app id.
 */
package com.alrivo;

public class JsScripts {
	public static final String jsPrefix = "bk.anysdk.";
	public static final String bridgeScript = "bk.webview.";
	public static String appId = "";
}
