/*
 * Plays one night in the running game, with NAME_ASCENDING keeping the tests in order so each one
 * carries on from the state the last one left. A daemon watcher copies the canvas' alertText and
 * messageText and the score state into seen every 2 ms. Texts and states that are shown only
 * briefly can therefore still be asserted after they are gone. Keys go through Host, which holds
 * each key until its effect shows.
 */
package fentatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One night, played in order: play, pause, its end, the summary and the high-score entry. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NightTest {

	/** Every alert and message line, and every summary state, seen so far. */
	static final Set seen = new HashSet();

	@BeforeClass
	public static void start() throws Exception {
		Host.start();
		// The watcher returns on its first exception, for example when a polled field reads null
		// and toString fails.
		Thread watcher = new Thread() {
			public void run() {
				while (true) {
					try {
						// seen is a plain HashSet, so the watcher and saw() both lock on it.
						synchronized (seen) {
							seen.add(Host.get(Host.canvas, "alertText").toString());
							seen.add(Host.get(Host.canvas, "messageText").toString());
							seen.add(Integer.valueOf(Host.scores.getState()));
						}
						Thread.sleep(2);
					} catch (Exception e) {
						return;
					}
				}
			}
		};
		watcher.setDaemon(true);
		watcher.start();
	}

	static boolean saw(Object textOrState) {
		synchronized (seen) {
			return seen.contains(textOrState);
		}
	}

	static int intField(String name) throws Exception {
		return ((Integer) Host.get(Host.canvas, name)).intValue();
	}

	@Test
	public void a_playANight() throws Exception {
		PaparazzoCanvas c = Host.canvas;
		Host.pick("New Game", Host.onScreen(1));
		c.frameDelay = 5;
		// The test treats an introPhase below -1 as the end of the intro.
		Host.waitFor("the intro to end", () -> intField("introPhase") < -1);
		assertEquals(0, intField("cameraX"));
		assertTrue(saw("Pixelreel Expo Hamburg"));

		// the first star is announced and brought in by its car
		Host.waitFor("the first star", () -> c.currentActor != null
				&& c.currentActor.getSprite().offsetX >= 100);
		// Once the first star has driven in, twelve more stars are still pending.
		assertEquals(12, ((Vector) Host.get(c, "pendingStars")).size());

		// RIGHT pans the camera by at least 16, and UP switches to cameraMode 2, the mode in which
		// FIRE starts and stops recording.
		Host.pressAction(Canvas.RIGHT, () -> intField("cameraX") >= 16);
		Host.pressAction(Canvas.UP, () -> intField("cameraMode") == 2);

		Host.pressAction(Canvas.FIRE, () -> Host.scores.isRecording());
		Host.waitFor("the euros", () -> Host.scores.earnings > 0);
		// While recording, clip 0 reads state 0, which means playing.
		assertEquals(0, c.sound.clips[0].getState());
		Host.pressAction(Canvas.FIRE, () -> !Host.scores.isRecording());
		// Recording used film, so the time left has dropped below 199.
		assertTrue(Host.scores.getTimeLeft() < 199);
		Host.pressAction(Canvas.DOWN, () -> intField("cameraMode") == 1);
	}

	@Test
	public void b_pauseAndResume() throws Exception {
		int euros = Host.scores.earnings;
		int film = Host.scores.getTimeLeft();
		// Key -6 in play opens the menu with Resume as its first item. Resuming must bring back
		// the same earnings and film time.
		Host.press(-6, Host.onScreen(0));
		assertEquals("Resume", ((String[]) Host.get(Host.canvas, "currentMenu"))[0]);
		Host.pick("Resume", Host.onScreen(1));
		assertEquals(euros, Host.scores.earnings);
		assertEquals(film, Host.scores.getTimeLeft());
	}

	@Test
	public void c_nightEndsWhenTheFilmIsUsedUp() throws Exception {
		// Recording starts only after the last star is announced and runs until the film is used
		// up. Along the way the watcher must have seen both shot warnings and GAME OVER, and then
		// the summary screen (2) follows.
		Host.waitFor("the last star", () -> saw("-- Last star tonight! --"));
		Host.pressAction(Canvas.UP, () -> intField("cameraMode") == 2);
		Host.pressAction(Canvas.FIRE, () -> Host.scores.isRecording());
		Host.waitFor("game over", () -> saw("-- GAME OVER --"));
		assertTrue(saw("-- Few shots left --"));
		assertTrue(saw("-- No shots left! --"));
		Host.waitFor("the summary", () -> Host.screen() == 2);
	}

	@Test
	public void d_nightSummary() throws Exception {
		// The ticks are slowed here so the watcher can catch each summary state in turn.
		Host.canvas.frameDelay = 80;
		Host.waitFor("a scene share", () -> Host.scores.getState() > 2000);
		int state = Host.scores.getState();
		// Key -7 skips ahead, so the state must rise above the scene share it was showing.
		Host.press(-7, () -> Host.scores.getState() > state); // SKIP
		Host.waitFor("the summary", () -> Host.scores.getState() == 2005);
		int[] percents = Host.scores.getCategoryPercents();
		// The four category percents add up to 100 once something was filmed. A category at 0
		// percent must never have shown its state, which is 2001 plus its index.
		assertEquals(100, percents[0] + percents[1] + percents[2] + percents[3]);
		assertTrue(saw(Integer.valueOf(2000)));
		for (int i = 0; i < 4; i++)
			if (percents[i] == 0)
				assertTrue("state " + (2001 + i), !saw(Integer.valueOf(2001 + i)));
	}

	@Test
	public void e_highscoreEntry() throws Exception {
		Display display = Display.getDisplay(GameApp.instance);
		// Key -7 on the summary brings up the name form. The test then submits the form by calling
		// commandAction with an OK command.
		Host.press(-7, () -> display.getCurrent() == FentaTia.highScoreForm); // OK
		((TextField) Host.get(FentaTia.highScoreForm, "nameField")).setString("Paula");
		FentaTia.highScoreForm.commandAction(new Command("Okay", Command.OK, 1), FentaTia.highScoreForm);
		Host.waitFor("the highscores", Host.onScreen(4));
		// The table stores earnings divided by 10. The new entry takes slot 0, slot 1 is still
		// empty, and a fresh Scores reading the store sees the same entry.
		int euros = Host.scores.earnings / 10;
		assertEquals("Paula", Host.scores.getNames()[0]);
		assertEquals(euros, Host.scores.getScoreValues()[0]);
		assertEquals(0, Host.scores.getScoreValues()[1]);
		Scores stored = new Scores();
		stored.loadScores();
		assertEquals("Paula", stored.getNames()[0]);
		assertEquals(euros, stored.getScoreValues()[0]);
		Host.pressAction(Canvas.FIRE, Host.onScreen(0));
	}
}
