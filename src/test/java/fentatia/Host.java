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
					&& ((GameView) GameApp.canvas).getModel().getScreen() == 0);
			canvas = (PaparazzoCanvas) GameApp.canvas;
			scores = canvas.gameState;
			// the first menu tick takes its input as the menu's
			waitFor("the menu input", () -> get(canvas, "paused") == Boolean.TRUE);
		}
	}

	/** A loader that has read /i.dat and built its sprites, walkers and stage, as at start. */
	static GameLoader load() throws Exception {
		start();
		GameLoader loader = new GameLoader();
		loader.run();
		return loader;
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Holds a key until its effect shows, as a person holds it until the screen answers: a tick
	 * sees only a key that is down. It is let go once the tick that acted on it has ended.
	 */
	static void press(int keyCode, Callable<Boolean> effect) throws Exception {
		canvas.keyPressed(keyCode);
		waitFor("key " + keyCode + " to act", effect);
		synchronized (canvas) { // a tick runs holding the canvas
			canvas.keyReleased(keyCode);
		}
	}

	static void pressAction(int gameAction, Callable<Boolean> effect) throws Exception {
		press(canvas.getKeyCode(gameAction), effect);
	}

	static int screen() {
		return scores.getScreen();
	}

	/** Reads a private field, such as the canvas' menu or text lines. */
	static Object get(Object owner, String name) throws Exception {
		Class c = owner.getClass();
		while (!hasField(c, name))
			c = c.getSuperclass();
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static boolean hasField(Class c, String name) {
		try {
			c.getDeclaredField(name);
			return true;
		} catch (NoSuchFieldException e) {
			return false;
		}
	}

	static String highlighted() throws Exception {
		return ((String[]) get(canvas, "currentMenu"))[((Integer) get(canvas, "menuIndex")).intValue()];
	}

	/** Moves the menu highlight onto the item with that label and picks it with FIRE. */
	static void pick(String label, Callable<Boolean> effect) throws Exception {
		for (int i = 0; !label.equals(highlighted()); i++) {
			assertTrue("no menu item " + label, i < 5);
			String was = highlighted();
			pressAction(Canvas.DOWN, () -> !was.equals(highlighted()));
		}
		pressAction(Canvas.FIRE, effect);
	}

	static Callable<Boolean> onScreen(int code) {
		return () -> screen() == code;
	}
}
