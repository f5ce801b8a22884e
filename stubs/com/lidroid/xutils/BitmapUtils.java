/* Stand-in for xUtils 2 (not served by any registry reached here): shows a local image file in a view. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	/**
	 * Decodes the file (a path or a "file://" uri), scaled down to about the screen's size, into the
	 * image of an ImageView or the background of any other view. A missing or unreadable file leaves the
	 * view as it is.
	 */
	public void display(View container, String uri) {
		if (container == null || uri == null) {
			return;
		}
		String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
		File file = new File("/" + path.replaceFirst("^/+", ""));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(file, options);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int maxWidth = Math.max(1, metrics.widthPixels);
		int maxHeight = Math.max(1, metrics.heightPixels);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = decode(file, options);
		if (bitmap == null) {
			return;
		}
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	private static Bitmap decode(File file, BitmapFactory.Options options) {
		try (InputStream in = new FileInputStream(file)) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		}
	}
}
