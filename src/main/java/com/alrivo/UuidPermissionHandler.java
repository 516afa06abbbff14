/*
 * Derives a stable UUID from the telephony device id, or from the Android ID when that id is null
 * or not allowed, and publishes it in a static field. requestUuid runs the lookup on
 * NativeAPI.executor when READ_PHONE_STATE is held, or else asks for it on the UI thread. The
 * activity must pass the answer to onRequestPermissionsResult. Every path ends in finish, which
 * wakes threads waiting on the NativeAPI class monitor, then, if report was set, passes the UUID
 * or an error to NativeAPI.onUUID.
 */
package com.alrivo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.cocos2dx.javascript.AppActivity;

public class UuidPermissionHandler {
	public static UUID uuid;
	private static boolean report;

	public static void requestUuid(boolean report) {
		UuidPermissionHandler.report = report;
		final AppActivity activity = NativeAPI.appActivity;
		if (activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			NativeAPI.executor.execute(UuidPermissionHandler::findUuid);
		} else {
			activity.runOnUiThread(() -> {
				activity.requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, AppActivity.RequestCodeUUID);
			});
		}
	}

	public static void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			NativeAPI.executor.execute(UuidPermissionHandler::findUuid);
		} else {
			finish("permission denied");
		}
	}

	private static void findUuid() {
		String error = null;
		try {
			// nameUUIDFromBytes yields a version 3 name-based UUID, so the same device id always
			// maps to the same UUID.
			uuid = UUID.nameUUIDFromBytes(deviceId().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			Log.e(NativeAPI.tag, "can not get device id", e);
			error = "no device id";
		}
		finish(error);
	}

	private static String deviceId() {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) NativeAPI.appActivity.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (SecurityException e) {
			Log.i(NativeAPI.tag, "telephony device id not allowed: " + e.getMessage());
		}
		if (id == null) {
			id = Settings.Secure.getString(NativeAPI.appActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	private static void finish(String error) {
		synchronized (NativeAPI.class) {
			NativeAPI.class.notifyAll();
		}
		if (report) {
			if (error == null) {
				NativeAPI.onUUID(uuid.toString(), null);
			} else {
				NativeAPI.onUUID("", error);
			}
		}
	}
}
