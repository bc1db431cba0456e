/*
 * Stand-in for the Nokia UI API's full-screen canvas, which no registry serves. It holds only what
 * SplashCanvas and GameCanvas use: a canvas that covers the whole screen, so that getWidth() and
 * getHeight() give the full display and the soft keys reach keyPressed as -6 and -7.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, this stub leaves addCommand working instead of throwing, and it
 * declares none of the KEY_SOFTKEY constants.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}

}
