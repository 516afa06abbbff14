/*
 * Hosts a Cocos2d-x game activity and lays an in-app WebView over it inside the engine's frame
 * container. The displayed child of that container switches between a splash image, the game view
 * and the web page. openWebView stores a per-page UrlConfig, then, in a task posted to the
 * WebView, chooses local or network loading, applies settings and shows the page. The page-load
 * callbacks and closeWebView set the screen orientation from that config and from the lobby
 * default. Static fields such as app, orientationLobby and uploadMessage are shared, so onCreate
 * must run before any static helper that uses app. Lifecycle, activity-result and permission
 * callbacks go to SDKWrapper or to the helper that owns each request code.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.WindowInsetsCompat;

import com.alrivo.NativeAPI;
import com.alrivo.VoiceRecorder;
import com.alrivo.UuidPermissionHandler;
import com.alrivo.JsBridge;
import com.alrivo.LocalWebResourceRouter;
import com.alrivo.GpsUtils;
import com.alrivo.ContactInfo;
import com.alrivo.JsScripts;
import com.nb.yjy175.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;

public class AppActivity extends Cocos2dxActivity {
    private static final String tag = "App";
    /**
     * Lobby orientation code read by setOrientationLobby: 1 or 2 means portrait, 3 or 4 means
     * landscape, and anything else is logged and ignored. It starts at 3, so the lobby is
     * landscape until setOrientationLobbyDefault changes it.
     */
    public static int orientationLobby = 3;
    /**
     * Set at the very start of onCreate. Every static helper below dereferences it, so none of
     * them may be called before the activity is created.
     */
    public static AppActivity app;
    /**
     * URL prefix that shouldOverrideUrlLoading hands to the JS side instead of loading. While it
     * stays empty, the length check there turns that branch off.
     */
    public static String jsScheme = "";

    /**
     * Set to true only after copyAndUnzip has unpacked the bundled test archive. openWebView then
     * uses it to decide whether the marker URL is served from local files.
     */
    public static boolean testWebViewFromLocal;
    public static File dirTestWebView;

    /**
     * Same effect as setOrientationLandscape: sensor landscape, which allows both landscape
     * rotations.
     */
    @Deprecated
    public static void closeOrientation() {
        app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Returns the single WebView held by the wrapper. This throws if addWebView has not yet
     * created the wrapper.
     */
    public WebView webview() {
        return currentWrapperWebView().wv;
    }

    /**
     * Copies the asset res/webviewTest.zip into filesDir and unpacks it into filesDir/test. If the
     * asset is missing, the FileNotFoundException makes it return quietly, leaving
     * testWebViewFromLocal false and dirTestWebView unset. Other IO errors propagate to the
     * caller.
     */
    public static void copyAndUnzip(AssetManager mgr, File filesDir) throws IOException {
        final String testZip = "webviewTest.zip";
        File testZipFile = new File(filesDir, testZip);
        try {
            NativeAPI.copy(mgr, "res/" + testZip, testZipFile);
        } catch (FileNotFoundException e) {
            return;
        }
        // mkdirs creates any missing parent directories, so the unzip target exists before
        // NativeAPI.unzip writes into it.
        dirTestWebView = new File(filesDir, "test");
        if (!dirTestWebView.exists()) {
            dirTestWebView.mkdirs();
        }
        NativeAPI.unzip(testZipFile, dirTestWebView);
        testWebViewFromLocal = true;
    }

    /**
     * Recursively empties a directory: files are deleted, and each subdirectory is emptied first
     * and then removed, because File.delete fails on a non-empty directory. The directory passed
     * in is not deleted itself. Any error is printed and stops the walk.
     */
    static void delete(File f) {
        if (f == null)
            return;
        File[] fs = f.listFiles();
        try {
            for (File sub : fs) {
                if (sub.isFile()) {
                    sub.delete();
                } else if (sub.isDirectory()) {
                    delete(sub);
                    sub.delete();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code for the WebView file chooser. onActivityResult routes its result to
     * uploadMessage.
     */
    public static final int REQUEST_SELECT_FILE = 1000;
    /**
     * Permission request codes. onRequestPermissionsResult dispatches on them, and each value
     * belongs to one helper.
     */
    public final static int RequestCodeUUID = 1;
    public final static int RequestCodeAudioRecording = 2;
    public final static int RequestCodeLocation = 3;
    public final static int RequestCodeContactInfo = 4;


    /**
     * Request code used by pickImage. Its result is passed to NativeAPI.onImageChosen.
     */
    public static final int REQUEST_choose_image = 1001;
    /**
     * Pending WebView file-chooser callback. It must be answered exactly once, with the chosen
     * URIs or null, and is then cleared so the next chooser can be opened.
     */
    public static ValueCallback<Uri[]> uploadMessage;

    /**
     * With galleryOnly, a chooser over ACTION_GET_CONTENT for images is shown, and an ACTION_PICK
     * from the media store is added as an extra initial option. Otherwise only openable image
     * content is offered. In both cases the result comes back with REQUEST_choose_image.
     */
    public void pickImage(boolean galleryOnly) {
        Intent i;
        if (galleryOnly) {
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            i = Intent.createChooser(galleryIntent, "Select Image");
            i.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
        } else {
            Intent getContentI = new Intent(Intent.ACTION_GET_CONTENT);
            getContentI.addCategory(Intent.CATEGORY_OPENABLE);
            getContentI.setType("image/*");
            i = Intent.createChooser(getContentI, "Image Chooser");
        }
        startActivityForResult(i, REQUEST_choose_image);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(tag, "requestCode:" + requestCode);
        // The SDK layer sees every result first, whatever the request code, before the local cases
        // below.
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SELECT_FILE) {
            // No file chooser is waiting, so there is no callback to answer.
            if (uploadMessage == null)
                return;
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                results = NativeAPI.getResults(data);
            }
            // A cancelled or failed pick still delivers null. That ends the WebView's pending file
            // input, which otherwise could not start another chooser.
            uploadMessage.onReceiveValue(results);
            uploadMessage = null;
        } else if (requestCode == REQUEST_choose_image) {
            NativeAPI.onImageChosen(resultCode, data);
        } else {
            Log.i(tag, "unknown requestCode:" + requestCode);
        }
    }

    /**
     * Maps the display rotation to a name. ROTATION_270, and any other value, falls into the
     * default reverse-landscape case.
     */
    public String getScreenOrientation(Context context) {
        String orientation;
        /*determine our orientation based on rotation*/
        switch (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation()) {
            case Surface.ROTATION_0:
                orientation = "SCREEN_ORIENTATION_PORTRAIT";
                break;
            case Surface.ROTATION_180:
                orientation = "SCREEN_ORIENTATION_REVERSE_PORTRAIT";
                break;
            case Surface.ROTATION_90:
                orientation = "SCREEN_ORIENTATION_LANDSCAPE";
                break;
            default:
                orientation = "SCREEN_ORIENTATION_REVERSE_LANDSCAPE";
                break;
        }
        return orientation;
    }

    /**
     * Classifies the current display size rather than the rotation. Taller than wide gives 1
     * (portrait), wider than tall gives 2, and a square display gives 3. For example, 1080x2340
     * gives 1, and 2340x1080 gives 2. WebviewWrapper.onLayout relies on 1 meaning portrait.
     */
    public int getScreenOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        int orientation;
        if (width == height) {
            orientation = 3;
        } else if (width < height) {
            orientation = 1;
        } else {
            orientation = 2;
        }
        return orientation;
    }

    public static void setOrientationPortrait() {
        app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void setOrientationLandscape() {
        app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Deprecated
    public static void setOrientation() {
        setOrientationFree();
    }

    /**
     * FULL_SENSOR lets the sensor pick any of the four rotations. This is the orientation used for
     * "free" mode (code 3) in orientationChange.
     */
    public static void setOrientationFree() {
        app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    /**
     * 按大厅的默认方向切换屏幕.
     */
    public static void setOrientationLobby() {
        try {
            // Cases 1 and 2 fall through to portrait, and 3 and 4 to landscape. The thrown
            // exception only reports an unknown code through the catch below, and the requested
            // orientation stays as it was.
            switch (orientationLobby) {
                case 1:
                case 2://both vertical
                    setOrientationPortrait();
                    break;
                case 3:
                case 4://both landscape
                    setOrientationLandscape();
                    break;
                default:
                    throw new Exception("lobby orientation:" + orientationLobby);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Bundle stored under "reason" in the launch intent's extras. It stays null when the intent
     * carries no extras.
     */
    public Bundle bReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so static helpers reached during engine start-up already
        // find the activity.
        app = this;
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Bundle extras = in.getExtras();
        if (extras == null) {
            Log.i(tag, "extras is null");
        } else {
            bReason = extras.getBundle("reason");
        }
        NativeAPI.appActivity = this;
        // When this activity is not the root of its task, only the static references are set. SDK,
        // native, view and cache initialisation are all skipped.
        if (!this.isTaskRoot()) {
            return;
        }
        SDKWrapper.getInstance().init(this);
        NativeAPI.Init(this);
        initView();

        // Order matters: initView needs the engine's frame container created by super.onCreate,
        // and the cache is set up on NativeAPI's executor only after NativeAPI.Init.
        AndroidBug5497Workaround.assistActivity(this);
        ManagerLocal.initCache(NativeAPI.executor);
        // For landscape lobby codes on API 28 and above, the window draws under a translucent
        // status bar and extends into short-edge display cutouts. WebviewWrapper then keeps
        // content clear of the cutout with its safe insets.
        if ((orientationLobby == 3 || orientationLobby == 4) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Diagnostic only: logs the cutout mode and the wrapper's margins and bounds, and changes
     * nothing.
     */
    private void webviewCutout() {
        Log.i(tag, "cutout onPortrait:" + getScreenOrientation());
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.i(tag, ">=P cutoutMode:" + lp.layoutInDisplayCutoutMode);
            WebviewWrapper wrapper = currentWrapperWebView();
            if (wrapper != null) {
                View v = wrapper;
                Log.i(tag, "v class:" + v.getClass().getName());
                ViewGroup.LayoutParams vlp = v.getLayoutParams();
                if (vlp instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams fvlp = (FrameLayout.LayoutParams) vlp;
                    Log.i(tag, "margin:" + fvlp.topMargin + " " + fvlp.rightMargin + " " + fvlp.bottomMargin + " " + fvlp.leftMargin + " w:" + fvlp.width + " h:" + fvlp.height + " v:(" + v.getLeft() + "," + v.getTop() + "),(" + v.getWidth() + "," + v.getHeight() + ")");
                }
            }
        } else {
            Log.i(tag, "<P ");
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {

        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
        // The logging runs on the UI thread because it reads view layout state.
        app.runOnUiThread(() -> {
            Log.i(tag, "config changed");
            app.webviewCutout();
        });
    }

    /**
     * Adds the splash image as the next child of the frame container and shows it. Its bitmap is
     * decoded from the path given by NativeAPI.pathToImageBG, and the app icon is used when that
     * file is missing.
     */
    private void initView() {
        sSplashBgImageView = new ImageView(this);
        try {
            sSplashBgImageView.setImageBitmap(BitmapFactory.decodeFile(NativeAPI.pathToImageBG()));
        } catch (FileNotFoundException e) {
            sSplashBgImageView.setImageResource(R.drawable.icon);
        }
        // The child count taken before addView is exactly the index the splash receives, which
        // hideSplash later compares against.
        idxSplash = mFrameLayout0.getChildCount();
        mFrameLayout0.addView(sSplashBgImageView);
        mFrameLayout0.setDisplayedChild(idxSplash);
    }

    /**
     * A FrameLayout holding one WebView. It insets its children by the display-cutout safe area on
     * whichever sides the current UrlConfig allows, and it owns the page-load and file-chooser
     * clients.
     */
    public class WebviewWrapper extends FrameLayout {
        /**
         * Per-page settings captured by openWebView, which the page callbacks and
         * orientationChange read back while that page is shown.
         */
        private class UrlConfig {
            final long createdAt = System.currentTimeMillis();
            /**
             * 240 is 0xF0. The portrait nibble is 0, so every portrait inset is applied; the
             * landscape nibble is 15, so every landscape inset is ignored. Within a nibble, bit 1
             * is top, 2 is right, 4 is bottom and 8 is left.
             */
            int safeAreaFlags = 240;//low 4 bits: portrait, high 4 bits: landscape; a set bit ignores that side's safe inset
            int screenOrientation;// 1:portrait, 2:landscape, 3:free
            // when orientationChange() runs: 1 on page start, 2 after loading starts, 3 before loading, 4 right away
            int orientationMode;
            boolean closeFloatOnLoad;
            final ArrayList<String> allowedUrls = new ArrayList<String>();
            /**
             * Reset to true at the start of every shouldOverrideUrlLoading call, and lowered there
             * by some of its branches.
             */
            boolean interceptPending = true, interceptEnabled = true;

        }

        /**
         * Config of the page currently shown. Replaced by each openWebView call.
         */
        private UrlConfig urlConfig;
        /**
         * Earlier configs pushed aside by openWebView, kept in call order.
         */
        ArrayList<UrlConfig> users = new ArrayList<UrlConfig>();
        PageLoadWebViewClient wvClientLocal;
        FileChooserChromeClient chromeClient;
        public WebView wv;
        public WebView aWebView;
        public JsBridge jsCallNative;
        /**
         * Safe insets from the last display cutout reported to onApplyWindowInsets, in pixels.
         * They stay 0 until a cutout is seen.
         */
        int safe_bottom;
        int safe_left;
        int safe_right;
        int safe_top;

        /**
         * Sizes the WebView to the full display metrics in pixels instead of leaving it to match
         * the parent. onLayout then places it inside the safe-area bounds.
         */
        WebviewWrapper() {
            super(AppActivity.this);
            wv = new WebView(AppActivity.this);
            aWebView = wv;
            DisplayMetrics displayMetrics = getScreenSize();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.width = displayMetrics.widthPixels;
            params.height = displayMetrics.heightPixels;
            wv.setLayoutParams(params);
            addView(wv);
        }

        DisplayMetrics getScreenSize() {
            // 获取屏幕分辨率
            WindowManager wm = (WindowManager) AppActivity.this.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            return dm;
        }

        /**
         * Must run once before any page is opened. It installs the JS bridge under the name
         * JScallNative and the two clients that the rest of the wrapper depends on. The
         * file-access and cache flags set here are defaults that openWebView overrides for each
         * page.
         */
        public void init() {
            WebSettings webSettings = aWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            //设置与Js交互的接口
            jsCallNative = new JsBridge(AppActivity.this);
            aWebView.addJavascriptInterface(jsCallNative, "JScallNative");

            // 开启 DOM storage API 功能
            webSettings.setDomStorageEnabled(true);

            webSettings.setBlockNetworkImage(false);//解决图片不显示

            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setUserAgentString(webSettings.getUserAgentString() + " CocosCreator/1.8.2");
            webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
            webSettings.setAppCachePath(AppActivity.this.getCacheDir().getAbsolutePath());
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                // Third-party cookie acceptance is a per-WebView setting, so it is applied to this
                // instance specifically.
                cookieManager.setAcceptThirdPartyCookies(aWebView, true);
            }
            wvClientLocal = new PageLoadWebViewClient();
            aWebView.setWebViewClient(wvClientLocal);
            chromeClient = new FileChooserChromeClient();
            aWebView.setWebChromeClient(chromeClient);
        }

        @Override
        public WindowInsets onApplyWindowInsets(WindowInsets insets) {
            int sysTop = insets.getSystemWindowInsetTop();
            DisplayCutoutCompat cutout = WindowInsetsCompat.toWindowInsetsCompat(insets).getDisplayCutout();
            if (cutout != null) {
                safe_top = cutout.getSafeInsetTop();
                safe_right = cutout.getSafeInsetRight();
                safe_bottom = cutout.getSafeInsetBottom();
                safe_left = cutout.getSafeInsetLeft();
            }
            String msg = "onLayout top: insets sys:" + sysTop + " safe:" + safe_top;
            Log.i(tag, msg + " left:" + insets.getSystemWindowInsetLeft() + " safe:" + safe_left);
            return insets;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int o = AppActivity.this.getScreenOrientation();
            int c = getChildCount();
            Log.i(tag, "onLayout children#:" + c + " changed:" + changed + "(" + left + "," + top + ")(" + right + "," + bottom + ")  safe:(" + safe_top + "," + safe_right + "," + safe_bottom + "," + safe_left + ")" + o);
            int cutFlags;
            if (o == 1) {
                //port
                cutFlags = urlConfig.safeAreaFlags & 15;
            } else {
                // Unsigned shift keeps only the landscape nibble: 240 >>> 4 is 15.
                cutFlags = urlConfig.safeAreaFlags >>> 4;
            }
            // A set bit zeroes that side's inset; a clear bit applies the cutout inset for that
            // side.
            int t = (cutFlags & 1) == 0 ? safe_top : 0, r = (cutFlags & 2) == 0 ? safe_right : 0, b = (cutFlags & 4) == 0 ? safe_bottom : 0, l = (cutFlags & 8) == 0 ? safe_left : 0;
            for (int i = 0; i < c; i++) {
                View v = getChildAt(i);
                Log.i(tag, "child #" + i + "/" + c + " before change:(" + v.getLeft() + "," + v.getTop() + ")(" + v.getWidth() + "," + v.getHeight() + ")");
                v.layout(left + l, top + t, right - r, bottom - b);
            }
        }

        /**
         * URLEncoder escapes every character outside letters, digits and .-*_, including quotes.
         * The URL can therefore sit inside a single-quoted JS string literal passed to
         * setOnJSCallback in the GL context. If encoding fails, an empty string is sent.
         */
        public void setOnJSCallback(String url) {
            String func = "setOnJSCallback";
            String encodedUrl = "";
            try {
                encodedUrl = URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            String scriptFmt = "'" + encodedUrl + "'";
            String jsScript = JsScripts.bridgeScript + func + "(" + scriptFmt + ")";
            NativeAPI.evalGL(jsScript);
        }

        /**
         * Returns 0 on success, -1 when the code is outside 1..3, and -2 if applying the new
         * orientation throws. The stored code also takes effect on the next page-load callback.
         */
        public int setOrientation(final int screenOrientation) {
            int r = -1;//illegal parameter
            if (screenOrientation < 1 || screenOrientation > 3) {
            } else {
                r = -2;//fail in evaluating
                try {
                    urlConfig.screenOrientation = screenOrientation;
                    orientationChange();
                    r = 0;
                } catch (Throwable th) {
                }
            }
            return r;
        }

        public void closeWebView() {
            // compareAndSet lets only one close proceed per open, so repeated back presses or URL
            // triggers do not hide the view twice.
            if (webViewIsShown.compareAndSet(true, false)) {
                try {
                    if (aWebView != null) {

                        final WebviewWrapper wrapper = this;
                        // View switching and the orientation request run on the UI thread. The
                        // lobby orientation is restored after the web page is hidden.
                        AppActivity.this.runOnUiThread(() -> {
                            NativeAPI.closeFloatWindow();
                            wrapper.activity().hideWebView();
                            setOrientationLobby();
                        });
                        aWebView.post(() -> {
                            // Loading about:blank clears the page. Both page-load callbacks skip
                            // that URL, so it does not trigger orientation changes or the
                            // page-finished scripts.
                            wrapper.aWebView.loadUrl("about:blank");
                        });
                    }
                } catch (Exception e) {
                    Log.d(tag, e.toString());
                }
            }

        }

        public void openWebView(boolean isFileSystem, String parentPath, String url, boolean closeFloatOnLoad, int screenOrientation, int orientationMode,
                                boolean loadWithOverviewMode, boolean useWideViewPort, int initialScale, boolean builtInZoomControls, boolean zoomControls
                , int safeAreaFlags) {
            // The new config replaces the current one at once, before the posted load runs. The
            // posted task reads urlConfig when it runs, so a second call before that uses the
            // newer config.
            UrlConfig tmp = new UrlConfig();
            tmp.safeAreaFlags = safeAreaFlags;
            if (urlConfig != null) {
                users.add(urlConfig);
            }
            urlConfig = tmp;
            urlConfig.closeFloatOnLoad = closeFloatOnLoad;
            urlConfig.screenOrientation = screenOrientation;
            urlConfig.orientationMode = orientationMode;
            // Mode 4 applies the orientation right away, on the calling thread.
            if (urlConfig.orientationMode == 4) {
                orientationChange();
            }

            // This fixed marker URL is always shown with zoom controls, and from local files only
            // when the test archive was unpacked by copyAndUnzip.
            if (url.contains("6d11edb2-60ba-408b-8501-abc100f1b7fe")) {
                isFileSystem = testWebViewFromLocal;
                builtInZoomControls = true;
            }
            webViewIsShown.set(true);
            try {
                // Final copies of the reassigned parameters, because the lambda below can only
                // capture effectively final locals.
                boolean doLocal = isFileSystem;
                boolean allowZoom = builtInZoomControls;

                aWebView.post(() -> {
                    String realUrl = url;
                    if (urlConfig.orientationMode == 3) {
                        orientationChange();
                    }
                    Log.i(tag, "url:" + realUrl);
                    // The route is cleared for every load, so a network page never goes through
                    // the interceptor of an earlier local page.
                    wvClientLocal.route = null;
                    WebSettings settings = aWebView.getSettings();
                    if (doLocal) {
                        if (realUrl.contains("6d11edb2-60ba-408b-8501-abc100f1b7fe")) {
                            File f = new File(dirTestWebView, "index.html");
                            realUrl = "file://" + f.getAbsolutePath();
                        } else {
                            // An empty parentPath means the route key is derived from the URL
                            // itself; otherwise parentPath is the key. The resolver may rewrite
                            // the URL, and the stored route then serves the page's requests in
                            // shouldInterceptRequest.
                            String key = parentPath.isEmpty() ? LocalWebResourceRouter.keyFromUrl(realUrl) : parentPath;
                            LocalWebResourceRouter.ResolvedRoute resolved = LocalWebResourceRouter.resolve(key);
                            realUrl = resolved.resolver.rewriteUrl(realUrl);
                            wvClientLocal.route = resolved;
                        }

                        Log.i(tag, "url:" + realUrl);
                        settings.setAllowFileAccess(true);//需要本地中转
                        settings.setAppCacheEnabled(false);
                        settings.setAllowUniversalAccessFromFileURLs(true);
                    } else {
                        // Network pages get file access and universal file-URL access turned off,
                        // and use the app cache instead.
                        settings.setAllowFileAccess(false);
                        settings.setAllowUniversalAccessFromFileURLs(false);
                        settings.setAppCacheEnabled(true);
                    }
                    settings.setBuiltInZoomControls(allowZoom);
                    if (allowZoom) {
                        settings.setDisplayZoomControls(zoomControls);
                    }

                    settings.setUseWideViewPort(useWideViewPort);
                    settings.setLoadWithOverviewMode(loadWithOverviewMode);
                    // A negative initialScale leaves the WebView's default scaling untouched.
                    if (initialScale >= 0) {
                        aWebView.setInitialScale(initialScale);
                    }
                    aWebView.loadUrl(realUrl);
                    // The page is shown right after loadUrl is issued, without waiting for it to
                    // finish. Mode 2 then applies the orientation.
                    app.showWebView();
                    NativeAPI.showFloatWindow();
                    if (urlConfig.orientationMode == 2) {
                        orientationChange();
                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        private AppActivity activity() {
            return AppActivity.this;
        }

        /**
         * Maps the config's code to a requested orientation: 1 portrait, 2 landscape, 3 free. Any
         * other value leaves the orientation unchanged.
         */
        void orientationChange() {
            if (urlConfig.screenOrientation == 1) {
                setOrientationPortrait();
            } else if (urlConfig.screenOrientation == 3) {
                setOrientationFree();
            } else if (urlConfig.screenOrientation == 2) {
                setOrientationLandscape();
            }
        }

        class FileChooserChromeClient extends WebChromeClient {
            @Override
            public boolean onShowFileChooser(WebView mWebView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // A chooser request that is still open is answered with null before being
                // replaced, so the earlier callback is not left waiting.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;

                // Offers only openable image content, whatever accept types the page asked for.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");

                try {
                    AppActivity.this.startActivityForResult(Intent.createChooser(intent,
                            "Image Chooser"), REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // No app can handle the chooser. Returning false tells the WebView the request
                    // was not taken, so the callback is dropped here and not answered later.
                    uploadMessage = null;
                    return false;
                }
                return true;
            }

        }

        class PageLoadWebViewClient extends WebViewClient {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("AndroidView", "开始加载" + url);

                // Mode 1 applies the orientation as each real page starts.
                if (urlConfig.orientationMode == 1) {
                    if (!"about:blank".equals(url))//the blank page is loaded when the webview closes
                    {
                        orientationChange();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if ("about:blank".equals(url)) {
                    return;
                }
                // After every finished page other than about:blank, the config's orientation is
                // re-applied whatever the mode. The engine-side scripts then set the platform and
                // hide the loading indicator.
                orientationChange();
                if (urlConfig.closeFloatOnLoad) {
                    NativeAPI.closeFloatWindow();
                }
                NativeAPI.eval("bk.anysdk.setPlatform('android');");
                NativeAPI.evalGL(JsScripts.bridgeScript + "hideLoading()");
            }

            /**
             * Set only for pages opened from local files. While it is null, every request goes to
             * the network.
             */
            LocalWebResourceRouter.ResolvedRoute route;

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (route != null) {
                    try {
                        String method = request.getMethod();
                        String url = request.getUrl().toString();
                        // A null resource, or any exception, returns null, and the WebView then
                        // fetches the request normally. The reason phrase is always "OK", whatever
                        // the status code.
                        LocalWebResourceRouter.ResourceResponse resource = route.resolver.resolve(method, url);
                        if (resource == null) {
                            return null;
                        }
                        WebResourceResponse webResponse = new WebResourceResponse(resource.mimeType, resource.encoding, resource.data);
                        webResponse.setStatusCodeAndReasonPhrase(resource.statusCode, "OK");
                        webResponse.setResponseHeaders(resource.headers);
                        return webResponse;
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("AndroidView", "开始拦截" + url);
                try {
                    urlConfig.interceptPending = true;
                    urlConfig.interceptEnabled = true;

                    // URLs under the JS scheme are handed to the JS side and not loaded. Returning
                    // true means the WebView does not load them.
                    if (url != null && AppActivity.jsScheme.length() > 0 && url.startsWith(AppActivity.jsScheme)) {
                        setOnJSCallback(url);
                        urlConfig.interceptPending = false;
                        urlConfig.interceptEnabled = false;
                        return true;
                    } else if (url.indexOf("api.gamehub.example") >= 0 && url.indexOf("back.lobby.example") >= 0) {
                        closeWebView();
                        return true;
                    } else if (url.indexOf("yicaigame.com") >= 0 || url.indexOf("568win.com") >= 0) {
                        setOrientationPortrait();
                        urlConfig.interceptPending = false;
                    }

                    // Any non-http(s) scheme is given to an external app through ACTION_VIEW. If
                    // no app handles it, the exception is caught below and false lets the WebView
                    // try the URL itself.
                    if (url != null && !url.startsWith("http:") && !url.startsWith("https:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        AppActivity.this.startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        }
    }


    int idxMain;

    /**
     * Records the index the wrapper will take in the frame container, then creates it, initialises
     * it and adds it. showWebView switches to that index.
     */
    public void addWebView() {
        idxWebView = mFrameLayout0.getChildCount();
        Log.i(tag, "#frames:webview:" + idxWebView);
        wvw = new WebviewWrapper();
        wvw.init();
        mFrameLayout0.addView(wvw);
    }

    public void removeWebView(WebView webview) {
        mFrameLayout0.removeView(webview);

    }

    WebviewWrapper wvw;
    /**
     * Both accessors return the one wrapper created by addWebView, or null before that.
     */
    public WebviewWrapper currentWrapperWebView() {
        return wvw;
    }

    public WebviewWrapper newWrapperWebView() {
        return wvw;
    }

    public JSONArray jsonArray;
    /**
     * True from openWebView until closeWebView. onBackPressed uses it to choose who handles the
     * back key.
     */
    AtomicBoolean webViewIsShown = new AtomicBoolean();

    int idxWebView;
    public static int iconSmallNotification() {
        return R.drawable.icon;
    }

    /**
     * Called before the lobby orientation is applied. It stores the lobby code read by
     * setOrientationLobby and passes the size to the edit box.
     */
    public static void setOrientationLobbyDefault(int lobby, boolean includeSystemNavigationBar, int w, int h) {
        orientationLobby = lobby;
        Cocos2dxEditBox.setSize(includeSystemNavigationBar, w, h);
    }

    /**
     * Remembers which child was displayed, so hideWebView can return to it. The web view then
     * slides in from the right.
     */
    public void showWebView() {
        mFrameLayout0.setInAnimation(this, R.anim.in_from_right);
        mFrameLayout0.setOutAnimation(this, R.anim.out_to_left);
        this.idxReplaced = mFrameLayout0.getDisplayedChild();
        Log.i(tag, "showWebView #frames:" + idxReplaced + "->" + idxWebView + "/" + mFrameLayout0.getChildCount());
        mFrameLayout0.setDisplayedChild(idxWebView);
    }

    int idxSplash = -1;
    private static ImageView sSplashBgImageView;
    int idxReplaced;

    /**
     * Switches from the splash to the child at idxMain, but only while the splash is the one
     * displayed. Later calls just log.
     */
    public static void hideSplash() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int idx = app.mFrameLayout0.getDisplayedChild();
                int c = app.mFrameLayout0.getChildCount();
                if (app.idxSplash == idx) {
                    // show main UI
                    Log.i(tag, "hideSplash #frames:" + idx + "->" + app.idxMain + "/" + c);
                    app.mFrameLayout0.setDisplayedChild(app.idxMain);
                } else {
                    Log.i(tag, "#frames:splash is not being shown, current:" + idx);
                }
            }
        });
    }

    /**
     * Animations are cleared so the return is immediate. The previous child is restored only if
     * the web view is still the displayed one, so hiding does not override a different screen.
     */
    public void hideWebView() {
        mFrameLayout0.setInAnimation(null);
        mFrameLayout0.setOutAnimation(null);
        int displayedChild = mFrameLayout0.getDisplayedChild();
        Log.i(tag, "hideWebView #frames:" + displayedChild + "?=(" + idxWebView + ")->" + idxReplaced + "/" + mFrameLayout0.getChildCount());
        if(displayedChild==idxWebView)
        {
            mFrameLayout0.setDisplayedChild(idxReplaced);
        }
    }

    @Override
    public void onBackPressed() {

        // With a page open, the native side decides whether to go back to the lobby; otherwise the
        // game's JS back handler runs.
        if (webViewIsShown.get()) {
            NativeAPI.checkBackToHall();
        } else {
            Log.i(tag, "no webview, so let js deal with this");
            NativeAPI.evalGL("bk.utils.onBackKey()");
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        SDKWrapper.getInstance().onStop();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // Requests 5-6-5 RGB colour, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        {
            // create a stencil buffer
            glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
            SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView, this);
        }
        return glSurfaceView;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onRestoreInstanceState(outState);
        super.onRestoreInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKWrapper.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();
        // The GL view is paused and resumed alongside the activity.
        mGLSurfaceView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();
        mGLSurfaceView.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (RequestCodeUUID == requestCode) {
            UuidPermissionHandler.onRequestPermissionsResult(permissions, grantResults);
        } else if (RequestCodeAudioRecording == requestCode) {
            VoiceRecorder.onRequestPermissionsResult(permissions, grantResults);
        } else if (RequestCodeLocation == requestCode) {
            GpsUtils.onRequestPermissionsResult(permissions, grantResults);
        } else if (RequestCodeContactInfo == requestCode) {
            ContactInfo.onRequestPermissionsResult(permissions, grantResults);
        } else {
            // An unknown request code only shows a toast. No helper is notified.
            Toast.makeText(this, "Permission requested, but the caller is not recognized:" + requestCode, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Overwrites f with the bytes. Null or empty input is reported through the internal exception
     * and the file is left as it was. Any error is printed and not thrown.
     */
    static void write(byte[] bs, File f) {
        try {
            if (bs == null || bs.length == 0) {
                throw new Exception("parameter not right:no data");
            }

            FileOutputStream os = new FileOutputStream(f);
            os.write(bs);
            os.flush();
            os.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the stored app.version with the running app version. For example, a stored "1.2"
     * against a current "1.3" empties the cache directory and writes "1.3", while equal versions
     * return at once. A missing or unreadable file also counts as a new install.
     */
    void clearCacheIfNewInstall() {
        String d = dirApp();
        String pathAppVersion = d + "/app.version";
        final String curApp = NativeAPI.getAppVer();
        Charset pcharset = Charset.forName("utf-8");
        File fappVersion = new File(pathAppVersion);
        String appversion = null, messg = null;
        if (fappVersion.exists()) {
            byte[] bytes = read(fappVersion);

            if (bytes != null) {
                appversion = new String(bytes, pcharset);
                if (appversion.equals(curApp)) {
                    return;
                }
                messg = "appversion:" + curApp + "   while from file:" + appversion;
            } else {
                messg = "error read from " + pathAppVersion;
            }
        } else {
            messg = "app.version does not exist @ " + pathAppVersion;
        }
        Log.i(tag, messg);
        String path = d + "/cache";
        Log.i(tag, "will delete " + path);
        File cache = new File(path);
        if (cache.exists()) {
            delete(cache);
        }
        // The version is written after the cache has been emptied, so an interrupted clear is
        // retried on the next launch.
        write(curApp.getBytes(pcharset), fappVersion);
    }

    /**
     * Reads the whole file into a buffer sized from its length with a single read call. Returns
     * null on any error.
     */
    static byte[] read(File f) {
        byte[] array = new byte[(int) f.length()];
        try {
            FileInputStream is = new FileInputStream(f);
            is.read(array);
            is.close();
            return array;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writable engine directory; clearCacheIfNewInstall keeps app.version and the cache folder
     * here.
     */
    public static String dirApp() {
        String path = Cocos2dxHelper.getWritablePath();
        Log.i(tag, "dir path:" + path);
        return path;
    }

    /**
     * Debug dump of an intent to standard output: action, data, categories, then its extras.
     */
    private void dumpIntent(Intent in) {
        System.out.println("action:" + in.getAction());
        System.out.println("data string:" + in.getDataString());
        final Set<String> categories = in.getCategories();
        System.out.println("categories:");
        if (categories != null) {
            for (String c : categories) {
                System.out.println("\t" + c);
            }
        } else {
            System.out.println("\tnull");
        }
        dumpBundle(in.getExtras(), 1);
    }

    /**
     * Prints each key and value, indented by tabs. It recurses into nested bundles, and inspects
     * the value under one specific result key field by field.
     */
    private void dumpBundle(Bundle b, int tabs) {
        Set<String> keys = b.keySet();
        System.out.println("bundle data:");
        for (String k : keys) {
            for (int i = 0; i < tabs; i++) {
                System.out.print("\t");
            }
            Object pb = b.get(k);
            System.out.println(k + " : " + pb);
            if (pb instanceof Bundle) {
                dumpBundle((Bundle) pb, tabs + 1);
                continue;
            }
            String LoginFragmentResult = "com.facebook.LoginFragment:Result";
            if (k.equals(LoginFragmentResult)) {
                dumpParcelable(pb, tabs + 1);
            }
        }
    }

    /**
     * Uses reflection to print every declared field of the object, including private ones, and
     * recurses into any field whose value is itself Parcelable, one tab deeper.
     */
    private void dumpParcelable(Object pb, int tabs) {
        Class<?> pc = pb.getClass();
        for (Field f : pc.getDeclaredFields()) {
            f.setAccessible(true);
            try {
                Object o = f.get(pb);
                for (int i = 0; i < tabs; i++) {
                    System.out.print("\t");
                }
                System.out.println(f.getName() + ":" + o);
                if (o instanceof Parcelable) {
                    System.out.println(f.getName() + ":");
                    dumpParcelable(o, tabs + 1);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {

        // The SDK is notified before the superclass, the reverse of onStop's order.
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }

    /**
     * Runs r on the UI thread of the current activity. Requires app to be set.
     */
    public static void ui(final Runnable r) {
        app.runOnUiThread(r);
    }

}
