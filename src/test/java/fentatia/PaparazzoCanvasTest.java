/*
 * Checks the How to play text screen on the running canvas. Every wrapped line is measured with
 * the canvas' small font, the number of visible rows is worked out again and compared with
 * summaryMaxScroll. Then DOWN and UP are held until the scroll stops at each end.
 */
package fentatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Test;

public class PaparazzoCanvasTest {

	static int scroll() throws Exception {
		return ((Integer) Host.get(Host.canvas, "summaryScroll")).intValue();
	}

	/**
	 * Holds the key until the scroll reaches end, then waits 300 ms more to show it stays clamped
	 * there.
	 */
	static void holdUntil(int gameAction, int end) throws Exception {
		int key = Host.canvas.getKeyCode(gameAction);
		Host.canvas.keyPressed(key);
		Host.waitFor("the end of the text", () -> scroll() == end);
		Thread.sleep(300);
		assertEquals(end, scroll());
		Host.canvas.keyReleased(key);
	}

	@Test
	public void textScreensWrapToTheWidthAndScrollWithinTheirRange() throws Exception {
		Host.start();
		Host.pick("How to play", Host.onScreen(5));
		Host.waitFor("the text", () -> Host.get(Host.canvas, "textLines") != null);
		Host.waitFor("the scroll range", () -> ((Integer) Host.get(Host.canvas, "summaryMaxScroll")).intValue() > 0);
		// The test waits until paused is false, so the screen takes keys before any are held.
		Host.waitFor("the screen's input", () -> Host.get(Host.canvas, "paused") == Boolean.FALSE);
		Vector lines = (Vector) Host.get(Host.canvas, "textLines");
		Font font = (Font) Host.get(Host.canvas, "smallFont");
		// Each trimmed line must be narrower than the screen width less 17 pixels.
		int max = Host.canvas.getWidth() - 5 - 12;
		for (int i = 0; i < lines.size(); i++)
			assertTrue((String) lines.elementAt(i), font.stringWidth(((String) lines.elementAt(i)).trim()) < max);
		// @NL ends a line, and @NL@NL leaves an empty one
		int mission = lines.indexOf("Your Mission:");
		assertEquals("", lines.elementAt(mission - 1));
		assertTrue(((String) lines.elementAt(mission + 1)).startsWith("Shoot "));
		assertTrue(lines.toString().indexOf("@NL") < 0);

		// the rows drawn in the box, a line height and a fifth of it apart
		int height = Host.canvas.getHeight() - 30;
		int rows = 0;
		// Counts the rows that fit, each spaced a font height plus a fifth apart. Example: a
		// 12-pixel font gives a 14-pixel step, and in 190 pixels rows 0 to 12 fit (12*14+12=180),
		// while a thirteenth would need 194, so there are 13 rows.
		while (rows * (font.getHeight() + font.getHeight() / 5) + font.getHeight() <= height)
			rows++;
		// The largest scroll is the line count less the number of visible rows.
		assertEquals(lines.size() - rows, ((Integer) Host.get(Host.canvas, "summaryMaxScroll")).intValue());

		// held, the keys scroll a line a tick and stop at either end
		holdUntil(Canvas.DOWN, lines.size() - rows);
		holdUntil(Canvas.UP, 0);
	}
}
