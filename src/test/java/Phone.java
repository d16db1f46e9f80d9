import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;
import org.microemu.log.Logger;

/**
 * Plays the phone's part for the tests: MicroEmulator's headless mode builds GameMIDlet and paints
 * it after every tick; keys go in with the emulator's codes, and a test may paint more to hurry
 * what runs per paint, or paint into an image to look at the screen.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, F1 = -6, F2 = -7;
	static BombCanvas canvas;
	static Graphics screen;
	static Image shot;
	static final List<String> log = new ArrayList<String>();

	interface Cond {
		boolean ok() throws Exception;
	}

	/** Starts the MIDlet once per JVM. */
	static BombCanvas start() {
		if (canvas == null) {
			Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory",
					"--appclassloader", "system", "GameMIDlet" });
			Logger.addAppender(e -> {
				synchronized (log) {
					log.add(e.getMessage());
				}
			});
			canvas = GameMIDlet.canvas;
			shot = Image.createImage(240, 320);
			screen = shot.getGraphics();
		}
		return canvas;
	}

	/** From start-up through the splash and the title to the main menu. */
	static BombCanvas toMenu() throws Exception {
		start();
		until("title", () -> BombCanvas.gameState == 0, true);
		press(FIRE, 5);
		return canvas;
	}

	static boolean logged(String part) {
		synchronized (log) {
			for (String line : log)
				if (line != null && line.contains(part))
					return true;
		}
		return false;
	}

	static void paint() {
		canvas.paint(screen);
	}

	/** Polls with a deadline; painting also advances what runs per paint. */
	static void until(String what, Cond cond, boolean painting) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.ok()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + ", state " + BombCanvas.gameState);
			if (painting)
				paint();
			Thread.sleep(10);
		}
	}

	/**
	 * Presses a key until it has done what it should. The display paints after every tick and a
	 * paint drops the keys, so a press that falls between a tick and its paint is lost, as on a
	 * phone.
	 */
	static void press(int key, Cond done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.ok()) {
			if (System.currentTimeMillis() > end)
				fail("key " + key + " had no effect, state " + BombCanvas.gameState);
			canvas.keyPressed(key);
			long t = BombCanvas.tickCount + 2;
			until("two ticks", () -> BombCanvas.tickCount >= t || done.ok(), false);
			canvas.keyReleased(key);
		}
	}

	static void press(int key, int state) throws Exception {
		press(key, () -> BombCanvas.gameState == state);
	}

	static void menuEntry(int index, int state) throws Exception {
		canvas.mainMenuIndex = index;
		press(FIRE, state);
	}

	/** Back to the main menu from wherever a test left the game, with the menu's background. */
	static void menu() throws Exception {
		if (canvas.backgroundImage == null)
			canvas.backgroundImage = Image.createImage("/beijing.png");
		BombCanvas.gameState = 5;
	}

	/** Starts a new game and lets the tick that set it up finish its first board. */
	static void newGame() throws Exception {
		menu();
		menuEntry(0, 3);
		long t = BombCanvas.tickCount + 2;
		until("the board", () -> BombCanvas.tickCount >= t, false);
	}

	/** Runs setup while the loop idles on the paused screen (state 100), then resumes play. */
	static void frozen(Runnable setup) throws Exception {
		BombCanvas.gameState = 100;
		Thread.sleep(150);
		setup.run();
		BombCanvas.gameState = 3;
	}

	static void standAt(int row, int col) {
		canvas.player.setOrigin(col * 30 + 15, row * 30 + 20);
		canvas.player.setMode(10);
	}

	static int row() {
		return (canvas.player.y - 5) / 30;
	}

	static int col() {
		return canvas.player.x / 30;
	}

	static Object call(String name, Object... args) {
		try {
			for (Method m : BombCanvas.class.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(canvas, args);
				}
		} catch (Exception e) {
			throw new AssertionError(name, e);
		}
		throw new AssertionError("no method " + name);
	}

	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static DataInputStream record(int id) throws Exception {
		RecordStore store = RecordStore.openRecordStore("first", false);
		byte[] b = store.getRecord(id);
		store.closeRecordStore();
		return new DataInputStream(new ByteArrayInputStream(b));
	}

	static int rgb(Image img, int x, int y) {
		int[] p = new int[1];
		img.getRGB(p, 0, 1, x, y, 1, 1);
		return p[0] & 0xffffff;
	}

	static int colourOf(String png) throws Exception {
		return rgb(Image.createImage(png), 0, 0);
	}

	/** The strings the canvas draws in the current state. */
	static List<String> texts() {
		final List<String> out = new ArrayList<String>();
		canvas.paint(new Graphics() {
			public void drawString(String s, int x, int y, int a) {
				out.add(s);
			}

			public void drawSubstring(String s, int o, int l, int x, int y, int a) {
				out.add(s.substring(o, o + l));
			}

			public Font getFont() {
				return Font.getDefaultFont();
			}

			public void setFont(Font f) {
			}

			public void setColor(int c) {
			}

			public void setColor(int r, int g, int b) {
			}

			public void setClip(int x, int y, int w, int h) {
			}

			public void fillRect(int x, int y, int w, int h) {
			}

			public void drawRect(int x, int y, int w, int h) {
			}

			public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) {
			}

			public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
			}

			public void drawImage(Image i, int x, int y, int a) {
			}

			public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int a) {
			}
		});
		return out;
	}
}
