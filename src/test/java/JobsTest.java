/*
 * Drives the running game through its emulator key codes, one test per job, each starting from the
 * main menu that atMainMenu forces first. All tests share one BombCanvas booted once per class,
 * and the statics they change (level, lives, score, gameState) carry over, so each test sets the
 * values it checks. Progress is awaited with Phone.press and Phone.until, which retry or poll
 * against a deadline. Phone.frozen parks the loop on the paused screen so that a tick cannot race
 * the board setup. Checks read fields, record-store bytes, painted pixels or drawn strings.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** One test a job of ../shared/JOBS.md, driven by keys from the main menu. */
public class JobsTest {
	static BombCanvas c;

	@BeforeClass
	public static void boot() throws Exception {
		c = Phone.toMenu();
	}

	@Before
	public void atMainMenu() throws Exception {
		Phone.menu();
	}

	/**
	 * Packs the live board into the /map encoding, row-major with row j and column i at j*10+i:
	 * hundreds from the tile index, tens from the bomb type, units from the tile state. A tile of
	 * index 0 and state 1 holding a type-1 bomb gives 11. The saved record uses the same ints.
	 */
	static int[] cells() {
		int[] b = new int[50];
		for (int j = 0; j < 5; j++)
			for (int i = 0; i < 10; i++)
				b[j * 10 + i] = c.tiles[j][i].index * 100 + c.bombs[j][i].type * 10 + c.tiles[j][i].state;
		return b;
	}

	/** Level 1, variant 1: three type-1 bombs side by side in row 2, columns 3 to 5. */
	static void chainBoard() throws Exception {
		// Done while paused, so the loop cannot tick between reloading the level and placing the
		// player.
		Phone.frozen(() -> {
			BombCanvas.levelVariant = 1;
			Phone.call("startLevel");
			Phone.call("renderBoard");
			Phone.standAt(2, 3);
		});
	}

	@Test
	public void mainMenuWrapsAndOpensTheHighlightedEntry() throws Exception {
		c.mainMenuIndex = 0;
		// Up from the first entry wraps to 6 and down from 6 wraps to 0, so the main menu has
		// seven entries. F1 on entry 1 opens state 8, the slot list that the continue test also
		// reaches.
		Phone.press(Phone.UP, () -> c.mainMenuIndex == 6);
		Phone.press(Phone.DOWN, () -> c.mainMenuIndex == 0);
		Phone.press(Phone.DOWN, () -> c.mainMenuIndex == 1);
		Phone.press(Phone.F1, 8);
	}

	@Test
	public void newGameDrawsLevelOneFromMapCentredUnderTimeAndLives() throws Exception {
		Phone.newGame();
		assertEquals(1, BombCanvas.level);
		assertEquals(3, BombCanvas.lives);
		assertArrayEquals(MapTest.board(1, BombCanvas.levelVariant), cells());
		// Each pixel below is compared with the first pixel of the named image, so that image must
		// cover the sampled point after painting with mapOffsetY at 85.
		assertEquals(85, c.mapOffsetY);
		Phone.paint();
		assertEquals(Phone.colourOf("/tiesi.png"), Phone.rgb(Phone.shot, 120, 70));
		assertEquals(Phone.colourOf("/di.png"), Phone.rgb(Phone.shot, 1, 86));
		assertEquals(Phone.colourOf("/time.png"), Phone.rgb(Phone.shot, 6, 30));
		assertEquals(Phone.colourOf("/xin.png"), Phone.rgb(Phone.shot, 185, 30));
	}

	@Test
	public void moveGoesOneCellAPressAndScrollsTheBoard() throws Exception {
		Phone.newGame();
		Phone.frozen(() -> Phone.standAt(2, 3));
		// Cells are 30 pixels wide (Phone.col is x / 30), so one step from column 3 to 4 scrolls
		// the board by -30. The test waits for the mode to settle and for scrolling to stop before
		// it reads either value.
		Phone.press(Phone.RIGHT, () -> c.player.mode == 4);
		Phone.until("a step right", () -> c.player.mode == 11 && !c.scrolling, false);
		assertEquals(4, Phone.col());
		assertEquals(-30, c.mapOffsetX);
		Phone.press(Phone.DOWN, () -> c.player.mode == 2);
		Phone.until("a step down", () -> c.player.mode == 9, false);
		assertEquals(3, Phone.row());
		assertEquals(4, Phone.col());
	}

