package fentatia;

import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;

/**
 * Responsible for playing sound effects. Also provides sound channel state
 * functions
 */

public class SoundPlayer {

	/**
	 * sound clips array
	 */
	Sound[] clips = new Sound[9];

	/**
	 * is the sound system on?
	 */
	private boolean enabled;

	/**
	 * currently selected option
	 */
	public int selected;

	public SoundPlayer() {
		loadClips();
		enabled = true;
		selected = 0;
	}

	/**
	 * load all sound files
	 */
	private void loadClips() {

		// sizes[i] fixes the buffer length for names[i], and readFully reads until it is full.
		int[] sizes = { 6605 };

		String[] names = { "/camera.wav" };

		// Only clip 0 is loaded and the other eight slots stay null, so callers may pass only
		// track 0.
		for (int i = 0; i < sizes.length; i++) {
			DataInputStream stream = new DataInputStream(this.getClass()
					.getResourceAsStream(names[i]));

			byte[] data = new byte[sizes[i]];

			try {
				stream.readFully(data);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			clips[i] = new Sound(data, Sound.FORMAT_WAV);
			clips[i].init(data, Sound.FORMAT_WAV);
			clips[i].setGain(128);
			stream = null;
			data = null;

		}
	}// end of loadClips

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!this.enabled)
			stopAll();
	}

	/**
	 * play a sound file with repeats
	 * 
	 * @param track
	 * @param repeats
	 */
	public void playRepeated(int track, int repeats) {
		if (!enabled)
			return;

		int freeChannel = findFreeClip();
		// Nothing plays when the requested clip is the first loaded clip in state 0.
		if (freeChannel == track)
			return;
		clips[track].play(repeats);
	}

	/**
	 * play the specified clip once
	 * 
	 * @param track
	 */
	public void playClip(int track) {
		playRepeated(track, 0);
	}

	/**
	 * returns the index of the first loaded clip whose state is 0, or -1
	 */
	private int findFreeClip() {
		for (int i = 0; i < clips.length; i++) {
			if (clips[i] != null) {
				// Null slots are skipped.
				if (clips[i].getState() == 0)
					return i;

			}
		}
		return -1;
	}

	public void stopCamera() {
		clips[0].stop();
	}

	/**
	 * stop all sounds
	 */
	public void stopAll() {
		for (int i = 0; i < clips.length; i++) {
			if (clips[i] != null) {
				clips[i].stop();
			}
		}
	}

}
