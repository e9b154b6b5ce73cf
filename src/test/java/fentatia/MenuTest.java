/*
 * Drives the running menu through Host's key presses, one test per menu job. NAME_ASCENDING runs
 * the tests in letter order, and each test starts on the menu screen (0) that the one before it
 * left. The exit test comes last because it ends the MIDlet that every other test relies on.
 */
package fentatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menu jobs, in one run: exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	@BeforeClass
	public static void start() throws Exception {
		Host.start();
	}

	@Test
	public void a_menuMovesWrapsAndPicks() throws Exception {
		// UP on the first item, "New Game", wraps to the last item, "Sound", and DOWN from "Sound"
		// wraps back to the first.
		Host.pressAction(Canvas.UP, () -> !"New Game".equals(Host.highlighted()));
		assertEquals("Sound", Host.highlighted());
		Host.pressAction(Canvas.DOWN, () -> !"Sound".equals(Host.highlighted()));
		assertEquals("New Game", Host.highlighted());
		Host.pressAction(Canvas.DOWN, () -> !"New Game".equals(Host.highlighted()));
		assertEquals("How to play", Host.highlighted());
		// Key code -7 opens the highlighted How to play screen (5), and FIRE there returns to the
		// menu.
		Host.press(-7, Host.onScreen(5));
		Host.pressAction(Canvas.FIRE, Host.onScreen(0));
	}

	@Test
	public void b_howToPlayShowsScrollsAndGoesBack() throws Exception {
		Host.pick("How to play", Host.onScreen(5));
		Host.waitFor("the text", () -> Host.get(Host.canvas, "textLines") != null);
		// The wrapped help text has more than ten lines, and the test waits until the canvas has
		// worked out a positive scroll range for them.
		assertTrue(((Vector) Host.get(Host.canvas, "textLines")).size() > 10);
		Host.waitFor("the scroll range", () -> ((Integer) Host.get(Host.canvas, "summaryMaxScroll")).intValue() > 0);
		// One DOWN moves the scroll off 0, and key -7 leaves the text screen.
		Host.pressAction(Canvas.DOWN, () -> ((Integer) Host.get(Host.canvas, "summaryScroll")).intValue() > 0);
		Host.press(-7, Host.onScreen(0));
	}

	@Test
	public void c_creditsShowAndGoBack() throws Exception {
		Host.pick("Credits", Host.onScreen(6));
		Host.waitFor("the text", () -> Host.get(Host.canvas, "textLines") != null);
		Vector lines = (Vector) Host.get(Host.canvas, "textLines");
		// The credits contain a blank line and end with a line ending in "Games --". Leaving with
		// FIRE sets textLines back to null.
		assertTrue(lines.contains(""));
		assertTrue(((String) lines.lastElement()).endsWith("Games --"));
		Host.pressAction(Canvas.FIRE, Host.onScreen(0));
		assertNull(Host.get(Host.canvas, "textLines"));
	}

	@Test
	public void d_soundTogglesLabelAndCameraSound() throws Exception {
		// Each pick of Sound flips the canvas' soundOn flag and the sound player's enabled flag
		// together.
		Host.pick("Sound", () -> Host.get(Host.canvas, "soundOn") == Boolean.FALSE);
		assertEquals(Boolean.FALSE, Host.get(Host.canvas.sound, "enabled"));
		Host.pressAction(Canvas.FIRE, () -> Host.get(Host.canvas, "soundOn") == Boolean.TRUE);
		assertEquals(Boolean.TRUE, Host.get(Host.canvas.sound, "enabled"));
	}

	@Test
	public void e_highscoreScreenShowsAnEmptyTable() throws Exception {
		Host.pick("Highscore", Host.onScreen(4));
		// With the in-memory record store, the high-score table starts as nine zero scores.
		assertEquals(9, Host.scores.getScoreValues().length);
		assertEquals(0, Host.scores.getScoreValues()[0]);
		Host.press(-7, Host.onScreen(0));
	}

	@Test
	public void f_exitEndsTheMidlet() throws Exception {
		// Key -6 on the menu ends the MIDlet: GameApp.instance becomes null and the canvas'
		// running flag is false.
		Host.press(-6, () -> GameApp.instance == null);
		assertFalse(Host.canvas.running);
	}
}
