import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Ends the MIDlet, so it has a JVM of its own. */
public class ExitTest {
	/** Job 15: confirm dialog, no goes back, yes shows the more-games box, F2 there quits. */
	@Test
	public void exitConfirmsThenShowsMoreGamesThenEndsTheMidlet() throws Exception {
		BombCanvas c = Phone.toMenu();
		Phone.menuEntry(6, 51);
		Phone.press(Phone.F2, 5);
		Phone.menuEntry(6, 51);
		Phone.press(Phone.F1, 52);
		assertFalse(Phone.logged("notifyDestroyed"));
		Phone.press(Phone.F2, () -> c.exiting);
		Phone.until("the MIDlet to end", () -> Phone.logged("notifyDestroyed"), false);
		assertFalse(Phone.logged("handle the following URL"));
	}
}
