/*
 * Runs a MIDP canvas game in which the player pans and zooms a camera box over a scrolling scene,
 * records the stars that arrive, and is then shown a summary built from replayed records, a
 * highscore table or help text. The base view drives it by passing a screen number to
 * updateEntities, updateLogic and drawScene: -1 loading, 0 menu, 1 play, 2 summary pages, 4
 * highscores, 5 help text, 6 credits. The constructor starts a GameLoader thread, and loadLevel
 * copies its assets once that thread has ended; loadLevel must run before resetGame, which
 * prepares each round. During play, updateEntities sends stars in behind a limousine and advances
 * the walkers and the Stage, while drawGame, when zoomed and recording, reports every walker to
 * the Scores model through recordHit. The summary pages read 31-int records back from the model
 * and redraw them with parseRecords and drawStage, which overwrite the shared cameraX and cameraY.
 */
package fentatia;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * keyCode, gameAction, frameDelay, running, showStats and helpers such as clearScreen,
 * drawOutlinedText, resumeInput, pauseInput and setFireHeld are not declared here and come from
 * GameView or its supertypes.
 */
public class PaparazzoCanvas extends GameView {

	/**
	 * Sizes starOrder and the pick buffer in resetGame, so a round offers seven stars and
	 * pendingStars starts with 14 entries; the summary tiers take their comment offsets 6 and 12
	 * from it.
	 */
	public final int starsPerRound = 7;

	/**
	 * loadLevel sets all three fonts to null and loadFonts recreates them on the next drawScene,
	 * so the draw code can assume they are set.
	 */
	Font boldFont;

	Font smallFont;

	Font smallBoldFont;

	/**
	 * Built in loadLevel from the walker images and their copies; setPalette recolours side 0 or
	 * 1, and while isQueued reports pending work for nextSide, no new star is spawned.
	 */
	PaletteSwapAnimation director;

	SoundPlayer sound;

	/**
	 * The model handed to the base constructor and read back through getModel; it holds the screen
	 * state, the pause flag, the recording flag, the film time left and the earnings.
	 */
	Scores gameState;

	GameLoader loader;

	/**
	 * Taken from the loader; its startPhase and advancePhase calls are driven by each walker's
	 * action value 0, 1 or 2, and its sprites are drawn in both camera modes and in replays.
	 */
	Stage camera;

	public static StringBuffer sharedText = new StringBuffer();

	private int screenWidth;

	private int screenHeight;

	/**
	 * Left edge of the view into the background, in overview pixels; play input keeps it between 0
	 * and 704 - screenWidth, but drawStage overwrites it with recorded values.
	 */
	private int cameraX;

	/**
	 * Vertical view position; only resetGame and drawStage assign it, so during play the view
	 * scrolls horizontally only.
	 */
	private int cameraY;

	/**
	 * Screen x of the 70-pixel crosshair box; cameraX + offsetX is the background x of its left
	 * edge, which places the zoomed view and is passed to recordHit.
	 */
	private int offsetX;

	/**
	 * Set in resetGame so the bottom of the box rests on the top of the bottom bar; no input
	 * handler changes it.
	 */
	private int offsetY;

	private int cameraMode; //1 == overview, 2 == zoomed

	/**
	 * First wrapped line shown on the help and credits screens; UP and DOWN clamp it to 0 through
	 * summaryMaxScroll.
	 */
	private int summaryScroll;

	/**
	 * Last value returned by drawScrollText, the number of lines that do not fit; 0 when
	 * everything fits.
	 */
	private int summaryMaxScroll;

	/**
	 * Cached wrapText result, built on the first draw of screen 5 or 6 and set back to null when
	 * that screen is left, so the other text gets wrapped afresh.
	 */
	private Vector textLines = null;

	private final String monthName = "October";

	private final String dateRange = " 24. - 31.";

	private final String yearText = "2004";

	/**
	 * Both menus keep "Sound" at index 4, which drawScene relies on when it places and highlights
	 * the On/Off label; handleMenuSelect matches entries by their text, so labels must stay in
	 * step with it.
	 */
	private String mainMenu[] = { "New Game", "How to play", "Highscore",
			"Credits", "Sound", }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  //$NON-NLS-4$ //$NON-NLS-5$

	/**
	 * Shown instead of mainMenu while the model reports paused; both use the same menuIndex, which
	 * is not reset when the menus switch.
	 */
	private String pausedMenu[] = { "Resume", "New Game", "How to play",
			"Highscore", "Sound", }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  //$NON-NLS-4$ //$NON-NLS-5$

	private String currentMenu[];

	/**
	 * Parallel to starDescriptions: one index gives a name and its description. Two indices hold
	 * equal text, and the backRef marking in resetGame treats them as one star.
	 */
	private String starNames[] = {
			"The Charminator is showing up.", "Brad Bit gets off his limousine.", //$NON-NLS-1$ //$NON-NLS-2$
			"Robot de Niro on the red carpet.", "Here comes Agent Smith.", //$NON-NLS-1$ //$NON-NLS-2$
			"Nicolas Cache just arrived.", "Check out Steven Spielbug!", //$NON-NLS-1$ //$NON-NLS-2$
			"There comes Jim Carrier.", "Mel Gifson on the red carpet.", "Gene Hackerman showing up.", "Nicole Bitman enters the scene.", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"Check out Julia Robytes!", "Lucy Loo's limousine is arriving.", "Angelina Jolly showing up.", "Give way to Spamela Anderson.", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"Mac Ryan just arrived.", "Here comes Elizabit Taylor.", "Nicole Bitman enters the scene.", "Give way to Camera-on Diaz!", }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/**
	 * Must keep the same length and order as starNames, because resetGame reads both arrays with
	 * one index.
	 */
	private String starDescriptions[] = {
			"The most charming robot alive...", "Hold on to the ladies!", //$NON-NLS-1$ //$NON-NLS-2$
			"No rusty robot at all! Watch out!", "How many of him will come tonite?", //$NON-NLS-1$ //$NON-NLS-2$
			"Last film: Squary Movie!", "Last movie: Portal Combat", //$NON-NLS-1$ //$NON-NLS-2$
			"Is he looking for a cute mouse?", "Nominated for: Icon of the Year", "Nominated for: Best E-Male", "Who will unzip her tonite?", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"Nominated for: Sexiest bit alive", "Will she go straight to the cinema?", "Thought she's square? Beware!", "Nominated for: Best Boobs Upload", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"Last movie: Flash Dance", "She loves Cookies and Crackers", "A sexy bit looking for hot bytes", "Nominated for: Cutest bit", }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  //$NON-NLS-4$

	/**
	 * Read in pairs as two lines, at index pillow + 2 * summaryLine, with pillow 0, 6 or 12 by
	 * earnings tier and summaryLine 0 to 2; so all 18 entries can be reached and each tier owns
	 * three consecutive pairs.
	 */
	private String summaryComments[] = {
			"You missed all hot scenes.", "Try harder!", //$NON-NLS-1$ //$NON-NLS-2$
			"That's all?", "You better read the manual.", //$NON-NLS-1$ //$NON-NLS-2$
			"What a waste of film material.", "You should keep your day job.", //$NON-NLS-1$ //$NON-NLS-2$
			"Not bad for a greenhorn.", "But you can do better.", //$NON-NLS-1$ //$NON-NLS-2$
			"Try to get more hot scenes.", "You can make it.", //$NON-NLS-1$ //$NON-NLS-2$
			"You did okay,", "but you won't get rich.", //$NON-NLS-1$ //$NON-NLS-2$
			"You know how to use a camera!", "Well done.", //$NON-NLS-1$ //$NON-NLS-2$
			"You got the hot scenes!", "Very good.", //$NON-NLS-1$ //$NON-NLS-2$
			"That's what I call a paparazzo.", "Really great job!", }; //$NON-NLS-1$ //$NON-NLS-2$

	private StringBuffer introText = new StringBuffer(
			"You are a Video-Paparazzo at the opening gala of the Pixelreel Expo.@NL@NLYour Mission:@NLShoot as many scandalous scenes as possible!@NL@NLStars will arrive from the left in limousines. Watch out, some stars don't walk straight to the cinema!@NL@NLMove your camera view to the left or right by using the arrow keys.@NLPress up/down to zoom in and out and press fire key to start or stop recording.@NLYour film material is limited. Use it wisely!@NL@NL"); //$NON-NLS-1$

	private StringBuffer creditsText = new StringBuffer(
			"This game was based on an idea of the Pixelreel Expo (www.pixelreel.example)@NL@NLGraphics by Jan Muster (www.artist.example)@NL@NLVisit us at: www.studio.example@NL-- (c) 2003 by Northbeam Games --"); //$NON-NLS-1$

	private Image backgroundImage;

	private Image carpetImage;

	private Image logo;

	private Image flashImage;

	/**
	 * Pixel width of the loading bar fill; it grows by 10 on each loading frame and is capped at
	 * the bar width, without regard to the loader's real progress.
	 */
	private int loadProgress = 0;

	/**
	 * Has three uses: it mirrors isRecording after a fire toggle, it gates the blinking crosshair
	 * during the intro, and it gates the blinking alert in drawHud, which toggles it on even
	 * scores.
	 */
	private boolean blinkOn;

	/**
	 * Set when checkGameState finds the end condition; gameEnded follows later, once the GAME OVER
	 * message has been queued.
	 */
	private boolean gameOver;

	private boolean scoreBlink;

	private boolean gameEnded;

	/**
	 * True from sendLimousine until the limousine passes the bottom edge; starCountdown is frozen
	 * meanwhile, and a star can only be started while it is set.
	 */
	private boolean limousineOut;

	private boolean recBlink;

	private boolean soundOn;

	private boolean flashBlink;

	private boolean starPending;

	private boolean filmLeft;

	private boolean shotsWarned; // warn user once

	/**
	 * Makes the random summary comment row be chosen once per round instead of on every frame of
	 * the final page.
	 */
	private boolean moneyRolled;

	/**
	 * True only from loadLevel until the first spawn, so resetGame's palette and side setup runs
	 * only for the first round after loading; later rounds keep spawnIndex and nextSide from the
	 * round before.
	 */
	private boolean firstStar;

	/**
	 * Reordered in place on every play frame by sortByDistance, so an index does not name the same
	 * walker from one frame to the next.
	 */
	PathWalker actors[];

