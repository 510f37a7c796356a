/*
 * Plays games on the 5x6 board through FloodActivity's fields and the Ui helpers. It covers full
 * games against each AI and between two players, presses that must change nothing, the pause menu,
 * single floods on laid-out boards, the end check and the AI's choice of colour. The board is read
 * as grid, floodPlayer and floodAI, indexed [x][y] with y = 0 at the top.
 */
package com.brilevio.flood.wars;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
import static com.brilevio.flood.wars.Ui.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/** Starts a game on the 5x6 board, help already seen; the AI may open it. */
	private static FloodActivity start(int opponent) {
		prefs().edit().putInt("opponent", opponent).putInt("size", 0).putBoolean("help", false).commit();
		FloodActivity a = launch();
		tap(a, R.id.Start);
		idle(300);
		return a;
	}

	/** The allowed colour that gains the side to move the most. */
	private static int best(FloodActivity a) {
		// Gains come from fakePlayerFlood or fakeAiFlood, whichever matches the side to move.
		// Colours held by either side are skipped. Only a strictly larger gain replaces the pick,
		// so ties go to the lowest colour.
		int best = -1, gain = -1;
		for (int c = 0; c < a.colornum; c++) {
			int g = a.p1move ? a.fakePlayerFlood(c) : a.fakeAiFlood(c);
			if (c != a.pcolor && c != a.acolor && g > gain) {
				best = c;
				gain = g;
			}
		}
		return best;
	}

	/** Player one's share of a board that is owned whole. */
	private static int playerPercent(FloodActivity a) {
		int owned = 0;
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 6; j++) {
				assertTrue(a.floodPlayer[i][j] != a.floodAI[i][j]);
				if (a.floodPlayer[i][j]) owned++;
			}
		// Integer percent of the 30 cells, rounded down: 18 cells give 60, 6 give 20 and 15 give
		// 50.
		return owned * 100 / 30;
	}

	private static String result(int percent) {
		return percent + "%   " + (percent > 50 ? "You Win!" : percent == 50 ? "Draw!" : "You Lose!");
	}

	/** What player one reads: the info ribbon, or with two players the result that is upright for player one. */
	private static String playerOneResult(FloodActivity a) {
		if (a.gametype != 3) return text(a, R.id.TextInfo);
		// After player one's move the screen turns to reverse portrait for player two. The text
		// upright for player one is then TextFlipped, and TextNorm otherwise.
		boolean reversed = a.getRequestedOrientation() == SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		return text(a, reversed ? R.id.TextFlipped : R.id.TextNorm);
	}

	private static int[][] copy(int[][] grid) {
		int[][] copy = new int[grid.length][];
		for (int i = 0; i < grid.length; i++) copy[i] = grid[i].clone();
		return copy;
	}

	/** Lays out the 5x6 board from rows top to bottom: a colour digit per cell, and P, A or . for its owner. */
	private static void board(FloodActivity a, String colours, String owners) {
		for (int y = 0; y < 6; y++)
			for (int x = 0; x < 5; x++) {
				// Each row is five characters and a space, so cell (x, y) sits at y * 6 + x. In
				// "11220 12230", cell (4, 1) is index 10, a 0.
				a.grid[x][y] = colours.charAt(y * 6 + x) - '0';
				a.floodPlayer[x][y] = owners.charAt(y * 6 + x) == 'P';
				a.floodAI[x][y] = owners.charAt(y * 6 + x) == 'A';
			}
	}

	/** The owners in the same form; ! marks a cell that both sides hold. */
	private static String owners(FloodActivity a) {
		StringBuilder rows = new StringBuilder();
		for (int y = 0; y < 6; y++) {
			for (int x = 0; x < 5; x++) rows.append(".PA!".charAt((a.floodPlayer[x][y] ? 1 : 0) + (a.floodAI[x][y] ? 2 : 0)));
			if (y < 5) rows.append(' ');
		}
		return rows.toString();
	}

	@Test
	public void aGameAgainstEachAiEndsWithThePlayersShare() {
		for (int ai = 0; ai < 3; ai++) {
			FloodActivity a = start(ai);
			assertTrue(a.floodPlayer[0][5] && a.floodAI[4][0]);
			// At most 100 moves, so a game that never ends fails the check below instead of
			// looping. Each move gets 300 ms for the AI's answer.
			for (int move = 0; move < 100 && !shown(a, R.id.InfoMenu); move++) {
				pressColour(a, best(a));
				idle(300);
			}
			assertEquals(result(playerPercent(a)), text(a, R.id.TextInfo));
			tap(a, R.id.info);
			assertTrue(shown(a, R.id.MainMenu));
		}
	}

	@Test
	public void pressesOnAHeldColourInAGapOrWhileTheAiThinksChangeNothing() {
		FloodActivity a = start(1);
		assertFalse(a.cntDisabled);
		int[][] before = copy(a.grid);
		pressColour(a, a.pcolor);
		pressColour(a, a.acolor);
		pressBar(a, a.controlsPos[1] - a.controlsOffset / 2f);
		release(a);
		assertArrayEquals(before, a.grid);

		int colour = best(a);
		pressColour(a, colour);
		assertEquals(colour, a.pcolor);
		int[][] moved = copy(a.grid);
		// Pressed at once, before the AI's delayed answer has run, so the controls must ignore it.
		pressColour(a, best(a));
		assertArrayEquals(moved, a.grid);
		assertEquals(colour, a.pcolor);
	}

	@Test
	public void twoPlayersTakeTurnsAndEachReadsTheirOwnResult() {
		FloodActivity a = start(3);
		for (int move = 0; move < 100 && !shown(a, R.id.WinMenu); move++) {
			boolean playerOne = a.p1move;
			pressColour(a, best(a));
			assertEquals(!playerOne, a.p1move);
			assertEquals(playerOne ? SCREEN_ORIENTATION_REVERSE_PORTRAIT : SCREEN_ORIENTATION_PORTRAIT,
					a.getRequestedOrientation());
		}
		int percent = playerPercent(a);
		assertEquals(result(percent), playerOneResult(a));
		boolean reversed = a.getRequestedOrientation() == SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		// Player two's text must show what is left of 100, so 56% for player one reads 44% there.
		assertEquals(result(100 - percent), text(a, reversed ? R.id.TextNorm : R.id.TextFlipped));
		// The game is over: a press on the bar moves no one and turns nothing.
		int[][] board = copy(a.grid);
		boolean playerOne = a.p1move;
		pressColour(a, best(a));
		assertArrayEquals(board, a.grid);
		assertEquals(playerOne, a.p1move);
		tap(a, R.id.WinMenu);
		assertTrue(shown(a, R.id.MainMenu));
		assertEquals(SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
	}

	@Test
	public void backPausesAndThePauseMenuResumesRestartsHelpsAndQuits() {
		FloodActivity a = start(3);
		back(a);
		assertTrue(shown(a, R.id.SubMenu));
		tap(a, R.id.resume);
		assertFalse(shown(a, R.id.SubMenu));
		back(a);
		back(a);
		assertFalse(shown(a, R.id.SubMenu));

		pressColour(a, best(a));
		int[][] board = copy(a.grid);
		back(a);
		tap(a, R.id.restart);
		assertFalse(shown(a, R.id.SubMenu));
		// A restart deals a new board and gives the first move and the portrait screen back to
		// player one, though player two was to move.
		assertFalse(Arrays.deepEquals(board, a.grid));
		assertTrue(a.p1move);
		assertEquals(SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());

		back(a);
		tap(a, R.id.help);
		assertTrue(shown(a, R.id.HelpPanel));
		back(a);
		assertFalse(shown(a, R.id.HelpPanel));
		assertEquals(1, a.mode);
		back(a);
		tap(a, R.id.quit);
		assertTrue(shown(a, R.id.MainMenu));
		assertEquals(0, a.mode);
	}

	@Test
	public void aFloodTakesTheConnectedCellsOfItsColourAndNoneOfTheOtherSide() {
		FloodActivity a = start(3);
		// The AI's cell of colour 2 in the fifth row ends up surrounded by the player's.
		board(a, "11220 12230 44333 22211 22241 32241", "....A ....A ..... ..... .A... P....");
		// The player's cell at (0, 5) takes the seven colour-2 cells joined to it. It does not
		// take the AI's colour-2 cell at (1, 4).
		a.playerFlood(2);
		assertEquals("....A ....A ..... PPP.. PAP.. PPP..", owners(a));
		// From (4, 0) and (4, 1) the AI takes (3, 0), (2, 0), (2, 1) and (1, 1). No cell of the
		// player changes owner.
		a.aiFlood(2);
		assertEquals("..AAA .AA.A ..... PPP.. PAP.. PPP..", owners(a));
	}

	@Test
	public void theGameEndsWhenTheSideThatDidNotMoveIsBoxedIn() {
		for (int opponent : new int[] {1, 3}) {
			FloodActivity a = start(opponent);
			String colours = "00000 00000 00000 00000 00000 00000";
			board(a, colours, "PPP.A PPPAA PPPAA PPPAA PPPAA PPPAA");
			// The free cell at (3, 0) touches both sides, so neither is boxed in and the game goes
			// on.
			a.checkFinish(true);
			assertFalse(shown(a, R.id.InfoMenu) || shown(a, R.id.WinMenu));

			board(a, colours, ".PPAA PPPAA PPPAA PPPAA PPPAA PPPAA");
			a.pcolor = 3;
			// The free cell at (0, 0) touches only the player, so the AI is boxed in. The player
			// takes that cell in colour 3 and ends with 18 of 30 cells.
			a.checkFinish(true);
			assertTrue(a.floodPlayer[0][0]);
			assertEquals(3, a.grid[0][0]);
			assertEquals("60%   You Win!", playerOneResult(a));

			// With two players, player two has just moved.
			a.p1move = opponent != 3;
			board(a, colours, "PA... PA... PA... PA... PA... PA...");
			// The player's column touches only the AI, so the AI takes all 18 free cells and the
			// player keeps 6.
			a.checkFinish(false);
			assertEquals("PAAAA PAAAA PAAAA PAAAA PAAAA PAAAA", owners(a));
			assertEquals("20%   You Lose!", playerOneResult(a));

			board(a, colours, "PPPAA PPPAA PPPAA PPAAA PPAAA PPAAA");
			a.checkFinish(false);
			assertEquals("50%   Draw!", playerOneResult(a));
		}
	}

	@Test
	public void eachAiPicksAnAllowedColourAndTheStrongOneTheBestScore() {
		FloodActivity a = start(3);
		for (int ai = 0; ai < 3; ai++) {
			a.gametype = ai;
			for (int round = 0; round < 20; round++) {
				// For the AI, colour 1 gains two cells and colour 2 one, but keeps six from the
				// player; the player's colour 4 would gain three.
				board(a, "33110 34440 23332 23333 23333 42223", "....A ....A ..... ..... ..... P....");
				a.pcolor = 4;
				a.acolor = 0;
				a.aiMove();
				idle(300);
				// The weakest AI may take 3, which gains nothing, while the other two take only
				// colours that gain. The strongest always takes 2, so its score ranks the six
				// cells kept from the player above the one extra cell that colour 1 brings.
				assertTrue(a.acolor >= 1 && a.acolor <= (ai == 0 ? 3 : 2));
				if (ai == 2) assertEquals(2, a.acolor);
			}
		}
	}
}
