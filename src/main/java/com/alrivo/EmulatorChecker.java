/*
 * Guesses whether the app runs on an emulator by matching Build fingerprint, brand, device, model,
 * manufacturer and hardware against emulator markers. Any single match gives true, and the
 * constructor keeps nothing.
 */
package com.alrivo;

import android.os.Build;

import org.cocos2dx.javascript.AppActivity;

public class EmulatorChecker {
	public EmulatorChecker(AppActivity activity) {
	}

	public boolean isEmulator() {
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.BRAND.startsWith("generic")
				|| Build.DEVICE.startsWith("generic")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.startsWith("sdk_gphone")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| Build.HARDWARE.contains("goldfish")
				|| Build.HARDWARE.contains("ranchu");
	}
}
