import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {
	/**
	 * Job 1: splash with its jingle, then the title, then any key brings the main menu; the jingle
	 * is released once it ends.
	 */
	@Test
	public void splashPlaysJingleThenTitleThenAnyKeyOpensMenu() throws Exception {
		BombCanvas c = Phone.start();
		assertEquals(55, BombCanvas.gameState);
		Player jingle = (Player) Phone.field(c.menuScreen.splash.music, "player");
		assertEquals(Player.STARTED, jingle.getState());
		Phone.until("title", () -> BombCanvas.gameState == 0, true);
		Phone.press(Phone.LEFT, 5);
		InputStream song = (InputStream) Phone.field(c.menuScreen.splash.music, "stream");
		Phone.until("the jingle's end to release its player and stream", () -> {
			try {
				song.available();
				return false;
			} catch (IOException closed) {
				return jingle.getState() == Player.CLOSED;
			}
		}, false);
	}
}
