/*
 * Sends the game a JSON array of name and phone pairs, one per row of the contacts phone table, as
 * a single-quoted script argument. read stores the activity statically, then sends at once when
 * READ_CONTACTS is held or asks for it otherwise. The activity must pass the answer to
 * onRequestPermissionsResult, which reuses that stored activity to send, or tells the game the
 * permission was denied.
 */
package com.alrivo;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ContactInfo {
	private static Activity activity;

	public static void read(Activity activity) {
		ContactInfo.activity = activity;
		if (activity.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			send();
		} else {
			activity.requestPermissions(new String[] {Manifest.permission.READ_CONTACTS}, AppActivity.RequestCodeContactInfo);
		}
	}

	public static void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			send();
		} else {
			NativeAPI.evalGL(JsScripts.jsPrefix + "onContactInfoFailed('permission denied')");
		}
	}

	private static void send() {
		JSONArray contacts = new JSONArray();
		String[] projection = {Phone.DISPLAY_NAME, Phone.NUMBER};
		// Columns 0 and 1 follow the projection order, and try-with-resources closes the cursor
		// even if reading fails.
		try (Cursor cursor = activity.getContentResolver().query(Phone.CONTENT_URI, projection, null, null, null)) {
			while (cursor.moveToNext()) {
				Map<String, String> contact = new HashMap<>();
				contact.put("name", cursor.getString(0));
				contact.put("phone", cursor.getString(1));
				contacts.put(new JSONObject(contact));
			}
		}
		NativeAPI.evalGL(JsScripts.jsPrefix + "onContactInfo('" + escape(contacts.toString()) + "')");
	}

	static String escape(String text) {
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again; Ann O'Neil becomes Ann O\'Neil inside the quoted call.
		return text.replace("\\", "\\\\").replace("'", "\\'");
	}
}
