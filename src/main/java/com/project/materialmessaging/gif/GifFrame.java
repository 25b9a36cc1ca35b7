/*
 * One GIF frame's bitmap and delay, linked through nextFrame into a list.
 */
package com.project.materialmessaging.gif;

import android.graphics.Bitmap;

public class GifFrame {
	public GifFrame(Bitmap im, int del) {
		image = im;
		delay = del;
	}

	public Bitmap image;
	public int delay;
	public GifFrame nextFrame = null;
}
