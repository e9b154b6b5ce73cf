/*
 * Exercises the first walker of a freshly loaded GameLoader. walk() starts and activates it with
 * an action and updates it until finished, failing after 5000 ticks. It counts entries into a
 * watched sequence and ticks spent at offset 485,115. The walker is static and loaded once, so
 * each walk begins where the last one ended.
 */
package fentatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PathWalkerTest {

	static PathWalker walker;

	@BeforeClass
	public static void load() throws Exception {
		walker = Host.load().walkers[0];
	}

	/** Starts the walker with that action and updates it until it finishes. */
	static int[] walk(int action, int watchSequence) {
		walker.start(action);
		walker.activate();
		int entered = 0;
		int passed = 0;
		for (int tick = 0; !walker.finished; tick++) {
			assertTrue("the walker never finishes", tick < 5000);
			int before = walker.getSprite().getSequence();
			walker.update();
			TiledSprite s = walker.getSprite();
			// Only a change into the sequence counts, not each tick spent in it.
			if (s.getSequence() == watchSequence && before != watchSequence)
				entered++;
			// Being at offset 485,115 is what action 1's test takes as having reached the carpet.
			if (s.offsetX == 485 && s.offsetY == 115)
				passed++;
		}
		walker.clearFinished();
		assertFalse(walker.active);
		return new int[] { entered, passed };
	}

	@Test
	public void walkerWithNoActionReachesTheGoal() {
		walk(-1, -1);
		assertEquals(445, walker.getSprite().offsetX);
		assertEquals(110, walker.getSprite().offsetY);
	}

	@Test
	public void actionZeroPlaysItsSequenceOnceAndFinishes() {
		for (int i = 0; i < 5; i++) // on every path the walker takes
			assertEquals(1, walk(0, 5)[0]);
	}

	@Test
	public void actionOneWalksToTheCarpetAndLeaves() {
		assertTrue(walk(1, -1)[1] > 0);
		assertEquals(650, walker.getSprite().offsetX);
		assertEquals(115, walker.getSprite().offsetY);
	}

	@Test
	public void lastTwoStepChoicesComeOncePerStart() {
		// Over fifteen starts, each of the last two choices, 8 and 7, may be entered at most once
		// per walk.
		walker.setStepChoices(new int[] { 4, 4, 4, 8, 7 });
		for (int i = 0; i < 15; i++) {
			assertTrue(walk(-1, 8)[0] <= 1);
			assertTrue(walk(-1, 7)[0] <= 1);
		}
	}
}
