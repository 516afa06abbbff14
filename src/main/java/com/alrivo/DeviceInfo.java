/*
 * Builds a JSON string of the device's manufacturer, brand, model, Android release name and SDK
 * level, read from android.os.Build.
 */
package com.alrivo;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
	public static String getInfo() throws JSONException {
		JSONObject info = new JSONObject();
		info.put("manufacturer", Build.MANUFACTURER);
		info.put("brand", Build.BRAND);
		info.put("model", Build.MODEL);
		info.put("release", Build.VERSION.RELEASE);
		info.put("sdk", Build.VERSION.SDK_INT);
		return info.toString();
	}
}
