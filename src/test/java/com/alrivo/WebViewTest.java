/*
 * Drives the in-app web view through NativeAPI's static calls and checks how the page, the
 * activity and the floating button respond. Most tests call open() to load a fixed page, then
 * settle() before reading any state. Assertions read three things: the shadow web view through
 * web(), the view flipper through frames() and the script text through js(). State shared through
 * static fields is also read: NativeAPI's float button and screen size, and the Unzipper.gameFiles
 * folder.
 */
package com.alrivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.nb.yjy175.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class WebViewTest extends AppTest {
	/**
	 * Any URL works here, because the tests only compare it with the URL the shadow web view last
	 * loaded.
	 */
	static final String page = "https://example.com/game";

	/**
	 * Each NativeAPI call in these tests is followed by settle() before any state is read, and
	 * this helper keeps that order.
	 */
	void open() {
		NativeAPI.openAndriodWebView(page);
		settle();
	}

	/**
	 * Builds a minimal main-frame request with no headers, which is enough for
	 * shouldInterceptRequest. The local router takes only the method and the URL.
	 */
	static WebResourceRequest request(String method, String url) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return method; }
			public Map<String, String> getRequestHeaders() { return Map.of(); }
		};
	}

	/**
	 * Down time and event time are both set to now. Each event still reaches the view as DOWN,
	 * MOVE or UP according to its action.
	 */
	void touch(View v, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void webPageShowsLoadsAndCloses() {
		// Makes the shadow run the client's page-load callbacks, so the hideLoading script checked
		// below can be sent.
		web().performSuccessfulPageLoadClientCallbacks();
		open();
		assertEquals(page, web().getLastLoadedUrl());
		// While a page is open, the wrapper around the web view is the flipper's displayed child.
		assertSame(app.currentWrapperWebView(), frames().getCurrentView());
		// An open page may turn freely with full sensor. After it closes, orientation goes back to
		// sensor landscape, which is checked at the end.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, app.getRequestedOrientation());
		assertEquals(View.VISIBLE, NativeAPI.floatWindowLayout.floatButton.getVisibility());
		assertTrue(js().contains("bk.webview.hideLoading()"));
		// The last script run inside the page is the platform setter, kept apart from the scripts
		// gathered by js().
		assertEquals("bk.anysdk.setPlatform('android');", web().getLastEvaluatedJavascript());

		NativeAPI.closeWebView();
		settle();
		// Closing loads about:blank instead of removing the web view, and it detaches the float
		// button.
		assertEquals("about:blank", web().getLastLoadedUrl());
		assertNotSame(app.currentWrapperWebView(), frames().getCurrentView());
		assertNull(NativeAPI.floatWindowLayout.floatButton.getParent());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.getRequestedOrientation());
	}

	@Test
	public void localGameIsServedFromTheCacheFolder() throws Exception {
		File game = new File(Unzipper.gameFiles, "game");
		game.mkdirs();
		Files.writeString(new File(game, "index.html").toPath(), "<script src=a.js></script>");
		Files.writeString(new File(game, "a.js").toPath(), "go()");
		NativeAPI.openWebViewLocal("game", "index.html?x=1");
		settle();
		assertEquals("https://game/index.html?x=1", web().getLastLoadedUrl());
		// Asks the client directly for a file of that game, as the web view would when it meets
		// the script tag.
		WebResourceResponse r = web().getWebViewClient().shouldInterceptRequest(app.webview(), request("GET", "https://game/a.js"));
		assertEquals(200, r.getStatusCode());
		assertEquals("*", r.getResponseHeaders().get("Access-Control-Allow-Origin"));
		assertEquals("go()", new String(r.getData().readAllBytes()));
		// Only the suffix is checked, so both text/javascript and application/javascript pass.
		assertTrue(r.getMimeType().endsWith("javascript"));
	}

	@Test
	public void localRouterMissesLetTheNetworkAnswer() throws Exception {
		File game = new File(Unzipper.gameFiles, "game");
		game.mkdirs();
		Files.writeString(new File(game, "index.html").toPath(), "hi");
		Files.writeString(new File(Unzipper.gameFiles, "secret.txt").toPath(), "no");
		// Any path under the host picks that host's resolver, and x does not need to exist.
		LocalWebResourceRouter.Resolver resolver = LocalWebResourceRouter.resolve(LocalWebResourceRouter.keyFromUrl("https://game/x")).resolver;
		assertEquals("https://game/", resolver.rewriteUrl("https://game/"));
		// A request for the root path gets index.html.
		assertEquals("hi", new String(resolver.resolve("GET", "https://game/").data.readAllBytes()));
		// Null means the router declines and the request goes to the network. Only GET is served.
		assertNull(resolver.resolve("POST", "https://game/index.html"));
		assertNull(resolver.resolve("GET", "https://game/missing.png"));
		// A path that climbs out of the game folder gets null, even though secret.txt exists one
		// level up.
		assertNull(resolver.resolve("GET", "https://game/../secret.txt"));
	}

	@Test
	public void pageReachesNativeThroughTheInterfaceAndLinks() {
		// Links that start with this scheme are handed to the game instead of being loaded.
		NativeAPI.setJavascriptInterfaceScheme("game://");
		open();
		JsBridge bridge = (JsBridge) web().getJavascriptInterface("JScallNative");
		// setOrientation returns 0 for a code it knows and -1 for one it does not: 1 gives
		// portrait and 4 is refused.
		assertEquals(0, bridge.setOrientation(1));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
		assertEquals(-1, bridge.setOrientation(4));

		WebViewClient client = web().getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(app.webview(), "game://pay?id=1"));
		assertTrue(js().contains("bk.webview.setOnJSCallback('game%3A%2F%2Fpay%3Fid%3D1')"));
		// False means the web view loads ordinary https links itself.
		assertEquals(false, client.shouldOverrideUrlLoading(app.webview(), "https://example.com/next"));
		// Other schemes are claimed and opened with an ACTION_VIEW intent that carries the URL as
		// its data.
		assertTrue(client.shouldOverrideUrlLoading(app.webview(), "weixin://pay"));
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("weixin://pay", view.getDataString());
		// This https URL is claimed instead of loaded, and after settle() the page has closed to
		// about:blank.
		assertTrue(client.shouldOverrideUrlLoading(app.webview(), "https://api.gamehub.example/back.lobby.example"));
		settle();
		assertEquals("about:blank", web().getLastLoadedUrl());

		// Reopens the page so the bridge's own closeWebView can be checked against a live page.
		open();
		bridge.closeWebView();
		settle();
		assertEquals("about:blank", web().getLastLoadedUrl());
	}

	@Test
	public void fileInputGetsTheChosenImage() {
		open();
		// A one-slot array lets the lambda store what the callback receives.
		Uri[][] chosen = new Uri[1][];
		// Returning true tells the web view that the app has taken the request and will call the
		// callback later.
		assertTrue(web().getWebChromeClient().onShowFileChooser(app.webview(), v -> chosen[0] = v, null));
		IntentForResult asked = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(AppActivity.REQUEST_SELECT_FILE, asked.requestCode);
		Uri image = Uri.parse("content://media/external/images/media/5");
		// A single image comes back in the intent's data and reaches the callback as its only
		// entry.
		shadowOf(app).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(image));
		assertEquals(image, chosen[0][0]);
	}

	@Test
	public void resultsComeFromTheDataStringOrTheClipData() {
		Uri a = Uri.parse("content://media/1"), b = Uri.parse("content://media/2");
		Intent clip = new Intent();
		clip.setClipData(new ClipData("images", new String[]{"image/*"}, new ClipData.Item(a)));
		clip.getClipData().addItem(new ClipData.Item(b));
		// With clip data and no data string, each clip item becomes a result in order, so b ends
		// up second.
		Uri[] both = NativeAPI.getResults(clip);
		assertEquals(2, both.length);
		assertEquals(b, both[1]);
		// Once a data string is set, it is used instead: one result in place of the two clip
		// items.
		clip.setData(a);
		assertEquals(1, NativeAPI.getResults(clip).length);
		// A null intent gives null, not an empty array.
		assertNull(NativeAPI.getResults(null));
	}

	@Test
	public void backKeyAsksBeforeLeavingThePage() {
		// With no page open, the back key goes to the game as a script call.
		app.onBackPressed();
		assertTrue(js().contains("bk.utils.onBackKey()"));
		open();
		// With a page open, the back key first shows a dialog with the backToHall message.
		// Confirming it closes the page and tells the game to go to the lobby.
		app.onBackPressed();
		settle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.backToHall), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("about:blank", web().getLastLoadedUrl());
		assertTrue(js().contains("bk.anysdk.goLobbyPlatform()"));
	}

	@Test
	public void floatButtonShowsAsksBackOnTapAndCloses() {
		NativeAPI.showFloatWindow();
		settle();
		View button = NativeAPI.floatWindowLayout.floatButton;
		assertNotNull(button.getParent());
		// A down and up at the same point count as a tap, which brings up the same leave dialog as
		// the back key.
		touch(button, MotionEvent.ACTION_DOWN, 75, 235);
		touch(button, MotionEvent.ACTION_UP, 75, 235);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		NativeAPI.closeFloatWindow();
		settle();
		assertNull(button.getParent());
	}

	@Test
	public void floatButtonSnapsToTheEdgeFromEachSide() {
		NativeAPI.showFloatWindow();
		settle();
		View b = NativeAPI.floatWindowLayout.floatButton;
		int w = NativeAPI.screenWidth, h = NativeAPI.screenHeight;
		// Seven drops, each 20 px from an edge: the four corners, then bottom middle, right middle
		// and left middle.
		int[][] drops = {{20, 20}, {w - 20, 20}, {20, h - 20}, {w - 20, h - 20}, {w / 2, h - 20}, {w - 20, h / 2}, {20, h / 2}};
		for (int[] drop : drops) {
			// Each drag starts from the button's current center, because the previous drop has
			// moved it.
			int x = b.getLeft() + b.getWidth() / 2, y = b.getTop() + b.getHeight() / 2;
			touch(b, MotionEvent.ACTION_DOWN, x, y);
			touch(b, MotionEvent.ACTION_MOVE, drop[0], drop[1]);
			touch(b, MotionEvent.ACTION_UP, drop[0], drop[1]);
			// After release the button must touch at least one screen edge. Which edge it picks is
			// not checked.
			assertTrue(b.getLeft() == 0 || b.getTop() == 0 || b.getRight() == w || b.getBottom() == h);
		}
	}
}