	PathWalker currentActor;

	/**
	 * Per-walker sort key rebuilt each frame: the phase of the active sprite, or -1 when there is
	 * none, so idle walkers sort first.
	 */
	int[] actorStates;

	/**
	 * Four category percentages from getCategoryPercents, fetched in summary state 2 and read by
	 * index 0 to 3 on the later pages.
	 */
	int scores[];

	/**
	 * Flat record buffer for the current summary page, 31 ints per record; null means the next
	 * draw fetches it again from the model.
	 */
	int summaryData[];

	/**
	 * Path number passed to PathWalker.start for the nth star of the round; resetGame places 2, 0
	 * and 1 once each and leaves the other slots at -1.
	 */
	int[] starOrder;

	TiledSprite limousine;

	/**
	 * Drawn instead of limousine in zoomed mode and in replays, at doubled coordinates taken from
	 * limousine's own offsets.
	 */
	TiledSprite limousineZoom;

	private int menuIndex;

	private int remainingStars; //actors without an active sprite

	/**
	 * Frames until the next spawn attempt; it counts down only while no limousine is out and is
	 * set to 80 when a star starts.
	 */
	private int starCountdown;

	/**
	 * Frames an alert stays up; drawHud counts it down, and checkGameState needs it at 0 or below
	 * before it queues GAME OVER.
	 */
	private int gameOverTimer;

	/**
	 * Frames the current message stays on screen, counted down in drawHud; its parity also drives
	 * the cursor blink.
	 */
	private int textTimer;

	/**
	 * Characters of the current message typed so far; drawTypewriter adds 2 per frame.
	 */
	private int textCharIndex;

	/**
	 * Frames the limousine waits after its star's timer stops before it drives off; reset to 20
	 * when it leaves.
	 */
	private int limousineTimer;

	private int fireDelay;

	/**
	 * Counts the intro down from 5, one step per play frame with no message showing; input is
	 * ignored while it is 0 or more, and play logic starts once it falls below -1.
	 */
	private int introPhase;

	/**
	 * Consecutive frames a direction has been held; after 9 the step is multiplied by zoomLevel,
	 * and a frame with no game action resets it.
	 */
	private int zoomSteps;

	/**
	 * Row 0 to 2 of the summary comments, rolled once per round.
	 */
	private int summaryLine;

	private int nextSide; //remember next side to spawn a star

	/**
	 * Next slot in starOrder, advanced once for each star started.
	 */
	private int starIndex;

	/**
	 * Message being typed at the bottom; drawHud refills it from messages when it is empty.
	 */
	private StringBuffer messageText;

	private StringBuffer alertText;

	private Vector messages;

	/**
	 * Names and descriptions interleaved, so each star takes two entries; when two are left, one
	 * star remains.
	 */
	private Vector pendingStars;

	Random random;

	/**
	 * Eight two-colour palettes applied through director.setPalette; spawnIndex walks through them
	 * and wraps after index 7.
	 */
	private int[][] colorPairs = { { 0xff333333, 0xff999999 },
			{ 0xff006666, 0xff99cccc }, { 0xff666600, 0xffcccc99 },
			{ 0xff000099, 0xff9999cc }, { 0xff006600, 0xff99cc99 },
			{ 0xffcc6600, 0xffcc9966 }, { 0xff006666, 0xff669999 },
			{ 0xff660099, 0xffcc99cc }, };

	private int spawnIndex;

	public final int colorAccent = 0x00d01f0d; //highlight color

	public final int colorBlack = 0x00000000;

	public final int colorHighlight = 0x00e7e5e4;

	public final int colorGold = 0x00fbab01;

	public final int colorHeader = 0x00ca6502;

	public final int colorGray = 0x00666699;

	public final int colorOlive = 0x00796c58;

	public final int colorSelected = 0x00dd6f03;

	public final int colorSoft = 0x00f2efc3;

	public final int colorGreen = 0x004f4e52;

	public final int colorOrange = 0x00fd5140;

	public final int colorYellow = 0x00ff9600;

	public final int colorCream = 0x00f9e483;

	/**
	 * Height of the strip under the play area: screen height minus 176, at least 32. A 208-pixel
	 * screen gives 32, a 220-pixel screen gives 44.
	 */
	private int bottomBarHeight;

	/**
	 * Frames checkGameState waits after the end is found before it queues GAME OVER; 80 from
	 * resetGame, 0 when the stars have all been sent.
	 */
	private int endTimer;

	/**
	 * Record index the summary replay draws next; it wraps to 0 at the end of the buffer.
	 */
	private int summaryFrame;

