/*
 * Reads the level file straight from resources and checks, for all 36 boards, the cell rules the
 * game relies on. Each board is 50 big-endian shorts in the hundreds/tens/units encoding of
 * JobsTest.cells, stored level by level with three variants each.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/** The level data keeps the rules that loadLevel, spawnPlayer and the conveyor pass rely on. */
public class MapTest {
	static int[] board(int level, int variant) throws Exception {
		DataInputStream in = new DataInputStream(MapTest.class.getResourceAsStream("/map"));
		// Each level takes 150 shorts and each variant 50, at two bytes a short. Level 2, variant
		// 3 therefore starts at (150 + 100) * 2 = 500 bytes.
		in.skipBytes(((level - 1) * 150 + (variant - 1) * 50) * 2);
		int[] b = new int[50];
		for (int k = 0; k < 50; k++)
			b[k] = in.readShort();
		return b;
	}

	@Test
	public void everyBoardHasASpawnBombsAndClosedConveyorLoopsInsideTheGrid() throws Exception {
		// 3600 bytes is exactly 12 levels by 3 variants by 50 two-byte cells.
		assertEquals(3600, MapTest.class.getResourceAsStream("/map").readAllBytes().length);
		boolean[] states = new boolean[8], bombs = new boolean[6];
		for (int level = 1; level <= 12; level++)
			for (int variant = 1; variant <= 3; variant++) {
				String at = "level " + level + " variant " + variant;
				int[] b = board(level, variant);
				int[] targeted = new int[50];
				boolean spawn = false, bomb = false;
				for (int k = 0; k < 50; k++) {
					int index = b[k] / 100, type = b[k] / 10 % 10, state = b[k] % 10;
					states[state] = true;
					bombs[type] = true;
					bomb |= type != 0;
					// A spawn needs a bomb-free state-1 cell in columns 0 to 6.
					spawn |= state == 1 && type == 0 && k % 10 <= 6;
					// Only state-6 cells carry a nonzero index, which names the neighbour it
					// points at: 1 up, 2 down, 3 left, 4 right.
					assertTrue(at + " cell " + k, type <= 5 && (index == 0) == (state != 6));
					if (state == 6) {
						int row = k / 10 + (index == 1 ? -1 : index == 2 ? 1 : 0);
						int col = k % 10 + (index == 3 ? -1 : index == 4 ? 1 : 0);
						assertTrue(at + " conveyor " + k, row >= 0 && row < 5 && col >= 0 && col < 10);
						assertEquals(at + " conveyor " + k, 6, b[row * 10 + col] % 10);
						targeted[row * 10 + col]++;
					}
				}
				// Every conveyor must be the target of exactly one conveyor, so conveyors close
				// into loops.
				for (int k = 0; k < 50; k++)
					assertEquals(at + " conveyor " + k, b[k] % 10 == 6 ? 1 : 0, targeted[k]);
				assertTrue(at, spawn && bomb);
				if (level == 1)
					for (int k = 0; k < 50; k++)
						assertTrue(at, b[k] == 1 || b[k] == 11);
			}
		// Every tile state 0..7 and every bomb type 1..5 must occur somewhere.
		for (int s = 0; s < 8; s++)
			assertTrue("tile state " + s, states[s]);
		for (int t = 1; t < 6; t++)
			assertTrue("bomb type " + t, bombs[t]);
	}
}
