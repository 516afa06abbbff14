/*
 * Keeps the battery charge as a percentage in a static field. A receiver on the application
 * context recomputes it on each battery change. register also feeds it the sticky broadcast that
 * registration returns, so getPercent has a value at once.
 */
package com.alrivo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryUtils {
	private static float percent;

	private static final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			update(intent);
		}
	};

	public static void register(Activity activity) {
		Intent sticky = activity.getApplicationContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (sticky != null) {
			update(sticky);
		}
	}

	public static float getPercent() {
		return percent;
	}

	private static void update(Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Float math keeps the fraction: level 21 of scale 50 gives 21 * 100 / 50 = 42.0.
		percent = level * 100f / scale;
	}
}
