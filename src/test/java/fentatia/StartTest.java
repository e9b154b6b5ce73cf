/*
 * Checks the state right after Host.start: the MIDlet is a FentaTia, and the menu (0) shows New
 * Game highlighted. The loader field is cleared, and the canvas holds two actors.
 */
package fentatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void loaderFinishesAndTheMenuIsDrawn() throws Exception {
		Host.start();
		assertTrue(GameApp.instance instanceof FentaTia);
		assertEquals(0, Host.screen());
		// loadLevel took the loader's sprites and dropped it
		assertNull(Host.get(Host.canvas, "loader"));
		assertEquals(2, Host.canvas.actors.length);
		Host.waitFor("the menu drawn", () -> Host.get(Host.canvas, "boldFont") != null);
		assertEquals("New Game", Host.highlighted());
	}
}
