/*
 * Picks black or white to show on a background colour, going by the colour's weighted brightness.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtil {
	/** White on a dark colour, black on a light one, by the colour's perceived brightness. */
	public static int getContrastColor(int color) {
		// The weights sum to 1000, so the brightness falls between 0 and 255. For example, #3F51B5
		// gives (299*63 + 587*81 + 114*181)/1000 = 87, so white; #FFEB3B gives 220, so black.
		int brightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
		return brightness >= 128 ? Color.BLACK : Color.WHITE;
	}
}
