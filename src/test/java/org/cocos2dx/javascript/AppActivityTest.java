/*
 * Checks the game activity that is built on the engine's activity: the views it stacks in the
 * flipper, the splash, orientation, launch reasons, clearing the cache by version, unzipping,
 * cutout insets and resizing for the keyboard. Each test starts from the activity that the base
 * class has already set up as app, with controller driving its lifecycle. settle() is called
 * before reading state that changes after a call.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alrivo.AppTest;
import com.alrivo.NativeAPI;
import com.alrivo.Unzipper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

public class AppActivityTest extends AppTest {
	/**
	 * Builds the launch extra in the form the app reads: an action string and a message id. The id
	 * 7 is what startDirectJump then reports as the target.
	 */
	static Bundle reason(String action) {
		Bundle reason = new Bundle();
		reason.putString("action", action);
		reason.putInt("msgid", 7);
		return reason;
	}

	@Test
	public void startsWithEngineWebViewAndSplashAndPassesOnTheLifecycle() {
		// The idx fields fix the child order: engine view, wrapped web view and splash. The splash
		// is shown first.
		assertTrue(frames().getChildAt(app.idxMain) instanceof Cocos2dxGLSurfaceView);
		assertSame(app.currentWrapperWebView(), frames().getChildAt(app.idxWebView));
		assertEquals(app.idxSplash, frames().getDisplayedChild());
		assertTrue(Unzipper.gameFiles.isDirectory());
		// On start, the installed version is written to app.version and matches getAppVer.
		assertEquals(NativeAPI.getAppVer(), new String(AppActivity.read(new File(AppActivity.dirApp(), "app.version"))));
		assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// A copy of the current configuration is enough to reach the handler, which logs "config
		// changed" under the tag App.
		app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
		settle();
		assertTrue(ShadowLog.getLogsForTag("App").stream().anyMatch(l -> l.msg.equals("config changed")));
		// Runs the whole lifecycle once, so that every callback runs at least once without
		// throwing.
		controller.pause().stop().restart().start().resume().pause().stop().destroy();
	}

	@Test
	public void hidingTheSplashShowsTheGame() {
		// The splash is an ImageView and stays shown until hideSplash is called.
		assertTrue(frames().getCurrentView() instanceof ImageView);
		AppActivity.hideSplash();
		settle();
		assertEquals(app.idxMain, frames().getDisplayedChild());
	}

	@Test
	public void orientationFollowsTheGame() {
		AppActivity.setOrientationPortrait();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
		AppActivity.setOrientationFree();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, app.getRequestedOrientation());
		AppActivity.closeOrientation();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.getRequestedOrientation());
		// A lobby default of 2 gives portrait here. The size arguments are not checked.
		NativeAPI.setOrientationLobbyDefault(2, true, 720, 1280);
		AppActivity.setOrientationLobby();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
		AppActivity.setOrientationLandscape();
		// With the unknown code 9, the result is sensor landscape.
		AppActivity.orientationLobby = 9;
		AppActivity.setOrientationLobby();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.getRequestedOrientation());
	}

	@Test
	public void launchReasonTellsTheGameWhatToOpen() {
		Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("reason", reason("showMessage"));
		// The reason Bundle goes in under the extra key reason. Its action becomes type and its
		// msgid becomes target.
		Robolectric.buildActivity(AppActivity.class, launch).setup();
		assertEquals("{\"type\":\"showMessage\",\"target\":7}", NativeAPI.startDirectJump());
	}

	@Test
	public void launchReasonsOfEachKind() {
		// With no reason, the type is the text null and the target is 0.
		assertEquals("{\"type\":\"null\",\"target\":0}", NativeAPI.startDirectJump());
		app.bReason = reason("setting-disablePullPush");
		// A setting action passes its name through, but the target stays 0, unlike showMessage,
		// which gave 7.
		assertEquals("{\"type\":\"setting-disablePullPush\",\"target\":0}", NativeAPI.startDirectJump());
		app.bReason = reason("open");
		// The action open is reported as none.
		assertEquals("{\"type\":\"none\",\"target\":0}", NativeAPI.startDirectJump());
	}

	@Test
	public void cacheIsClearedOnlyWhenANewVersionIsInstalled() throws Exception {
		File kept = new File(Unzipper.gameFiles, "game/a.js");
		kept.getParentFile().mkdirs();
		Files.writeString(kept.toPath(), "go()");
		// When the current version is already recorded, the game files are kept.
		app.clearCacheIfNewInstall();
		assertTrue(kept.exists());
		File version = new File(AppActivity.dirApp(), "app.version");
		// A different recorded version string deletes the game files and rewrites app.version with
		// the current version.
		Files.writeString(version.toPath(), "0#0.9");
		app.clearCacheIfNewInstall();
		assertFalse(kept.exists());
		assertEquals(NativeAPI.getAppVer(), Files.readString(version.toPath()));
	}

	@Test
	public void zipIsUnpackedWithItsFolders() throws Exception {
		File zip = new File(app.getCacheDir(), "game.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// An entry that climbs out of the target folder must not be written beside it.
			out.putNextEntry(new ZipEntry("../outside.js"));
			out.closeEntry();
			// A folder entry with no closeEntry before the next entry. Unzipping must still create
			// the folder and the file inside it.
			out.putNextEntry(new ZipEntry("game/"));
			out.putNextEntry(new ZipEntry("game/index.html"));
			out.write("<html>".getBytes());
			out.closeEntry();
		}
		NativeAPI.unzip(zip, Unzipper.gameFiles);
		assertEquals("<html>", Files.readString(new File(Unzipper.gameFiles, "game/index.html").toPath()));
		assertFalse(new File(Unzipper.gameFiles.getParentFile(), "outside.js").exists());
	}

	@Test
	public void safeAreaFlagsChooseWhichInsetsThePageKeeps() {
		NativeAPI.openAndriodWebView("https://example.com/");
		settle();
		AppActivity.WebviewWrapper wrapper = app.currentWrapperWebView();
		// Robolectric's web view has no engine to lay it out: a plain view beside it shows where the page goes
		View probe = new View(app);
		wrapper.addView(probe);
		// The cutout is 10 left, 20 top, 30 right and 40 bottom. In portrait, the probe is inset
		// on each side by these amounts.
		DisplayCutout cutout = new DisplayCutout(Insets.of(10, 20, 30, 40), null, null, null, null);
		wrapper.dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(cutout).build());
		wrapper.requestLayout();
		settle();
		assertEquals(10, probe.getLeft());
		assertEquals(20, probe.getTop());
		assertEquals(wrapper.getWidth() - 30, probe.getRight());
		assertEquals(wrapper.getHeight() - 40, probe.getBottom());
		// In landscape the page keeps none of these insets on the left, top or bottom. The right
		// edge is not checked.
		RuntimeEnvironment.setQualifiers("+land");
		wrapper.requestLayout();
		settle();
		assertEquals(0, probe.getLeft());
		assertEquals(0, probe.getTop());
		assertEquals(wrapper.getHeight(), probe.getBottom());
	}

	@Test
	public void contentShrinksForTheKeyboardAndGrowsBack() {
		View content = frames();
		int full = content.getHeight();
		// A display 200 px shorter acts as an open keyboard, and the layout listener sets the
		// content height to match it.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(full - 200);
		content.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(full - 200, content.getLayoutParams().height);
		// Once the display height is restored, the content grows back to its full height.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(full);
		content.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(full, content.getLayoutParams().height);
	}
}
