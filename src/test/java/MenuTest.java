/*
 * Drives the running MIDlet through its menus with Phone's key helpers. After each step it checks
 * the page shown (Menu_page), the cursor and the saved record. All tests in the class share one
 * MIDlet, so each one starts from toMainMenu. stored() reads the record straight from the store,
 * which shows what was written rather than what is held in memory.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest extends Phone
{
	/**
	 * Index of the menu theme in GameData.Mids, the value Sound_index holds while the theme plays.
	 */
	static final int THEME = GameData.RES_Theme - GameData.RES_FIRSTMID;

	// the record as the record store holds it
	static byte[] stored() throws Exception
	{
		// Opened with createIfNecessary false, so this fails if the store does not exist yet.
		RecordStore store = RecordStore.openRecordStore(GameData.Record_name, false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		return record;
	}

	// Options, then the cursor to the entry
	static void options(int entry)
	{
		toMainMenu();
		// A page constant is one above the main menu entry that opens it, so the cursor position
		// is the constant minus one.
		choose(CarCanvas.MENU_CHOICE_OPTIONS - 1);
		assertEquals(CarCanvas.MENU_CHOICE_OPTIONS, CarCanvas.Menu_page);
		// The MENUSUB_CHOICE_ constants are used as cursor positions as they are, with no minus
		// one.
		moveTo(entry);
	}

	@Test
	public void helpScrollsAndReturnsToTheMenuOnHelp()
	{
		toMainMenu();
		choose(CarCanvas.MENU_CHOICE_HELP - 1);
		assertEquals(CarCanvas.MENU_CHOICE_HELP, CarCanvas.Menu_page);
		assertEquals(0, CarCanvas.MyText.Line_cur);
		press(KEY_DOWN);
		assertEquals(1, CarCanvas.MyText.Line_cur);
		press(KEY_UP);
		assertEquals(0, CarCanvas.MyText.Line_cur);
		back();
		assertEquals(CarCanvas.MENU_CHOICE_MAIN, CarCanvas.Menu_page);
		// Leaving Help puts the cursor back on the Help entry, not on the first entry.
		assertEquals(CarCanvas.MENU_CHOICE_HELP - 1, CarCanvas.Menu_level1);
	}

	@Test
	public void creditsOpenAndReturn()
	{
		toMainMenu();
		choose(CarCanvas.MENU_CHOICE_CREDITS - 1);
		assertEquals(CarCanvas.MENU_CHOICE_CREDITS, CarCanvas.Menu_page);
		back();
		assertEquals(CarCanvas.MENU_CHOICE_MAIN, CarCanvas.Menu_page);
	}

	@Test
	public void menuMusicPlaysAgainAfterTheBackground()
	{
		toMainMenu();
		CarCanvas.Canvas.hideNotify();
		// Going to the background stops the theme, shown by Sound_index -1, and coming back starts
		// its Player again.
		assertEquals(-1, CarCanvas.Sound_index);
		CarCanvas.Canvas.showNotify();
		assertEquals(THEME, CarCanvas.Sound_index);
		assertEquals(Player.STARTED, GameData.Mids[THEME].getState());
	}

	@Test
	public void optionsChangeMusicSfxAndVibraAndAreSavedOnLeaving() throws Exception
	{
		options(CarCanvas.MENUSUB_CHOICE_MUSIC);
		// Music starts at 2 and Left steps it down by one. Only at 0 does the theme stop, so at 1
		// it still plays.
		assertEquals(2, CarCanvas.Music_on);
		press(KEY_LEFT);
		assertEquals(1, CarCanvas.Music_on);
		assertEquals(THEME, CarCanvas.Sound_index);
		press(KEY_LEFT);
		assertEquals(0, CarCanvas.Music_on);
		assertEquals(-1, CarCanvas.Sound_index);
		press(KEY_RIGHT);
		assertEquals(1, CarCanvas.Music_on);
		assertEquals(THEME, CarCanvas.Sound_index);

		press(KEY_DOWN);
		press(KEY_RIGHT);
		assertEquals(3, CarCanvas.Sound_on);
		press(KEY_DOWN);
		press(KEY_RIGHT);
		assertFalse(CarCanvas.Vibra_on);
		// The store still holds 2 although Music_on is 1, because the options are written only
		// when the page is left.
		assertEquals(2, stored()[GameData.Record_offset_music]);

		back();
		assertEquals(CarCanvas.MENU_CHOICE_MAIN, CarCanvas.Menu_page);
		byte[] record = stored();
		assertEquals(1, record[GameData.Record_offset_music]);
		assertEquals(3, record[GameData.Record_offset_sound]);
		assertEquals(0, record[GameData.Record_offset_vibra]);
	}

	@Test
	public void frenchMakesTheMenusFrenchAndIsSaved() throws Exception
	{
		options(CarCanvas.MENUSUB_CHOICE_LANG);
		// Fire on the language entry opens the language page. Right then Fire picks the second
		// language, and the strings change at once.
		press(KEY_FIRE);
		settle();
		assertEquals(CarCanvas.MENU_CHOICE_LANG, CarCanvas.Menu_page);
		press(KEY_RIGHT);
		press(KEY_FIRE);
		assertEquals("Jouer", GameData.get_string(GameData.Str_menu_main)[0]);
		back();
		// The first back leaves the language page, and the second leaves Options and saves
		// language 1.
		back();
		assertEquals(1, stored()[GameData.Record_offset_language]);
		// Puts the language byte back to 0 in GameData's record.
		GameData.setrecord(0, GameData.Record_offset_language);
	}

	@Test
	public void resetYesClearsTheBestTimesAndNoLeavesThem()
	{
		GameData.setrecord_score(5000, 3);
		options(CarCanvas.MENUSUB_CHOICE_RESET);
		press(KEY_FIRE);
		// Fire opens the reset confirmation, and the left soft key answers no, keeping the best
		// time.
		settle();
		assertEquals(CarCanvas.MENU_CHOICE_RESET, CarCanvas.Menu_page);
		back();
		assertEquals(CarCanvas.MENU_CHOICE_OPTIONS, CarCanvas.Menu_page);
		assertEquals(5000, GameData.getrecord_score(3));

		press(KEY_FIRE);
		settle();
		press(SOFT_RIGHT);
		// The pause lets the transition begin, since settle returns at once while no transition is
		// running.
		sleep(50);
		settle();
		assertEquals(CarCanvas.MENU_CHOICE_OPTIONS, CarCanvas.Menu_page);
		// The right soft key answers yes, which clears the best time and shows Options again.
		assertEquals(0, GameData.getrecord_score(3));
		back();
	}
}
