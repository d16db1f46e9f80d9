import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Pause menu and exit flow. Paint and tick dispatch on the canvas's global gameState: 50 menu, 51
 * exit confirm, 52 more games, 53 extra, 55 splash.
 */
public class GameMIDlet extends MIDlet {

	public static GameMIDlet instance;

	public static Display display;

	public static BombCanvas menu;

	public GameMIDlet() {
		instance = this;
		menu = new BombCanvas();
		// The canvas is created and given its starting state before it is made current on the
		// display.
		menu.startGame(55, this, 0);
		display = Display.getDisplay(this);
		display.setCurrent(menu);
	}

	public final void startApp() {
	}

	public final void pauseApp() {
		menu.hideNotify();
	}

	public final void destroyApp(boolean arg0) {
		if (arg0 || !arg0) {
			notifyDestroyed();
		}
	}
}
