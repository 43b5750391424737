import javax.microedition.media.Manager;

/**
 * The game's sounds as short tones, a higher note for a higher id, and its effects as
 * vibration.
 */
final class SoundPlayer {

	/* Tones need no setup */
	static void init() {
	}

	static void play(int id) {
		try {
			Manager.playTone(60 + 2 * id, 80, 60);
		} catch (Exception e) {}
	}

	static void playEffect(int ms) {
		GameHost.display.vibrate(ms);
	}
}
