/*
 * Opens the Quit page twice. The first time, the left soft key returns to the main menu with the
 * game thread still set. The second time, the right soft key ends the MIDlet, so the emulator no
 * longer reports it as current and AnimationThread is null.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest extends Phone
{
	@Test
	public void quitNoReturnsToTheMenuAndYesEndsTheMidlet()
	{
		toMainMenu();
		final RackRoll midlet = CarCanvas.Midlet;
		assertSame(midlet, MIDletBridge.getCurrentMIDlet());
		choose(CarCanvas.MENU_CHOICE_QUIT - 1);
		assertEquals(CarCanvas.MENU_CHOICE_QUIT, CarCanvas.Menu_page);
		back();
		assertEquals(CarCanvas.MENU_CHOICE_MAIN, CarCanvas.Menu_page);
		assertNotNull(CarCanvas.AnimationThread);

		choose(CarCanvas.MENU_CHOICE_QUIT - 1);
		press(SOFT_RIGHT);
		waitFor("the platform to take the MIDlet back", new Condition() { public boolean holds() { return MIDletBridge.getCurrentMIDlet() != midlet; } });
		assertNull(CarCanvas.AnimationThread);
	}
}
