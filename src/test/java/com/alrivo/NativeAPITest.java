/*
 * Drives the app's native API from Robolectric, as the game would, and checks what reaches the
 * game, the page, other apps and the file system. Scripts come from the engine log through js(),
 * launched intents from the shadow activity, and files from the app and public Pictures folders.
 * Helpers make PNG fixtures, look for a file with given bytes and grant permissions. Tests that
 * depend on background work call settle() before asserting, and calls that block on the UI thread
 * go through offMain.
 */
package com.alrivo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.util.Base64;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.FutureTask;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

public class NativeAPITest extends AppTest {
	/**
	 * Draws a blank 60 by 60 bitmap as a PNG into the cache folder, so each call yields a real,
	 * decodable image file.
	 */
	File png(String name) throws Exception {
		File f = new File(app.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/**
	 * Matches by content, because saved images get timestamped names the test cannot predict.
	 */
	static boolean holds(File dir, byte[] bytes) throws Exception {
		for (File f : dir.listFiles()) {
			if (Arrays.equals(bytes, Files.readAllBytes(f.toPath()))) {
				return true;
			}
		}
		return false;
	}

	void grant(String... permissions) {
		shadowOf(app.getApplication()).grantPermissions(permissions);
	}

	/**
	 * Pops the next started activity's intent, so each call consumes one; it gives null when none
	 * is left.
	 */
	Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * The picker must be started for REQUEST_choose_image as a chooser, and its result must reach
	 * the game as a JSON list of file paths.
	 */
	@Test
	public void pickedImagesReachTheGameAsPaths() {
		// The picked document's path is looked up through TestProvider, registered here for the
		// media authority, whose rows decide the path the game gets.
		Robolectric.setupContentProvider(TestProvider.class, "media");
		TestProvider.rows = new Object[][]{{"/sdcard/DCIM/a.png"}};
		NativeAPI.pickImage(false);
		IntentForResult asked = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(AppActivity.REQUEST_choose_image, asked.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, asked.intent.getAction());
		Uri doc = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:672");
		shadowOf(app).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(doc));
		assertTrue(js().contains("fs2.onFileChosen('[\"/sdcard/DCIM/a.png\"]');"));
		// A path with an apostrophe and double quotes checks the escaping. The apostrophe arrives
		// as \' and the JSON form \"b\" arrives as \\"b\\"; onImageChosen is called directly here,
		// without the chooser.
		TestProvider.rows = new Object[][]{{"/sdcard/DCIM/it's \"b\".png"}};
		NativeAPI.onImageChosen(Activity.RESULT_OK, new Intent().setData(doc));
		assertTrue(js().contains("fs2.onFileChosen('[\"/sdcard/DCIM/it\\'s \\\\\"b\\\\\".png\"]');"));
	}

	@Test
	public void imageChoosingComesBackEmptyOrFails() {
		// A cancelled pick with no data reports an empty list, not a failure.
		NativeAPI.onImageChosen(Activity.RESULT_CANCELED, null);
		assertTrue(js().contains("fs2.onFileChosen('[]');"));
		// This plain media URI cannot be resolved here, so the game gets onFileChoosingFailed with
		// an "exception:" message.
		NativeAPI.onImageChosen(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/document/672")));
		assertTrue(js().contains("fs2.onFileChoosingFailed('exception:"));
	}

	@Test
	public void imagesAreSavedLocallyAndToTheGallery() throws Exception {
		// The capture draws app.webview(), so a page is opened first and settle lets its
		// background setup finish.
		NativeAPI.openAndriodWebView("https://example.com/");
		settle();
		File images = new File(app.getFilesDir(), "images");
		File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getPackageName());
		// Robolectric's web view has no engine to size it: the test gives it the size that its frame laid out
		ReflectionHelpers.setField(app.webview(), "mRight", 320);
		ReflectionHelpers.setField(app.webview(), "mBottom", 470);
		// A bare name must land in the images subfolder of the files folder, and a copy with the
		// same name in the gallery.
		NativeAPI.webview_capture("shot.png");
		assertTrue(new File(images, "shot.png").length() > 0);
		assertTrue(new File(gallery, "shot.png").isFile());

		byte[] image = Files.readAllBytes(png("a.png").toPath());
		// The data URL payload is decoded and stored under a timestamped name, so it is found by
		// its bytes.
		NativeAPI.setFileToLocal("data:image/png;base64," + Base64.encodeToString(image, Base64.NO_WRAP));
		assertTrue(holds(images, image));
		File other = png("b.png");
		// Appending bytes makes b.png differ from a.png, whose copy is already in the gallery.
		// Finding these bytes there proves they came from the download.
		Files.write(other.toPath(), "other".getBytes(), java.nio.file.StandardOpenOption.APPEND);
		NativeAPI.downLoadImage(other.toURI().toString());
		assertTrue(holds(gallery, Files.readAllBytes(other.toPath())));
	}

	@Test
	public void wechatGetsTheSignInAndShareRequests() throws Exception {
		// setAppId must register a WeChat API object. The test wraps it in a proxy that records
		// every sendReq argument and forwards every call to the real object.
		NativeAPI.setAppId("wx0001");
		IWXAPI registered = NativeAPI.api;
		assertNotNull(registered);
		List<BaseReq> sent = new ArrayList<>();
		NativeAPI.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class}, (proxy, method, args) -> {
			if (method.getName().equals("sendReq")) {
				sent.add((BaseReq) args[0]);
			}
			return method.invoke(registered, args);
		});
		NativeAPI.Login();
		NativeAPI.Share("https://example.com/invite", "Title", "Come", 1);
		NativeAPI.ShareIMG(png("s.png").getPath(), 30, 30, true);
		// Requests are expected in call order: sign-in, web page share, image share.
		SendAuth.Req login = (SendAuth.Req) sent.get(0);
		assertEquals("snsapi_userinfo", login.scope);
		SendMessageToWX.Req share = (SendMessageToWX.Req) sent.get(1);
		assertEquals("https://example.com/invite", ((WXWebpageObject) share.message.mediaObject).webpageUrl);
		assertEquals("Title", share.message.title);
		assertEquals(1, share.scene);
		// 32 * 1024 matches ImageCompressor.limit.
		assertTrue(share.message.thumbData.length > 0 && share.message.thumbData.length <= 32 * 1024);
		SendMessageToWX.Req img = (SendMessageToWX.Req) sent.get(2);
		assertTrue(img.message.mediaObject instanceof WXImageObject);
		// With true as the last argument, the image request targets the chat session scene.
		assertEquals(SendMessageToWX.Req.WXSceneSession, img.scene);

