/*
 * Tests Scores on its own, apart from the canvas. night() makes a fresh instance and steps its
 * menu into a new night. hit() passes each recordHit argument as its own position number, so every
 * value in a stored record points back to the argument it came from. NAME_ASCENDING runs the
 * empty-store test first, before this class's name-entry tests write to the HIGHSCORES store.
 */
package fentatia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest {

	@BeforeClass
	public static void start() throws Exception {
		Host.start(); // the record store needs the host
	}

	/** A hit with the given in-view flag, sequence, third actor x and fourth actor tile. */
	static void hit(Scores s, boolean inView, int sequence, int thirdX, int fourthTile) {
		s.recordHit(inView, 1, 2, 3, sequence, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, thirdX,
				17, 18, 19, 20, fourthTile, new int[] { 22, 23, 24, 25, 26, 27, 28, 29, 30 });
	}

	/** A new night: the menu, then New Game. */
	static Scores night() {
		Scores s = new Scores();
		// Two handleMenu calls around the New Game label start a night on screen 1.
		s.handleMenu();
		s.setMenuLabel("New Game");
		s.handleMenu();
		return s;
	}

	@Test
	public void hitsAreScoredByCategoryAndStoredUpTo75() {
		Scores s = night();
		// The 41 added here shows up later as the first value of each record.
		s.addScore(41);
		hit(s, false, 4, 0, 0);
		// These asserts trace the earnings: out-of-view hits earn nothing at third actor x 0, and
		// in view sequence 1 earns 20, sequence 4 earns 100 and sequence 7 earns 400. The
		// out-of-view hit with third actor x 16 earns 1500, and the last two hits add 3000 between
		// them.
		assertEquals(0, s.earnings);
		hit(s, true, 1, 0, 0);
		assertEquals(20, s.earnings);
		hit(s, true, 4, 0, 0);
		assertEquals(120, s.earnings);
		hit(s, false, 7, 0, 0);
		assertEquals(120, s.earnings); // a miss, whatever the sequence
		hit(s, true, 7, 0, 0);
		assertEquals(520, s.earnings);
		hit(s, false, 1, 16, 0);
		assertEquals(2020, s.earnings);
		hit(s, true, 5, 0, 0);
		hit(s, true, 1, 0, 21);
		assertEquals(5020, s.earnings);
		assertEquals(2, s.smallCount);
		assertEquals(1, s.bigCount);
		assertEquals(3, s.bonusCount);
		assertEquals(41, s.getSmallHits()[0]); // the tick count is the record's id
		// A record holds 31 values: slot 0 is the 41, and slot 30 is the last element of the
		// trailing array. Only one small record is checked, so slot 62 is still -1.
		assertEquals(30, s.getSmallHits()[30]);
		assertEquals(-1, s.getSmallHits()[62]);
		// The counts are 2 small, 1 big, 3 bonus and 2 misses, 8 hits in all. Small is 2/8 = 25,
		// big is 1/8 = 12 and bonus is 3/8 = 37. The miss share takes the rest, 100 - 74 = 26, and
		// comes first.
		assertArrayEquals(new int[] { 26, 25, 12, 37 }, s.getCategoryPercents());

		// Eighty more big hits bring the count to 81, but stored big records stop at 75 of 31
		// values each. The last stored record still starts with 41.
		for (int i = 0; i < 80; i++)
			hit(s, true, 8, 0, 0);
		assertEquals(81, s.bigCount);
		assertEquals(31 * 75, s.getBigHits().length);
		assertEquals(41, s.getBigHits()[31 * 74]);
	}

	@Test
	public void percentsAreZeroWhenNothingWasFilmedAndMissTakesTheRest() {
		Scores s = night();
		// With nothing filmed, all four percents are 0.
		assertArrayEquals(new int[4], s.getCategoryPercents());
		hit(s, true, 1, 0, 0);
		hit(s, true, 7, 0, 0);
		hit(s, true, 5, 0, 0);
		// With one hit in each category, each gets 33, and the miss share takes the remaining 1.
		assertArrayEquals(new int[] { 1, 33, 33, 33 }, s.getCategoryPercents());
	}

	@Test
	public void summaryStepsSkipCategoriesAtZero() {
		Scores s = night();
		hit(s, true, 7, 0, 0);
		s.handleMenu();
		assertEquals(2, s.getState());
		// With only a big hit, the miss share is 0. The summary shows 2000, skips 2001 (miss) and
		// 2002 (small), shows 2003 (big), skips 2004 (bonus) and stays at 2005. A night with
		// nothing filmed goes straight from 2000 to 2005.
		int[] states = { 2000, 2003, 2005, 2005 };
		for (int i = 0; i < states.length; i++) {
			s.advanceState(2);
			assertEquals(states[i], s.getState());
		}
		s = night();
		s.handleMenu();
		s.advanceState(2);
		s.advanceState(2);
		assertEquals(2005, s.getState());
	}

	@Test
	public void menuStepsPauseEndAndNameEntry() throws Exception {
		Scores s = night();
		assertEquals(1, s.getScreen());
		// Paused, handleMenu opens the menu (0), and Resume returns to play (1) unpaused. In play,
		// handleMenu ends the night on the summary (2), and with no earnings the summary leads
		// back to the menu. Sound leaves the menu where it is.
		s.setPaused(true);
		s.handleMenu();
		assertEquals(0, s.getScreen());
		s.setMenuLabel("Resume");
		s.handleMenu();
		assertEquals(1, s.getScreen());
		assertFalse(s.isPaused());
		s.handleMenu();
		assertEquals(2, s.getScreen());
		s.handleMenu();
		assertEquals(0, s.getScreen()); // nothing earned: no name entry
		s.setMenuLabel("Sound");
		s.handleMenu();
		assertEquals(0, s.getScreen());

		s = night();
		s.setScoreTable(new String[] { "a", "b" }, new int[] { 50, 10 });
		s.earnings = 99;
		// Against a lowest score of 10, earnings of 99 fail and 100 pass, in line with the table
		// holding earnings divided by 10.
		assertFalse(s.qualifiesForHighscore());
		s.earnings = 100;
		assertTrue(s.qualifiesForHighscore());
		s.handleMenu();
		s.handleMenu();
		// Screen 7 is the name form, with the night paused, and toggleScreen leaves the form
		// again.
		assertEquals(7, s.getScreen());
		assertTrue(s.isPaused());
		FentaTia.toggleScreen(); // back from the form
	}

	/** Ends the night with those earnings and enters the name in the form. */
	static void enterName(Scores s, int earnings, String name) {
		// Ends the night, shows the form, sets the typed name, and submits with the last
		// handleMenu.
		s.earnings = earnings;
		s.setPaused(false);
		s.handleMenu();
		s.handleMenu();
		FentaTia.toggleScreen();
		FentaTia.playerName = name;
		s.handleMenu();
	}

	@Test
	public void nameEntryInsertsInOrderDropsTheLastAndKeepsAnEmptyName() throws Exception {
		Scores s = night();
		String[] names = { "a", "b", "c", "d", "e", "f", "g", "h", "i" };
		s.setScoreTable(names, new int[] { 90, 80, 70, 60, 50, 40, 30, 20, 10 });
		enterName(s, 700, "");
		assertEquals(4, s.getScreen());
		// 700 earns 70, which goes in ahead of the existing 70 of "c", so the last entry, "i" with
		// 10, drops out. The empty name is kept as "".
		assertArrayEquals(new int[] { 90, 80, 70, 70, 60, 50, 40, 30, 20 }, s.getScoreValues());
		assertArrayEquals(new String[] { "a", "b", "", "c", "d", "e", "f", "g", "h" }, s.getNames());
		// A fresh Scores reading the store sees the same table, so the entry has been written
		// through.
		Scores stored = new Scores();
		stored.loadScores();
		assertArrayEquals(s.getScoreValues(), stored.getScoreValues());
		assertArrayEquals(s.getNames(), stored.getNames());
		s.handleMenu();
		assertEquals(0, s.getScreen());

		s = night(); // an amount of five digits, and a name that starts with a digit
		s.setScoreTable(stored.getNames(), stored.getScoreValues());
		enterName(s, 123450, "7up");
		stored.loadScores();
		// 123450 stores as 12345, five digits, and takes the top place, while the old 90 moves to
		// slot 1.
		assertEquals(12345, stored.getScoreValues()[0]);
		assertEquals("7up", stored.getNames()[0]);
		assertEquals(90, stored.getScoreValues()[1]);
	}

	@Test
	public void padNumberFillsToFourPlaces() {
		Scores s = new Scores();
		assertEquals("0042", s.padNumber(42, 4));
		assertEquals("0000", s.padNumber(0, 4));
		// padNumber adds leading zeros up to the width and leaves longer numbers whole.
		assertEquals("12345", s.padNumber(12345, 4));
	}

	@Test
	public void a_newStoreGetsNineEmptyRecords() throws Exception {
		// With false, the store is not created here, so the test fails unless the store already
		// exists.
		RecordStore r = RecordStore.openRecordStore("HIGHSCORES", false);
		assertEquals(9, r.getNumRecords());
		r.closeRecordStore();
		Scores s = new Scores();
		s.loadScores();
		assertArrayEquals(new int[9], s.getScoreValues());
		assertArrayEquals(new String[] { "", "", "", "", "", "", "", "", "" }, s.getNames());
	}
}
