/*
 * Calls the rules of World, CarCanvas and GameData directly, with no keys. The class first stops
 * the game loop and joins its thread, so no frame changes the static state the tests read and
 * write. Each test gets a fresh copy of the record bytes and cleared key flags. Afterwards the
 * copy is put back and Record_index is returned to 0, undoing tests that replace the table or move
 * the index.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The rules the game rests on, called directly once the game loop has stopped
public class RulesTest extends Phone
{
	/**
	 * Copy of GameData.Recordtab taken before each test.
	 */
	static byte[] Recordtab;

	@BeforeClass
	public static void stopTheGameLoop() throws InterruptedException
	{
		Thread game = CarCanvas.AnimationThread;
		CarCanvas.Canvas.stop();
		// The join waits up to 5 seconds for the loop to end and returns quietly if it has not.
		game.join(5000);
	}

	@Before
	public void keepTheRecord()
	{
		// Cloned because the tests write into the same array, so putting the clone back discards
		// their changes.
		Recordtab = (byte[]) GameData.Recordtab.clone();
		CarCanvas.resetKeys();
	}

	@After
	public void restoreTheRecord()
	{
		GameData.Recordtab = Recordtab;
		GameData.Record_index = 0;
	}

	// whether each level's rule (0 to 4) holds once a piece's hexagon, colour order or orientation (plane 0, 1, 2) takes the value
	static boolean[] wins(int plane, int value)
	{
		boolean[] wins = new boolean[5];
		for (int level = 0; level < 5; level++)
		{
			World world = new World(level);
			// The tables are static fields read after new World(level). A negative value leaves
			// the level as it was built.
			byte[][] table = (plane == 0) ? World.hexag : (plane == 1) ? World.ordre : World.rotat;
			if (value >= 0)
				table[0][3] = (byte) value;
			wins[level] = world.gagne();
		}
		return wins;
	}

	@Test
	public void eachLevelWinsByItsOwnRule()
	{
		boolean T = true, F = false;
		// Every level as built already meets its rule. Each other row changes cell [0][3] in one
		// plane; for example, hexagon 1 there leaves only level index 2 winning.
		assertArrayEquals(new boolean[] {T, T, T, T, T}, wins(0, -1));
		assertArrayEquals(new boolean[] {F, F, T, F, F}, wins(0, 1));
		assertArrayEquals(new boolean[] {T, T, F, T, F}, wins(1, 5));
		assertArrayEquals(new boolean[] {T, F, F, T, F}, wins(1, 2));
		assertArrayEquals(new boolean[] {T, T, T, F, F}, wins(2, 1));
	}

	@Test
	public void rotationTurnsSixPiecesBothWaysAndWrapsTheirOrientation()
	{
		World world = new World(0);
		World.posx_man = 3;
		World.posy_man = 2;
		byte[][] hexag = new byte[6][], rotat = new byte[6][];
		for (int y = 0; y < 6; y++)
		{
			hexag[y] = (byte[]) World.hexag[y].clone();
			rotat[y] = (byte[]) World.rotat[y].clone();
		}
		assertEquals(5, rotat[3][3]);
		// Turning by 1 at (3,2) moves the piece at [3][3] to [2][3] and the one at [3][4] to
		// [3][3]. Each orientation steps up by one, so the moved piece's 5 wraps to 0. Turning by
		// -1 restores both tables exactly.
		world.rotation(1);
		assertEquals(hexag[3][3], World.hexag[2][3]);
		assertEquals(hexag[3][4], World.hexag[3][3]);
		assertEquals(hexag[2][4], World.hexag[2][5]);
		assertEquals(0, World.rotat[2][3]);
		assertEquals(rotat[2][3] + 1, World.rotat[2][4]);
		world.rotation(-1);
		assertArrayEquals(hexag, World.hexag);
		assertArrayEquals(rotat, World.rotat);
	}

	@Test
	public void theCursorStaysOnTheGrid()
	{
		World world = new World(0);
		// Each row is x, y and the x that verif_man leaves: (5,0) becomes 3 and (6,2) becomes 5,
		// while (6,3) stays 6.
		int[][] cases = {{5, 0, 3}, {5, 4, 3}, {3, 1, 2}, {2, 2, 3}, {6, 2, 5}, {6, 3, 6}};
		for (int i = 0; i < cases.length; i++)
		{
			World.posx_man = cases[i][0];
			World.posy_man = cases[i][1];
			world.verif_man();
			assertEquals("x " + cases[i][0] + ", y " + cases[i][1], cases[i][2], World.posx_man);
		}
	}

	@Test
	public void manageLevelWrapsOrClamps()
	{
		// Down on the last of 5 entries: 4 stays, becomes 0 with the fourth argument true, and
		// moves back to 3 with the fifth true. With the first argument true, down leaves 2 as it
		// is.
		CarCanvas.Key_down = true;
		assertEquals(4, CarCanvas.manage_level(false, (byte) 4, 5, false, false));
		assertEquals(0, CarCanvas.manage_level(false, (byte) 4, 5, true, false));
		assertEquals(3, CarCanvas.manage_level(false, (byte) 4, 5, false, true));
		assertEquals(2, CarCanvas.manage_level(true, (byte) 2, 5, true, false));
		CarCanvas.resetKeys();
		// Left on entry 0 with the first argument true: 0 stays, wraps to 4 with the fourth
		// argument, and goes to 1 with the fifth.
		CarCanvas.Key_left = true;
		assertEquals(0, CarCanvas.manage_level(true, (byte) 0, 5, false, false));
		assertEquals(4, CarCanvas.manage_level(true, (byte) 0, 5, true, false));
		assertEquals(1, CarCanvas.manage_level(true, (byte) 0, 5, false, true));
	}

	@Test
	public void manageLevelOnAGridMovesByRowsAndColumns()
	{
		// 5 entries, 3 to a row: 0 1 2 / 3 4
		CarCanvas.Key_right = true;
		// The arguments after the entry are 3 to a row, 2 rows and 5 entries. Right from 2, the
		// end of row 0, wraps to 0 only when the fifth argument is true, and right from 3 goes to
		// 4.
		assertEquals(0, CarCanvas.manage_level((byte) 2, 3, 2, 5, true, true, false, false));
		assertEquals(2, CarCanvas.manage_level((byte) 2, 3, 2, 5, false, true, false, false));
		assertEquals(4, CarCanvas.manage_level((byte) 3, 3, 2, 5, true, true, false, false));
		CarCanvas.resetKeys();
		CarCanvas.Key_down = true;
		// Down from 1 lands on 4, and down from 2 stays because row 1 has no third entry. Down
		// from 4 wraps to 1, or stays at 4 when the sixth argument is false.
		assertEquals(4, CarCanvas.manage_level((byte) 1, 3, 2, 5, true, true, false, false));
		assertEquals(2, CarCanvas.manage_level((byte) 2, 3, 2, 5, true, true, false, false));
		assertEquals(1, CarCanvas.manage_level((byte) 4, 3, 2, 5, true, true, false, false));
		assertEquals(4, CarCanvas.manage_level((byte) 4, 3, 2, 5, true, false, false, false));
	}

	@Test
	public void intRecordsAreBigEndianAndSignedBytesReadBack()
	{
		// 0x0180FF7F goes into bytes 6 to 9 most significant first, as 01 80 FF 7F, and reads back
		// whole. A score of -2 reads back too, while 200 in a single byte reads back as the signed
		// -56, that is 200 - 256.
		GameData.setrecord_int(0x0180FF7F, GameData.Record_offset_time);
		assertArrayEquals(new byte[] {1, (byte) 0x80, (byte) 0xFF, 0x7F}, new byte[] {GameData.Recordtab[6], GameData.Recordtab[7], GameData.Recordtab[8], GameData.Recordtab[9]});
		assertEquals(0x0180FF7F, GameData.getrecord_time());
		GameData.setrecord_score(-2, 4);
		assertEquals(-2, GameData.getrecord_score(4));
		GameData.setrecord(200, GameData.Record_offset_music);
		assertEquals(-56, GameData.getrecord(GameData.Record_offset_music));
	}

	@Test
	public void offsetsOfTheGameBlockShiftByRecordIndex()
	{
		// With Record_index 1, offsets from Record_offset_data move 186 bytes on while the music
		// offset stays. Back at index 0, the unshifted data byte reads 0.
		GameData.Recordtab = new byte[GameData.Record_offset_end + 186];
		GameData.Record_index = 1;
		GameData.setrecord(5, GameData.Record_offset_music);
		GameData.setrecord(7, GameData.Record_offset_data);
		assertEquals(5, GameData.Recordtab[GameData.Record_offset_music]);
		assertEquals(7, GameData.Recordtab[GameData.Record_offset_data + 186]);
		GameData.Record_index = 0;
		assertEquals(0, GameData.getrecord(GameData.Record_offset_data));
	}

	@Test
	public void defaultRecordsResetOneBlockOrAll()
	{
		GameData.setrecord_score(1234, 0);
		GameData.setrecord(4, GameData.Record_offset_music);
		GameData.setrecord(9, GameData.Record_offset_data + 9);
		// Called with 1, the level 0 best time is left alone. Called with 0, that time is cleared
		// and the data comes back from GameData.Hexag while music keeps 4. Called with false,
		// false and -1, everything returns to its default: music 2, vibra 1 and sound type 0.
		GameData.set_default_records(false, true, 1);
		assertEquals(1234, GameData.getrecord_score(0));
		GameData.set_default_records(false, true, 0);
		assertEquals(0, GameData.getrecord_score(0));
		assertEquals(GameData.Hexag[1][0], GameData.getrecord(GameData.Record_offset_data + 9));
		assertEquals(4, GameData.getrecord(GameData.Record_offset_music));
		GameData.setrecord_score(1234, 0);
		GameData.set_default_records(false, false, -1);
		assertEquals(0, GameData.getrecord_score(0));
		assertEquals(2, GameData.getrecord(GameData.Record_offset_music));
		assertEquals(1, GameData.getrecord(GameData.Record_offset_vibra));
		assertEquals(0, GameData.getrecord(GameData.Record_offset_soundtype));
	}

	@Test
	public void recordsSurviveARestartAndAnotherLengthIsIgnored() throws Exception
	{
		GameData.setrecord_score(4321, 4);
		GameData.saveRecord();
		byte[] written = (byte[]) GameData.Recordtab.clone();
		// Recordtab is dropped so the bytes compared can come only from the store.
		GameData.Recordtab = null;
		GameData.loadRecord();
		assertArrayEquals(written, GameData.Recordtab);

		RecordStore store = RecordStore.openRecordStore(GameData.Record_name, false);
		// A 10-byte record has another length, so loadRecord keeps the table it already has.
		store.setRecord(1, new byte[10], 0, 10);
		store.closeRecordStore();
		GameData.loadRecord();
		assertArrayEquals(written, GameData.Recordtab);
	}

	@Test
	public void cosinusAndSinusInEachQuadrant()
	{
		int[] angles = {0, 45, 90, 135, 180, 225, 270, 315, 360, -45};
		// The results are scaled so that 32767 stands for 1. 45 degrees gives 23169, 360 gives the
		// same as 0, and -45 the same as 315.
		int[] cos = {32767, 23169, 0, -23169, -32767, -23169, 0, 23169, 32767, 23169};
		int[] sin = {0, 23169, 32767, 23169, 0, -23169, -32767, -23169, 0, -23169};
		for (int i = 0; i < angles.length; i++)
		{
			assertEquals("cos " + angles[i], cos[i], GameData.cosinus(angles[i]));
			assertEquals("sin " + angles[i], sin[i], GameData.sinus(angles[i]));
		}
	}

	@Test
	public void theLanguageFollowsTheLocale()
	{
		System.setProperty("microedition.locale", "fr-FR");
		// A French locale gives 1, while a German locale or no locale at all falls back to 0.
		assertEquals(1, GameData.choose_language());
		System.setProperty("microedition.locale", "de-DE");
		assertEquals(0, GameData.choose_language());
		System.clearProperty("microedition.locale");
		assertEquals(0, GameData.choose_language());
	}

	@Test
	public void streamGetLoadsOnlyMarkedEmptySlots()
	{
		ExImage loaded = new ExImage(1, 1, false);
		// Level4 already holds an image, while Level5 and the S_G4 tune are only marked.
		// stream_get fills the marked empty slots and keeps Level4's object. Nothing unmarked is
		// loaded, such as Level3 or S_G2.
		GameData.Imgs[GameData.RES_Level4] = loaded;
		GameData.load_data(GameData.RES_Level4, false);
		GameData.load_data(GameData.RES_Level5, false);
		GameData.load_data(GameData.RES_S_G4, false);
		GameData.stream_get();
		assertSame(loaded, GameData.Imgs[GameData.RES_Level4]);
		assertEquals(276, GameData.Imgs[GameData.RES_Level5].Width);
		assertNull(GameData.Imgs[GameData.RES_Level3]);
		assertNotNull(GameData.Mids[GameData.RES_S_G4 - GameData.RES_FIRSTMID]);
		assertNull(GameData.Mids[GameData.RES_S_G2 - GameData.RES_FIRSTMID]);
		GameData.close_data();
	}

	@Test
	public void textLinesWrapAtSpacesAndCutAnOverLongWord()
	{
		Graphics g = Image.createImage(240, 320).getGraphics();
		GameData.Font_main.setFont(g);
		ExText text = new ExText();
		// The window is one pixel wider than "ab cd", so "ab cd ef" must break after cd, and the
		// newline forces another break before gh.
		text.set_window(0, 0, GameData.Font_main.stringWidth("ab cd") + 1, 100);
		text.Text = "ab cd ef\ngh";
		text.create_lines(g);
		assertEquals(3, text.Lines_nb);
		assertArrayEquals(new String[] {"ab cd", "ef", "gh"}, new String[] {text.Text_lines[0], text.Text_lines[1], text.Text_lines[2]});

		text.Text = "abcdefghijklmnop";
		text.create_lines(g);
		// A word wider than the window is cut across lines, each narrower than Width, with no
		// character lost or added.
		assertTrue(text.Lines_nb > 1);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < text.Lines_nb; i++)
		{
			assertTrue(GameData.Font_main.stringWidth(text.Text_lines[i]) < text.Width);
			joined.append(text.Text_lines[i]);
		}
		assertEquals(text.Text, joined.toString());
	}

	@Test
	public void aScaledCopyLandsAtItsOffsetAndPixelDataKeepsItsTransparency()
	{
		ExImage src = new ExImage(2, 2, true);
		for (int i = 0; i < 4; i++)
			src.Image_data[i] = 0xFF000001 + i;
		ExImage dest = new ExImage(4, 4, true);
		// The 2x2 source lands with its top-left at x 2, y 1 of a 4-wide image. Row 1 starts at
		// index 4, so the pixels fill indices 6 and 7, then 10 and 11, and index 0 stays 0.
		dest.copy(src, 2, 1, 2, 2);
		assertEquals(0, dest.Image_data[0]);
		assertArrayEquals(new int[] {0xFF000001, 0xFF000002}, new int[] {dest.Image_data[6], dest.Image_data[7]});
		assertArrayEquals(new int[] {0xFF000003, 0xFF000004}, new int[] {dest.Image_data[10], dest.Image_data[11]});

		// a clear pixel drawn without clipping, then after a mask, leaves the white below it
		Image screen = Image.createImage(2, 1);
		Graphics g = screen.getGraphics();
		g.setColor(0xFFFFFF);
		int[] pixel = new int[1];
		dest.draw(g, 0, 0, 0, false);
		screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals(0xFFFFFFFF, pixel[0]);
		dest.apply_mask(ExImage.MASK_COLOR, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0);
		// The white is filled in again so that only the second draw could change the pixel.
		g.fillRect(0, 0, 2, 1);
		dest.draw(g, 0, 0, 0, false);
		screen.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals(0xFFFFFFFF, pixel[0]);
	}
}
