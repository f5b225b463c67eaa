/*
 * Runs the game as a MIDlet: startApp shows CarCanvas and starts it, pauseApp stops it, and
 * destroyApp stops it, clears the display and notifies the platform only once.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RackRoll extends MIDlet
{
    public CarCanvas Canvas = new CarCanvas(this);
    private static boolean Destroying;
    private static boolean Startable = true;

    // start the application
    public final void startApp()
    {
    	// Once destroyApp has run this is false, so a later startApp does nothing.
    	if (Startable == true)
        {
		    Display.getDisplay(this).setCurrent(this.Canvas);
            Canvas.start();
       	}
    }

    // pause the application
    public final void pauseApp()
    {
        Canvas.stop();
    }

    // finish the application
    public final void destroyApp(boolean unconditional)
    {
        // safety
        if(Destroying == true)
        {
            return;
        }
        Destroying = true;

        Canvas.stop();
        Display.getDisplay(this).setCurrent(null);

        notifyDestroyed();
        Startable = false;
    }
}
