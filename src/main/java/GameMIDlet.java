/*
 * Entry point that stores itself and a new BombCanvas in static fields, calls startGame with 55,
 * and shows the canvas; pausing forwards to the canvas's hideNotify.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

	public static GameMIDlet instance;

	public static Display display;

	public static BombCanvas canvas;

	public GameMIDlet() {
		instance = this;
		canvas = new BombCanvas();
		canvas.startGame(55, this, 0);
		display = Display.getDisplay(this);
		display.setCurrent(canvas);
	}

	public final void startApp() {
	}

	public final void pauseApp() {
		canvas.hideNotify();
	}

	public final void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
