/*
 * Callback that reports GIF parse success along with a frame index.
 */
package com.project.materialmessaging.gif;

public interface GifAction {

	public boolean parseOk(boolean parseStatus, int frameIndex);
}
