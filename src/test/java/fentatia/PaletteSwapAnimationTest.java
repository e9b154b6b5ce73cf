/*
 * PaletteSwapAnimation recolours two sides, each a pair of images, one update() at a time. It
 * works on one queued side at a time, while the other waits. The test queues side 0 and then side
 * 1, and checks each side's queue flag and pixels as the updates go by. The from colours GREY and
 * LIGHT are mapped to TEAL and OLIVE.
 */
package fentatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.mid.ui.DirectUtils;

public class PaletteSwapAnimationTest {

	static final int GREY = 0xff333333, LIGHT = 0xff999999, TEAL = 0xff006666, OLIVE = 0xff666600;

	@BeforeClass
	public static void start() throws Exception {
		Host.start(); // images need the host
	}

	static int pixel(Image image, int x) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, 0, 1, 1);
		return rgb[0];
	}

	@Test
	public void queuedSwapsRemapBothImagesOfTheirSide() {
		Image a = DirectUtils.createImage(2, 3, GREY), altA = DirectUtils.createImage(2, 3, GREY);
		Image b = DirectUtils.createImage(2, 3, LIGHT), altB = DirectUtils.createImage(2, 3, 0xff123456);
		int[] from = { GREY, LIGHT };
		PaletteSwapAnimation swap = new PaletteSwapAnimation(a, altA, b, altB, from, from);
		swap.setPalette(new int[] { TEAL, OLIVE }, 0);
		swap.setPalette(new int[] { TEAL, OLIVE }, 1);
		// Side 1 stays queued while side 0 is being worked.
		assertTrue(swap.isQueued(1));
		// two columns, a pass switch, two columns and the commit: six working ticks, every third skipped
		for (int i = 0; i < 7; i++)
			swap.update();
		assertTrue(swap.isQueued(0));
		// The eighth update is the sixth working tick: updates 1, 2, 4, 5, 7 and 8 work, while 3
		// and 6 are skipped.
		swap.update();
		assertFalse(swap.isQueued(0));
		assertEquals(TEAL, pixel(a, 0));
		assertEquals(TEAL, pixel(a, 1));
		assertEquals(TEAL, pixel(altA, 1));
		// b belongs to side 1, so it is untouched until that side's turn.
		assertEquals(LIGHT, pixel(b, 0));
		// Nine more updates give side 1 its six working ticks, with every third update skipped.
		for (int i = 0; i < 9; i++)
			swap.update();
		assertFalse(swap.isQueued(1));
		assertEquals(OLIVE, pixel(b, 1));
		assertEquals(0xff123456, pixel(altB, 0)); // no colour of the palette
	}
}
