/*
 * GameView's tick runs the logic only while input allows it. View counts the updateLogic calls,
 * and ticks() presses a key, runs n ticks on the test's own thread, releases the key and returns
 * how many of those ticks reached the logic. The test then compares that count after setFireHeld,
 * resumeInput and pauseInput.
 */
package fentatia;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameViewTest {

	/** Counts the ticks on which the logic saw the input. */
	static class View extends GameView {
		int logic;

		View() {
			super(new Scores());
		}

		public void setLoading(boolean loading) {
		}

		public void updateEntities(int stageWidth) {
		}

		public void updateLogic(int stageWidth) {
			logic++;
		}

		public void drawScene(Graphics g, int stageWidth) {
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		Host.start(); // a canvas needs the host
	}

	static int ticks(View v, int key, int n) {
		int before = v.logic;
		v.keyPressed(key);
		for (int i = 0; i < n; i++)
			v.run();
		v.keyReleased(key);
		return v.logic - before;
	}

	@Test
	public void fireActsOnOneTickOnlyWhileHeldAndEnabled() {
		View v = new View();
		v.frameDelay = 0;
		int fire = v.getKeyCode(Canvas.FIRE);
		assertEquals(3, ticks(v, fire, 3));
		v.setFireHeld(Canvas.FIRE);
		// Once FIRE is marked held, a held FIRE reaches the logic on only one tick of three.
		assertEquals(1, ticks(v, fire, 3));
		int before = v.logic;
		v.run();
		assertEquals(before + 1, v.logic); // released: the logic runs again
		assertEquals(3, ticks(v, v.getKeyCode(Canvas.LEFT), 3));
		v.resumeInput();
		assertEquals(3, ticks(v, fire, 3));
		v.pauseInput();
		// After pauseInput, a held UP also reaches the logic on one tick of three.
		assertEquals(1, ticks(v, v.getKeyCode(Canvas.UP), 3));
	}
}
