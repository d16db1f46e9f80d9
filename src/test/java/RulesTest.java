/*
 * Calls BombCanvas's private methods by reflection on boards built through boardGrid, one call at
 * a time. The rules checked are blasts, chains, carrying, tile effects, time limits, level advance
 * and high scores. All tests share one canvas booted per class. Because statics and records
 * persist, several tests put gameState, lives or levelClearing back at the end.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, run by the game's own methods on boards set up here. The MIDlet waits
 * in the main menu, where the game loop leaves the board alone.
 */
public class RulesTest {
	static BombCanvas c;

	@BeforeClass
	public static void boot() throws Exception {
		c = Phone.toMenu();
	}

	/** Ground everywhere but the given cells: {row, col, code}, ...; the player stands at (2, 3). */
	static void board(int... cells) {
		// Grid codes use the map encoding: 1 is plain ground, 11 adds a type-1 bomb, and 216 is a
		// down-pointing conveyor carrying a type-1 bomb. standAt overrides wherever spawnPlayer
		// put the player.
		for (int j = 0; j < 5; j++)
			for (int i = 0; i < 10; i++)
				c.boardGrid[j][i] = 1;
		for (int k = 0; k < cells.length; k += 3)
			c.boardGrid[cells[k]][cells[k + 1]] = cells[k + 2];
		Phone.call("initBoard");
		Phone.call("spawnPlayer");
		Phone.standAt(2, 3);
	}

	static int[] aroundAfterBlast(int code) {
		// The neighbour at (2, 1) is spikes (state 4) for type 4 and ground otherwise. A finished
		// bomb blasts on the next updateBombs. States come back as centre, left, right, up, down.
		board(2, 2, code, 2, 1, code == 41 ? 4 : 1);
		c.bombs[2][2].finished = true;
		Phone.call("updateBombs");
		return new int[] { c.tiles[2][2].state, c.tiles[2][1].state, c.tiles[2][3].state,
				c.tiles[1][2].state, c.tiles[3][2].state };
	}

	@Test
	public void eachBombTypeRemovesItsOwnTilesAndChainsItsNeighbours() {
		// Types 1 and 5 clear only their own tile, type 2 also clears its row neighbours, type 3
		// its column neighbours, and type 4 all four neighbours except spikes.
		assertArrayEquals(new int[] { 0, 1, 1, 1, 1 }, aroundAfterBlast(11));
		assertArrayEquals(new int[] { 0, 0, 0, 1, 1 }, aroundAfterBlast(21));
		assertArrayEquals(new int[] { 0, 1, 1, 0, 0 }, aroundAfterBlast(31));
		assertArrayEquals("spikes stay", new int[] { 0, 4, 0, 0, 0 }, aroundAfterBlast(41));
		assertArrayEquals(new int[] { 0, 1, 1, 1, 1 }, aroundAfterBlast(51));

		// The type-4 bomb at (2, 3) and the type-2 bomb at (1, 2) touch the running bomb at (2,
		// 2), while the one at (0, 0) touches none. Twenty updates leave it unblown, and two more
		// blast it and chain both neighbours, whose explosions start at frame 1.
		board(2, 2, 11, 2, 3, 41, 1, 2, 21, 0, 0, 11);
		c.bombs[2][2].running = true;
		for (int t = 0; t < 20; t++)
			Phone.call("updateBombs");
		assertEquals("not before 21 ticks", 1, c.bombs[2][2].type);
		Phone.call("updateBombs");
		Phone.call("updateBombs");
		assertEquals(0, c.bombs[2][3].type);
		assertEquals(0, c.bombs[1][2].type);
		assertEquals(1, c.explosions[1][2].frame);
		assertEquals("no neighbour, no chain", 1, c.bombs[0][0].type);
	}