	@Test
	public void fireStartsABombThatBlowsItsTileAndChainsItsNeighbours() throws Exception {
		Phone.newGame();
		chainBoard();
		// FIRE at (2, 3) starts the first of three adjacent bombs. UP takes the player to row 1
		// while the chain runs along row 2, and the chain has ended when the tile of the bomb at
		// column 5 reaches state 0. The tile above, at (1, 3), keeps state 1.
		Phone.press(Phone.FIRE, () -> c.bombs[2][3].running);
		Phone.press(Phone.UP, () -> c.player.mode == 1);
		Phone.until("the chain", () -> c.tiles[2][5].state == 0, false);
		assertEquals(0, c.tiles[2][3].state);
		assertEquals(0, c.bombs[2][4].type);
		assertEquals(1, c.tiles[1][3].state);
		assertEquals(1, Phone.row());
		assertEquals(8, c.player.mode);
	}

	@Test
	public void timeOutsCostLivesThenGameOverTakesANameIntoTheRankings() throws Exception {
		Phone.newGame();
		BombCanvas.lives = 2;
		BombCanvas.score = 500;
		// An elapsed time at the limit times the level out on a following tick. With two lives,
		// one is lost and play resumes in state 3 with the clock reset. A second time-out leads to
		// state 10 and then to the name form in state 5.
		c.elapsedTime = BombCanvas.levelTimeLimit;
		Phone.until("a life lost", () -> BombCanvas.lives == 1, true);
		assertEquals(3, BombCanvas.gameState);
		assertTrue(c.elapsedTime < BombCanvas.levelTimeLimit);
		c.elapsedTime = BombCanvas.levelTimeLimit;
		Phone.until("game over", () -> BombCanvas.gameState == 10, true);
		Phone.until("the name form", () -> c.nameForm != null && BombCanvas.gameState == 5, true);
		// The name field takes at most five characters. OK stores the name and the score 500 as
		// the first ranking and moves to state 9, the rankings.
		assertEquals(5, c.nameField.getMaxSize());
		c.nameField.setString("ABCDE");
		c.commandAction(c.okCommand, c.nameForm);
		assertEquals(9, BombCanvas.gameState);
		assertEquals("ABCDE", c.highScoreNames[0]);
		assertEquals(500, c.highScores[0]);
	}

	@Test
	public void clearingALevelScoresItsTimeAndVictoryEndsInTheMenu() throws Exception {
		Phone.newGame();
		chainBoard();
		BombCanvas.score = 0;
		Phone.press(Phone.FIRE, () -> c.bombs[2][3].running);
		Phone.press(Phone.UP, () -> c.player.mode == 1);
		Phone.until("level 2", () -> BombCanvas.level == 2, true);
		// Clearing level 1 adds its time left, the limit of 50 less the elapsed time, so the score
		// lands in 1..50.
		assertTrue(BombCanvas.score > 0 && BombCanvas.score <= 50);
		// With the level set to 12 and every bomb removed, the next clear shows victory in state
		// 12, and the high-score check then opens the name form.
		Phone.frozen(() -> {
			BombCanvas.level = 12;
			for (int j = 0; j < 5; j++)
				for (int i = 0; i < 10; i++)
					c.bombs[j][i].type = 0;
		});
		Phone.until("victory", () -> BombCanvas.gameState == 12, true);
		Phone.until("the high-score check and the menu", () -> c.nameForm != null && BombCanvas.gameState == 5, true);
		c.commandAction(c.okCommand, c.nameForm);
	}

	@Test
	public void pauseMenuContinuesConfirmsQuittingAndIsRefusedDuringTheBanner() throws Exception {
		Phone.newGame();
		// F1 opens the pause menu in state 6, and FIRE on its first entry resumes play. After UP
		// reaches index 3, F1 asks for confirmation in state 77. There F2 goes back to the pause
		// menu and F1 quits to the main menu.
		Phone.press(Phone.F1, 6);
		Phone.press(Phone.FIRE, 3);
		Phone.press(Phone.F1, 6);
		Phone.press(Phone.UP, () -> c.pauseMenuIndex == 3);
		Phone.press(Phone.F1, 77);
		Phone.press(Phone.F2, 6);
		Phone.press(Phone.F1, 77);
		Phone.press(Phone.F1, 5);
		Phone.newGame();
		// While a level clear is in progress, F1 is held for more than five ticks using raw key
		// calls, because press would keep pressing until it timed out. Play must stay in state 3.
		c.levelClearing = true;
		long t = BombCanvas.tickCount;
		c.keyPressed(Phone.F1);
		Phone.until("ticks", () -> BombCanvas.tickCount > t + 5, false);
		c.keyReleased(Phone.F1);
		assertEquals(3, BombCanvas.gameState);
		c.levelClearing = false;
	}

