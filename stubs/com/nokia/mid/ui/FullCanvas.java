/*
 * Stand-in for the handset's Nokia UI API (com.nokia.mid.ui.FullCanvas), which no registry
 * serves. Written from this project's callers: a Canvas that takes the whole screen, so the
 * soft keys reach keyPressed as -6 (left) and -7 (right).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}

}
