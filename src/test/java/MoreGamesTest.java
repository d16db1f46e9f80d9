import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Ends the MIDlet, so it has a JVM of its own. */
public class MoreGamesTest {
	/** Job 13: the phone is asked to open the portal address, then the MIDlet ends. */
	@Test
	public void moreGamesOpensThePortalAddressAndEndsTheMidlet() throws Exception {
		BombCanvas c = Phone.toMenu();
		c.mainMenuIndex = 4;
		assertFalse(Phone.logged("notifyDestroyed"));
		Phone.press(Phone.FIRE, () -> c.exiting);
		Phone.until("the MIDlet to end", () -> Phone.logged("notifyDestroyed"), false);
		assertTrue(Phone.logged("handle the following URL: http://games.portal.example/gamecms/go/jpgd"));
	}
}
