package com.alrivo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

// Launches the app as Android would, in the state of a new process, and reads what it tells the game.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected AppActivity app;
	protected ActivityController<AppActivity> controller;

	/**
	 * Static state lives across tests in one JVM, so it is reset before each launch.
	 */
	@Before
	public void launch() {
		NativeAPI.floatWindowLayout = null;
		NativeAPI.gpsUtils = null;
		NativeAPI.api = null;
		NativeAPI.tempValue.clear();
		UuidPermissionHandler.uuid = null;
		JsScripts.appId = "";
		AppActivity.orientationLobby = 3;
		AppActivity.jsScheme = "";
		controller = Robolectric.buildActivity(AppActivity.class, launchIntent()).setup();
		app = controller.get();
		settle();
		// Drops activities started by launch so tests see only their own.
		shadowOf(app).clearNextStartedActivities();
	}

	protected Intent launchIntent() {
		return new Intent(Intent.ACTION_MAIN);
	}

	/** Runs the main looper until the app's background work is done: until every pool thread is free at once. */
	protected static void settle() {
		// Each core thread parks at the barrier. Once all wait there, none is still running
		// earlier work.
		int threads = ((ThreadPoolExecutor) NativeAPI.executor).getCorePoolSize();
		// One extra party for this thread, to release them.
		CyclicBarrier free = new CyclicBarrier(threads + 1);
		for (int i = 0; i < threads; i++) {
			NativeAPI.executor.execute(() -> await(free));
		}
		// The main looper runs meanwhile, as pool tasks may wait on the UI thread.
		waitFor(() -> free.getNumberWaiting() == threads);
		// Releases the parked pool threads.
		await(free);
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
	}

	static void await(CyclicBarrier barrier) {
		try {
			barrier.await();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	protected static void waitFor(BooleanSupplier done) {
		// Gives up after 20 seconds, polling every 10 ms.
		long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).runToEndOfTasks();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}

	/** Calls what blocks until the UI thread answers from another thread, as the game's thread does. */
	protected static <T> T offMain(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		new Thread(task).start();
		// Polling runs the main looper, so the UI thread can answer the blocked call.
		waitFor(task::isDone);
		return task.get();
	}

	/** The scripts that the app handed the engine. */
	protected static String js() {
		// One log line under tag evalString per script.
		return ShadowLog.getLogsForTag("evalString").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
	}

	protected ViewFlipper frames() {
		return (ViewFlipper) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
	}

	protected ShadowWebView web() {
		return shadowOf(app.webview());
	}
}
