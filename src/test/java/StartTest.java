/*
 * Checks the first moments after launch, in a JVM of its own with an empty in-memory record store.
 * It covers the logo, the intro image and the main menu in English with its theme playing, then
 * the sound probe's stored result.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// in this order: the first sees the logo screen
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends Phone
{
	@Test
	public void startShowsLogoIntroAndMenuWithMusic()
	{
		// Method names sort so this test runs first, while the logo is still showing.
		assertEquals(CarCanvas.STATE_LOGO, CarCanvas.State);
		press('5');
		waitFor("the intro image", new Condition() { public boolean holds() { return CarCanvas.State == CarCanvas.STATE_MENU && CarCanvas.State_cleanup != 0 && CarCanvas.Menu_intro; } });
		assertNotNull(GameData.Imgs[GameData.RES_Intro]);
		toMainMenu();
		assertEquals(CarCanvas.MENU_CHOICE_MAIN, CarCanvas.Menu_page);
		assertArrayEquals(new String[] {"Play", "Options", "Help", "Credits", "Quit"}, GameData.get_string(GameData.Str_menu_main));
		assertNotNull(GameData.Mids[GameData.RES_Theme - GameData.RES_FIRSTMID]);
		assertEquals(GameData.RES_Theme - GameData.RES_FIRSTMID, CarCanvas.Sound_index);
		assertEquals("Ver. 1.0.0", CarCanvas.Version);
	}

	@Test
	public void startWithFreshRecordRunsTheSoundProbe()
	{
		toMainMenu();
		// The record began empty, so the probe ran at start and stored a sound type other than
		// SOUND_TYPE_0.
		assertNotEquals(CarCanvas.SOUND_TYPE_0, GameData.getrecord(GameData.Record_offset_soundtype));
	}
}
