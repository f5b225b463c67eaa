/*
 * Plays whole levels on the running MIDlet. shuffle seeds GameData.Rand so the shuffle's draws are
 * known. solve, while paused, draws the same sequence again and turns each piece back in reverse
 * order, which completes the level. leave then takes the finish time out to the menu so it can be
 * compared with the saved best time.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

public class PlayTest extends Phone
{
	/**
	 * Both conditions require State_cleanup to be non-zero, the same sign Phone waits for before
	 * it sends keys.
	 */
	static final Condition PLAYING = new Condition() { public boolean holds() { return CarCanvas.State == CarCanvas.STATE_INGAME && CarCanvas.State_cleanup != 0; } };
	static final Condition IN_MENU = new Condition() { public boolean holds() { return CarCanvas.State == CarCanvas.STATE_MENU && CarCanvas.State_cleanup != 0; } };

	// Play, New game, and the level (1 to 5) with left/right
	static void chooseLevel(final int level)
	{
		toMainMenu();
		choose(CarCanvas.MENU_CHOICE_MODE - 1);
		assertEquals(CarCanvas.MENU_CHOICE_MODE, CarCanvas.Menu_page);
		// Menu_level2 counts from 1 while World.level counts from 0, so choice 3 plays World.level
		// 2.
		pressUntil("level " + level, KEY_RIGHT, new Condition() { public boolean holds() { return CarCanvas.Menu_level2 == level; } });
		press(KEY_FIRE);
	}

	// 5 shuffles the pieces, with a known seed
	static void shuffle(int seed)
	{
		GameData.Rand = new Random(seed);
		press('5');
		waitFor("the shuffle", new Condition() { public boolean holds() { return World.etape == 2; } });
	}

	// paused, the game's own rotations undo the shuffle of that seed; then the level is complete
	static void solve(int seed)
	{
		press('#');
		assertTrue(CarCanvas.Pause);
		GameData.Rand = new Random(seed);
		// Rebuilds the 250 shuffle moves. Each takes x from a draw mod 7 and y from a draw mod 5,
		// and verif_man puts the cursor back on the grid. The direction comes from a third draw r
		// as 2*(r&1)-1, so an even r gives -1 and an odd r gives +1.
		int[][] moves = new int[50 * 5][];
		for (int i = 0; i < moves.length; i++)
		{
			World.posx_man = GameData.getrandom() % 7;
			World.posy_man = GameData.getrandom() % 5;
			CarCanvas.MyWorld.verif_man();
			moves[i] = new int[] {World.posx_man, World.posy_man, 2 * (GameData.getrandom() & 1) - 1};
		}
		// Undoing runs from the last move back to the first, turning each rotation the other way.
		for (int i = moves.length - 1; i >= 0; i--)
		{
			World.posx_man = moves[i][0];
			World.posy_man = moves[i][1];
			CarCanvas.MyWorld.rotation(-moves[i][2]);
		}
		// Resuming lets the game see the solved grid and open the level complete box, etape 3.
		press('#');
		waitFor("the level complete box", new Condition() { public boolean holds() { return World.etape == 3; } });
	}

	// the quit menu (left soft key), Quit, back to the main menu
	static void quitGame()
	{
		press(SOFT_LEFT);
		assertTrue(CarCanvas.Quit);
		// Down moves to Quit, because the right soft key on the first entry restarts the level
		// instead.
		press(KEY_DOWN);
		press(SOFT_RIGHT);
		waitFor("the menu", IN_MENU);
		assertEquals(CarCanvas.MENU_CHOICE_MAIN, CarCanvas.Menu_page);
	}

	// the clock runs
	static int ticking()
	{
		int time = World.Time;
		sleep(200);
		assertTrue(World.Time > time);
		return World.Time;
	}

	// 5 leaves the level complete box for the menu
	static int leave()
	{
		int time = World.Time;
		assertTrue(time > 0);
		press('5');
		waitFor("the menu", IN_MENU);
		return time;
	}

	@Test
	public void playLevelOneToTheEnd()
	{
		chooseLevel(1);
		settle();
		// Level 1 passes through the training page, and the right soft key starts the game from
		// it.
		assertEquals(CarCanvas.MENU_CHOICE_TRAINING, CarCanvas.Menu_page);
		press(SOFT_RIGHT);
		waitFor("the game", PLAYING);
		assertEquals(0, World.level);
		assertEquals(0, World.etape);

		shuffle(1);
		assertEquals(3, World.posx_man);
		assertEquals(2, World.posy_man);
		// Each row is a key followed by the x and y of the cursor it leaves. A keypad digit moves
		// the cursor away from (3,2), for example '4' takes x from 3 to 1, and the arrow after it
		// brings it back.
		int[][] cursor = {{'4', 1, 2}, {KEY_RIGHT, 3, 2}, {'2', 2, 1}, {KEY_DOWN, 3, 2}, {'8', 2, 3}, {KEY_UP, 3, 2}, {'6', 5, 2}, {KEY_LEFT, 3, 2}};
		for (int i = 0; i < cursor.length; i++)
		{
			press(cursor[i][0]);
			assertEquals(cursor[i][1], World.posx_man);
			assertEquals(cursor[i][2], World.posy_man);
		}
		byte below = World.hexag[3][3];
		// The rows are cloned one by one because cloning only the outer array would share them
		// with World.hexag.
		byte[][] before = new byte[6][];
		for (int y = 0; y < 6; y++)
			before[y] = (byte[]) World.hexag[y].clone();
		// '9' turns the pieces around the cursor so the one below moves up, and '7' turns them
		// back.
		press('9');
		assertEquals(below, World.hexag[2][3]);
		press('7');
		assertArrayEquals(before, World.hexag);
		press('5');
		assertEquals(1, World.flg_origine);
		press('5');
		assertEquals(0, World.flg_origine);

		solve(1);
		// The finish time is saved as the best time of level index 0.
		assertEquals(leave(), GameData.getrecord_score(0));
	}

	@Test
	public void theChosenLevelIsPlayedAndItsBestTimeSaved()
	{
		// Best times are kept per level, so finishing level 3 must leave level 1's best time as it
		// was.
		int levelOneBest = GameData.getrecord_score(0);
		chooseLevel(3);
		waitFor("the game", PLAYING);
		assertEquals(2, World.level);
		shuffle(2);
		solve(2);
		assertEquals(leave(), GameData.getrecord_score(2));
		assertEquals(levelOneBest, GameData.getrecord_score(0));
	}

	@Test
	public void aSlowerTimeIsNotKept()
	{
		chooseLevel(2);
		waitFor("the game", PLAYING);
		// A best time of 1 is below any real finish, so the slower time must not replace it.
		GameData.setrecord_score(1, 1);
		shuffle(3);
		solve(3);
		leave();
		assertEquals(1, GameData.getrecord_score(1));
	}

	@Test
	public void pauseFreezesTheClockUntilResumed()
	{
		chooseLevel(2);
		waitFor("the game", PLAYING);
		shuffle(4);
		ticking();
		press('#');
		assertTrue(CarCanvas.Pause);
		int time = World.Time;
		sleep(200);
		assertEquals(time, World.Time);
		press('#');
		assertFalse(CarCanvas.Pause);
		ticking();
		// the Back soft key shown while paused resumes too
		press('#');
		press(SOFT_LEFT);
		assertFalse(CarCanvas.Pause);
		assertFalse(CarCanvas.Quit);
		ticking();
		quitGame();
	}

	@Test
	public void quitMenuRestartsTheLevelOrQuits()
	{
		chooseLevel(2);
		waitFor("the game", PLAYING);
		shuffle(5);
		press(SOFT_LEFT);
		assertTrue(CarCanvas.Quit);
		press(SOFT_RIGHT);
		// The first quit entry restarts the same level: etape and Time go back to 0 and
		// World.level stays 1.
		waitFor("the level afresh", new Condition() { public boolean holds() { return PLAYING.holds() && World.etape == 0; } });
		assertFalse(CarCanvas.Quit);
		assertEquals(0, World.Time);
		assertEquals(1, World.level);
		quitGame();
	}

	@Test
	public void losingFocusPausesTheGame()
	{
		chooseLevel(2);
		waitFor("the game", PLAYING);
		shuffle(6);
		ticking();
		CarCanvas.Canvas.hideNotify();
		// The short wait lets the game loop take the pause before the time is sampled.
		sleep(50);
		int time = World.Time;
		sleep(200);
		assertEquals(time, World.Time);
		CarCanvas.Canvas.showNotify();
		// Coming back does not resume the game, which stays paused until '#' is pressed.
		assertTrue(CarCanvas.Pause);
		sleep(200);
		assertEquals(time, World.Time);
		press('#');
		ticking();
		quitGame();
	}
}