	@Test
	public void saveWritesTheGameIntoTheChosenSlotAndListsIt() throws Exception {
		Phone.newGame();
		Phone.press(Phone.F1, 6);
		Phone.press(Phone.DOWN, () -> c.pauseMenuIndex == 1);
		Phone.press(Phone.FIRE, 7);
		// The saved elapsed time of 7 shows in the slot text as 43, the level-1 limit of 50 less
		// 7.
		c.elapsedTime = 7;
		Phone.press(Phone.DOWN, () -> c.saveSlotIndex == 1);
		Phone.press(Phone.FIRE, () -> c.slot3Saved);
		// Slot index 1 is written to record 3 and sets slot3Saved. The record holds the 50 packed
		// cells, then exactly eight ints, with no bytes after them.
		DataInputStream in = Phone.record(3);
		for (int k = 0; k < 50; k++)
			assertEquals(cells()[k], in.readInt());
		int[] tail = { c.player.x, c.player.y, 1, BombCanvas.levelVariant, 7, 3, 0, 0 };
		for (int k = 0; k < tail.length; k++)
			assertEquals(tail[k], in.readInt());
		assertEquals(0, in.available());
		List<String> t = Phone.texts();
		assertTrue(t.toString(), t.contains("第1关") && t.contains("剩余时间:43") && t.contains("无"));
		Phone.press(Phone.F2, 6);
	}

	@Test
	public void continueRestoresASavedSlotAndIgnoresAnEmptyOne() throws Exception {
		Phone.newGame();
		Phone.press(Phone.F1, 6);
		c.pauseMenuIndex = 1;
		Phone.press(Phone.FIRE, 7);
		Phone.standAt(1, 2);
		BombCanvas.lives = 2;
		BombCanvas.score = 77;
		c.mapOffsetX = -30;
		c.elapsedTime = 5;
		// The board and values are captured before saving into slot index 0 (record 2,
		// slot2Saved). A new game then overwrites them, so the restore can be seen.
		int[] saved = cells();
		int variant = BombCanvas.levelVariant;
		c.saveSlotIndex = 0;
		Phone.press(Phone.FIRE, () -> c.slot2Saved);
		Phone.newGame();
		Phone.menu();
		Phone.menuEntry(1, 8);
		// Slot index 2 holds nothing here. A raw press held over five ticks must leave the list in
		// state 8.
		c.saveSlotIndex = 2;
		long t = BombCanvas.tickCount;
		c.keyPressed(Phone.FIRE);
		Phone.until("ticks", () -> BombCanvas.tickCount > t + 5, false);
		c.keyReleased(Phone.FIRE);
		assertEquals("an empty slot does nothing", 8, BombCanvas.gameState);
		// Down from index 2 wraps to 0, and loading that slot resumes play in state 3 with every
		// captured value back.
		Phone.press(Phone.DOWN, () -> c.saveSlotIndex == 0);
		Phone.press(Phone.FIRE, 3);
		assertArrayEquals(saved, cells());
		assertEquals(variant, BombCanvas.levelVariant);
		assertEquals(1, Phone.row());
		assertEquals(2, Phone.col());
		assertEquals(2, BombCanvas.lives);
		assertEquals(77, BombCanvas.score);
		assertEquals(-30, c.mapOffsetX);
		assertTrue("5 restored, a unit may pass", c.elapsedTime == 5 || c.elapsedTime == 6);
		Phone.menu();
		Phone.menuEntry(1, 8);
		Phone.press(Phone.F2, 5);
	}

