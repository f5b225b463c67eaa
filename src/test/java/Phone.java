/*
 * Starts the real MIDlet headless in MicroEmulator, in this JVM, once for each test class (surefire
 * forks a JVM for each), and plays it as a player does: keys sent to CarCanvas.Canvas, held longer
 * than one frame.
 */
import org.junit.BeforeClass;
import org.microemu.app.Headless;

public abstract class Phone
{
	public static final int KEY_UP = -1, KEY_DOWN = -2, KEY_LEFT = -3, KEY_RIGHT = -4, KEY_FIRE = -5;
	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

	public interface Condition
	{
		boolean holds();
	}

	@BeforeClass
	public static void start()
	{
		if (CarCanvas.Canvas != null)
			return;
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--propertiesjad",
				"target/classes/META-INF/MANIFEST.MF", "--resizableDevice", "240", "320", "RackRoll"});
		waitFor("the logo screen", new Condition() { public boolean holds() { return CarCanvas.State_cleanup != 0; } });
	}

	public static void sleep(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	public static void waitFor(String what, Condition condition)
	{
		long end = System.currentTimeMillis() + 15000;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			sleep(10);
		}
	}

	// press a key, hold it for a few frames and let it go
	public static void press(int code)
	{
		CarCanvas.Canvas.keyPressed(code);
		sleep(100);
		CarCanvas.Canvas.keyReleased(code);
		sleep(50);
	}

	// wait for the end of a menu page transition
	public static void settle()
	{
		waitFor("the menu transition", new Condition() { public boolean holds() { return CarCanvas.Menu_transition_mode == CarCanvas.MENU_TRANSITION_NONE; } });
	}

	// press the key until the condition holds
	public static void pressUntil(String what, int code, Condition condition)
	{
		for (int i = 0; !condition.holds(); i++)
		{
			if (i == 20)
				throw new AssertionError("no " + what + " after 20 presses, state " + CarCanvas.State + " page " + CarCanvas.Menu_page + " level " + CarCanvas.Menu_level1);
			press(code);
		}
	}

	// from the logo or the intro image, on to the main menu
	public static void toMainMenu()
	{
		pressUntil("main menu", '5', new Condition() { public boolean holds() { return CarCanvas.State == CarCanvas.STATE_MENU && CarCanvas.State_cleanup != 0 && !CarCanvas.Menu_intro; } });
		settle();
	}

	// move the cursor of a vertical menu to the entry
	public static void moveTo(final int entry)
	{
		pressUntil("entry " + entry, KEY_DOWN, new Condition() { public boolean holds() { return CarCanvas.Menu_level1 >= entry; } });
		pressUntil("entry " + entry, KEY_UP, new Condition() { public boolean holds() { return CarCanvas.Menu_level1 <= entry; } });
	}

	// move to the entry and select it
	public static void choose(int entry)
	{
		moveTo(entry);
		press(KEY_FIRE);
		sleep(50);
		settle();
	}

	public static void back()
	{
		press(SOFT_LEFT);
		sleep(50);
		settle();
	}
}
