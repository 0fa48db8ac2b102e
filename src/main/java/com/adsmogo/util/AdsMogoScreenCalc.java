package com.adsmogo.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures for laying out ads: the display density, dips to pixels, the screen size.
 */
public class AdsMogoScreenCalc {

	/** @return the display density (1.0 at 160 dpi, 1.5 at 240 dpi, ...) */
	public static double getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** @return the pixels that dips density-independent pixels take at this density */
	public static double convertToScreenPixels(int dips, double density) {
		// E.g. 50 dips at density 1.5 give 75.0 pixels. The result is not rounded.
		return dips * density;
	}

	/** @return {width, height} of the screen in pixels */
	public static int[] getWidthAndHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Follows the current orientation, so width and height swap when the screen turns.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
