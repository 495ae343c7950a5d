package com.zenlalia.kawculator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

/**
 * Tints the shape drawables: a drawable's opaque pixels are its shape, and its transparent pixels
 * stay transparent.
 */
public class ImageManager {

	/**
	 * Returns a new bitmap holding the drawable's shape filled with color.
	 */
	public static Bitmap get_colored_mask(Resources res, int drawable, int color) {
		Bitmap mask = BitmapFactory.decodeResource(res, drawable);
		Bitmap colored = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		new Canvas(colored).drawBitmap(mask, 0, 0, paint);
		return colored;
	}

	/**
	 * Returns the shape filled with buildColor inside a rim of borderColor: the shape in the border
	 * colour with a smaller copy of it in the building colour drawn over its middle.
	 */
	public static Bitmap getColoredBuild(Resources res, int mask, int buildColor, int borderColor) {
		Bitmap build = get_colored_mask(res, mask, borderColor);
		Bitmap inner = get_colored_mask(res, mask, buildColor);
		int width = build.getWidth();
		int height = build.getHeight();
		int rim = Math.max(1, Math.min(width, height) / 10);
		new Canvas(build).drawBitmap(inner, null, new Rect(rim, rim, width - rim, height - rim), null);
		return build;
	}
}
