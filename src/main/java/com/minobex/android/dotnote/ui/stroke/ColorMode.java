/*
 * Color variants for stroke drawing, which applyColorMode maps onto an ARGB color.
 */
package com.minobex.android.dotnote.ui.stroke;

import android.graphics.Color;

public enum ColorMode {
	None, 
	PlayBG, 
	Alpha, 
	HSV;

	public static int applyColorMode(ColorMode opt, int color) {
		switch (opt) {
		case Alpha:
		case PlayBG:
			// Alpha and PlayBG keep the RGB channels and set alpha to 100 of 255.
			return Color.argb(100, Color.red(color), Color.green(color), Color.blue(color));
		case HSV: {
			float hsv[] = new float[3];
			Color.colorToHSV(color, hsv);

			// Black (value 0) becomes brightness 0.7, and any other color goes to 0.999; hue and
			// saturation are kept.
			hsv[2] = (0 == hsv[2]) ? 0.7f : 0.999f; 
			return Color.HSVToColor(hsv);
		}
		case None:
			return color;
		}
		return 0;
	}
}
