package fentatia;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts FentaTia once per JVM under MicroEmulator's headless device and drives it by keys.
 */
public class Host {

	static PaparazzoCanvas canvas;

	static Scores scores;

	static void start() throws Exception {
		if (canvas == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					"fentatia.FentaTia" });
			waitFor("the menu", () -> GameApp.canvas != null
					&& ((GameView) GameApp.canvas).getModel().getWidth() == 0);
			canvas = (PaparazzoCanvas) GameApp.canvas;
			scores = canvas.gameState;
		}
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Holds a key for about 150 ms, so that a tick sees it. */
	static void press(int keyCode) throws Exception {
		canvas.keyPressed(keyCode);
		Thread.sleep(150);
		canvas.keyReleased(keyCode);
		Thread.sleep(100);
	}

	static void pressAction(int gameAction) throws Exception {
		press(canvas.getKeyCode(gameAction));
	}

	static int screen() {
		return scores.getWidth();
	}

	/** Reads a private field, such as the canvas' menu or text lines. */
	static Object get(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static String highlighted() throws Exception {
		return ((String[]) get(canvas, "currentMenu"))[((Integer) get(canvas, "menuIndex")).intValue()];
	}

	/** Moves the menu highlight onto the item with that label and picks it with FIRE. */
	static void pick(String label) throws Exception {
		while (!label.equals(highlighted()))
			pressAction(Canvas.DOWN);
		pressAction(Canvas.FIRE);
	}
}
