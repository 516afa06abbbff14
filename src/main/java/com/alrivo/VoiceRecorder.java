/*
 * Keeps the activity and the voice recording folder in static fields. init may ask for
 * RECORD_AUDIO. The activity's permission answer should reach onRequestPermissionsResult, which
 * only logs each permission as granted or denied, pairing names and results up to the shorter
 * array.
 */
package com.alrivo;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;

import org.cocos2dx.javascript.AppActivity;

public class VoiceRecorder {
	private static Activity activity;
	private static String storageDir;

	public static void init(Activity activity, boolean requestPermission) {
		VoiceRecorder.activity = activity;
		if (requestPermission && activity.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, AppActivity.RequestCodeAudioRecording);
		}
	}

	public static void setStorageDir(String path) {
		// mkdirs returns false rather than throwing when the folder exists or cannot be made; the
		// path is stored either way.
		new File(path).mkdirs();
		storageDir = path;
	}

	public static String getStorageDir() {
		return storageDir;
	}

	public static void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			Log.i(NativeAPI.tag, permissions[i] + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " granted" : " denied"));
		}
	}
}
