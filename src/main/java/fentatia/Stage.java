package fentatia;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * all stage objects that are animated, managed in a separate class.
 * deals with logic excluding game logic, but it's not pure graphics either.
 */
public class Stage {

	TiledSprite firstSprite;
	TiledSprite firstShadow;

	TiledSprite secondSprite;
	TiledSprite secondShadow;

	TiledSprite thirdSprite;
	TiledSprite thirdShadow;

	TiledSprite fourthSprite;
	TiledSprite fourthShadow;

	/**
	 * Scenery pairs sit at [2i] for the sprite and [2i+1] for the shadow. draw uses pairs 0-10,
	 * drawFront pairs 11-12 and drawBack pairs 13 onward, so at least 26 entries are needed.
	 */
	TiledSprite[] sprites;

	private int firstState;// -1 not active, 0 entering
	private int secondState;
	private int fourthState;

	/**
	 * Counted down once per draw() call while the second actor is in state 2. The third actor is
	 * drawn and hit-tested only after it drops below zero.
	 */
	private int countdown;

	public static int[] frameSteps = { 0, 3, 0, 3, 0, 3, 0, 0, 0, 0, 0, 6, 6,
			0, 3 };

	Random random;

	private boolean active = false;

	public Stage(TiledSprite sprite1, TiledSprite sprite1Shadow,
			TiledSprite sprite2, TiledSprite sprite2Shadow,
			TiledSprite sprite3, TiledSprite sprite3Shadow,
			TiledSprite sprite4, TiledSprite sprite4Shadow,
			TiledSprite[] sprites) {
		firstSprite = sprite1;
		firstShadow = sprite1Shadow;
		secondSprite = sprite2;
		secondShadow = sprite2Shadow;
		thirdSprite = sprite3;
		thirdShadow = sprite3Shadow;
		fourthSprite = sprite4;
		fourthShadow = sprite4Shadow;
		this.sprites = sprites;
		fourthState = -1;
		firstState = -1;
		secondState = -1;
		random = new Random(System.currentTimeMillis());

	}

	public void resetStates() {
		fourthState = -1;
		firstState = -1;
		secondState = -1;
	}