		// hasWechat stays false until a package named com.tencent.mm is installed in the shadow
		// package manager; hasAlipay stays false because no such package is added.
		assertFalse(NativeAPI.hasWechat());
		Robolectric.setupContentProvider(TestProvider.class, "media");
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(wechat);
		assertTrue(NativeAPI.hasWechat());
		assertFalse(NativeAPI.hasAlipay());
		// Sharing a file URI to a friend must start the ShareImgUI component of that package with
		// ACTION_SEND.
		NativeAPI.shareToFriend(png("f.png").toURI().toString());
		Intent send = started();
		assertEquals("com.tencent.mm.ui.tools.ShareImgUI", send.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND, send.getAction());
	}

	@Test
	public void otherAppsAndSettingsOpen() {
		// An explicit class name launches exactly that component.
		NativeAPI.callApp("com.example.other", "com.example.other.Main", "");
		assertEquals("com.example.other.Main", started().getComponent().getClassName());
		NativeAPI.callApp("com.whatsapp", "", "123");
		NativeAPI.openURL("https://example.com/");
		assertEquals("https://example.com/", started().getDataString());
		NativeAPI.showPermissionSetting("gps");
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
		// Disabling pull push starts nothing, while enabling it starts an intent whose data is a
		// package: URI.
		NativeAPI.enablePullPush(false);
		assertFalse(NativeAPI.isPullPushEnabled());
		assertNull(started());
		NativeAPI.enablePullPush(true);
		assertTrue(NativeAPI.isPullPushEnabled());
		assertEquals("package:com.nb.yjy175", started().getDataString());
	}

	@Test
	public void pingReportsTheAverageTime() {
		// The ping runs in the background, so the test waits for showPing. Loopback is expected to
		// report an average of 0, with the host and the replying address both 127.0.0.1.
		NativeAPI.getPing("127.0.0.1");
		waitFor(() -> js().contains("showPing"));
		assertTrue(js().contains("bk.anysdk.showPing('0','127.0.0.1','127.0.0.1')"));
	}

	@Test
	public void pingParserFindsTheAverageOrFails() throws Exception {
		NativeAPI.PingParser parser = new NativeAPI.PingParser("h");
		String out = "PING h (127.0.0.9) 56(84) bytes of data.\n64 bytes from 127.0.0.9: icmp_seq=1 ttl=64 time=12.3 ms\n"
				+ "\n--- h ping statistics ---\nrtt min/avg/max/mdev = 10.100/12.345/15.200/1.000 ms\n";
		// The avg field 12.345 of the rtt line comes back as the whole-number string 12.
		// replyAddress is the address in parentheses on the PING header line.
		assertEquals("12", parser.parsePingOutput(new ByteArrayInputStream(out.getBytes())));
		assertEquals("127.0.0.9", parser.replyAddress);
		// Output with no rtt line must throw IllegalStateException rather than return a value.
		Exception e = assertThrows(IllegalStateException.class,
				() -> new NativeAPI.PingParser("h").parsePingOutput(new ByteArrayInputStream("ping: unknown host\n".getBytes())));
		assertEquals("can not find avg", e.getMessage());
	}

	@Test
	public void traceToLoopbackEndsAtHopOneAndStops() {
		int id = NativeAPI.startTraceTarget("127.0.0.1", "127.0.0.1");
		// Starting a target that is still running returns the running trace's id instead of
		// starting a second trace.
		assertEquals(id, NativeAPI.startTraceTarget("127.0.0.1", "127.0.0.1"));
		// A finished trace leaves traces; loopback answers at hop 1, reported through both
		// onTraceIP and onTraceHop.
		waitFor(() -> NativeAPI.traces.isEmpty());
		assertTrue(js().contains("bk.anysdk.onTraceIP(" + id + ",1,'127.0.0.1');"));
		assertTrue(js().contains("bk.anysdk.onTraceHop(" + id + ",1,'127.0.0.1',0);"));
		int again = NativeAPI.startTraceTarget("127.0.0.1", "127.0.0.1");
		// A finished target gets a fresh id when started again.
		assertNotEquals(id, again);
		int other = NativeAPI.startTraceTarget("127.0.0.2", "127.0.0.1");
		// The test does not rely on which trace the map yields first: it stops that one and works
		// out the survivor as left.
		int first = NativeAPI.traces.values().iterator().next().traceId;
		NativeAPI.stopTraceTarget(first);
		int left = first == again ? other : again;
		assertEquals(1, NativeAPI.traces.size());
		// Stopping removes a trace at once, while the other is not marked stopped and goes on to
		// report hop 1.
		assertFalse(NativeAPI.traces.values().iterator().next().stopped);
		waitFor(() -> js().contains("bk.anysdk.onTraceHop(" + left + ",1,"));
		NativeAPI.stopTraceTarget(left);
		assertTrue(NativeAPI.traces.isEmpty());
		// settle lets the traces' background work end so it cannot leak into the next test.
		settle();
	}

	@Test
	public void addressesComeFromWifiAndTheInterfaces() throws Exception {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// A connected Wi-Fi network with a known address makes getIPAddress answer from the Wi-Fi
		// connection info.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.2"));
		shadowOf((WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals("127.0.0.2", NativeAPI.getIPAddress());
		List<String> ips = new ArrayList<>();
		// The expected value is rebuilt from the host's own interfaces: every non-loopback
		// address, comma-joined in enumeration order.
		for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress a : Collections.list(n.getInetAddresses())) {
				if (!a.isLoopbackAddress()) {
					ips.add(a.getHostAddress());
				}
			}
		}
		assertEquals(String.join(",", ips), NativeAPI.getIPsLocal());
	}

	@Test
	public void deviceFactsComeFromBuildBatteryAndPackage() throws Exception {
		JSONObject info = new JSONObject(NativeAPI.getDeviceInfo());
		assertEquals(Build.MODEL, info.getString("model"));
		assertEquals(Build.VERSION.SDK_INT, info.getInt("sdk"));
		// Spaces are dropped from the model name.
		ShadowBuild.setModel("Pixel 9 Pro");
		assertEquals("Pixel9Pro", NativeAPI.getDeviceName());
		assertFalse(NativeAPI.getIsEmulator());
		// ranchu is one of the hardware markers EmulatorChecker matches, so the check turns true.
		ShadowBuild.setHardware("ranchu");
		assertTrue(NativeAPI.getIsEmulator());
		// The broadcast reaches BatteryUtils' receiver once settle runs the looper: 21 * 100 / 50
		// = 42 percent.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
		settle();
		assertEquals(42f, NativeAPI.getBatteryPercent(), 0.01);
		assertEquals("1#1.0", NativeAPI.getAppVer());
	}

	@Test
	public void uuidComesFromTheDeviceId() throws Exception {
		grant(Manifest.permission.READ_PHONE_STATE);
		shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("359881234567890");
		// Mirrors UuidPermissionHandler: a name-based UUID of the device id's bytes.
		String expected = UUID.nameUUIDFromBytes("359881234567890".getBytes()).toString();
		// getAppUUID blocks until the UI thread answers, so it must run off the main thread while
		// the looper is driven.
		assertEquals(expected, offMain(NativeAPI::getAppUUID));
		// The reporting variant must send the same UUID to the game, with an empty second argument
		// when there is no error.
		NativeAPI.getAppUUID_a();
		settle();
		assertTrue(js().contains("bk.anysdk.onUUID('" + expected + "','')"));
	}

	@Test
	public void refusedPermissionsAreReported() throws Exception {
		// The blocking call runs on its own thread; the test waits until it has asked for
		// READ_PHONE_STATE, then denies it.
		FutureTask<String> uuid = new FutureTask<>(NativeAPI::getAppUUID);
		new Thread(uuid).start();
		waitFor(() -> shadowOf(app).getLastRequestedPermission().requestCode == AppActivity.RequestCodeUUID);
		app.onRequestPermissionsResult(AppActivity.RequestCodeUUID, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
		waitFor(uuid::isDone);
		// A denial must still wake the blocked caller, through the notifyAll in finish, instead of
		// leaving it waiting.
		assertEquals("00000000-0000-0000-0000-000000000000", uuid.get());

		NativeAPI.reqLocation();
		// The location permission request is posted to the UI thread, so settle runs it before its
		// request code is read.
		settle();
		assertEquals(AppActivity.RequestCodeLocation, shadowOf(app).getLastRequestedPermission().requestCode);
		app.onRequestPermissionsResult(AppActivity.RequestCodeLocation, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
		assertTrue(js().contains("bk.anysdk.onLocationFailed('permission denied')"));

		// No settle is needed here: the contacts permission request is already recorded when
		// reqContactInfo returns.
		NativeAPI.reqContactInfo();
		assertEquals(AppActivity.RequestCodeContactInfo, shadowOf(app).getLastRequestedPermission().requestCode);
		app.onRequestPermissionsResult(AppActivity.RequestCodeContactInfo, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
		assertTrue(js().contains("bk.anysdk.onContactInfoFailed('permission denied')"));
	}

	@Test
	public void permissionsAreCheckedAndUnknownAnswersShown() {
		assertFalse(NativeAPI.hasPermission("gps"));
		assertFalse(NativeAPI.hasPermission("record"));
		grant(Manifest.permission.RECORD_AUDIO);
		assertTrue(NativeAPI.hasPermission("record"));
		// "net" depends on an active network, not a permission, and turns false once the active
		// network info is cleared.
		assertTrue(NativeAPI.hasPermission("net"));
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(NativeAPI.hasPermission("net"));
		// An unhandled request code, here 99, is expected to show a toast ending in :99.
		app.onRequestPermissionsResult(99, new String[0], new int[0]);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(":99"));
	}

	@Test
	public void locationFixesReachTheGameUntilStopped() {
		NativeAPI.setupGPS();
		// With no location permission the status is 1, before any provider is looked at.
		assertEquals(1, NativeAPI.checkGPSStatus());
		grant(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = app.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// With permission, the enabled GPS provider gives 0 and the disabled network provider
		// gives 2, as GpsUtils.getStatus(String) returns.
		assertEquals(0, NativeAPI.getGPSStatus("gps"));
		assertEquals(2, NativeAPI.getGPSStatus("network"));
		assertTrue(NativeAPI.hasPermission("gps"));
		NativeAPI.reqLocation();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(1.5);
		fix.setLongitude(2.5);
		// Only GPS is enabled, so only the GPS subscription exists, and the fix reaches the game
		// after settle.
		shadowOf(lm).simulateLocation(fix);
		settle();
		assertTrue(js().contains("bk.anysdk.onLocation(1.5,2.5)"));
		// stopLocation must remove the listener, so a later fix at latitude 3.5 may not reach the
		// game.
		NativeAPI.stopLocation();
		fix.setLatitude(3.5);
		shadowOf(lm).simulateLocation(fix);
		settle();
		assertFalse(js().contains("onLocation(3.5"));
	}

	@Test
	public void contactsAreSentToTheGame() {
		Robolectric.setupContentProvider(TestProvider.class, ContactsContract.AUTHORITY);
		// The apostrophe checks ContactInfo.escape: the script must carry O\'Neil inside the
		// single-quoted call.
		TestProvider.rows = new Object[][]{{"Ann O'Neil", "555 0100"}};
		grant(Manifest.permission.READ_CONTACTS);
		NativeAPI.reqContactInfo();
		settle();
		assertTrue(js().contains("bk.anysdk.onContactInfo('[{"));
		assertTrue(js().contains("\"name\":\"Ann O\\'Neil\""));
		assertTrue(js().contains("\"phone\":\"555 0100\""));
	}

	@Test
	public void voiceAssetsAreCopiedIntoTheVoiceFolder() throws Exception {
		File voice = new File(app.getFilesDir(), "voicemsgs");
		// Launch must already have set the voice folder to voicemsgs under the files folder.
		assertEquals(voice.getAbsolutePath(), VoiceRecorder.getStorageDir());
		// Copying the hello.amr asset must land it in that folder with its content unchanged.
		NativeAPI.copy(app.getAssets(), "hello.amr", "hello.amr");
		assertEquals("voice", Files.readString(new File(voice, "hello.amr").toPath()));
	}

	@Test
	public void clipboardTextComesBack() throws Exception {
		NativeAPI.copyToClipboard("code 42");
		// The first read runs off the main thread, as the game's thread would.
		assertEquals("code 42", offMain(NativeAPI::getPasteBoard));
		// The second read runs on the main thread itself. The watchdog interrupts it after 5
		// seconds, so a read that waits for the UI thread fails the test instead of hanging.
		Thread main = Thread.currentThread();
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(5000);
				main.interrupt();
			} catch (InterruptedException e) {
			}
		});
		watchdog.start();
		assertEquals("code 42", NativeAPI.getPasteBoard());
		// Interrupting the watchdog ends its sleep, so it can never interrupt the test thread
		// later.
		watchdog.interrupt();
	}

	@Test
	public void tempValuesAreKeptUntilDeleted() {
		assertTrue(NativeAPI.setTempValue("k", "v"));
		assertEquals("v", NativeAPI.getTempValue("k"));
		assertTrue(NativeAPI.delTempValue("k"));
		// A deleted key reads back as an empty string, not null.
		assertEquals("", NativeAPI.getTempValue("k"));
	}

	@Test
	public void scriptsGoToThePageOrTheEngineAndLogsToTheLog() {
		// eval must reach the page's web view, while evalGL reaches the engine, whose scripts js()
		// gathers. nativeLog writes the message under the given tag.
		NativeAPI.eval("a()");
		assertEquals("a()", web().getLastEvaluatedJavascript());
		NativeAPI.evalGL("b()");
		assertTrue(js().contains("b()"));
		NativeAPI.nativeLog("game", "hello");
		assertEquals("hello", ShadowLog.getLogsForTag("game").get(0).msg);
	}
}
