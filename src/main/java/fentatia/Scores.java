package fentatia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * stores and manages scores
 */
public class Scores extends GameState {

	private String menuLabel;

	public int earnings; // in tenths: earnings / 10 is the Euro amount shown
	public int elapsedTicks;
	public int smallCount;
	public int bigCount;
	public int bonusCount;
	public boolean recording;

	public int topScore;
	public int lastLevel;
	private boolean newHighscore;

	/**
	 * Each array holds up to 75 records of 31 ints. reset() fills them with -1 to mark unused
	 * slots.
	 */
	public int[] smallHits = new int[31 * 75];
	public int[] bigHits = new int[31 * 75];
	public int[] bonusHits = new int[31 * 75];

	private int stateCode;

	private String[] names;
	public int[] scoreValues;
	private String storeName = "HIGHSCORES";
	// Each record is the score padded to this many digits, then the name. Nine digits hold any
	// earnings / 10.
	private int scoreDigits = 9;
	public boolean finished;
	public boolean frozen;

	private int[] tallies = new int[4];
	public int streak;

	private int delay;

	public Scores() {
		super(-1, 0);
	}

	public void setScoreTable(String[] names, int[] scoreValues) {
		this.names = names;
		this.scoreValues = scoreValues;
		int l = this.scoreValues.length;
		// With the table sorted highest first, topScore is the lowest kept score, which
		// qualifiesForHighscore compares against.
		topScore = l > 0 ? scoreValues[l - 1] : 0;
	}

	public String[] getNames() {
		return names;
	}

	public int[] getScoreValues() {
		return scoreValues;
	}

	private void reset() {
		score = 0;
		elapsedTicks = 0;

		smallCount = 0;
		bigCount = 0;
		bonusCount = 0;

		recording = false;
		newHighscore = false;
		earnings = 0;
		streak = 0;
		lastLevel = 0;
		finished = false;
		frozen = false;
		delay = 0;
		for (int i = 0; i < smallHits.length; i++) {
			smallHits[i] = -1;
		}
		for (int i = 0; i < bigHits.length; i++) {
			bigHits[i] = -1;
		}
		for (int i = 0; i < bonusHits.length; i++) {
			bonusHits[i] = -1;
		}
		stateCode = -1;
		for (int i = 0; i < tallies.length; i++) {
			tallies[i] = 0;
		}
	}

	public void setDelay(int v) {
		// Ignored while frozen.
		if (!frozen)
			delay = v;
	}