	@Test
	public void fireStartsOnlyDirectBombsAndCarriesTypeFive() {
		// Fire ignores the type-4 bomb but starts the type-1 bomb at (2, 6). A type-5 bomb is
		// picked up instead and cannot be put down on the slide (state 3). Put on code 15, it
		// replaces that cell's type-1 bomb, and a second fire then starts it.
		board(2, 3, 41, 2, 4, 3, 2, 5, 15, 2, 6, 11);
		Phone.call("handlePlayerBombAction");
		assertFalse("type 4 only by a chain", c.bombs[2][3].running);
		Phone.standAt(2, 6);
		Phone.call("handlePlayerBombAction");
		assertTrue(c.bombs[2][6].running);

		board(2, 3, 51, 2, 4, 3, 2, 5, 15);
		Phone.call("handlePlayerBombAction");
		assertTrue(c.player.carrying);
		assertEquals(0, c.bombs[2][3].type);
		Phone.standAt(2, 4);
		Phone.call("handlePlayerBombAction");
		assertTrue("not placed on a slide", c.player.carrying);
		Phone.standAt(2, 5);
		Phone.call("handlePlayerBombAction");
		assertFalse(c.player.carrying);
		assertEquals("replaces the hidden mine", 5, c.bombs[2][5].type);
		Phone.call("handlePlayerBombAction");
		assertTrue(c.bombs[2][5].running);
	}

	@Test
	public void levelClearsOnlyWithNoBombLeftOrCarried() {
		// A bomb on the board, or one being carried, blocks the clear. With neither, the check
		// counts clearCheckTimer down from 10 and clears on the eleventh call, setting mode 6.
		board(0, 0, 11);
		c.clearCheckTimer = 10;
		for (int t = 0; t < 12; t++)
			Phone.call("checkLevelClear");
		assertFalse(c.levelClearing);
		board();
		c.player.carrying = true;
		for (int t = 0; t < 12; t++)
			Phone.call("checkLevelClear");
		assertFalse(c.levelClearing);
		c.player.carrying = false;
		c.clearCheckTimer = 10;
		for (int t = 0; t < 10; t++)
			Phone.call("checkLevelClear");
		assertFalse("waits 10 ticks", c.levelClearing);
		Phone.call("checkLevelClear");
		assertTrue(c.levelClearing);
		assertEquals(6, c.player.mode);
		c.levelClearing = false;
	}

	@Test
	public void tileEffects() {
		// A hole (state 0) sets mode 7, and thirty ticks with handleLifeLost cost exactly one
		// life, which is then restored.
		board(2, 3, 0);
		int lives = BombCanvas.lives;
		Phone.call("applyTileEffect");
		assertEquals("a hole drops the player", 7, c.player.mode);
		for (int t = 0; t < 30; t++) {
			c.player.tick();
			Phone.call("handleLifeLost");
		}
		assertEquals(lives - 1, BombCanvas.lives);
		BombCanvas.lives = lives;

		// A state-2 tile under the player lasts 17 refreshes and drops to state 0 on the 18th. Its
		// bomb is removed without an explosion frame.
		board(2, 3, 12);
		Phone.call("applyTileEffect");
		for (int t = 0; t < 17; t++)
			Phone.call("refreshTiles");
		assertEquals(2, c.tiles[2][3].state);
		Phone.call("refreshTiles");
		assertEquals("crumbled", 0, c.tiles[2][3].state);
		assertEquals("its bomb goes without a blast", 0, c.bombs[2][3].type);
		assertEquals(0, c.explosions[2][3].frame);

		board(2, 3, 3);
		c.player.setMode(11);
		Phone.call("applyTileEffect");
		assertEquals("a slide pushes on", 4, c.player.mode);

		// Spikes leave mode 10 alone for 31 rounds and hit on the 32nd refresh.
		board(2, 3, 4);
		for (int t = 0; t < 31; t++) {
			Phone.call("applyTileEffect");
			Phone.call("refreshTiles");
			Phone.call("checkPlayerTile");
		}
		assertEquals(10, c.player.mode);
		Phone.call("refreshTiles");
		Phone.call("checkPlayerTile");
		assertEquals("spikes at their third phase", 5, c.player.mode);

		// The loop runs (1,3) down, (2,3) right, (2,4) up, (1,4) left. With tickCounter at 0, one
		// updateBombs moves the bomb at (1, 3) to (2, 3) and the player from column 3 to 4.
		board(1, 3, 216, 2, 3, 406, 2, 4, 106, 1, 4, 306);
		c.tickCounter = 0;
		Phone.call("updateBombs");
		assertEquals(1, c.bombs[2][3].type);
		assertEquals(0, c.bombs[1][3].type);
		assertEquals(2, Phone.row());
		assertEquals("the conveyor carries the player", 4, Phone.col());

		// The player walks right and is ticked until its column leaves 3. The state-7 cell then
		// sends it back.
		board(2, 4, 7);
		c.player.setDirection(4);
		while (Phone.col() == 3)
			c.player.tick();
		Phone.call("applyTileEffect");
		assertEquals("a border sends the player back", 3, Phone.col());
		assertEquals(11, c.player.mode);

		// Over 200 refreshes the hidden mine's phase stays within 1..3 and reaches 3 at least
		// once.
		board(2, 3, 15);
		boolean shown = false;
		for (int t = 0; t < 200; t++) {
			Phone.call("refreshTiles");
			assertTrue("hidden-mine frames are 1 to 3", c.tiles[2][3].phase >= 1 && c.tiles[2][3].phase <= 3);
			shown |= c.tiles[2][3].phase == 3;
		}
		assertTrue(shown);
	}