	// is it ok to run the phase at all?
	public boolean isPhaseOpen() {
		// Closed while the fourth actor is in state 1 or 2. States -1, 0 and 3 allow a phase.
		return fourthState != 2 && fourthState != 1;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * start enter animation
	 * 
	 * @param phase
	 */
	public void startPhase(int phase) {
		// Each case places its actor at a fixed start offset and restarts its sequence. Other
		// phase values do nothing. Phase 1 also positions the third actor and arms countdown for 10
		// draw calls.
		switch (phase) {
		case 0:

			firstSprite.offsetX = 220;
			firstSprite.offsetY = 114;
			firstState = 0;
			firstSprite.setSequence(0);
			firstShadow.setSequence(0);
			firstSprite.step();
			firstShadow.step();
			break;
		case 1:
			secondSprite.offsetX = 485;
			secondSprite.offsetY = 115;
			secondState = 0;
			secondSprite.setSequence(1);
			secondShadow.setSequence(1);
			secondSprite.step();
			secondShadow.step();
			thirdSprite.offsetX = 660;
			thirdSprite.offsetY = 100;
			countdown = 10;
			break;
		case 2:
			fourthSprite.offsetX = 540;
			fourthSprite.offsetY = 119;
			fourthState = 0;
			fourthSprite.setSequence(0);
			fourthShadow.setSequence(0);
			fourthSprite.step();
			fourthShadow.step();

			break;

		}
	}

	/**
	 * start middle animation
	 * 
	 * @param phase
	 */
	public void advancePhase(int phase) {// from state 0 -> 1
		// Only moves an actor from state 0 to 1. A repeated call, or a call before startPhase,
		// does nothing.
		switch (phase) {
		case 0:
			if (firstState == 0) {// enterState
				firstSprite.setSequence(2);
				firstShadow.setSequence(2);
				firstSprite.step();
				firstShadow.step();
				firstState = 1;
				// Stays true only until the next update(), which clears it in state 1.
				active = true;
			}
			break;
		case 1:
			if (secondState == 0) {
				secondSprite.setSequence(0);
				secondShadow.setSequence(0);
				secondSprite.step();
				secondShadow.step();
				secondState = 1;
			}
			break;
		case 2:
			if (fourthState == 0) {
				fourthSprite.setSequence(1);
				fourthShadow.setSequence(1);
				fourthSprite.step();
				fourthShadow.step();
				fourthState = 1;
			}
			break;

		}

	}

	public void update() {
		// Sprite and shadow get the same random sequence so they stay in step.
		for (int i = 0; i < sprites.length / 2; i++) {
			TiledSprite s = sprites[i * 2];

			TiledSprite s2 = sprites[i * 2 + 1];
			s.step();
			s2.step();
			if (s.isLastFrame()) {
				int seq = (Math.abs(random.nextInt())) % 3;
				s.setSequence(seq);
				s2.setSequence(seq);
			}
		}
		if (firstState != -1) {
			firstSprite.step();
			firstShadow.step();
			switch (firstState) {
			case 0:// enter state
				// Keeps the entering actor from passing 380.
				if (firstSprite.offsetX >= 380) {
					firstSprite.offsetX = 380;

				}
				break;
			case 1:// middle state
				active = false;

				if (firstSprite.isLastFrame()) {
					firstSprite.setSequence(1);
					firstShadow.setSequence(1);
					firstSprite.step();
					firstShadow.step();
					firstState = 2;
				}
				break;

			case 2:
				if (firstSprite.offsetX <= 0) {
					firstState = -1;
				}
				break;

			}
		}

		if (fourthState != -1) {
			fourthSprite.step();
			fourthShadow.step();
			switch (fourthState) {
			// State 0 has no case: the actor just animates until advancePhase moves it to 1.
			case 1:// middle state
				if (fourthSprite.offsetX <= 456) {
					fourthSprite.offsetX = 456;
					fourthState = 2;
					fourthSprite.setSequence(2);
					fourthShadow.setSequence(2);
				}
				break;

			case 2:
				// This second step makes sequence 2 run at twice the rate.
				fourthSprite.step();
				fourthShadow.step();
				if (fourthSprite.isLastFrame()) {
					fourthState = 3;
					fourthSprite.setSequence(3);
					fourthShadow.setSequence(3);
				}
				break;
			case 3:
				if (fourthSprite.offsetY <= 110) {
					fourthState = -1;
				}
				break;

			}
		}
		if (secondState != -1) {
			secondSprite.step();
			secondShadow.step();
			switch (secondState) {
			case 1:// second state
				// At 650 the second actor stops and the third actor's sequence starts. In state 2 the
				// third actor animates until its last frame, and then the phase ends.
				if (secondSprite.offsetX >= 650) {
					secondSprite.offsetX = 650;
					secondState = 2;
					thirdSprite.setSequence(0);
					thirdShadow.setSequence(0);
					thirdSprite.step();
					thirdShadow.step();
				}
				break;
			case 2:
				thirdSprite.step();
				thirdShadow.step();
				if (thirdSprite.isLastFrame()) {
					secondState = -1;
				}
				break;
			}
		}
	}

	/**
	 * returns a list of the active actors in the box at x,y (excludes the third actor while it
	 * is not shown)
	 * <ul>
	 * <li>0,1 first actor x,y
	 * <li>2 first actor sprite frame
	 * <li>3,4 second actor x,y
	 * <li>5 second actor sprite frame
	 * <li>6,7 third actor x,y
	 * <li>8 third actor sprite frame
	 * <li>9,10 fourth actor x,y
	 * <li>11 fourth actor sprite frame
	 * </ul>
	 * 
	 * @param x
	 * @param y
	 */
	public int[] hitTest(int x, int y) {
		// Entries stay 0 for actors that are inactive or not overlapping.
		int[] list = new int[12];

		TiledSprite s;
		if (firstState != -1) {
			s = firstSprite;
			if (overlaps(s.offsetX, s.offsetY, x, y)) {
				list[0] = s.offsetX;
				list[1] = s.offsetY;
				list[2] = s.getTile();
			}
		}
		// The second actor is not hit-testable in state 2, when the third actor takes over.
		if (secondState != -1 && secondState != 2) {
			s = secondSprite;
			if (overlaps(s.offsetX, s.offsetY, x, y)) {
				list[3] = s.offsetX;
				list[4] = s.offsetY;
				list[5] = s.getTile();

			}

		}
		if (secondState == 2 && countdown < 0) {
			s = thirdSprite;
			if (overlaps(s.offsetX, s.offsetY, x, y)) {
				list[6] = s.offsetX;
				list[7] = s.offsetY;
				list[8] = s.getTile();
			}

		}
		if (fourthState != -1) {
			s = fourthSprite;
			if (overlaps(s.offsetX, s.offsetY, x, y)) {
				list[9] = s.offsetX;
				list[10] = s.offsetY;
				list[11] = s.getTile();
			}

		}
		return list;
	}

	public boolean isFinished() {
		// This turns true one draw call before the third actor becomes hit-testable, because it
		// tests countdown <= 0 while the hit test needs < 0.
		return secondState == 2 && countdown <= 0;
	}

	/**
	 * Compares a 30 x 40 actor box at the offset against a 70 x 70 box at x,y, edges inclusive.
	 * Example: offsetX 100, x 50 gives 130 >= 50 and 100 <= 120, so the x ranges overlap.
	 */
	private boolean overlaps(int offsetX, int offsetY, int x, int y) {
		return (offsetX + 30 >= x) && (offsetX <= x + 70)
				&& (offsetY + 40 >= y) && (offsetY <= y + 70);

	}

	/**
	 * provide x,y location of base point for a screen box and this will return
	 * a list of object positions (x,y) followed by the object's sprite frame
	 * for up to 3 objects
	 * 
	 * @param diffX
	 * @param diffY
	 */
	public int[] findSprites(int diffX, int diffY) {
		int[] list = new int[9];
		int counter = 0;
		// Scans every entry, shadows included, and stops after three matches.
		for (int i = 0; i < sprites.length; i++) {
			TiledSprite s = sprites[i];
			if (s.offsetX + 30 >= diffX && (s.offsetX <= diffX + 70)
					&& (s.offsetY + 40 >= diffY) && (s.offsetY <= diffY + 70)) {
				list[counter * 3] = s.offsetX;
				list[counter * 3 + 1] = s.offsetY;
				list[counter * 3 + 2] = s.getTile();
				// Tiles above 1 are reported as 1.
				if (list[counter * 3 + 2] > 1)
					list[counter * 3 + 2] = 1;
				counter++;

				if (counter >= 3) {
					return list;
				}
			}
		}
		return list;
	}

	public void drawFront(Graphics g, int baseX, int baseY, boolean scaled) {

		if (fourthState != -1) {
			drawPair(fourthSprite, fourthShadow, g, baseX, baseY, 30, 40,
					scaled, false);
		}

		for (int i = 11; i < 13; i++)
			drawPair(sprites[2 * i], sprites[2 * i + 1], g, baseX, baseY, 30,
					40, scaled, false);
	}

	public void drawBack(Graphics g, int baseX, int baseY, boolean scaled) {
		for (int i = 13; i < sprites.length / 2; i++)
			drawPair(sprites[2 * i], sprites[2 * i + 1], g, baseX, baseY, 30,
					40, scaled, false);

	}

	public void draw(Graphics g, int baseX, int baseY, boolean scaled) {
		for (int i = 0; i < 11; i++)
			drawPair(sprites[2 * i], sprites[2 * i + 1], g, baseX, baseY, 30,
					40, scaled, false);

		if (firstState != -1) {

			drawPair(firstSprite, firstShadow, g, baseX, baseY, 40, 40, scaled,
					firstSprite.getSequence() == 1);
		}

		if (secondState != -1 && secondState != 2) {
			// The second actor's idle animation is picked here in draw, not in update: once the
			// current sequence ends it switches to sequence 1 or 2.
			if (secondSprite.isLastFrame() && secondState == 0) {
				int seq = 1 + (Math.abs(random.nextInt())) % 2;
				secondSprite.setSequence(seq);
				secondShadow.setSequence(seq);
			}

			drawPair(secondSprite, secondShadow, g, baseX, baseY, 30, 40,
					scaled, secondSprite.getSequence() == 0);

		}
		if (secondState == 2) {
			// Runs once per draw call, so the third actor's delay follows the drawing rate, not
			// the update rate.
			countdown--;
			if (countdown < 0)
				drawPair(thirdSprite, thirdShadow, g, baseX, baseY, 54, 41,
						scaled, false);
		}
		drawBack(g, baseX, baseY, scaled);
		return;

	}

	private void drawPair(TiledSprite s1, TiledSprite s2, Graphics g,
			int baseX, int baseY, int w, int h, boolean scaled, boolean flip) {

		// Scaled mode draws the second sprite at doubled coordinates plus base. Unscaled mode
		// draws the first sprite at its offset minus base. The clip is left set for the caller.
		if (scaled) {
			g.setClip(s1.offsetX * 2 + baseX, s1.offsetY * 2 + baseY, w * 2,
					h * 2);

			if (flip) {
				s2.drawMirrored(g, s1.offsetX * 2 + baseX, s1.offsetY * 2
						+ baseY);

			} else {
				s2
						.draw(g, s1.offsetX * 2 + baseX, s1.offsetY * 2
								+ baseY);
			}

		} else {
			g.setClip(s1.offsetX - baseX, s1.offsetY - baseY, w, h);

			if (flip) {

				s1.drawMirrored(g, s1.offsetX - baseX, s1.offsetY - baseY);

			} else {

				s1.draw(g, s1.offsetX - baseX, s1.offsetY - baseY);
			}
		}
	}

	public TiledSprite getMidSprite() {
		return sprites[1];
	}

	public TiledSprite getFirstShadow() {
		return firstShadow;
	}

	public TiledSprite getSecondShadow() {
		return secondShadow;
	}

	public TiledSprite getThirdShadow() {
		return thirdShadow;
	}

	public TiledSprite getFourthShadow() {
		return fourthShadow;
	}

}