	@Test
	public void aboutFlipsTheMusicSettingAndF1AppliesIt() throws Exception {
		Phone.menuEntry(2, 13);
		// RIGHT switches music on and F1 applies it, starting the player. UP switches it off, but
		// F2 leaves without applying, so the player keeps running. The FIRE press is sent only
		// while musicOn reads true, because press stops as soon as its condition holds. F1 then
		// applies the off setting, leaving the player prefetched.
		Phone.press(Phone.RIGHT, () -> c.musicOn);
		Phone.press(Phone.F1, 5);
		assertEquals(Player.STARTED, c.musicPlayer.getState());
		Phone.menuEntry(2, 13);
		Phone.press(Phone.UP, () -> !c.musicOn);
		Phone.press(Phone.F2, 5);
		assertEquals(Player.STARTED, c.musicPlayer.getState());
		Phone.menuEntry(2, 13);
		Phone.press(Phone.FIRE, () -> !c.musicOn);
		Phone.press(Phone.F1, 5);
		assertEquals(Player.PREFETCHED, c.musicPlayer.getState());
	}

	@Test
	public void rankingsShowRecordOneAndF1Returns() throws Exception {
		// Once record 1 is written it holds four name-and-score pairs. A shorter record leaves the
		// defaults, "noname" and 0, as the expected screen text.
		String[] names = { "noname", "noname", "noname", "noname" };
		int[] scores = new int[4];
		DataInputStream in = Phone.record(1);
		if (in.available() > 5)
			for (int i = 0; i < 4; i++) {
				names[i] = in.readUTF();
				scores[i] = in.readInt();
			}
		Phone.menuEntry(3, 9);
		List<String> t = Phone.texts();
		// Each rank label "n:" is drawn just before its name string and its score string.
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], t.get(t.indexOf((i + 1) + ":") + 1));
			assertEquals(String.valueOf(scores[i]), t.get(t.indexOf((i + 1) + ":") + 2));
		}
		Phone.press(Phone.F1, 5);
	}

	@Test
	public void helpTurnsTopicPagesAndGoesBackToTheMenuThatOpenedIt() throws Exception {
		c.helpMenuIndex = 0;
		c.boardPage = 0;
		c.bombPage = 0;
		// Help opens in state 4 at page 45, the topic list. The page counters are reset first so
		// the turns below are predictable. Up from board page 0 wraps to 5. Topic 1 is page 43 and
		// draws the description for the current bomb page. Topic 2 is page 44, and the texts()
		// paint comes before pageCount is read.
		Phone.menuEntry(5, 4);
		assertEquals(45, c.helpPage);
		Phone.press(Phone.FIRE, () -> c.helpPage == 42);
		Phone.press(Phone.UP, () -> c.boardPage == 5);
		Phone.press(Phone.F2, () -> c.helpPage == 45);
		Phone.press(Phone.DOWN, () -> c.helpMenuIndex == 1);
		Phone.press(Phone.F1, () -> c.helpPage == 43);
		Phone.press(Phone.DOWN, () -> c.bombPage == 1);
		assertTrue(String.join("", Phone.texts()).contains(c.bombDescriptions[1]));
		Phone.press(Phone.F2, () -> c.helpPage == 45);
		Phone.press(Phone.DOWN, () -> c.helpMenuIndex == 2);
		Phone.press(Phone.FIRE, () -> c.helpPage == 44);
		Phone.texts();
		assertEquals(1, c.pageCount);
		Phone.press(Phone.F2, () -> c.helpPage == 45);
		Phone.press(Phone.F2, 5);
		Phone.newGame();
		// Help opened from pause-menu index 2 returns to the pause menu (state 6) on F2.
		Phone.press(Phone.F1, 6);
		c.pauseMenuIndex = 2;
		Phone.press(Phone.FIRE, 4);
		Phone.press(Phone.F2, 6);
		// the help list of MenuScreen's own menu leaves by the back key too
		c.menuScreen.screenState = 2;
		BombCanvas.gameState = 50;
		Phone.press(Phone.F2, () -> c.menuScreen.screenState == 0);
	}

	@Test
	public void pauseAppDuringPlayShowsThePausedScreenUntilF2() throws Exception {
		Phone.newGame();
		// pauseApp during play switches to state 100 and draws the paused text, and F2 resumes
		// play.
		GameMIDlet.instance.pauseApp();
		assertEquals(100, BombCanvas.gameState);
		assertTrue(Phone.texts().contains("暂停中"));
		Phone.press(Phone.F2, 3);
	}
}
