/*
 * Tests TiledSprite on small generated sheets. It is built from a sheet, a tile width and height,
 * and a list of tile indexes for each sequence.
 */
package fentatia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TiledSpriteTest {

	@BeforeClass
	public static void start() throws Exception {
		Host.start(); // images need the host
	}

	@Test
	public void tilesAreNumberedDownEachColumnFirst() {
		TiledSprite s = new TiledSprite(Image.createImage(60, 80), 30, 40, null);
		// A 60x80 sheet of 30x40 tiles holds four tiles. Tile 1 is below tile 0 at 0,-40, then
		// tiles 2 and 3 come from the second column at -30,0 and -30,-40.
		assertArrayEquals(new int[] { 0, 0, 0, -40, -30, 0, -30, -40 }, s.tileOffsets);
	}

	@Test
	public void stepMovesBySequenceDeltasAndWraps() {
		TiledSprite s = new TiledSprite(Image.createImage(30, 120), 30, 40,
				new int[][] { { 2 }, { 0, 1, 2 } });
		// Four steps in sequence 1 give x 12, y -4 and phase 8, so each step adds 3 to x, -1 to y
		// and 2 to phase. Sequence 1 starts on its last frame and wraps from tile 2 to 0. Sequence
		// 0 has no delta, so its step leaves x at 12.
		s.setStepDelta(1, 3, -1, 2);
		s.setSequence(1);
		assertTrue(s.isLastFrame());
		s.step();
		s.step();
		assertEquals(1, s.getTile());
		s.setSequence(1); // the same sequence keeps its frame
		assertEquals(1, s.getTile());
		s.step();
		assertTrue(s.isLastFrame());
		s.step();
		assertEquals(0, s.getTile());
		assertEquals(12, s.offsetX);
		assertEquals(-4, s.offsetY);
		assertEquals(8, s.phase);
		s.setSequence(0);
		s.step();
		assertEquals(12, s.offsetX);
	}

	/** The colour at the corner where a tile of a red | blue sheet is drawn mirrored. */
	static int mirroredCorner(int tile) {
		Image sheet = Image.createImage(60, 40);
		Graphics g = sheet.getGraphics();
		g.setColor(0xFF0000);
		g.fillRect(0, 0, 30, 40);
		g.setColor(0x0000FF);
		g.fillRect(30, 0, 30, 40);
		TiledSprite s = new TiledSprite(sheet, 30, 40, new int[][] { { tile } });
		Image screen = Image.createImage(30, 40);
		s.drawMirrored(screen.getGraphics(), 0, 0);
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		// The mask drops the alpha byte so only the RGB colour is compared.
		return pixel[0] & 0xFFFFFF;
	}

	@Test
	public void mirroredDrawShowsTheCurrentTileOfAWideSheet() {
		// The corner shows the tile's own colour, which means the mirror flips within one 30-pixel
		// tile and not across the whole 60-pixel sheet.
		assertEquals(0xFF0000, mirroredCorner(0));
		assertEquals(0x0000FF, mirroredCorner(1));
	}

	@Test(expected = IllegalArgumentException.class)
	public void sheetMustBeWholeTiles() {
		// A width of 50 is not a whole number of 30-pixel tiles.
		new TiledSprite(Image.createImage(50, 80), 30, 40, null);
	}
}
