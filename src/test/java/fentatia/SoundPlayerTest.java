/*
 * SoundPlayer plays clip 0 only when it is not already playing. stopCamera lets it play again, and
 * disabling the player stops the clip and blocks further plays.
 */
package fentatia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

public class SoundPlayerTest {

	static class CountingSound extends Sound {
		int plays;

		CountingSound() {
			super(new byte[0], FORMAT_WAV);
		}

		public void play(int loop) {
			plays++;
			super.play(loop);
		}
	}

	@Test
	public void playingClipIsNotRestartedAndNothingPlaysWhenDisabled() {
		SoundPlayer player = new SoundPlayer();
		CountingSound camera = new CountingSound();
		player.clips[0] = camera;
		player.playClip(0);
		player.playClip(0);
		assertEquals(1, camera.plays);
		player.stopCamera();
		player.playClip(0);
		assertEquals(2, camera.plays);
		player.setEnabled(false);
		// State 1 is stopped: disabling the player stopped the playing clip.
		assertEquals(1, camera.getState());
		player.playClip(0);
		assertEquals(2, camera.plays);
	}
}
