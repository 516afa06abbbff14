/*
 * Writes images into an images folder under the engine's writable path and into a per-package
 * folder under the public Pictures directory, then asks the media scanner to index the gallery
 * copy. The constructor stores the activity statically, and prepare and prepareLocal create the
 * two folders. All three must run before capture, saveToLocal or download. capture and saveToLocal
 * write locally, then copy by name into the gallery; download writes straight into the gallery.
 */
package com.alrivo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class ImageSaver {
	private static Activity activity;
	private static File galleryDir;
	private static File localDir;

	public ImageSaver(Activity activity) {
		ImageSaver.activity = activity;
	}

	public static void prepare() {
		galleryDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.getPackageName());
		galleryDir.mkdirs();
	}

	public static void prepareLocal() {
		localDir = new File(Cocos2dxHelper.getWritablePath(), "images");
		localDir.mkdirs();
	}

	public static void capture(String path) throws IOException {
		WebView view = ((AppActivity) activity).webview();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// A bare name such as shot.png goes into the local images folder, while any value holding
		// a slash is used as a full path.
		File file = path.indexOf('/') < 0 ? new File(localDir, path) : new File(path);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			bitmap.recycle();
		}
		toGallery(file);
	}

	public static void saveToLocal(String data) throws IOException {
		String ext = null;
		if (data.startsWith("data:")) {
			int comma = data.indexOf(',');
			// In data:image/png;base64,..., the text between "data:" and the comma, up to the
			// first semicolon, is the MIME type (image/png gives png). The text after the comma is
			// the base64 payload.
			ext = extension(data.substring(5, comma).split(";")[0]);
			data = data.substring(comma + 1);
		}
		File file = newFile(localDir, ext);
		NativeAPI.copy(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)), file);
		toGallery(file);
	}

	public static void download(String url) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		File file = newFile(galleryDir, extension(connection.getContentType()));
		NativeAPI.copy(connection.getInputStream(), file);
		scan(file);
	}

	private static String extension(String mimeType) {
		if (mimeType == null || !mimeType.startsWith("image/")) {
			return null;
		}
		return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
	}

	private static File newFile(File dir, String ext) {
		// Names carry the current millisecond time and fall back to png when no image extension
		// was found, including for non-image MIME types.
		return new File(dir, "IMG_" + System.currentTimeMillis() + "." + (ext == null ? "png" : ext));
	}

	private static void toGallery(File file) throws IOException {
		File copy = new File(galleryDir, file.getName());
		NativeAPI.copy(new FileInputStream(file), copy);
		scan(copy);
	}

	private static void scan(File file) {
		MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
	}
}
