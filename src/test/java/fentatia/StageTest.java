/*
 * Each test gets the Stage of a newly loaded GameLoader, because @Before runs the loading before
 * every test. The tests check that phases start and advance only from the right states, what
 * hitTest and findSprites report, and that the wall phase finishes through its draw calls.
 */
package fentatia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class StageTest {

	Stage stage;

	@Before
	public void load() throws Exception {
		stage = Host.load().stage;
	}

	@Test
	public void phasesStartAndAdvanceOnlyFromTheirStates() {
		stage.advancePhase(0);
		assertFalse(stage.isActive());
		// Before startPhase, hitTest returns twelve zeros. After startPhase(0), the point 200,100
		// reports 221,114, while 400,100 reports nothing.
		assertArrayEquals(new int[12], stage.hitTest(200, 100));
		stage.startPhase(0);
		assertEquals(221, stage.hitTest(200, 100)[0]);
		assertEquals(114, stage.hitTest(200, 100)[1]);
		assertArrayEquals(new int[12], stage.hitTest(400, 100));
		// An advance only works after a start. One update ends phase 0's activity, and a second
		// advance changes nothing.
		stage.advancePhase(0);
		assertTrue(stage.isActive());
		stage.update();
		assertFalse(stage.isActive());
		stage.advancePhase(0);
		assertFalse(stage.isActive());

		// Phase 2 stays open until it is both started and advanced, and resetStates opens it
		// again.
		assertTrue(stage.isPhaseOpen());
		stage.advancePhase(2);
		assertTrue(stage.isPhaseOpen());
		stage.startPhase(2);
		assertTrue(stage.isPhaseOpen());
		stage.advancePhase(2);
		assertFalse(stage.isPhaseOpen());
		stage.resetStates();
		assertTrue(stage.isPhaseOpen());
	}

	@Test
	public void findSpritesReportsAtMostThree() {
		int[] found = stage.findSprites(0, 0); // the indicators all stand at 0,0
		for (int i = 0; i < 3; i++) {
			assertEquals(0, found[3 * i]);
			assertTrue(found[3 * i + 2] <= 1);
		}
		int[] two = stage.findSprites(480, 37); // only the subjects at 520,107 and 545,107
		assertEquals(520, two[0]);
		assertEquals(545, two[3]);
		// The third result is left empty.
		assertEquals(0, two[6]);
	}

	@Test
	public void wallFinishesWithItsCountdown() {
		Graphics g = Image.createImage(176, 220).getGraphics();
		stage.startPhase(1);
		stage.advancePhase(1);
		// Fifty-five updates leave the wall unfinished, and ten draws finish it. hitTest's slot 6
		// changes from 0 to 660 only after one more draw.
		for (int i = 0; i < 55; i++)
			stage.update();
		assertFalse(stage.isFinished());
		for (int i = 0; i < 10; i++)
			stage.draw(g, 0, 0, false);
		assertTrue(stage.isFinished());
		assertEquals(0, stage.hitTest(600, 60)[6]);
		stage.draw(g, 0, 0, false);
		assertEquals(660, stage.hitTest(600, 60)[6]);
	}
}