	/**
	 * The loader thread starts at once, while the logo is read synchronously so the loading screen
	 * can draw it; on IOException the stack trace is printed and logo stays null.
	 */
	public PaparazzoCanvas() {
		super(new Scores());
		loader = new GameLoader();
		loader.start();
		gameState = (Scores) super.getModel();
		soundOn = true;

		try {
			logo = Image.createImage("/logo.png"); //$NON-NLS-1$
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs from updateEntities once the loader thread has ended. It copies images, walkers,
	 * sprites and the Stage from the loader, sizes the per-walker arrays, creates the message
	 * queues, the Random and the sound player, loads stored scores and builds the palette
	 * animation.
	 */
	public void loadLevel() {
		spawnIndex = 0;

		//fonts are created on first draw
		boldFont = null;
		smallBoldFont = null;
		smallFont = null;

		backgroundImage = loader.backgroundImage;
		carpetImage = loader.carpetImage;
		flashImage = loader.flashImage;

		// One slot per star of the night.
		starOrder = new int[starsPerRound];
		actors = loader.walkers;

		actorStates = new int[actors.length];
		// Every walker starts idle, so the spawn test in updateEntities sees all of them as free.
		remainingStars = actors.length;

		screenWidth = getWidth();
		screenHeight = getHeight();

		super.frameDelay = 80;

		super.showStats = false;

		currentMenu = mainMenu;
		// The bar is computed from getHeight() directly; see the field for worked values.
		bottomBarHeight = getHeight() - 176;
		if (bottomBarHeight < 32)
			bottomBarHeight = 32; // min 32 pixel

		messageText = new StringBuffer();
		alertText = new StringBuffer();
		messages = new Vector();
		pendingStars = new Vector();

		random = new Random(System.currentTimeMillis());

		limousine = loader.limousineSprite;
		limousineZoom = loader.limousineZoomSprite;

		sound = new SoundPlayer();
		gameState.loadScores();

		camera = loader.stage;

		summaryLine = 0;

		// Both sides start on the first palette pair; resetGame's firstStar path then sets side 0
		// to pair 1, and the first spawn gives side 1 pair 2.
		int firstPos[] = new int[] { colorPairs[0][0], colorPairs[0][1] };
		int secondPos[] = new int[] { colorPairs[0][0], colorPairs[0][1] };

		director = new PaletteSwapAnimation(loader.walkerImage, loader.walkerZoomImage,
				loader.walkerCopy, loader.walkerZoomCopy, firstPos, secondPos);

		firstStar = true;

		// From here on loader is null, so the loading case of updateEntities, which calls
		// loader.isAlive(), must not run again.
		loader = null;
	}

	/**
	 * Prepares a round when New Game is chosen. It needs loadLevel to have run, because it uses
	 * actors, messages, pendingStars, random and camera.
	 */
	private void resetGame() {
		shotsWarned = false;
		moneyRolled = false;

		cameraMode = 1;
		summaryScroll = 0;
		fireDelay = 3;
		// The view starts at its right bound, and the intro scrolls it 6 pixels left per frame
		// down to 0; on a 176-pixel screen it starts at 528.
		cameraX = 704 - screenWidth;
		// Puts the bottom of the scene on the top of the bottom bar: with a 208-pixel screen and a
		// 32-pixel bar, 176 - 208 + 32 = 0.
		cameraY = 176 - screenHeight + bottomBarHeight;

		// Centres the 70-pixel box: 176 / 2 - 35 = 53 on a 176-pixel screen.
		offsetX = screenWidth / 2 - 35;
		offsetY = screenHeight - bottomBarHeight - 70;

		int length = actors.length;
		for (int i = 0; i < length; i++) {
			// Every walker goes back to path 0 here; the real path of each star is chosen at spawn
			// time from starOrder.
			actors[i].start(0);
		}

		starCountdown = 0;
		textTimer = 20;
		gameOverTimer = 20;
		endTimer = 80;
		textCharIndex = 0;

		gameOver = false;
		scoreBlink = false;
		recBlink = false;
		starPending = false;
		filmLeft = false;

		alertText.delete(0, alertText.length());
		messageText.delete(0, messageText.length());

		// Five intro messages are queued below, and introPhase counts down as they are shown.
		introPhase = 5;
		messages.removeAllElements();
		messages.addElement("October 2004, 8 p.m."); //$NON-NLS-1$
		messages.addElement("Pixelreel Expo Hamburg"); //$NON-NLS-1$
		messages.addElement("A good place for a paparazzo"); //$NON-NLS-1$
		messages.addElement("to make some extra money."); //$NON-NLS-1$
		messages.addElement("Be ready!"); //$NON-NLS-1$

		gameEnded = false;
		limousineOut = false;
		currentActor = null;
		limousineTimer = 20;
		summaryFrame = 0;

		scores = null;
		summaryData = null;
		zoomSteps = 0;

		pendingStars.removeAllElements();

		//pick random stars
		int[] buffer = new int[starsPerRound];
		// backRef marks names already drawn, at every index that holds them, so the seven picks
		// are distinct stars. The retry loop only ends if starNames holds seven distinct names.
		int[] backRef = new int[starNames.length];
		for (int i = 0; i < buffer.length; i++) {
			// buffer holds indices into starNames and starDescriptions, one per star in arrival
			// order.
			int index = Math.abs(random.nextInt()) % backRef.length;
			while (backRef[index] != 0)
				index = Math.abs(random.nextInt()) % backRef.length;
			for (int j = 0; j < starNames.length; j++)
				if (starNames[j].equals(starNames[index]))
					backRef[j] = 1;
			buffer[i] = index;
		}

		// Enqueued in arrival order as name, description, name, and so on, so updateEntities can
		// take pairs from the front.
		for (int i = 0; i < buffer.length; i++) {
			pendingStars.addElement(starNames[buffer[i]]);
			pendingStars.addElement(starDescriptions[buffer[i]]);
		}

		for (int i = 0; i < starOrder.length; i++) {
			starOrder[i] = -1;
		}

		// Paths 2 and 0 each go into one random free slot.
		int[] quickBuffer = { 2, 0 };

		for (int i = 0; i < quickBuffer.length; i++) {
			int tpos = Math.abs(random.nextInt()) % starOrder.length;
			while (starOrder[tpos] != -1)
				tpos = Math.abs(random.nextInt()) % starOrder.length;

			starOrder[tpos] = quickBuffer[i];
		}

		//last free slot whose star is one of the first nine
		int start = starOrder.length - 1;
		// Walks down from the last slot, skipping slots already used and slots whose star index is
		// above 8. Example: with starOrder [-1, 2, -1, -1, 0, -1, -1], buffer[6] = 12 and
		// buffer[5] = 3, it stops at 5. If it runs below 0 it uses slot 0.
		while (buffer[start] > 8 || starOrder[start] != -1) {
			start--;
			if (start < 0) {
				start = 0;
				break;
			}
		}

		starOrder[start] = 1;

		starIndex = 0; //begin at 0

		// Input is re-enabled and the fire key is marked held on every reset, as it is on Resume.
		resumeInput();
		setFireHeld(FIRE);
		camera.resetStates();

		// spawnIndex 2 makes the first spawn give side 1 the third palette, and the first star
		// comes from side 0.
		if (firstStar) { //flip start palette back to side 0
			director.setPalette(colorPairs[1], 0);
			spawnIndex = 2;
			nextSide = 0;
		}

	}

	public void setLoading(boolean loading) {
	}

	/**
	 * Advances one frame for the given screen. During play the order matters: palette animation,
	 * intro scroll, spawning, end check, walker update and sort, Stage update, limousine motion,
	 * then sound.
	 */
	public void updateEntities(int screen) {
		// screen selects the mode: -1 loading, 0 menu, 1 play, 2 summary.
		switch (screen) {
		case -1:
			// Polled on every loading frame; once the loader thread has ended, the level is built
			// and handleMenu moves the model on.
			if (!loader.isAlive()) {
				loadLevel();
				gameState.handleMenu();
			}
			break;
		case 0:
			// Chosen again on every menu frame because the pause flag can change before the menu
			// is shown; sound stays stopped while the menu is up.
			currentMenu = gameState.isPaused() ? pausedMenu : mainMenu;
			sound.stopAll();
			break;
		case 1:

			director.update();

			// Intro: the view slides left and all play logic is skipped. Each frame with no
			// message showing costs one phase; for phases 4 down to 1 the next message gets half
			// of textTimer, which drawHud has just refilled, so 40 becomes 20.
			if (introPhase >= -1) {
				cameraX -= 6;
				if (cameraX < 0)
					cameraX = 0;
				if (messageText.length() == 0) {
					introPhase--;
					if (introPhase > 0 && introPhase < 5) {
						textTimer /= 2;
					}
				}
				return;
			}

			gameState.tick();

			if (!limousineOut) {
				// Frozen while a limousine is out, so stars are spaced by 80 frames plus the
				// limousine's run.
				starCountdown--;
			}

			int length = actors.length;

			// A spawn needs a walker without a sprite, an expired countdown and no palette work
			// queued for the side due next.
			if (remainingStars > 0 && starCountdown <= 0
					&& !director.isQueued(nextSide)) {

				// The first spawn after loading gives side 1 its palette from spawnIndex.
				if (firstStar) {
					director.setPalette(colorPairs[spawnIndex], 1);
					firstStar = false;
				}

				if (pendingStars.size() > 0) {

					// The first trigger only sends the limousine through sendLimousine. A star is
					// started on a later frame, once limousineOut is set.
					if (limousineOut) {
						//find an idle star on the next side
						for (int index = 0; index < length; index++) {
							PathWalker curStar = actors[index];
							if (!curStar.active
									&& (curStar.getIndex() == nextSide)
									&& !director.isQueued(nextSide)) {

								if (pendingStars.size() == 2) {
									//last star of the night
									alertText.append("-- Last star tonight! --"); //$NON-NLS-1$
								}

								starPending = true;
								currentActor = curStar;
								// Starts the walker on the path chosen for this arrival slot;
								// starIndex then moves on, so the seventh star reads starOrder[6].
								curStar.start(starOrder[starIndex]);
								curStar.activate();
								if (nextSide == 0)
									nextSide = 1;
								else
									nextSide = 0;

								// Frames until the next spawn; the countdown only runs while no
								// limousine is out.
								starCountdown = 80;
								// curIndex stays 0, so the front pair of pendingStars is announced
								// and removed; once the game has ended, the pair stays in place.
								int curIndex = 0;

								if (!gameEnded) {
									messages.addElement((String) pendingStars
											.elementAt(2 * curIndex));
									messages.addElement((String) pendingStars
											.elementAt((2 * curIndex) + 1));
									pendingStars.removeElementAt(2 * curIndex); //remove both!
									pendingStars.removeElementAt(2 * curIndex);
								}

								starIndex += 1;

								// Only actions 0, 1 and 2 open a Stage phase, each with the same
								// number.
								switch (curStar.action) {
								case 0:
									camera.startPhase(0);
									break;
								case 1:
									camera.startPhase(1);
									break;
								case 2:
									camera.startPhase(2);
									break;
								}
								break;
							}

						}
					}

					else {
						sendLimousine();
						limousineOut = true;
					}
				}
			}

			// Sees remainingStars from the previous frame, because it is recounted just below.
			checkGameState();

			// Recount: start from all walkers and subtract each one that has an active sprite.
			remainingStars = length;

			for (int loop = 0; loop < length; loop++) {
				PathWalker walker = actors[loop];
				walker.update();

				// Handled once per finish: that side's palette moves to the next pair, wrapping
				// from 7 to 0, and clearFinished prevents a repeat on the next frame.
				if (walker.finished) {
					spawnIndex++;
					if (spawnIndex >= colorPairs.length) {
						spawnIndex = 0;
					}

					director.setPalette(colorPairs[spawnIndex],
							walker.getIndex());
					walker.clearFinished();

				}

				TiledSprite ts = walker.getActiveSprite();

				if (ts != null) {
					actorStates[loop] = ts.phase;
					remainingStars--;
				} else {
					actorStates[loop] = -1;
				}

				switch (walker.action) {
				case 0:
					// While a walker is stunned, its action advances the matching Stage phase
					// every frame; action 0 also stores whether the Stage is still active in
					// filmLeft, and action 2 sets the walker's reachedGoal from isPhaseOpen.
					if (walker.stunned) {
						camera.advancePhase(0);

						filmLeft = camera.isActive();
					}
					break;
				case 1:
					if (walker.stunned) {
						camera.advancePhase(1);
					}
					break;
				case 2:
					if (walker.stunned) {
						camera.advancePhase(2);
						walker.reachedGoal = camera.isPhaseOpen();
					}
					break;
				}
			}

			// Sorts by actorStates and moves actors with it: walkers without a sprite (-1) come
			// first, then ascending phase, which is also the order in which drawGame draws them.
			sortByDistance(actors, actorStates);

			camera.update();

			// While the limousine is left of x 60 it steps forward and drags the current star's
			// sprite 8 px with it.
			if (limousine.offsetX < 60 && limousineOut) {
				limousine.step();

				if (currentActor != null) {
					// Assumes the current star has an active sprite while its limousine drives in.
					currentActor.getActiveSprite().offsetX += 8;
				}
			}

			// Once the current star's timer stops, the limousine waits limousineTimer frames (20).
			// It then steps every frame until it passes the bottom edge, which ends its run and
			// lets starCountdown run again.
			if (currentActor != null && !currentActor.isTimerRunning()) {
				limousineTimer--;

				//only change sequence once
				if (limousine.getSequence() != 1) {
					limousine.setSequence(1);
				}
				if (limousineTimer <= 0) {
					limousine.step();
				}
				if (limousine.offsetY >= screenHeight) {
					limousineOut = false;
					currentActor = null;
					limousineTimer = 20;
				}
			}

			// An IllegalStateException from the sound player stops all sound instead of ending the
			// frame.
			try {
				updateSound();
			} catch (IllegalStateException ex) {
				sound.stopAll();
			}
			break;
		case 2:

			// Runs director.update until neither side has queued work, all within one frame,
			// before sound stops and the model ticks.
			while (director.isQueued(0) || director.isQueued(1))
				director.update();

			sound.stopAll();

			gameState.tick();
			break;
		}
	}

	private Vector wrapText(StringBuffer text, int screenWidth, Font boldFont) {
		int max = screenWidth - 12;
		Vector lineBuffer = new Vector();
		StringBuffer word = new StringBuffer();
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			// Checked before the current character is added: when the line plus a space plus the
			// growing word reaches the limit, the line is emitted and the word carries on into the
			// next line.
			if (boldFont.stringWidth(new StringBuffer().append(line.toString()).append(" ").append(word.toString()).toString()) >= max) { //$NON-NLS-1$
				//splitline
				if (line.length() == 0
						&& boldFont.stringWidth(word.toString()) >= max) {
					//too long, still
					lineBuffer.addElement(word.toString());
					line.delete(0, line.length());
					word.delete(0, word.length()); //clear word

				} else {
					lineBuffer.addElement(line.toString());
					line.delete(0, line.length());
				}
			}
			// A space commits the word and a trailing space to the line.
			if (ch == ' ') {
				line.append(new StringBuffer().append(word.toString()).append(
						" ").toString()); //$NON-NLS-1$
				word.delete(0, word.length()); //clear word
			} else if (ch == '@') {
				//check for newline
				if (i + 2 < text.length() && text.charAt(i + 1) == 'N'
						&& text.charAt(i + 2) == 'L') {
					line.append(word.toString());
					lineBuffer.addElement(line.toString());
					line.delete(0, line.length());
					word.delete(0, word.length());
					i += 2;
				}
			} else {
				word.append(ch);
			}
		}
		//the last word
		lineBuffer.addElement(line.toString() + word.toString());
		return lineBuffer;
	}

	//returns maxScroll
	private int drawScrollText(Graphics g, int x, int y, int screenWidth,
			int screenHeight, Vector lines, int index, int fill, int color,
			Font font) {
		// Draws lines from index downward with a gap of one fifth of the line height, and returns
		// how many lines do not fit; the caller uses that as the scroll limit.
		int lineHeight = font.getHeight();
		int lineSpace = font.getHeight() / 5;
		int curY = y;
		g.setFont(font);
		g.setColor(fill);
		g.fillRect(x, y, screenWidth, screenHeight);

		g.setColor(color);

		int tpos = index; //use to track line index

		// A line is drawn only if its full height fits inside the box.
		while (curY + lineHeight <= y + screenHeight && tpos < lines.size()) {
			g.drawString((String) lines.elementAt(tpos), x, curY,
					Graphics.LEFT | Graphics.TOP);
			curY += lineHeight + lineSpace;
			tpos++;
		}

		//check scroll range
		int size = lines.size();
		//how many lines fit on screen
		int fit = screenHeight / (lineHeight + lineSpace);

		if (screenHeight - fit * (lineHeight + lineSpace) >= lineHeight)
			fit++;

		int scrollrange = size - fit;

		if (scrollrange > 0) {
			int rectWidth = 6;
			// Thumb length is the box height split into scrollrange + 1 positions: 20 lines with
			// 12 fitting give 178 / 9 = 19 pixels, drawn 19 * index below the top. It becomes 2
			// when the division gives 0.
			int scrollBarWidth = screenHeight / (scrollrange + 1);
			if (scrollBarWidth == 0)
				scrollBarWidth = 2;
			// Track outline in the text colour along the right edge, thumb in colorGray.
			g.drawRect(x + screenWidth - rectWidth - 2, y, rectWidth,
					screenHeight - 1);
			g.setColor(colorGray);
			g.fillRect(x + screenWidth - rectWidth, y + scrollBarWidth * index
					+ 1, rectWidth - 3, scrollBarWidth - 1);
		} else {
			scrollrange = 0;
		}

		lines = null;

		return scrollrange;
	}

	public void showNotify() {
		super.showNotify();
		// Calls handleMenu on return to view when the model reports state 7.
		if (gameState.getState() == 7) {
			gameState.handleMenu();
		}
	}

	public void hideNotify() {
	}

	private void updateSound() throws IllegalStateException {
		// Called every play frame: clip 0 plays while recording with time left; otherwise the
		// camera sound is stopped.
		if (gameState.isRecording() && gameState.getTimeLeft() > 0) {
			sound.playClip(0);
		} else {
			sound.stopCamera();
		}
	}

	/**
	 * The night ends when no stars are pending and no walker has an active sprite, or when
	 * isRecording holds with no time left.
	 */
	private void checkGameState() {
		// End by exhaustion: no star left to send and every walker idle. Both timers go to 0, so
		// GAME OVER is queued on the same frame.
		if ((pendingStars.size() == 0 && remainingStars == actors.length) && !gameOver) {
			gameOverTimer = 0;
			gameOver = true;
			endTimer = 0;
		}
		if (gameState.isRecording() && gameState.getTimeLeft() <= 0) {
			//no shots left, so end game no matter what
			if (alertText.length() == 0) {
				alertText.append("-- No shots left! --"); //$NON-NLS-1$
			}

			// Forces overview mode and flips isRecording through toggleRecording.
			if (!gameOver) {
				cameraMode = 1;
				gameState.toggleRecording();
				blinkOn = true;
				gameOver = true;
			}
		}

		if (gameOver) {
			// GAME OVER replaces all queued text and alerts once the alert and end delays have run
			// out; gameEnded stops drawHud from refilling textTimer, which lets it fall to 0 or
			// below.
			if (gameOverTimer <= 0 && endTimer <= 0 && !gameEnded) {
				messageText.delete(0, messageText.length());
				messages.removeAllElements();
				messages.addElement("-- GAME OVER --"); //$NON-NLS-1$

				alertText.delete(0, alertText.length());
				gameOverTimer = 20;

				gameEnded = true;
				textCharIndex = 0;
				textTimer = 40;
			}

			endTimer--;

			// After the last message has timed out, handleMenu moves the model on and textTimer is
			// refilled.
			if (textTimer <= 0 && endTimer <= 0) {
				textTimer = 40;
				gameState.handleMenu();
			}
		}
	}

	private void sendLimousine() {
		// Starts 200 pixels left of the scene at row 130 with sequence 0; updateEntities steps it
		// while its x is below 60, and sequence 1 is set for leaving.
		limousine.offsetX = -200;
		limousine.offsetY = 130;
		limousine.setSequence(0);
	}

	public void updateLogic(int screen) {

		// The soft keys, key codes -6 and -7 here, pause play and hand control to the model's menu
		// handling.
		if (screen == 1 && (keyCode == -6 || keyCode == -7)) {
			gameState.setPaused(true);
			gameState.handleMenu();
			return;
		}

		switch (screen) {
		case 0:
			pauseInput();
			// UP and DOWN wrap around the current menu; FIRE and the -7 soft key select, and -6
			// quits the application.
			switch (gameAction) {
			case UP:
				//move menu
				menuIndex--;
				if (menuIndex < 0)
					menuIndex = currentMenu.length - 1;
				break;
			case DOWN:
				// move menu
				menuIndex++;
				if (menuIndex >= currentMenu.length) {
					menuIndex = 0;
				}
				break;
			case FIRE:
				handleMenuSelect();
				break;
			}

			switch (keyCode) {
			case -7:
				handleMenuSelect();
				break;
			case -6:
				super.running = false;
				GameApp.quit();
				break;
			}

			break;
		case 1:

			// No input is taken during the intro.
			if (introPhase >= 0)
				return;

			// Keys 1 and 0 act as the fire key.
			if (keyCode == KEY_NUM1 || keyCode == KEY_NUM0) {
				gameAction = FIRE;
			}

			// Releasing all game actions resets the acceleration.
			if (gameAction == 0) {
				zoomSteps = 0;
			}

			// Steps are 8 pixels in overview and 4 when zoomed; after 9 held frames overview moves
			// 3 * 8 = 24 while zoomed stays at 1 * 4 = 4. maxX keeps the 70-pixel box on screen:
			// 106 on a 176-pixel screen.
			final int move = 8;
			int maxX = screenWidth - 70;
			final int smallMove = cameraMode == 2 ? move / 2 : move;
			int zoomLevel = cameraMode == 1 ? 3 : 1;
			switch (gameAction) {
			case UP:
				//only zoom out
				cameraMode = 2;
				break;
			case LEFT:
				zoomSteps++;
				// The box first moves back to the centre, then the view scrolls; only once the
				// view is at 0 does the box move further left, down to 0.
				if (offsetX > (screenWidth / 2) - 35) {
					offsetX -= zoomSteps > 9 ? zoomLevel * smallMove
							: smallMove;
				} else {
					cameraX -= zoomSteps > 9 ? zoomLevel * smallMove
							: smallMove;

					if (cameraX <= 0) {
						cameraX = 0;

						offsetX -= smallMove;
						if (offsetX <= 0) {
							offsetX = 0;
						}

					}
				}
				break;
			case RIGHT:
				zoomSteps++;
				// Mirror of LEFT: the view scrolls up to 704 - screenWidth, then the box moves
				// right up to maxX.
				if (offsetX < (screenWidth / 2) - 35) {
					offsetX += zoomSteps > 9 ? zoomLevel * smallMove
							: smallMove;
				} else {
					cameraX += zoomSteps > 9 ? zoomLevel * smallMove
							: smallMove;

					if (cameraX >= 704 - screenWidth) {
						cameraX = 704 - screenWidth;
						offsetX += smallMove;
						if (offsetX >= maxX) {
							offsetX = maxX;
						}
					}
				}
				break;
			// FIRE toggles isRecording. In overview it also switches to zoom while time is left.
			case FIRE:
				fireDelay = 3;
				if (cameraMode != 1) {
					gameState.toggleRecording();
					blinkOn = gameState.isRecording();

					break;
				}

				//switch to cam mode for blinking
				gameState.toggleRecording();
				blinkOn = gameState.isRecording();

				// Zoom only follows when film time remains, so with none left the mode stays
				// overview.
				if (gameState.getTimeLeft() > 0)
					cameraMode = 2;
				break;
			case DOWN:
				// Leaving zoom also flips isRecording off when it was on.
				if (cameraMode == 2 && gameState.recording) {
					gameState.toggleRecording();
					blinkOn = gameState.isRecording();
				}
				cameraMode = 1;
				break;
			}
			break;
		case 2:
			//fullscreen

			int phase = gameState.getState();
			// On summary pages the -7 soft key skips to the next page, or, on the last page (state
			// 2005), hands control back through handleMenu.
			if ((keyCode == -7) && (phase != 2005)) {
				gameState.advanceState(2);
				gameState.setFrozen(false);
				summaryData = null;
				summaryFrame = 0;
			}
			if ((keyCode == -7) && (phase == 2005)) {
				gameState.handleMenu();
			}
			break;
		case 4:
		case 5:
		case 6:
			resumeInput();
			setFireHeld(FIRE);

			// Fire or -7 leaves the screen; textLines is cleared so the next text screen wraps its
			// own text, and the scroll is reset.
			if (gameAction == FIRE || keyCode == -7) {
				gameState.handleMenu();
				textLines = null;
				summaryScroll = 0;
				summaryMaxScroll = 0;
			} else if (gameAction == UP) {
				summaryScroll--;
				if (summaryScroll < 0)
					summaryScroll = 0;
			} else if (gameAction == DOWN) {
				summaryScroll++;
				if (summaryScroll > summaryMaxScroll)
					summaryScroll = summaryMaxScroll;
			}

			break;
		}
	}

	/**
	 * Stores the chosen label in the model, then acts on it by its text. New Game resets the round
	 * before handleMenu; Sound only toggles and stays on the menu.
	 */
	private void handleMenuSelect() {
		String menuItem = currentMenu[menuIndex];
		gameState.setMenuLabel(menuItem);
		if (menuItem.equals("New Game")) { //$NON-NLS-1$
			// start a new game
			resetGame();
			gameState.handleMenu();
		} else if (menuItem.equals("Resume")) { //$NON-NLS-1$
			// resume
			gameState.setPaused(false);
			resumeInput();

			setFireHeld(FIRE);
			gameState.handleMenu();
		} else if (menuItem.equals("Highscore") || menuItem.equals("How to play") || menuItem.equals("Credits")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			gameState.handleMenu();
		} else if (menuItem.equals("Sound")) { //$NON-NLS-1$
			// toggle sound
			soundOn = !soundOn;
			sound.setEnabled(soundOn);
		}
	}

	//sorts indices or objects in parallel
	private void sortByDistance(Object[] items, int indices[]) {
		// Insertion sort ascending by indices, moving items in step when items is not null; equal
		// keys keep their order. Example: keys [2, -1, 0] become [-1, 0, 2].
		int n = indices.length;
		for (int a = 0; a < n; a++) {
			for (int b = a; b > 0;) {
				if (indices[b] < indices[b - 1]) {
					int temp = indices[b - 1];
					indices[b - 1] = indices[b];
					indices[b] = temp;
					if (items != null) {
						Object obj = items[b - 1];
						items[b - 1] = items[b];
						items[b] = obj;
					}
					b--;
				} else {
					//done with sorting, force exit
					b = 0;
				}
			}
		}
	}

	/**
	 * Medium bold serves the soft keys, menu spacing and the score; the small plain and small bold
	 * faces serve the other text. The Graphics argument is not used.
	 */
	private void loadFonts(Graphics g) {
		boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}

	/**
	 * Draws the screen for the given mode, first creating the fonts when loadLevel has cleared
	 * them.
	 */
	public synchronized void drawScene(Graphics g, int screen) {
		if (boldFont == null) {
			loadFonts(g);
		}

		switch (screen) {
		case -1:
			//render loading screen
			g.setColor(0x00ffffff);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0);

			g.drawImage(logo, 15, 60, Graphics.LEFT | Graphics.TOP);
			g.drawString(
					"   (c) 2003 by Northbeam Games", 10, 142,  Graphics.LEFT | Graphics.TOP); //$NON-NLS-1$
			g.drawString("Loading...", 10, 160, Graphics.LEFT | Graphics.TOP); //$NON-NLS-1$

			g.setColor(colorGreen);
			final int width = getWidth() - 20;
			g.drawRect(9, 174, width, 7);
			g.setColor(0x00ff0000);
			// The fill width is loadProgress - 1, so nothing shows on the first frame; after that
			// the bar fills 10 pixels per frame up to the outline's width.
			g.fillRect(10, 175, loadProgress - 1, 6);
			loadProgress += 10;
			if (loadProgress >= width)
				loadProgress = width;

			break;
		case 0:
			//MAINMENU
			currentMenu = gameState.isPaused() ? pausedMenu : mainMenu;

			g.setFont(smallBoldFont);
			clearScreen(g, 0x00ffffff);

			g.drawImage(logo, 15, 10, Graphics.LEFT | Graphics.TOP);
			final int lineY = 90;
			g.drawLine(0, lineY, screenWidth, lineY);
			final int optionHeight = boldFont.getHeight();
			// Rows start at y 84 plus one font height and step by height + 2; the selected row is
			// drawn outlined.
			for (int loop = 0; loop < currentMenu.length; loop++) {
				int color = menuIndex == loop ? colorSelected : 0x00000000;
				String text = currentMenu[loop];

				int x = 50;

				g.setColor(color);

				if (menuIndex == loop) {
					drawOutlinedText(g, text, x, loop * (optionHeight + 2)
							+ optionHeight + 84, color, colorBlack);
				} else {
					g.drawString(text, x, loop * (optionHeight + 2)
							+ optionHeight + 84,  Graphics.LEFT | Graphics.TOP);
				}
			}

			String showLabel = "On"; //$NON-NLS-1$
			if (!soundOn)
				showLabel = "Off"; //$NON-NLS-1$

			// The On/Off label sits at a fixed spot beside the Sound row, index 4 in both menus.
			if (menuIndex == 4) {
				drawOutlinedText(g, showLabel, 91, 167, colorSelected,
						colorBlack);
			} else {
				g.drawString(showLabel, 91, 167, Graphics.LEFT | Graphics.TOP);
				g.setColor(colorBlack);
			}

			drawSoftKeys(g, "EXIT", "SELECT"); //$NON-NLS-1$ //$NON-NLS-2$
			break;

		case 1:

			drawGame(g);
			break;

		case 2:
			//FULLSCREEN TEXT
			g.setFont(smallBoldFont);
			clearScreen(g, 0);
			String text = null;

			int phase = gameState.getState();
			// Pages follow the model's state: 2 fetches the percentages, 2000 and 2001 are timed
			// text pages, 2002 to 2004 replay recorded hits with one percentage each, and 2005 is
			// the final table. Each page moves on through advanceState(2).
			switch (phase) {
			case 2:
				scores = gameState.getCategoryPercents();
				summaryFrame = 0;
				gameState.advanceState(2);
				break;
			case 2000:
				// Called every frame; the page moves on once isDelayed reports that the delay is
				// over.
				gameState.setDelay(40);
				gameState.setFrozen(true);

				if (!gameState.isDelayed()) {
					// animation is finished
					gameState.advanceState(2);
					gameState.setFrozen(false);
					summaryData = null;
					summaryFrame = 0;

				}

				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(colorGold);

				int pushX = 5;
				text = "Game Over"; //$NON-NLS-1$
				g.drawString(text, pushX, 3, 0);
				text = "Let's see if you're any good"; //$NON-NLS-1$
				g.drawString(text, pushX, 30, 0);
				text = "for a tough paparazzo."; //$NON-NLS-1$
				g.drawString(text, pushX, 45, 0);
				text = "Here's your material: "; //$NON-NLS-1$
				g.drawString(text, pushX, 60, 0);

				break;
			case 2001:
				gameState.setDelay(30);
				gameState.setFrozen(true);

				if (!gameState.isDelayed()) {
					// animation is finished
					gameState.advanceState(2);
					gameState.setFrozen(false);
					summaryData = null;
					summaryFrame = 0;

				}

				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(colorGold);
				g.setFont(smallFont);

				// scores must have been fetched in state 2 before this page is drawn.
				text = new StringBuffer().append(scores[0]).append(
						"% doesn't have any stars").toString(); //$NON-NLS-1$
				g.drawString(text, (screenWidth - smallFont.stringWidth(text)) / 2,
						(screenHeight - smallFont.getHeight()) / 2, 0);

				drawSoftKeys(g, "", "SKIP"); //$NON-NLS-1$ //$NON-NLS-2$

				break;
			case 2002:

				// Each replay page fetches its buffer once; skipping or finishing sets summaryData
				// back to null for the next page.
				if (summaryData == null) {
					summaryData = gameState.getSmallHits();
				}

				//count frames but no animation
				gameState.setDelay(80);
				gameState.setFrozen(true);
				drawSummary(g);

				g.setColor(colorGold);
				pushX = 5;
				String headerText = "Summary"; //$NON-NLS-1$
				g.drawString(headerText, pushX, 3, 0);
				g.setFont(smallFont);
				text = new StringBuffer().append(scores[1]).append(
						"% harmless star pictures").toString(); //$NON-NLS-1$

				g.drawString(text,
						(screenWidth - smallFont.stringWidth(text)) / 2,
						screenHeight - 40, 0);
				drawSoftKeys(g, "", "SKIP"); //$NON-NLS-1$ //$NON-NLS-2$

				break;
			case 2003:

				if (summaryData == null) {
					summaryData = gameState.getBigHits();
				}

				//count frames but no animation
				gameState.setDelay(90);
				gameState.setFrozen(true);
				drawSummary(g);

				g.setColor(colorGold);
				pushX = 5;
				headerText = "Summary"; //$NON-NLS-1$
				g.drawString(headerText, pushX, 3, 0);
				g.setFont(smallFont);
				text = new StringBuffer().append("Title page shootings: ") //$NON-NLS-1$
						.append(scores[2]).append("%")
						.toString(); //$NON-NLS-1$
				g.drawString(text,
						(screenWidth - smallFont.stringWidth(text)) / 2,
						screenHeight - 40, 0);
				drawSoftKeys(g, "", "SKIP"); //$NON-NLS-1$ //$NON-NLS-2$

				break;
			case 2004:
				if (summaryData == null) {
					summaryData = gameState.getBonusHits();
				}

				gameState.setDelay(90);
				gameState.setFrozen(true);
				drawSummary(g);

				g.setColor(colorGold);
				pushX = 5;
				headerText = "Summary"; //$NON-NLS-1$
				g.drawString(headerText, pushX, 3, 0);
				g.setFont(smallFont);
				text = new StringBuffer().append("Hot €€ scenes: ") //$NON-NLS-1$
						.append(scores[3]).append("%")
						.toString(); //$NON-NLS-1$

				g.drawString(text,
						(screenWidth - smallFont.stringWidth(text)) / 2,
						screenHeight - 40, 0);
				drawSoftKeys(g, "", "SKIP"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case 2005:
				g.setColor(colorGold);
				g.setFont(smallBoldFont);
				g.drawString("Summary", 5, 3, 0);

				int startX = 5;
				g.setColor(colorHighlight);
				g.setFont(smallFont);
				int space = 30;
				g.drawString("No stars at all:", startX, space, 0);
				// Values below 10 move right by the width of "0" so the % column lines up with
				// two-digit values.
				int offset = scores[0] < 10 ? smallFont.stringWidth("0") : 0; //$NON-NLS-1$
				g.drawString(
						new StringBuffer().append(scores[0]).append("%")
								.toString(), startX + offset + 112, space, 0); //$NON-NLS-1$
				space += 15;
				g.drawString("Harmless star filming:", startX, space, 0);
				offset = scores[1] < 10 ? smallFont.stringWidth("0") : 0; //$NON-NLS-1$
				g.drawString(
						new StringBuffer().append(scores[1]).append("%")
								.toString(), startX + offset + 112, space, 0); //$NON-NLS-1$
				space += 15;
				g.drawString("Title page shootings:", startX, space, 0);
				offset = scores[2] < 10 ? smallFont.stringWidth("0") : 0; //$NON-NLS-1$

				g.drawString(
						new StringBuffer().append(scores[2]).append("%")
								.toString(), startX + offset + 112, space, 0); //$NON-NLS-1$
				space += 15;
				g.drawString("Hot €€ scenes:", startX, space, 0);
				offset = scores[3] < 10 ? smallFont.stringWidth("0") : 0; //$NON-NLS-1$
				g.drawString(
						new StringBuffer().append(scores[3]).append("%")
								.toString(), startX + offset + 112, space, 0); //$NON-NLS-1$

				space = 100;

				g.setFont(smallBoldFont);
				// Shows earnings / 10, the same figure as the play screen.
				g.drawString(new StringBuffer().append("That gets you ") //$NON-NLS-1$
						.append(gameState.earnings / 10).append(" Euro")
						.toString(), startX, space, 0); //$NON-NLS-1$

				summaryFrame = 0; //reset offset

				int summaryLineHeight = 15;

				if (!moneyRolled) {
					summaryLine = Math.abs(random.nextInt()) % 3;
					moneyRolled = true;
				}

				// Tiers by the amount shown: below 500 uses pairs 0 to 2, and row 0 becomes row 2
				// when the hot-scene percentage is 0 or less; below 4000 adds 6; 4000 and above
				// adds 12. Example: 2500 with summaryLine 1 shows entries 8 and 9.
				int pillow = 0;
				if (gameState.earnings / 10 < 500) {

					if (summaryLine == 0 && scores[3] <= 0) {
						summaryLine = 2;
					}
				} else if (gameState.earnings / 10 < 4000) {
					pillow = starsPerRound - 1;
				} else {
					pillow = 2 * starsPerRound - 2;
				}

				int startY = 120;
				g.setFont(smallFont);
				g.setColor(colorGold);
				g.drawString(summaryComments[pillow + 2 * summaryLine], 5,
						startY, 0);
				startY += summaryLineHeight;
				g.drawString(summaryComments[pillow + 2 * summaryLine + 1], 5,
						startY, 0);
				g.setFont(smallBoldFont);
				g.setColor(colorAccent);

				gameState.advanceState(2);
				drawSoftKeys(g, "", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			}
			break;
		case 4:
			//fullscreen highscores
			g.setFont(smallBoldFont);
			clearScreen(g, 0x00ffffff);
			g.setColor(colorBlack);

			int[] values = gameState.getScoreValues();
			String[] texts = gameState.getNames();

			drawOutlinedText(g,
					"The best paparazzi:", //$NON-NLS-1$
					5, 10, colorSelected, colorBlack);
			int lineH = boldFont.getHeight() + 1;
			g.setColor(colorBlack);
			// A zero first score means an empty table; otherwise each non-zero entry is drawn with
			// its rank and padded amount.
			if (values[0] == 0) {
				g.drawString("No entry yet", 5, 35, 0);
			} else {
				for (int loop = 0; loop < values.length; loop++) {
					if (values[loop] != 0) {
						g.drawString(new StringBuffer().append(
								loop + 1).append(". ").append(texts[loop]).toString(), 5, //$NON-NLS-1$
								31 + lineH * loop, 0);
						g.drawString(formatMoney(values[loop]), 90, 31 + lineH
								* loop, 0);
					}
				}
			}

			drawSoftKeys(g, "", "BACK"); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 5:
			//FULL SCREEN INTRO TEXT

			clearScreen(g, 0x00ffffff);

			int maxWidth = screenWidth - 5;
			int maxHeight = screenHeight - 30;
			if (textLines == null) {
				textLines = wrapText(introText, maxWidth, smallFont);
			}

			summaryMaxScroll = drawScrollText(g, 5, 5, maxWidth, maxHeight,
					textLines, summaryScroll, 0x00ffffff, 0, smallFont);

			drawSoftKeys(g, "", "BACK"); //$NON-NLS-1$ //$NON-NLS-2$

			break;
		case 6:
			clearScreen(g, 0x00ffffff);

			maxWidth = screenWidth - 5;
			maxHeight = screenHeight - 30;
			if (textLines == null) {
				textLines = wrapText(creditsText, maxWidth, smallFont);
			}

			summaryMaxScroll = drawScrollText(g, 5, 5, maxWidth, maxHeight,
					textLines, summaryScroll, 0x00ffffff, 0, smallFont);

			drawSoftKeys(g, "", "BACK"); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		}
	}

	/**
	 * Plays the page's replay while the model's delay runs: it draws the record group at
	 * summaryFrame, then moves on one record and wraps to 0 at the end of the buffer or at a
	 * record whose first value is -1. When the delay is over it moves to the next page itself.
	 */
	private void drawSummary(Graphics g) {
		if (gameState.isDelayed()) {
			//stage summary screen
			drawStage(g, parseRecords(summaryData, summaryFrame));
			summaryFrame++;

			if (summaryFrame >= summaryData.length / 31) {
				summaryFrame = 0;
			}
			if (summaryData[summaryFrame * 31] == -1)
				summaryFrame = 0;

		} else {
			gameState.advanceState(2);
			gameState.setFrozen(false);
			summaryData = null;
			summaryFrame = 0;
		}
	}

	//each record holds 31 values
	private int[][] parseRecords(int[] buffer, int start) {
		// Collects the run of consecutive records that share an id, starting at record start and
		// skipping leading records with id -1. There is one row per walker; field 3 of each record
		// is its order, and unused rows keep order 9999, so the sort puts them last. Example: ids
		// [-1, 4, 4, 7] from start 0 fill rows 0 and 1 from records 1 and 2.
		int length = buffer.length / 31;
		int[][] derivedBuffer = new int[actors.length][31];
		int orderBuffer[] = new int[actors.length];
		int buffercount = 0;

		int id = -1;

		while ((start < length) && (id == -1)) {
			//search for new start
			id = buffer[31 * start];
			if (id == -1) {
				start++; //now start on non -1
			}
		}
		//continue until end or no new object found
		if (start < length) {

			//init derived buffer with high values for sorting
			for (int i = 0; i < derivedBuffer.length; i++) {
				derivedBuffer[i][0] = -1;
				orderBuffer[i] = 9999;
			}

			int curID = id;
			while (id == curID) {
				derivedBuffer[buffercount][0] = buffer[31 * start];
				derivedBuffer[buffercount][1] = buffer[31 * start + 1];
				derivedBuffer[buffercount][2] = buffer[31 * start + 2];
				derivedBuffer[buffercount][3] = buffer[31 * start + 3];
				orderBuffer[buffercount] = buffer[31 * start + 3]; //order
				derivedBuffer[buffercount][4] = buffer[31 * start + 4];

				derivedBuffer[buffercount][5] = buffer[31 * start + 5];
				derivedBuffer[buffercount][6] = buffer[31 * start + 6];
				derivedBuffer[buffercount][7] = buffer[31 * start + 7];

				derivedBuffer[buffercount][8] = buffer[31 * start + 8];
				derivedBuffer[buffercount][9] = buffer[31 * start + 9];

				derivedBuffer[buffercount][10] = buffer[31 * start + 10];
				derivedBuffer[buffercount][11] = buffer[31 * start + 11];
				derivedBuffer[buffercount][12] = buffer[31 * start + 12];

				derivedBuffer[buffercount][13] = buffer[31 * start + 13];
				derivedBuffer[buffercount][14] = buffer[31 * start + 14];
				derivedBuffer[buffercount][15] = buffer[31 * start + 15];

				derivedBuffer[buffercount][16] = buffer[31 * start + 16];
				derivedBuffer[buffercount][17] = buffer[31 * start + 17];
				derivedBuffer[buffercount][18] = buffer[31 * start + 18];

				derivedBuffer[buffercount][19] = buffer[31 * start + 19];
				derivedBuffer[buffercount][20] = buffer[31 * start + 20];
				derivedBuffer[buffercount][21] = buffer[31 * start + 21];

				for (int i = 0; i < 3; i++) {
					derivedBuffer[buffercount][3 * i + 22] = buffer[31 * start
							+ 3 * i + 22];
					derivedBuffer[buffercount][3 * i + 23] = buffer[31 * start
							+ 3 * i + 23];
					derivedBuffer[buffercount][3 * i + 24] = buffer[31 * start
							+ 3 * i + 24];
				}

				//advance start here
				if (start < length - 1) {
					// The next record's id decides whether the run goes on; past the last record,
					// id + 1 forces a stop.
					curID = buffer[31 * (start + 1)];
				} else {
					curID = id + 1;
				}

				if (id == curID) {
					buffercount++;
					start++;
				}
			}

			sortByDistance(derivedBuffer, orderBuffer);
		}

		return derivedBuffer;
	}

	/**
	 * Redraws the zoomed scene for one replay group. Each row sets cameraX and cameraY from fields
	 * 5 and 6 and draws the carpet, Stage sprites and actor shadow at doubled coordinates inside
	 * the 140-pixel window; the limousine and the black bars are drawn over it afterwards.
	 */
	private void drawStage(Graphics g, int records[][]) {
		int backX = 0;
		int backY = 0;
		int stageX = 0;
		int stageY = 0;
		int limousineX = screenWidth;
		int limousineY = screenHeight;

		int counter = 0;
		int buffer[] = new int[9];
		// Field layout as read here: 1-2 actor position, 5-6 camera, 7 frame, 8-9 limousine (-1
		// keeps the previous one), 10-21 four x/y/frame triples, and 22-30 three more triples,
		// where a 0 first value means empty.
		for (int i = 0; i < records.length && records[i][0] != -1; i++) {
			int x1 = records[i][1];
			int y1 = records[i][2];

			cameraX = records[i][5];
			cameraY = records[i][6];
			int flapIndex = records[i][7];

			if (records[i][8] != -1 && records[i][9] != -1) {
				limousineX = records[i][8];
				limousineY = records[i][9];
			}

			int posX1 = records[i][10];
			int posY1 = records[i][11];
			int fIndex1 = records[i][12];

			int posX2 = records[i][13];
			int posY2 = records[i][14];
			int fIndex2 = records[i][15];

			int posX3 = records[i][16];
			int posY3 = records[i][17];
			int fIndex3 = records[i][18];

			int posX4 = records[i][19];
			int posY4 = records[i][20];
			int fIndex4 = records[i][21];

			// Up to three non-empty triples are gathered across rows into buffer and kept for
			// later rows; they are drawn with the Stage's middle sprite.
			if (counter < 3) {
				for (int t = 0; t < 3; t++) {
					if (records[i][3 * t + 22] != 0) {
						buffer[3 * counter] = records[i][3 * t + 22];
						buffer[3 * counter + 1] = records[i][3 * t + 23];
						buffer[3 * counter + 2] = records[i][3 * t + 24];
						counter++;
						if (counter >= 3)
							t = 3;
					}
				}
			}

			TiledSprite shadowSprite = actors[0].getShadowSprite();
			TiledSprite camSprite = camera.getMidSprite();

			offsetX = 0; //prevent shift
			clearScreen(g, 0);
			int carpetX = (screenHeight - bottomBarHeight - 140) / 2;
			// Centres the 140-pixel window above the bottom bar: on a 176 by 208 screen with a
			// 32-pixel bar, stageX and stageY are both 18.
			stageX = (screenWidth - 140) / 2;
			stageY = (screenHeight - bottomBarHeight - 140) / 2;

			// Zoomed coordinates are doubled, so twice the view's background x minus stageX puts
			// that x at the window's left edge.
			int tempOffsetX = -(2 * (cameraX + offsetX) - stageX);
			int tempOffsetY = carpetX;
			backX = stageX;
			backY = stageY;

			g.drawImage(carpetImage, tempOffsetX,
					tempOffsetY,  Graphics.LEFT | Graphics.TOP);

			for (int u = 0; u < counter; u++) {
				drawSprite(g, stageX, stageY, camSprite, buffer[3 * u],
						buffer[3 * u + 1], buffer[3 * u + 2]);
			}

			TiledSprite spr1 = camera.getFirstShadow();
			drawSprite(g, stageX, stageY, spr1, posX1, posY1, fIndex1);
			TiledSprite spr2 = camera.getSecondShadow();
			drawSprite(g, stageX, stageY, spr2, posX2, posY2, fIndex2);
			spr2 = camera.getThirdShadow();
			// The third Stage shadow gets a wider 108 by 82 clip; the others use drawSprite's 60
			// by 80.
			g.setClip(2 * (posX3 - cameraX - offsetX) + stageX, 2
					* (posY3 - cameraY - offsetY) + stageY, 108, 82);
			spr2.drawFrame(g, 2 * (posX3 - cameraX - offsetX) + stageX,
					2 * (posY3 - cameraY - offsetY) + stageY, fIndex3);
			g.setClip(2 * (x1 - cameraX - offsetX) + stageX, 2
					* (y1 - cameraY - offsetY) + stageY, 60, 80);
			shadowSprite.drawFrame(g, 2 * (x1 - cameraX - offsetX) + stageX,
					2 * (y1 - cameraY - offsetY) + stageY, flapIndex);

			spr2 = camera.getFourthShadow();
			drawSprite(g, stageX, stageY, spr2, posX4, posY4, fIndex4);

		}

		g.setClip(0, 0, screenWidth, screenHeight);
		limousineZoom.draw(g, 2 * (limousineX - cameraX - offsetX) + stageX, 2
				* (limousineY - cameraY - offsetY) + stageY);

		g.setColor(0x00000000);
		// Black bars on all four sides leave only the 140 by 140 window visible; the right bar
		// uses backX as its width, which equals the left margin because the window is centred.
		g.fillRect(0, 0, backX, screenHeight - bottomBarHeight);
		g.fillRect(backX + 140, 0, backX, screenHeight - bottomBarHeight);
		g.fillRect(0, 0, screenWidth, stageY);
		g.fillRect(0, backY + 140, screenWidth, screenHeight - backY - 140);

	}

	/**
	 * Clips to a 60 by 80 box at the doubled position and draws frame index. The offsetX and
	 * offsetY parameters are the window origin; the view offsets are read through this.
	 */
	private void drawSprite(Graphics g, int offsetX, int offsetY, TiledSprite s,
			int x, int y, int index) {
		g.setClip(2 * (x - cameraX - this.offsetX) + offsetX, 2
				* (y - cameraY - this.offsetY) + offsetY, 60, 80);
		s.drawFrame(g, 2 * (x - cameraX - this.offsetX) + offsetX, 2
				* (y - cameraY - this.offsetY) + offsetY, index);
	}

	/**
	 * Draws one play frame: background, Stage layers and walkers in overview or zoomed form, then
	 * limousine, crosshair, zoom bars, bottom bar, earnings, film gauge and HUD text. While zoomed
	 * and recording, it also reports every walker to the model.
	 */
	private void drawGame(Graphics g) {
		int stageX = 0;
		int stageY = 0;
		Image backImage;
		int tempOffsetX;
		int tempOffsetY;
		int camViewX;
		int camViewY;

		// Zoomed: the 70-pixel crosshair box is shown doubled, in a 140 by 140 window centred
		// above the bar.
		if (cameraMode == 2) {
			clearScreen(g, 0);
			int carpetX = (screenHeight - bottomBarHeight - 140) / 2;
			stageX = (screenWidth - 140) / 2;
			stageY = (screenHeight - bottomBarHeight - 140) / 2;

			backImage = carpetImage;

			tempOffsetX = -(2 * (cameraX + offsetX) - stageX);
			tempOffsetY = carpetX;

			camViewX = stageX;
			camViewY = stageY;
		} else {

			backImage = backgroundImage;
			tempOffsetX = -cameraX;
			tempOffsetY = -cameraY;
			camViewX = offsetX;
			camViewY = offsetY;
		}

		clearScreen(g, 0);
		//draw background, maybe with shift depending on cameramode
		g.drawImage(
				backImage, tempOffsetX, tempOffsetY,  Graphics.LEFT | Graphics.TOP);

		// Evaluated as (score % 3) * 3 == 0, so the flash toggles whenever the score is a multiple
		// of 3.
		if (gameState.getScore() % 3 * 3 == 0) {
			flashBlink = !flashBlink;
		}

		// The flash sits at background position 412, 97 and shows only in overview.
		if (cameraMode == 1 && flashBlink) {
			int flashY = 97;
			int flashX = 412;
			g.drawImage(flashImage, flashX + tempOffsetX, flashY + tempOffsetY, 0);
		}

		if (cameraMode == 1) {
			camera.draw(g, -tempOffsetX, -tempOffsetY, false);

		} else {
			camera.draw(g, 2 * (-cameraX - offsetX) + stageX, 2
					* (-cameraY - offsetY) + stageY, true);
		}

		int count = actors.length;
		for (int actorID = 0; actorID < count; actorID++) {
			PathWalker actor = actors[actorID];
			TiledSprite rs = actor.getActiveSprite();

			if (cameraMode == 2) {
				if (gameState.isRecording()) {
					int x1 = 0;
					int y1 = 0;
					int tileType = 0;
					int tile = 0;
					int sequence = 0;

					// Once the Stage is finished, the star fields stay 0 and walkers without a
					// sprite are still reported; before that, such walkers are skipped.
					if (!camera.isFinished()) {
						if (rs == null) {
							continue;
						}
						x1 = rs.offsetX;
						y1 = rs.offsetY;
						tileType = rs.phase;
						tile = rs.getTile();
						sequence = rs.getSequence();
					}

					// Compares the sprite's doubled x range with the window: with cameraX +
					// offsetX = 100 and stageX 18, x1 from 79 to 151 counts as in view.
					boolean inView = 2 * x1 + 60 >= 2 * (cameraX + offsetX)
							+ stageX
							&& 2 * x1 <= 2 * (cameraX + offsetX) - stageX
									+ 140 - 20;

					//check if in shoot mode
					int limousineX = limousineOut ? limousine.offsetX : -1;
					int limousineY = limousineOut ? limousine.offsetY : -1;

					int[] posTable = camera.findSprites(cameraX + offsetX,
							cameraY + offsetY);
					int[] triggerTable = camera.hitTest(cameraX + offsetX,
							cameraY + offsetY);

					// Called once per actor each zoomed frame while isRecording holds. When
					// camera.isFinished() is true the star fields go in as zeros, and the limousine
					// fields are -1 while no limousine is out.
					gameState.recordHit(inView, x1, y1, tileType, sequence, cameraX
							+ offsetX, cameraY, tile, limousineX, limousineY,
							triggerTable[0], triggerTable[1], triggerTable[2],
							triggerTable[3], triggerTable[4], triggerTable[5],
							triggerTable[6], triggerTable[7], triggerTable[8],
							triggerTable[9], triggerTable[10], triggerTable[11],
							posTable);
				}

				// Zoomed walkers are drawn through their synced shadow sprite, clipped to 60 by
				// 80; sequence 1 is drawn mirrored.
				if (rs != null) {
					//camera relative
					TiledSprite rsShadow = actor.getSyncedShadowSprite();
					g.setClip(2 * (rsShadow.offsetX - cameraX - offsetX) + stageX,
							2 * (rsShadow.offsetY - cameraY - offsetY) + stageY,
							60, 80);

					if (rsShadow.getSequence() == 1) {
						rsShadow.drawMirrored(g, 2 * (rsShadow.offsetX - cameraX - offsetX)
								+ stageX, 2 * (rsShadow.offsetY - cameraY - offsetY)
								+ stageY);
					} else {
						rsShadow.draw(g, 2 * (rsShadow.offsetX - cameraX - offsetX)
								+ stageX, 2 * (rsShadow.offsetY - cameraY - offsetY)
								+ stageY);
					}
				}
			} else if (rs != null) {
				// Overview draws the active sprite at 1:1 with a 30 by 40 clip, half the zoomed
				// size.
				g.setClip(rs.offsetX - cameraX, rs.offsetY - cameraY, 30, 40);
				if (rs.getSequence() == 1) {
					rs.drawMirrored(g, rs.offsetX - cameraX, rs.offsetY
							- cameraY);
				} else {
					rs.draw(g, rs.offsetX - cameraX, rs.offsetY - cameraY);
				}
			}

		}

		// drawBack runs after the walkers, so those Stage parts are layered over them.
		if (cameraMode == 1) {
			camera.drawBack(g, -tempOffsetX, -tempOffsetY, false);
		} else {
			camera.drawBack(g, 2 * (-cameraX - offsetX) + stageX, 2
					* (-cameraY - offsetY) + stageY, true);
		}
		// The clip is restored before the limousine, because sprite drawing leaves a small clip
		// set.
		g.setClip(0, 0, screenWidth, screenHeight);
		if (limousineOut) {

			if (cameraMode == 1) {
				limousine.draw(g, limousine.offsetX - cameraX,
						limousine.offsetY - cameraY);
			} else {

				limousineZoom.draw(g, 2
						* (limousine.offsetX - cameraX - offsetX) + stageX, 2
						* (limousine.offsetY - cameraY - offsetY) + stageY);
			}
		}

		// In intro phases 1 and 0 the crosshair blinks, toggling when (score % 3) * 6 is 0;
		// earlier phases hide it, and after the intro it is always drawn.
		if (introPhase >= 0) {
			if (introPhase < 2) {
				if (gameState.getScore() % 3 * 6 == 0) {
					blinkOn = !blinkOn;
				}
				if (blinkOn) {
					drawCrosshair(g);
				}
			}
		} else {
			drawCrosshair(g);
		}

		if (cameraMode == 2) {
			//draw overlay
			g.setColor(0x00000000);
			g.fillRect(0, 0, camViewX, screenHeight - bottomBarHeight);
			g.fillRect(camViewX + 140, 0, camViewX, screenHeight
					- bottomBarHeight);
			g.fillRect(0, 0, screenWidth, stageY);
			g.fillRect(0, camViewY + 140, screenWidth, screenHeight
					- camViewY - 140);
		}

		//draw bottom bar
		g.setColor(colorCream);
		g.fillRect(0, screenHeight - bottomBarHeight, screenWidth,
				bottomBarHeight);
		g.setColor(colorBlack);
		g.drawRect(1, screenHeight - bottomBarHeight + 1, screenWidth - 3,
				bottomBarHeight - 3);

		// earnings / 10 is the amount shown, both here and on the summary.
		String scoreText = formatMoney(gameState.earnings / 10);

		// Earnings are right-aligned at the top; a new highscore alternates between accent and
		// gold as scoreBlink flips on even scores, and is otherwise yellow.
		g.setFont(boldFont);
		int width = boldFont.stringWidth(scoreText);

		int textX = screenWidth - width - 2;
		int textY = 3;

		int digit = gameState.isNewHighscore() ? colorAccent : colorYellow;
		if (gameState.getScore() % 2 == 0) {
			scoreBlink = !scoreBlink;
		}
		if (gameState.isNewHighscore() && !scoreBlink)
			digit = colorGold;
		drawOutlinedText(g, scoreText, textX, textY, digit, colorBlack);

		// Film gauge: its width is time left / 3, so 120 gives 40 pixels; the colour darkens below
		// 150 and turns red below 50, where a one-time warning is raised.
		int val = gameState.getTimeLeft();
		digit = 0x003fbb01;

		if (val < 150)
			digit = 0x00297802;

		if (val < 50) {
			digit = 0x00dc1500;
			if (!shotsWarned)
				alertText.append("-- Few shots left --"); //$NON-NLS-1$

			shotsWarned = true;
		}

		g.setColor(digit);
		g.fillRect(5, 4, val / 3, 10);
		g.setColor(0);
		// The outline is skipped for values of 6 or less.
		if (val > 6)
			g.drawRect(4, 3, (val / 3 + 1), 10);

		drawHud(g);

	}

	/**
	 * In overview, draws bracket corners of the 70-pixel box from bars 13 long and 3 thick. When
	 * zoomed and recording with time left, it alternates between a "rec" label and a red frame
	 * around the window, switching whenever the score is a multiple of 3.
	 */
	private void drawCrosshair(Graphics g) {
		g.setColor(0);

		if (cameraMode == 1) {
			// aiming crosshair
			int thickness = 3;
			int length = 13;
			// top left
			g.fillRect(offsetX, offsetY, length, thickness);
			// top right
			g.fillRect(offsetX + 70 - length, offsetY, length,
					thickness);
			// left top
			g.fillRect(offsetX, offsetY, thickness, length);
			// right top
			g.fillRect(offsetX + 70, offsetY, thickness, length);
			// left low
			g.fillRect(offsetX, offsetY + 70 - thickness,
					length, thickness);
			// low right
			g.fillRect(offsetX + 70 - length, offsetY
					+ 70 - thickness, length, thickness);
			// bottom low
			g.fillRect(offsetX, offsetY + 70 - thickness
					- length, thickness, length);
			g.fillRect(offsetX + 70, offsetY
					+ 70 - thickness - length, thickness,
					length + thickness);
		} else if (gameState.isRecording()) {
			if (gameState.getScore() % 3 == 0)
				recBlink = !recBlink;
			if (gameState.getTimeLeft() > 0) {
				if (recBlink) {
					g.setFont(smallBoldFont);
					drawOutlinedText(g, "rec", 132, 20, colorAccent,
							colorHighlight);
				} else {
					g.setColor(colorAccent);
					g.drawRect((screenWidth - 140) / 2,
							(screenHeight - bottomBarHeight - 140) / 2,
							139, 139);
				}
			}

		}

	}

	/**
	 * Pads to five digits by adding one zero for each of 10, 100, 1000 and 10000 that val is
	 * below, then prefixes the euro sign: 42 becomes "€ 00042", while 12345 stays "€ 12345".
	 */
	private String formatMoney(int val) {
		StringBuffer buffer = new StringBuffer().append(val);

		//insert 0s here
		for (int i = 10; i <= 10000; i *= 10) {
			if (val < i) {
				buffer.insert(0, "0");
			}
		}

		buffer.insert(0, "€ "); //$NON-NLS-1$

		return buffer.toString();
	}

	/**
	 * Clears a white strip of font height + 7 at the bottom, draws a rule above it and the two
	 * labels 10 pixels in from each side.
	 */
	private void drawSoftKeys(Graphics g, String left, String right) {
		int height = boldFont.getHeight();

		g.setColor(0x00ffffff);
		g.fillRect(0, screenHeight - height - 8, screenWidth, height + 7);

		g.setColor(colorBlack);
		g.drawLine(0, screenHeight - height - 7, screenWidth,
				screenHeight - height - 7);

		//draw keys
		g.setFont(boldFont);
		g.drawString(left, 10, screenHeight - height - 3, Graphics.LEFT
				| Graphics.TOP);
		g.drawString(right, screenWidth - boldFont.stringWidth(right) - 10,
				screenHeight - height - 3, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Shows the alert line and the typed message during play. Each frame it handles the alert
	 * blink and timeout first, then pulls the next message if none is showing, then types it and
	 * times it out.
	 */
	private void drawHud(Graphics g) {

		if (alertText.length() > 0) {

			if (blinkOn) {
				g.setFont(smallBoldFont);
				drawCenteredText(g, 0x00f54343, alertText.toString());
			}
			if (gameState.getScore() % 2 == 0) {
				blinkOn = !blinkOn;
			}

			// The alert lasts until gameOverTimer drops below 0; outside game over the timer
			// resets to 20 for the next alert, while after game over it stays negative so
			// checkGameState can proceed.
			gameOverTimer--;
			if (gameOverTimer < 0) {
				if (!gameOver) {
					gameOverTimer = 20;
				}
				alertText.delete(0, alertText.length());
			}
		}

		if ((messageText.length() == 0) && (messages.size() > 0)) {
			messageText.append((String) messages.firstElement());
			messages.removeElementAt(0);
		}

		if (messageText.length() > 0) {
			final String text = messageText.toString();

			// Bold for the GAME OVER message and the first intro message, small otherwise.
			if ((gameOver && gameEnded) || introPhase == 5) {
				g.setFont(smallBoldFont);
			} else {
				g.setFont(smallFont);
			}
			drawTypewriter(g, 0, text, textTimer % 2 == 0);
			textTimer--;
			if (textTimer < 0) {
				// After the game has ended textTimer is not refilled, so checkGameState sees it at
				// 0 or below and moves on.
				if (!gameEnded)
					textTimer = 40;
				messageText.delete(0, messageText.length());
				textCharIndex = 0;
			}
		}
	}

	/**
	 * Types text two characters per call with a "_" cursor, then blinks the cursor once the text
	 * is complete; type is used as the colour. Text starts at x 5, or centred after game over, and
	 * when it is wider than the screen it is shifted left so its end stays visible. Example: a
	 * 13-pixel font on a 208-pixel screen gives y = 208 - 32 + 9 - 3 = 182.
	 */
	private void drawTypewriter(Graphics g, int type, String text,
			boolean blink) {
		Font font = g.getFont();
		int textOffset = -7;

		String drawText = text;
		if (textCharIndex >= text.length()) {
			//append spacer
			if (blink)
				drawText = new StringBuffer().append(drawText).append("_")
						.toString(); //$NON-NLS-1$
		} else {
			drawText = new StringBuffer().append(
					text.substring(0, textCharIndex)).append("_").toString(); //$NON-NLS-1$
		}

		int widthSpacer = font.stringWidth("_"); //$NON-NLS-1$
		int boxWidth = font.stringWidth(text) + widthSpacer;
		if (boxWidth > screenWidth)
			boxWidth = screenWidth;
		int tempWidth = font.stringWidth(drawText) + (blink ? 0 : widthSpacer); //width of draw text
		int lineWidth = tempWidth + widthSpacer > screenWidth ? tempWidth
				+ widthSpacer : boxWidth;
		int textHeight = font.getHeight();
		int startX = gameOver ? (screenWidth - lineWidth) / 2 : 5;

		if (lineWidth > screenWidth)
			startX = screenWidth - lineWidth;

		int startY = screenHeight - 32 + (32 - textHeight) / 2 + textOffset + 4;
		g.setColor(type);
		g.setClip(2, startY - 1, screenWidth - 4, textHeight + 1);
		g.drawString(drawText, startX, startY, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, screenWidth, screenHeight);
		textCharIndex += 2;
	}

	/**
	 * Centres the text horizontally at screenHeight - 32 + (32 - height) / 2 + 8, which is 193 for
	 * a 13-pixel font on a 208-pixel screen, outlined in black.
	 */
	private void drawCenteredText(Graphics g, int lineColor, String text) {
		Font font = g.getFont();
		int textOffset = 10;
		int textWidth = font.stringWidth(text);
		int textHeight = font.getHeight();
		int yPos = screenHeight - 32 + (32 - textHeight) / 2 + textOffset;
		yPos -= 2;

		drawOutlinedText(g, text, (screenWidth - textWidth) / 2, yPos, lineColor, colorBlack);
	}

}
