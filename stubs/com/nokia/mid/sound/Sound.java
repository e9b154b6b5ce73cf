/*
 * Stand-in for the handset's Nokia UI API sound device (com.nokia.mid.sound.Sound), which no
 * registry serves. Written from this project's callers. It plays no audio: it keeps the state
 * that a clip would have, 0 (playing) after play until stop.
 */
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_WAV = 5;

	private static final int PLAYING = 0;

	private static final int STOPPED = 1;

	private int state = STOPPED;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		state = STOPPED;
	}

	/**
	 * No audio is played, so the gain has nothing to act on.
	 */
	public void setGain(int gain) {
	}

	public void play(int loop) {
		state = PLAYING;
	}

	public void stop() {
		state = STOPPED;
	}

	public int getState() {
		return state;
	}

}
