/*
 * Base MIDlet that keeps the running instance and its canvas in static fields, so quit() can close
 * the application from anywhere; subclasses supply the canvas and free their resources in
 * cleanup().
 */
package fentatia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameApp extends MIDlet {

	public static GameApp instance;
	public static Canvas canvas;

	public GameApp(Canvas canvas) {
		instance = this;
		GameApp.canvas = canvas;
	}

	/**
	 * The canvas passed to the constructor must be a GameView, or this cast throws
	 * ClassCastException.
	 */
	public void attachDisplay(Display d) {
		((GameView) canvas).setDisplay(d);
	}

	public void startApp() {

		Display.getDisplay(this).setCurrent(canvas);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean flag) {
		Display.getDisplay(this).setCurrent(null);

		cleanup();
	}

	public abstract void cleanup();

	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();

		instance = null;
	}

}
