// The start: Robolectric, the host here, launches the app as Android's launcher would. Run by README's start command.
package org.cocos2dx.javascript;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() {
        // Sends the app's log to the console.
        ShadowLog.stream = System.out;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Brings the activity up to visible, as a launcher start would.
        Robolectric.buildActivity(AppActivity.class, launcher).create().start().resume().visible();
        // Runs work posted to the main thread, so it happens before the test returns.
        ShadowLooper.idleMainLooper();
    }
}
