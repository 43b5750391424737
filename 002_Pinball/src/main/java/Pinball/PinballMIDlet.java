package Pinball;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the pinball game: shows a PinballCanvas, which runs everything from showNotify.
 */
public class PinballMIDlet extends MIDlet
{
  PinballCanvas canvas=null;

  protected void startApp()
  {
    if(canvas==null)
      canvas=new PinballCanvas()
      {
        // The menu's EXIT only calls destroy(), so the MIDlet ends here.
        void destroy()
        {
          super.destroy();
          notifyDestroyed();
        }
      };
    Display.getDisplay(this).setCurrent(canvas);
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp(boolean unconditional)
  {
    // stops the game thread
    canvas.running=false;
  }
}