	@Test
	public void timeLimitPerLevelInPlayAndOnTheSaveSlots() {
		// The limit starts at 50 and rises by 20 every three levels.
		int[] limits = { 50, 50, 50, 70, 70, 70, 90, 90, 90, 110, 110, 110 };
		for (int level = 1; level <= 12; level++) {
			BombCanvas.level = level;
			Phone.call("updateTimeLimit");
			assertEquals("level " + level, limits[level - 1], BombCanvas.levelTimeLimit);
		}
		// Indices 52 and 54 hold the level and the elapsed time, as in the record tail, so level
		// 9's limit of 90 less 9 shows 81.
		c.saveData2[52] = 9;
		c.saveData2[54] = 9;
		c.slot2Saved = true;
		BombCanvas.gameState = 7;
		assertTrue(Phone.texts().contains("剩余时间:81"));
		BombCanvas.gameState = 5;
	}

	@Test
	public void advancingScoresTheTimeLeftAndGivesLivesAtOddLevels() {
		// Each advance scores the old limit less the elapsed 10 and then loads the new limit.
		// Level 1 to 2 scores 50 - 10 = 40. Reaching an odd level, such as going from 2 to 3,
		// gives a fourth life.
		BombCanvas.level = 1;
		Phone.call("updateTimeLimit");
		for (int level = 1; level <= 11; level++) {
			int limit = BombCanvas.levelTimeLimit;
			BombCanvas.level = level;
			BombCanvas.lives = 3;
			BombCanvas.score = 0;
			c.elapsedTime = 10;
			Phone.call("advanceLevel");
			assertEquals(level + 1, BombCanvas.level);
			assertEquals(limit - 10, BombCanvas.score);
			assertEquals("level " + (level + 1), level % 2 == 0 ? 4 : 3, BombCanvas.lives);
		}
		// Advancing past level 12 gives victory, and gameState and level are then reset.
		Phone.call("advanceLevel");
		assertEquals("victory after 12", 12, BombCanvas.gameState);
		BombCanvas.gameState = 5;
		BombCanvas.level = 1;
	}

	@Test
	public void highScoresInsertBelowEqualsAndKeepRecordOne() throws Exception {
		// A score of 70 among 90, 70, 40, 10 goes in at index 2, below the equal score, and pushes
		// 10 out. A score of 40 then only equals the lowest and opens no form. Reloading from
		// record 1 gives back the same list, which starts with "a" and 90.
		int[] scores = { 90, 70, 40, 10 };
		String[] names = { "a", "b", "c", "d" };
		System.arraycopy(scores, 0, c.highScores, 0, 4);
		System.arraycopy(names, 0, c.highScoreNames, 0, 4);
		BombCanvas.score = 70;
		Phone.call("checkHighScore");
		assertEquals("an equal score ranks below", 2, c.insertIndex);
		c.nameField.setString("new");
		c.commandAction(c.okCommand, c.nameForm);
		assertArrayEquals(new int[] { 90, 70, 70, 40 }, c.highScores);
		assertArrayEquals(new String[] { "a", "b", "new", "c" }, c.highScoreNames);
		BombCanvas.score = 40;
		Phone.call("checkHighScore");
		assertNull("equal to the lowest stays out", c.nameForm);
		c.highScores = new int[4];
		c.highScoreNames = new String[4];
		Phone.call("loadHighScores");
		assertArrayEquals(new int[] { 90, 70, 70, 40 }, c.highScores);
		DataInputStream in = Phone.record(1);
		assertEquals("a", in.readUTF());
		assertEquals(90, in.readInt());
		BombCanvas.gameState = 5;
	}
}
