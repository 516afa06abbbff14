/*
 * Shrinks a bitmap into JPEG bytes of at most 32 KiB. Quality steps down by 10 from 100 to 10,
 * then both sides are halved (never below 1 pixel) and retried at quality 10. Intermediate copies
 * are recycled, and the caller's bitmap only when recycle is true.
 */
package com.alrivo;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageCompressor {
	private static final int limit = 32 * 1024;

	public static byte[] compress(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap b = bitmap;
		int quality = 100;
		while (true) {
			out.reset();
			b.compress(Bitmap.CompressFormat.JPEG, quality, out);
			if (out.size() <= limit) {
				break;
			}
			if (quality > 10) {
				quality -= 10;
			} else {
				Bitmap smaller = Bitmap.createScaledBitmap(b, Math.max(1, b.getWidth() / 2), Math.max(1, b.getHeight() / 2), true);
				if (b != bitmap) {
					b.recycle();
				}
				b = smaller;
			}
		}
		if (b != bitmap) {
			b.recycle();
		}
		if (recycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}
}
