/*
 * initCache queues one task on the given executor. The task calls clearCacheIfNewInstall, creates
 * Unzipper.gameFiles, and runs copyAndUnzip from the app assets into the files folder, printing an
 * IOException rather than throwing it.
 */
package org.cocos2dx.javascript;

import com.alrivo.Unzipper;

import java.io.IOException;
import java.util.concurrent.ScheduledExecutorService;

class ManagerLocal {
    static void initCache(ScheduledExecutorService executor) {
        executor.execute(() -> {
            AppActivity app = AppActivity.app;
            app.clearCacheIfNewInstall();
            Unzipper.gameFiles.mkdirs();
            try {
                AppActivity.copyAndUnzip(app.getAssets(), app.getFilesDir());
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }
}