	public void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}

	public boolean isDelayed() {
		return delay > 0;
	}

	public void setMenuLabel(String label) {
		menuLabel = label;
	}

	public void toggleRecording() {
		recording = !recording;
	}

	public boolean isRecording() {
		return recording;
	}

	/**
	 * returns the timer value to be shown in the left interface
	 */
	public int getTimeLeft() {
		// tick() caps elapsedTicks at 199, so this runs from 199 down to 0.
		return 200 - elapsedTicks - 1;
	}

	/**
	 * add a record to the list along with its score. firstX to fourthTile are the x, y and tile
	 * of the four stage actors as Stage.hitTest gives them, 0 for an actor out of view.
	 * 
	 * @param inView
	 *            whether the star is inside the zoomed view
	 * @param x
	 *            star x location
	 * @param y
	 *            star y location
	 * @param phase
	 *            star sprite phase, which sets the drawing order on replay
	 * @param sequence
	 *            star animation sequence
	 * @param cameraX
	 *            view x location
	 * @param cameraY
	 *            view y location
	 * @param tile
	 *            star sprite tile
	 * @param limousineX
	 *            -1 when no limousine is out, otherwise its x location
	 * @param limousineY
	 *            -1 when no limousine is out, otherwise its y location
	 * @param scenery
	 *            up to three x, y, tile triples of scenery in view, from Stage.findSprites
	 */
	public void recordHit(boolean inView, int x, int y, int phase, int sequence,
			int cameraX, int cameraY, int tile, int limousineX, int limousineY, int firstX,
			int firstY, int firstTile, int secondX, int secondY, int secondTile,
			int thirdX, int thirdY, int thirdTile, int fourthX, int fourthY,
			int fourthTile, int[] scenery) {
		int[] hits = null;
		int numHits = 0;
		// A miss needs inView false and the third actor out of view. The third actor in view,
		// sequence 5 or a nonzero fourthTile counts as bonus (1500). Sequences 7 and 8 count as big
		// (400). Sequence 4 scores 100 as small, and anything else 20.
		if (!inView && thirdX == 0) {
			tallies[0]++;// miss +0
		} else {
			if ((thirdX != 0) || sequence == 5 || fourthTile != 0) {
				earnings += 1500;
				hits = bonusHits;
				numHits = bonusCount++;
				tallies[3]++;
			} else {
				if ((sequence == 7) || (sequence == 8)) {
					earnings += 400;
					hits = bigHits;
					numHits = bigCount++;
					tallies[2]++;
				} else {

					if (sequence == 4) {
						earnings += 100;
					} else
						earnings += 20;
					hits = smallHits;
					numHits = smallCount++;
					tallies[1]++;
				}
			}
			// Counters keep rising past 75, but only the first 75 records per category are stored.
			if (numHits < hits.length / 31) {
				writeRecord(hits, numHits, score, x, y, phase, sequence, cameraX,
						cameraY, tile, limousineX, limousineY, firstX, firstY, firstTile,
						secondX, secondY, secondTile, thirdX, thirdY, thirdTile,
						fourthX, fourthY, fourthTile, scenery);
			}
		}

	}

	private void writeRecord(int[] hits, int numHits, int score, int x, int y,
			int phase, int sequence, int cameraX, int cameraY, int tile, int limousineX,
			int limousineY, int firstX, int firstY, int firstTile, int secondX,
			int secondY, int secondTile, int thirdX, int thirdY, int thirdTile,
			int fourthX, int fourthY, int fourthTile, int[] scenery) {
		// Slots 0-21 hold the fixed fields, then scenery follows in triples from slot 22; three
		// triples fill the 31 slots. Slot 0 gets the inherited score, not earnings.
		hits[31 * numHits + 0] = score;
		hits[31 * numHits + 1] = x;
		hits[31 * numHits + 2] = y;
		hits[31 * numHits + 3] = phase;
		hits[31 * numHits + 4] = sequence;
		hits[31 * numHits + 5] = cameraX;
		hits[31 * numHits + 6] = cameraY;
		hits[31 * numHits + 7] = tile;
		hits[31 * numHits + 8] = limousineX;
		hits[31 * numHits + 9] = limousineY;
		hits[31 * numHits + 10] = firstX;
		hits[31 * numHits + 11] = firstY;
		hits[31 * numHits + 12] = firstTile;
		hits[31 * numHits + 13] = secondX;
		hits[31 * numHits + 14] = secondY;
		hits[31 * numHits + 15] = secondTile;
		hits[31 * numHits + 16] = thirdX;
		hits[31 * numHits + 17] = thirdY;
		hits[31 * numHits + 18] = thirdTile;
		hits[31 * numHits + 19] = fourthX;
		hits[31 * numHits + 20] = fourthY;
		hits[31 * numHits + 21] = fourthTile;
		for (int i = 0; i < scenery.length / 3; i++) {
			hits[31 * numHits + 22 + 3 * i] = scenery[3 * i];
			hits[31 * numHits + 22 + 3 * i + 1] = scenery[3 * i + 1];
			hits[31 * numHits + 22 + 3 * i + 2] = scenery[3 * i + 2];
		}
	}

	/**
	 * get the array of small hits
	 */
	public int[] getSmallHits() {
		return smallHits;
	}

	/**
	 * get the array of big hits
	 */
	public int[] getBigHits() {
		return bigHits;
	}

	/**
	 * get the array of bonus hits
	 */
	public int[] getBonusHits() {
		return bonusHits;
	}

	/**
	 * get hit category percentages
	 */
	public int[] getCategoryPercents() {
		// 0->miss
		// 1->small repair
		// 2->big repair
		// 3->bonus
		int[] out = new int[4];
		int tot = tallies[0] + tallies[1] + tallies[2] + tallies[3];

		if (tot == 0) {
			out[1] = out[2] = out[3] = out[0] = 0;
			return out;
		}
		// Integer division truncates, and miss takes the remainder so the four sum to 100.
		// Example: tallies 0,1,1,1 give 33,33,33 and miss 1.
		out[1] = (100 * tallies[1]) / tot;
		out[2] = (100 * tallies[2]) / tot;
		out[3] = (100 * tallies[3]) / tot;
		out[0] = 100 - out[1] - out[2] - out[3];
		return out;

	}

	/**
	 * Event 2 steps through the result screens in order miss, small, big, bonus, skips any at 0
	 * percent, and ends at 2005. The local tallies holds percentages and hides the field.
	 */
	public void advanceState(int eventType) {
		int[] tallies = getCategoryPercents();
		switch (eventType) {
		case 2:
			// program shift -> MISS -> SMALL -> BIG -> BONUS

			switch (stateCode) {
			case 2:
				stateCode = 2000;
				break;
			case 2000:
				if (tallies[0] > 0) {
					stateCode = 2001;
				} else if (tallies[1] > 0) {
					stateCode = 2002;
				} else if (tallies[2] > 0) {
					stateCode = 2003;
				} else if (tallies[3] > 0) {
					stateCode = 2004;
				} else
					stateCode = 2005;
				break;
			case 2001:
				int[] tallies2 = getCategoryPercents();
				if (tallies2[1] > 0) {
					stateCode = 2002;
				} else if (tallies2[2] > 0) {
					stateCode = 2003;
				} else if (tallies2[3] > 0) {
					stateCode = 2004;
				} else
					stateCode = 2005;
				break;
			case 2002:
				if (tallies[2] > 0) {
					stateCode = 2003;
				} else if (tallies[3] > 0) {
					stateCode = 2004;
				} else
					stateCode = 2005;
				break;
			case 2003:
				if (tallies[3] > 0) {
					stateCode = 2004;
				} else
					stateCode = 2005;
				break;
			case 2004:
				stateCode = 2005;
				break;

			}
		}

	}

	/**
	 * get the current game state code
	 */
	public int getState() {
		return stateCode;
	}

	public boolean isNewHighscore() {
		return newHighscore;
	}

	public void handleMenu() {
		// screen holds the screen code: -1 start, 0 menu, 1 game, 2 end of game, 4 highscores, 5
		// how to play, 6 credits, 7 name entry.
		switch (screen) {
		case -1:
			screen = 0;
			break;

		case 0:// menu
			if (menuLabel.equals("New Game")) {
				reset();
				screen = 1;

				paused = false;
				break;
			}
			if (menuLabel.equals("Highscore")) {// go to highscore screen
				screen = 4;
				break;
			}
			if (menuLabel.equals("Resume")) {
				screen = 1;
				paused = false;
				break;
			}
			if (menuLabel.equals("How to play")) {
				screen = 5;
				break;
			}
			if (menuLabel.equals("Credits")) {
				screen = 6;
				break;
			}

			// otherwise do nothing
			break;
		case 1:
			// Leaving the game while paused returns to the menu; otherwise it goes to the
			// end-of-game step.
			screen = isPaused() ? 0 : 2;
			break;
		case 2:

			if (qualifiesForHighscore()) {
				screen = 7;
				paused = true;
				FentaTia.toggleScreen();
			} else
				screen = 0;
			break;

		case 4:
		case 5:
		case 6:
			screen = 0;
			break;
		case 7:// enter highscore
			paused = false;
			insertScore();
			screen = 4;
			break;
		}
		// stateCode copies the screen code after every step, and advanceState then refines it from
		// 2.
		stateCode = screen;

	}

	private void insertScore() {
		int pos = -1;
		int[] scores = getScoreValues();
		String[] names = getNames();
		for (int i = 0; i < scores.length; i++) {
			int s = scores[i];
			// The table is assumed sorted highest first. The new entry goes before the first score
			// it equals or beats, and the last entry drops off. Scores are kept divided by 10.
			if (earnings / 10 >= s) {// insert
				pos = i;
				for (int j = scores.length - 1; j > i; j--) {
					scores[j] = scores[j - 1];
					names[j] = names[j - 1];
				}
				scores[i] = earnings / 10;
				names[i] = FentaTia.playerName;
				break;
			}
		}

		setScoreTable(names, scores);
		String[] list = formatEntries(names, scoreValues);
		saveScores(list);
	}

	private String[] formatEntries(String[] names, int[] scoreValues) {
		// Fixed at 9 entries to match the 9 records loadScores creates.
		String[] out = new String[9];
		for (int i = 0; i < scoreValues.length; i++) {
			String scoreStr = padNumber(scoreValues[i], scoreDigits);

			out[i] = scoreStr + names[i];
		}
		return out;
	}

	/**
	 * Left-pads with zeros up to places digits; longer numbers are not cut. Example: padNumber(42,
	 * 4) gives "0042" and padNumber(0, 4) gives "0000".
	 */
	public String padNumber(int num, int places) {
		String out = "";
		int test = 1;
		for (int i = 1; i < places; i++)
			test *= 10;
		while (num < test) {
			out = out + "0";
			test /= 10;
			if (test == 1)
				break;
		}
		return out + num;
	}

	public void loadScores() {
		int[] scores = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0 };

		String[] names = new String[]{"", "", "", "", "", "", "", "", ""};

		RecordStore r = null;
		try {

			r = RecordStore.openRecordStore(storeName, true);

			// A new store gets nine zero entries with empty names, so saveScores can later
			// overwrite ids 1 to 9.
			if (r.getNumRecords() == 0) {// write initial scores
				for (int i = 0; i < 9; i++) {

					String scoreStr = padNumber(scores[i], scoreDigits);

					String name = scoreStr + names[i];
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					dos.writeUTF(name);
					dos.close();
					byte[] bytes = baos.toByteArray();
					r.addRecord(bytes, 0, bytes.length);
					baos.close();

				}
			} else { // load scores

				for (int i = 0; i < r.getNumRecords(); i++) {
					// Record ids start at 1.
					byte[] encodedData = r.getRecord(i + 1);

					DataInputStream dis = new DataInputStream(
							new ByteArrayInputStream(encodedData));
					String data = dis.readUTF();// get saved string

					dis.close();

					// The first scoreDigits characters are the score and the rest is the name,
					// matching formatEntries.
					String scoreStr = data.substring(0, scoreDigits);
					scores[i] = Integer.valueOf(scoreStr).intValue();
					names[i] = data.substring(scoreDigits);
				}

			}

			r.closeRecordStore();
		} catch (Exception err) {
			err.printStackTrace();
		}
		// Runs even after an exception, with whatever was parsed so far.
		setScoreTable(names, scores);
	}

	private void saveScores(String[] list) {

		RecordStore r = null;
		try {
			r = RecordStore.openRecordStore(storeName, true);

			for (int i = 0; i < list.length; i++) {

				String name = list[i];

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				DataOutputStream dos = new DataOutputStream(baos);

				dos.writeUTF(name);

				dos.close();

				byte[] bytes = baos.toByteArray();

				// setRecord only replaces existing ids, so loadScores must have created the
				// records first.
				r.setRecord((i + 1), bytes, 0, bytes.length);// set record
																// id=(i+1)
				baos.close();

			}

			r.closeRecordStore();

		} catch (Exception err) {
			err.printStackTrace();
		}

	}

	public boolean qualifiesForHighscore() {
		// earnings > 0 keeps a table of zeros from accepting a zero score.
		return earnings / 10 >= topScore && earnings > 0;
	}

	public void tick() {

		// delay drops on every tick, paused or not.
		delay--;
		if (paused)
			return;

		switch (screen) {
		case 1:// behaviors that operate in unpaused game
			addScore(1);

			// True only for a tick in which earnings / 10 rose since the previous tick.
			newHighscore = earnings / 10 > lastLevel;
			lastLevel = (earnings / 10);

			// The timer only advances while recording is set.
			if (recording) {
				elapsedTicks++;
				if (elapsedTicks >= 200)
					elapsedTicks = 199;
			}
			break;
		// no effect for other states
		}

	}

}
