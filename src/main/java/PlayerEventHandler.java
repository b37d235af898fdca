// The MIDlet the phone starts: creates the one GameCanvas and shows it.

import javax.microedition.lcdui.Display;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class PlayerEventHandler extends MIDlet {
	static PlayerEventHandler instance;
	// Origin of the game's 240x320 area on the display.
	static int viewX;
	static int viewY;
	// Listener for the sound players: the GameCanvas.
	static PlayerListener listener;

	private GameCanvas canvas;

	/**
	 * The canvas is built only on the first start, so a later startApp after pauseApp shows the
	 * same canvas again, and the static instance and listener keep pointing at it.
	 */
	protected void startApp() {
		if (canvas == null) {
			instance = this;
			canvas = new GameCanvas();
			listener = canvas;
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	// No throws clause: GameCanvas.run() calls this outside any try.
	public void destroyApp(boolean unconditional) {
		// Playback is reset before notifyDestroyed, while the MIDlet is still running.
		GameCanvas.resetPlaybackNow();
		notifyDestroyed();
	}
}
