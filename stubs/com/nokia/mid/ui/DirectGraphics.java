/*
 * Stand-in for the handset's Nokia UI API (com.nokia.mid.ui.DirectGraphics), which no registry
 * serves. Written from this project's callers, on MIDP 2.0 Graphics. Reading pixels needs the
 * host's Graphics of a mutable image (MicroEmulator's DisplayGraphics).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.microemu.device.DisplayGraphics;

public class DirectGraphics {

	public static final int FLIP_HORIZONTAL = 0x2000;

	public static final int TYPE_INT_8888_ARGB = 888;

	private Graphics graphics;

	DirectGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	/**
	 * Draws the image as it is (manipulation 0) or mirrored (FLIP_HORIZONTAL). Anchor 0 means
	 * TOP|LEFT.
	 */
	public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
		if (anchor == 0)
			anchor = Graphics.TOP | Graphics.LEFT;
		int transform = manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
		graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}

	/**
	 * Reads ARGB pixels of the image that this Graphics draws on.
	 */
	public void getPixels(int[] pixels, int offset, int scanlength, int x, int y, int width,
			int height, int format) {
		((DisplayGraphics) graphics).getImage().getRGB(pixels, offset, scanlength, x, y, width,
				height);
	}

	public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x,
			int y, int width, int height, int manipulation, int format) {
		graphics.drawRGB(pixels, offset, scanlength, x, y, width, height, transparency);
	}

}
